/*
 * A static text caption that, whenever it is dirty, clears its box with the background colour and
 * draws its text centred in it.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

public class Label extends Widget
{
	private int textWidth = 0;
	private int lineHeight = 0;

	public Label()
	{
		super();
	}

	public Label(int actionCode, Layout layout, String name, String text)
	{
		this.setActionCode(actionCode);
		this.setLayout(layout);
		this.setName(name);
		this.setText(text);
		this.setState(-1);
		this.setTextColors(0x0, 0xffffff);
		// Centring uses this width from construction, so text set later is centred by the old
		// width.
		textWidth = Layout.measureText(text);
		lineHeight = Layout.getFontHeight();
	}

	public void update()
	{}

	public void paintBack(Graphics g)
	{}

	public void paintFront(Graphics g)
	{}

	public void release()
	{
	}

	public void paint(Graphics g)
	{
		if(isDirty())
		{
			int x, y;

			g.setColor(getBackgroundColor());
			g.fillRect(left, top, width, height);
			g.setColor(getTextColor());
			switch(getState())
			{
				// Both states draw the same centred text, and any other state only clears the box.
				case -1:
				case 0:
					x = Layout.centerOffsetCeil(textWidth, left, right);
					y = Layout.centerOffset(lineHeight, top, bottom);
                
					braretia.util.TextRenderer.drawText(g, getText(), x, y, 0);
					break;
			}

			validate();
		}
	}

	public int getTextWidth()
	{
		return textWidth;
	}
}
