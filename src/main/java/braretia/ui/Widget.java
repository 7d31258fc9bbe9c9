/*
 * Abstract base for the UI widgets. It keeps a rectangle as left, top, width and height with
 * derived right and bottom edges, along with several colour pairs, an integer state, an action
 * code, an active flag and a dirty flag. Subclasses draw in paint only while isDirty is true and
 * then call validate. setText, setBounds and the active and inactive colour setters call
 * invalidate, but the other setters do not, so their changes show only after something else
 * invalidates.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	protected int activeTextColor;
	protected int inactiveTextColor;
	protected int activeFillColor;
	protected int inactiveFillColor;
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected int width;
	protected int height;
	protected int borderColor;
	protected int fillColor;

	/**
	 * textColor defaults to black (0) and backgroundColor to white, matching what the field and
	 * label constructors pass to setTextColors.
	 */
	protected int textColor = 0;
	protected int focusColor = 0;
	protected int disabledColor = 0x8080;
	protected int backgroundColor = 0xffffff;


	/**
	 * The subclasses here switch on this value, and -1 or 0 picks how text is drawn.
	 */
	protected int state = -1;


	protected String name;
	protected String text;
	/**
	 * invalidate sets this and validate clears it, and paint implementations check it to skip
	 * redraws.
	 */
	protected boolean dirty;
	/**
	 * ItemList switches this on for the selected row, and OptionSelector and the input fields read
	 * it to pick their highlight or cursor drawing.
	 */
	protected boolean active;


	protected int actionCode;


	protected Layout layout;

	public Widget()
	{
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.width = 0;
		this.height = 0;
		this.borderColor = 0;
		this.fillColor = 0xffffff;
		activeTextColor = 0;
		inactiveTextColor = 0;
		// OptionSelector passes the active and inactive pairs to setColor: 0 (black) for the text
		// and 0xffffff (white) for the fill.
		activeFillColor = 0xffffff;
		inactiveFillColor = 0xffffff;
		this.actionCode = 0;
		this.name = null;
		this.text = null;
		dirty = true;
		active = false;
		this.borderColor = 0;
		this.fillColor = 0x00ffffff;
	}

	/**
	 * The argument is stored as text, not name, so name stays null.
	 */
	public Widget(String name)
	{
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.width = 0;
		this.height = 0;
		this.borderColor = 0;
		this.fillColor = 0xffffff;
		activeTextColor = 0;
		inactiveTextColor = 0;
		activeFillColor = 0xffffff;
		inactiveFillColor = 0xffffff;
		this.actionCode = 0;
		this.name = null;
		this.text = null;
		this.text = name;
		invalidate();
		active = false;
		this.borderColor = 0;
		this.fillColor = 0x00ffffff;
	}

	public Widget(int left, int top, int width, int height)
	{
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.width = 0;
		this.height = 0;
		this.borderColor = 0;
		this.fillColor = 0x00ffffff;
		activeTextColor = 0;
		inactiveTextColor = 0;
		activeFillColor = 0xffffff;
		inactiveFillColor = 0xffffff;
		this.actionCode = 0;
		this.name = null;
		this.text = null;
		this.left = left;
		this.top = top;
		this.right = this.left + width;
		this.bottom = this.top + height;
		this.width = width;
		this.height = height;
		invalidate();
	}

	public Widget(String text, int left, int top, int width, int height)
	{
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.width = 0;
		this.height = 0;
		this.borderColor = 0;
		this.fillColor = 0x00ffffff;
		activeTextColor = 0;
		inactiveTextColor = 0;
		activeFillColor = 0xffffff;
		inactiveFillColor = 0xffffff;
		this.actionCode = 0;
		this.name = null;
		this.text = null;
		this.left = left;
		this.top = top;
		this.right = this.left + width;
		this.bottom = this.top + height;
		this.width = width;
		this.height = height;
		this.text = text;
		invalidate();
	}

	public Widget(String name, String text, int left, int top, int width, int height)
	{
		this(text, left, top, width, height);
		this.name = name;
	}

	/**
	 * This only clears the flag and does not invalidate, so callers such as ItemList invalidate
	 * separately.
	 */
	public void deactivate()
	{
		this.active = false;
	}

	public boolean isActive()
	{
		return active;
	}

	public void activate()
	{
		active = true;
	}

	public void validate()
	{
		dirty = false;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void invalidate()
	{
		dirty = true;
	}

	public void setActiveColors(int activeTextColor, int activeFillColor)
	{
		this.activeTextColor = activeTextColor;
		this.activeFillColor = activeFillColor;
		invalidate();
	}

	public int getActiveTextColor()
	{
		return activeTextColor;
	}

	public int getActiveFillColor()
	{
		return activeFillColor;
	}

	public void setInactiveColors(int inactiveTextColor, int inactiveFillColor)
	{
		this.inactiveTextColor = inactiveTextColor;
		this.inactiveFillColor = inactiveFillColor;
		invalidate();
	}

	public int getInactiveTextColor()
	{
		return inactiveTextColor;
	}

	public int getInactiveFillColor()
	{
		return inactiveFillColor;
	}

	public void setBounds(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		// These are the derived edges; for example, left 10 and width 100 give right 110.
		// Subclasses centre their text between left/right and top/bottom.
		this.right = this.left + width;
		this.bottom = this.top + height;
		this.width = width;
		this.height = height;
		invalidate();
	}

	public void setActionCode(int actionCode)
	{
		this.actionCode = actionCode;
	}

	public int getActionCode()
	{
		return this.actionCode;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		invalidate();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public Layout getLayout()
	{
		return this.layout;
	}

	public void setBoxColors(int borderColor, int fillColor)
	{
		this.borderColor = borderColor;
		this.fillColor = fillColor;
	}

	public int getBorderColor()
	{
		return borderColor;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public void setFocusColors(int focusColor, int disabledColor)
	{
		this.focusColor = focusColor;
		this.disabledColor = disabledColor;
	}

	public int getFocusColor()
	{
		return focusColor;
	}

	public int getDisabledColor()
	{
		return disabledColor;
	}

	/**
	 * backgroundColor is the colour Label and the input fields use to clear their boxes.
	 */
	public void setTextColors(int textColor, int backgroundColor)
	{
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	/**
	 * This moves only the left edge. Right and width keep their values and nothing is invalidated,
	 * so use setBounds to move the whole box.
	 */
	public void setLeft(int val)
	{
		left = val;
	}

	/**
	 * Like setLeft, this leaves bottom and the dirty flag unchanged.
	 */
	public void setTop(int val)
	{
		top = val;
	}

	/**
	 * InputField, ItemList, Label, OptionSelector and PlainInputField leave update, paintBack,
	 * paintFront and release empty and do all their drawing in paint.
	 */
	public abstract void update();

	public abstract void paintBack(Graphics gc);

	public abstract void paintFront(Graphics gc);

	/*
	 * Cleanups
	 */
	public abstract void release();

	/**
	 * The subclasses here follow this contract: draw only when isDirty is true, then validate, so
	 * later calls do nothing until the next invalidate.
	 */
	public abstract void paint(Graphics gc);

}
