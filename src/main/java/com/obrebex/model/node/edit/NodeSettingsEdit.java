package com.obrebex.model.node.edit;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.TreeItem;
import com.obrebex.node.VolumeNode;

/**
 * Sets the properties of a node (names, scope, locked and limited flags and,
 * on a node with children, the aggregation layout and the enabled flag) and
 * puts the old ones back on undo.
 */
public class NodeSettingsEdit implements EditAction {

	private AppContext context;
	private VolumeNode node;
	private boolean withLayout;
	private StringConfig names;
	private int type;
	private boolean locked;
	private boolean limited;
	private int layout;
	private boolean enabled;

	public NodeSettingsEdit(AppContext context, VolumeNode node, StringConfig names, int type, boolean locked, boolean limited) {
		this.context = context;
		this.node = node;
		this.names = names;
		this.type = type;
		this.locked = locked;
		this.limited = limited;
	}

	public NodeSettingsEdit(AppContext context, VolumeNode node, StringConfig names, int type, boolean locked, boolean limited, int layout, boolean enabled) {
		this(context, node, names, type, locked, limited);
		this.withLayout = true;
		this.layout = layout;
		this.enabled = enabled;
	}

	public TreeItem apply() {
		return swap();
	}

	public TreeItem revert() {
		return swap();
	}

	// Puts the values held here on the node and keeps the node's previous ones for the way back.
	private TreeItem swap() {
		StringConfig oldNames = node.getLocale();
		int oldType = node.type;
		boolean oldLocked = node.isLocked();
		boolean oldLimited = node.isLimited();
		node.setLocale(names);
		node.type = type;
		node.setLocked(locked);
		node.setLimited(limited);
		names = oldNames;
		type = oldType;
		locked = oldLocked;
		limited = oldLimited;
		if (withLayout) {
			int oldLayout = node.getInterpolation();
			boolean oldEnabled = node.isEnabled();
			node.setInterpolation(layout);
			node.setEnabled(enabled);
			layout = oldLayout;
			enabled = oldEnabled;
		}
		return node;
	}

	public String getDescription() {
		return node.localize(context.data.projectFile.getName());
	}
}
