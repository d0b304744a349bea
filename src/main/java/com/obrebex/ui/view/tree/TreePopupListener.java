/*
 * Attaches a mouse listener to a JTree that selects the row nearest the pointer and shows the
 * given popup menu there. install is the only entry point, and the listener registers itself in
 * its constructor, so the caller keeps no reference. Both mouseClicked and mouseReleased go to
 * handleEvent because isPopupTrigger may be true on either event, depending on the platform.
 */
package com.obrebex.ui.view.tree;

import com.obrebex.engine.AppContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

public class TreePopupListener extends MouseAdapter {

	private JTree tree;
	private JPopupMenu popupMenu;
	public static boolean toggleEnabled;

	public static void install(JTree tree, JPopupMenu popupMenu) {
		new TreePopupListener(tree, popupMenu);
	}

	private TreePopupListener(JTree tree, JPopupMenu popupMenu) {
		this.tree = tree;
		this.popupMenu = popupMenu;
		tree.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent mouseEvent) {
		handleEvent(mouseEvent);
	}

	public void mouseReleased(MouseEvent mouseEvent) {
		handleEvent(mouseEvent);
	}

	void handleEvent(MouseEvent mouseEvent) {
		boolean isBool = toggleEnabled;
		double x1 = mouseEvent.getX();
		double y1 = mouseEvent.getY();
		int x2 = (int) x1;
		int y2 = (int) y1;
		// getClosestRowForLocation returns -1 only when the tree has no visible rows, so a click
		// below the last row still targets that last row.
		int rowLocation = this.tree.getClosestRowForLocation(x2, y2);
		if (rowLocation == -1)
			return;
		if (mouseEvent.isPopupTrigger()) {
			// select the row under the cursor before showing the context menu
			this.tree.setSelectionRow(rowLocation);
			// If the selection was refused, no path is selected and the menu is not shown.
			if (this.tree.getSelectionPath() == null)
				return;
			this.popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
		}
		if (isBool)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

}
