/*
 * Abstract tree node that also serves as a drag-and-drop node. Subclasses supply entry and item
 * insertion, playback control, ownership and indexing. This base class holds the active flag, the
 * project document taken from the context at construction, and the string configuration used for
 * labels and translations. The locale field starts null, so setLocale must run before getLabel,
 * translate or putTranslation.
 */
package com.obrebex.ui;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.ui.view.tree.dnd.DragNode;

import javax.swing.tree.TreeNode;

public abstract class BaseNode
	implements TreeNode, DragNode
{

	public abstract Section2 addEntry(Section2 section);

	/**
	 * A node is draggable only when its parent holds two or more children, so an only child cannot
	 * be dragged.
	 */
	public boolean isDraggable()
	{
		if (getParent ().getChildCount () > 1)
			return true;
		else
			return false;
	}

	/**
	 * Drops are refused for any source that is not a BaseNode, and for a node dropped onto its own
	 * current parent, where it already sits.
	 */
	public boolean canDropOn(DragNode dragnode)
	{
		if ( ! (dragnode instanceof BaseNode))
			return false;
		if (((BaseNode) dragnode).getParent () == this)
			return false;
		else
			return true;
	}

	public abstract Section2 insertEntry(Section2 section, int i);

	public abstract Item addItem(Item item);

	public abstract Item insertItem(Item item, int i);

	public abstract boolean isPlaying();

	public abstract void start();

	public abstract void stop();

	public abstract void setOwner(BaseNode basenode);

	private boolean active = false;
	protected XmlDocument project;
	private AppContext app;
	private StringConfig locale;

	public static boolean locked;

	/**
	 * The project document is read once here, so project keeps the document the context held at
	 * construction. getLabel, by contrast, reads the context's project file afresh on each call.
	 */
	public BaseNode(AppContext context)
	{
		app = context;
		project = app.data.projectFile;
	}

	protected AppContext getApp()
	{
		return app;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean flag)
	{
		active = flag;
	}

	public StringConfig getLocale()
	{
		return locale;
	}

	public abstract String getTitle();

	public String getLabel()
	{
		return locale.lookup (app.data.projectFile.getName ());
	}

	public String translate(String s)
	{
		return locale.lookup (s);
	}

	public void setLocale(StringConfig conf)
	{
		locale = conf;
	}

	public void putTranslation(String lang, String s)
	{
		locale.put (lang, s);
	}

	public abstract void reset();

	public abstract Section2 getEntry();

	public abstract Item getItem();

	public abstract BaseNode getOwner();

	public abstract int getIndex2();

}
