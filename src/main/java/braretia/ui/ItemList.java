/*
 * A vertical menu of ValueItem rows with one selected entry. addItem appends rows and tracks the
 * widest text in the body font. setRowHeight and then layoutItems stack the rows under the list's
 * top edge. moveSelection shifts the active row and marks both rows and the list dirty, so the
 * next paint redraws them. getSelectedCode returns the action code of the selected row.
 */
package braretia.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import braretia.util.FontHolder;

public class ItemList extends Widget
{
	public final static int PREV = -1;
	public final static int NEXT = 1;

	private Vector items;
	private int itemHeight;

	private int selectedIndex;
	private int firstIndex;

	/**
	 * addItem keeps this in step with items.size(), and moveSelection uses it as the wrap bound.
	 */
	private int count;

	private int maxWidth;

	private int rowHeight;


	public ItemList() {
		this.items = new Vector();
		this.count = 0;
		firstIndex = 0;
		selectedIndex = 0;
		maxWidth = 0;
	}

	public void update()
	{

	}

	public void paintBack(Graphics g)
	{

	}

	public void paintFront(Graphics g)
	{

	}

	public void release()
	{

	}

	public void paint(Graphics gc)
	{
		if(isDirty())
		{
			for(int i = 0; i < items.size(); i++)
			{
				((ValueItem)items.elementAt(i)).paint(gc);
			}

			validate();
		}
	}

	public void layoutItems()
	{
		// Row i starts at top + i * rowHeight; for example, top 40 and rowHeight 20 put row 2 at
		// 80. rowHeight is 0 until setRowHeight is called, so it must be set before this runs.
		for(int i = 0; i < items.size(); i++)
		{
			((ValueItem)items.elementAt(i)).setBounds(left, top + i * rowHeight, width, rowHeight);
		}
	}

	public void addItem(ValueItem v)
	{
		items.addElement(v);
		if(maxWidth < FontHolder.getBodyFont().stringWidth(v.getText()))
		{
			maxWidth = FontHolder.getBodyFont().stringWidth(v.getText());
		}
		count++;
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public int getSelectedCode()
	{
		// On an empty list, elementAt throws ArrayIndexOutOfBoundsException.
		return ((ValueItem)items.elementAt(selectedIndex)).getActionCode();
	}

	public void moveSelection(int direction)
	{
		if(items.isEmpty())
		{
			return;
		}
		invalidate();
		switch(direction)
		{
			case PREV:
				((ValueItem)items.elementAt(selectedIndex)).deactivate();
				((ValueItem)items.elementAt(selectedIndex)).invalidate();
				selectedIndex--;
				if(selectedIndex < 0)
				{
					// Moving up from the first row wraps to the last; with 4 rows, index 0 goes to
					// 3.
					selectedIndex = count - 1;
				}
				((ValueItem)items.elementAt(selectedIndex)).activate();
				((ValueItem)items.elementAt(selectedIndex)).invalidate();
				break;

			case NEXT:
				((ValueItem)items.elementAt(selectedIndex)).deactivate();
				((ValueItem)items.elementAt(selectedIndex)).invalidate();
				selectedIndex++;
				if(selectedIndex >= count)
				{
					// Moving down past the end wraps back to firstIndex, which stays 0.
					selectedIndex = firstIndex;
				}
				((ValueItem)items.elementAt(selectedIndex)).activate();
				((ValueItem)items.elementAt(selectedIndex)).invalidate();
				break;
		}
	}

	public void invalidateItems()
	{
		invalidate();
		for(int i = 0; i < items.size(); i++)
		{
			((ValueItem)items.elementAt(i)).invalidate();
		}
	}

	public void setItemActiveColors(int activeTextColor, int activeFillColor)
	{
		// Only rows already added get these colours, so call this after the addItem calls.
		for(int i = 0; i < items.size(); i++)
		{
			((ValueItem)items.elementAt(i)).setActiveColors(activeTextColor, activeFillColor);
		}
	}

	public void setItemInactiveColors(int inactiveTextColor, int inactiveFillColor)
	{
		for(int i = 0; i < items.size(); i++)
		{
			((ValueItem)items.elementAt(i)).setInactiveColors(inactiveTextColor, inactiveFillColor);
		}
	}

	public void setRowHeight(int itemHeight)
	{
		this.rowHeight = itemHeight;
	}
}
