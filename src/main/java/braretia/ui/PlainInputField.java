/*
 * A one-line text entry box that holds typed characters in a 24-char buffer and draws them with a
 * blinking cursor. appendChar adds characters, processKey with LEFT deletes one, and getText3
 * returns the typed string. State -1 shows the buffer left-aligned. State 0 shows the widget's
 * text centred, drawn with Graphics.drawString rather than TextRenderer.
 */
package braretia.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import braretia.util.ScreenCanvas;

public class PlainInputField extends Widget
{
	/**
	 * There is one blink phase for all instances. Each dirty paint of an active field in state -1
	 * flips it, so the blink follows how often the caller invalidates.
	 */
	private static boolean cursorOn = true;

	private int textWidth = 0;
	private int spare = 0;
	private int length = 0;
	private int cursorWidth = 2;
	/**
	 * This must not exceed chars.length (24), or appendChar would write past the buffer.
	 */
	private int maxLength = 3;
	private int lineHeight;

	private char[] chars = new char[24];

	private boolean backgroundPending = true;

	public PlainInputField()
	{
		super();
	}

	public PlainInputField(int actionCode, Layout layout, String name, String text)
	{
		this.setActionCode(actionCode);
		this.setLayout(layout);
		this.setName(name);
		this.setText(text);
		this.setState(-1);
		this.setTextColors(0x0, 0xffffff);
		this.setBoxColors(0x0, 0xffffff);
		textWidth = Layout.measureText(text);
		lineHeight = Layout.getFontHeight();
		clear();
	}

	public void update()
	{}

	public void paintBack(Graphics gc)
	{}

	public void paintFront(Graphics g)
	{}

	public void release()
	{
	}

	public void paint(Graphics gc)
	{
		if(isDirty())
		{
			int w = Layout.measureText(getText());
			int x, y;

			gc.setColor(getBackgroundColor());
			gc.fillRect(left, top, width, height);

			// once after a reset, also clear a centred strip half the screen wide
			if(backgroundPending)
			{
				// On a 176-pixel screen this clears x 44 to 132. The height + 1 reaches the bottom
				// border row.
				gc.fillRect((ScreenCanvas.getScreenWidth() - (ScreenCanvas.getScreenWidth() / 2)) / 2, top, (ScreenCanvas.getScreenWidth() / 2), height + 1);
				backgroundPending = false;
			}

			gc.setColor(getBorderColor());
			gc.drawRect(left, top, width, height);

			switch(getState())
			{
				case -1:
					String s = new String(chars, 0, length);
					int currentWidth = Layout.measureText(s);
					x = left + 2;
					y = Layout.centerOffset(lineHeight, top, bottom);
					gc.setColor(getTextColor());
					braretia.util.TextRenderer.drawText(gc, s, x, y, 0);
					// blinking cursor
					if(!this.isActive())
					{
						// An inactive field returns without validate, so it stays dirty and
						// repaints on every call with no cursor drawn.
						this.deactivate();
						return;
					}
					else if(cursorOn)
					{
						gc.setColor(getTextColor());
						gc.fillRect(x + currentWidth, y, cursorWidth, lineHeight);
						cursorOn = false;

					}
					else
					{
						gc.setColor(getBackgroundColor());
						gc.fillRect(x + currentWidth, y, cursorWidth, lineHeight);
						cursorOn = true;
					}
					break;

				case 0:
					x = Layout.centerOffsetCeil(w, left, right);
					y = Layout.centerOffset(lineHeight, top, bottom);
					// Anchor 0 is treated as TOP | LEFT. No colour is set here, so the border
					// colour from above is used.
					gc.drawString(getText(), x, y, 0);
					break;
			}
			validate();
		}
	}

	public int getTextWidth()
	{
		return textWidth;
	}

	public void appendChar(int c)
	{
		if(length >= maxLength)
		{
			return;
		}

		chars[length++] = (char)c;
	}

	public String getText3()
	{
		return new String(chars, 0, length);
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void clear()
	{
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char)0;
		}
		length = 0;
	}

	public void resetBackground()
	{
		backgroundPending = true;
	}

	/**
	 * LEFT deletes the last char. An empty buffer stays empty and other codes are ignored.
	 */
	public void processKey(int keyCode)
	{
		switch(keyCode)
		{
			case Canvas.LEFT:
				length--;
				if(length < 0)
				{
					length = 0;
				}
				chars[length] = (char)0;
				break;
		}
	}
}
