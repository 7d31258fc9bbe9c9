/*
 * A one-line spinner that shows one string from an options array inside a bordered box. While it
 * is active, << and >> arrows are drawn just outside its left and right edges. moveSelection steps
 * through the array and wraps at both ends, and the caller then invalidates so paint redraws the
 * box. The selection starts on the last option.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

public class OptionSelector extends Widget
{
	public static final int PREV = -1;
	public static final int NEXT = 1;

	private static String leftArrow = "<<";
	private static String rightArrow = ">>";
	
	/**
	 * These are static and rewritten by each constructor call, so all selectors share the measured
	 * widths of the arrow strings.
	 */
	private static int leftArrowWidth;
	private static int rightArrowWidth;

	private String[] options = null;
	private int arrowHeight = 0;
	private int firstIndex = 0;
	private int lastIndex = 0;
	private int selectedIndex = 0;

	public OptionSelector()
	{
		selectedIndex = lastIndex = firstIndex = 0;
	}

	public OptionSelector(int actionCode, Layout layout, String name, String[] options)
	{
		this();
		this.setActionCode(actionCode);
		this.setName(name);
		this.setLayout(layout);
		this.options = options;
		this.arrowHeight = Layout.getFontHeight();
		leftArrowWidth = Layout.measureText(leftArrow);
		rightArrowWidth = Layout.measureText(rightArrow);
		this.firstIndex = 0;
		this.lastIndex = options.length - 1;
		selectedIndex = lastIndex;
	}

	public void update()
	{}

	public void paintBack(Graphics g)
	{}

	public void paintFront(Graphics g)
	{}

	public void release()
	{}

	public void paint(Graphics gc)
	{
		if(isDirty())
		{
			// paint needs options to be set, either by the four-argument constructor or by
			// setOptions, because the default constructor leaves it null.
			int x = Layout.centerOffsetCeil(Layout.measureText(options[selectedIndex]), left, right);
			int y = Layout.centerOffset(arrowHeight, top, bottom);

			gc.setColor(getBorderColor());

			gc.drawRect(left, top, width, height);

			gc.setStrokeStyle(Graphics.SOLID);

			if(this.isActive())
			{
				// The active pair colours the fill and text here, the inactive pair below; both
				// pairs default to a white fill with black text.
				gc.setColor(getActiveFillColor());
				// Insetting by one pixel keeps the fill inside the border that drawRect just drew.
				gc.fillRect(left+1, top+1, width-1, height-1);
				gc.setColor(getActiveTextColor());
				braretia.util.TextRenderer.drawText(gc, options[selectedIndex], x, y, 0);

				gc.setColor(getActiveFillColor());
				braretia.util.TextRenderer.drawText(gc, leftArrow, left - leftArrowWidth-2, y, 0);
				braretia.util.TextRenderer.drawText(gc, rightArrow, right+2, y, 0);
			}
			else
			{
				gc.setColor(getInactiveFillColor());
				gc.fillRect(left+1, top+1, width-1, height-1);
				// These two fills paint over the arrow areas, so arrows drawn while active
				// disappear once the selector is inactive.
				gc.fillRect(left - leftArrowWidth-2, y, leftArrowWidth, arrowHeight);
				gc.fillRect(right+2, y, rightArrowWidth, arrowHeight);
				gc.setColor(getInactiveTextColor());
				braretia.util.TextRenderer.drawText(gc, options[selectedIndex], x,y, 0);
			}
			validate();
		}
	}

	/**
	 * Takes Layout's option moves, not PREV/NEXT, and wraps at both ends. It does not invalidate,
	 * so the caller must invalidate to repaint.
	 */
	public void moveSelection(int direction)
	{
		switch(direction)
		{
			case Layout.NAV_NEXT_OPTION:
				selectedIndex++;
				// For example, with three options, index 2 steps to 0.
				if(selectedIndex > lastIndex)
				{
					selectedIndex = firstIndex;
				}
				break;

			case Layout.NAV_PREV_OPTION:
				selectedIndex--;
				if(selectedIndex < firstIndex)
				{
					selectedIndex = lastIndex;
				}
				break;
		}

	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public String getSelectedOption()
	{
		return options[selectedIndex];
	}

	public void setOptions(String[] options)
	{
		this.options = options;
		this.firstIndex = 0;
		this.lastIndex = options.length - 1;
		// An empty array leaves lastIndex and selectedIndex at -1, so getSelectedOption and paint
		// would index out of range.
		selectedIndex = lastIndex;
	}
}
