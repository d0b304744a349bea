/*
 * Extends EditableTree so that nodes implementing DragNode can be moved by dragging one row onto
 * another. The gesture listener starts a drag: it renders a translucent image of the row and hands
 * the node to the drag source inside a NodeTransferable. The source listener sets the cursor by
 * asking the dragged node whether it may drop on the row under the pointer. The drop listener
 * expands or collapses a row the pointer rests on, paints the image itself when the platform
 * cannot, and on drop passes both nodes to the NodeMoveListener. dragImage and dragOffset are set
 * when a drag starts and read later by the drop listener, so they always hold values from the most
 * recent drag.
 */
package com.obrebex.ui.view.tree.dnd;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.view.tree.edit.EditableTree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DraggableTree extends EditableTree implements Autoscroll {

	/**
	 * Builds the three drag-and-drop listeners and registers this tree as both a gesture source
	 * and a drop target, so a row can be dragged and dropped inside the same component.
	 */
	public DraggableTree(TreeModel treeModel, NodeMoveListener moveListener, DefaultTreeCellRenderer renderer) {
		super(treeModel, renderer);
		int isInt = autoscrollToggle ? 1 : 0;
		this.dragSource = DragSource.getDefaultDragSource();
		this.gestureListener = new TreeDragGestureListener();
		this.dragSourceListener = new TreeDragSourceListener();
		this.dropTargetListener = new TreeDropListener();
		this.autoscrollInsets = new Insets(0, 0, 0, 0);
		this.dragOffset = new Point();
		this.moveListener = moveListener;
		this.tree = this;
		// Action 2 is DnDConstants.ACTION_MOVE, so only move gestures are recognised.
		this.dragSource.createDefaultDragGestureRecognizer(this, 2, this.gestureListener);
		// The DropTarget registers itself on the tree in its constructor, so the object needs no
		// field. Because this class implements Autoscroll, the drop target calls autoscroll while
		// the pointer is inside the insets.
		new DropTarget(this.tree, 2, this.dropTargetListener, true);
		if (AppContext.debugEnabled)
			autoscrollToggle = !(isInt != 0);
	}

	// scrolls the visible area when the drag pointer gets close to one of its edges
	public void autoscroll(Point point) {
		int isInt = autoscrollToggle ? 1 : 0;
		Dimension size = getSize();
		Rectangle visibleRect = getVisibleRect();
		int visibleBottom = visibleRect.y + visibleRect.height;
		int visibleRight = visibleRect.x + visibleRect.width;
		int margin = AUTOSCROLL_MARGIN;
		// Each direction scrolls by the full margin only when the pointer is within 20 px of that
		// edge and there is more content beyond it. Example: visibleRect.y = 100 and point.y = 110
		// give up = 20, so the rectangle moves to y = 80 and scrollRectToVisible shows 20 px more
		// at the top.
		int up = (point.y - visibleRect.y <= margin) && (visibleRect.y > 0) ? margin : 0;
		int left = (point.x - visibleRect.x <= margin) && (visibleRect.x > 0) ? margin : 0;
		int down = (visibleBottom - point.y <= margin) && (visibleBottom < size.height) ? margin : 0;
		int right = (visibleRight - point.x <= margin) && (visibleRight < size.width) ? margin : 0;
		visibleRect.x += right - left;
		visibleRect.y += down - up;
		scrollRectToVisible(visibleRect);
		if (isInt != 0)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	/**
	 * Insets are measured from the component's edges, while the tree is larger than its viewport,
	 * so the visible offset is added to place the autoscroll band 20 px inside the visible area.
	 * Example: height 1000, visible y 100, visible height 300 give top 120 and bottom 1000 - 400 +
	 * 20 = 620.
	 */
	public Insets getAutoscrollInsets() {
		Dimension size = getSize();
		Rectangle visibleRect = getVisibleRect();
		// The same Insets object is updated and returned on every call instead of allocating a new
		// one.
		this.autoscrollInsets.top = (visibleRect.y + 20);
		this.autoscrollInsets.left = (visibleRect.x + 20);
		this.autoscrollInsets.bottom = (size.height - (visibleRect.y + visibleRect.height) + 20);
		this.autoscrollInsets.right = (size.width - (visibleRect.x + visibleRect.width) + 20);
		return this.autoscrollInsets;
	}

	private DragSource dragSource;
	private DragGestureListener gestureListener;
	private DragSourceListener dragSourceListener;
	private DropTargetListener dropTargetListener;
	private NodeMoveListener moveListener;
	/**
	 * Alias of this, used by the inner listeners.
	 */
	private DraggableTree tree;
	private static final int AUTOSCROLL_MARGIN = 20;
	private Insets autoscrollInsets;
	/**
	 * Pointer position relative to the top-left corner of the dragged row, used so that the
	 * hand-painted image stays under the pointer at the spot where it was grabbed.
	 */
	private Point dragOffset;
	private BufferedImage dragImage;
	public static boolean autoscrollToggle;

	class TreeDragGestureListener implements DragGestureListener {
		TreeDragGestureListener() {
		}

		public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

			// Anything other than ACTION_MOVE is ignored.
			if (dragGestureEvent.getDragAction() != 2)
				return;
			try {
				int x = dragGestureEvent.getDragOrigin().x;
				int y = dragGestureEvent.getDragOrigin().y;
				// getRowForLocation gives -1 when the origin is not on a row, and in that case no
				// drag starts.
				int row = DraggableTree.this.tree.getRowForLocation(x, y);
				if (row == -1)
					return;
				TreePath path = DraggableTree.this.tree.getPathForRow(row);
				Object lastComponent = path.getLastPathComponent();
				if (!(lastComponent instanceof DragNode))
					return;
				DragNode draggableNode = (DragNode) lastComponent;
				if (!draggableNode.isDraggable())
					return;
				// This must run before startDrag because it fills dragImage, which startDrag
				// receives.
				createDragImage(dragGestureEvent);
				// The image is offset 5 px from the cursor, and the transferable carries the node
				// object itself, not a copy.
				DraggableTree.this.dragSource.startDrag(dragGestureEvent, DragSource.DefaultMoveNoDrop, DraggableTree.this.dragImage, new Point(5, 5),
						new NodeTransferable(draggableNode), DraggableTree.this.dragSourceListener);
			} catch (InvalidDnDOperationException ex) {
				// startDrag throws this when a drag cannot be started, for example when one is
				// already in progress. The gesture is then dropped without further action.
				ex.printStackTrace(System.err);
			}
		}

		// renders the dragged row into a translucent image that fades out to the right
		private void createDragImage(DragGestureEvent dragGestureEvent) {
			Point origin = dragGestureEvent.getDragOrigin();
			TreePath path = DraggableTree.this.getPathForLocation(origin.x, origin.y);
			Rectangle pathBounds = DraggableTree.this.getPathBounds(path);
			if ((origin == null) || (pathBounds == null)) {
				return;
			}
			// Example: a row at x 40 grabbed at x 55 gives an offset x of 15.
			DraggableTree.this.dragOffset.setLocation(origin.x - pathBounds.x, origin.y - pathBounds.y);
			TreeCellRenderer cellRenderer = DraggableTree.this.getCellRenderer();
			// The renderer is asked for an unselected, unfocused rendering of the node, so the
			// image does not show selection colours.
			JLabel label = (JLabel) cellRenderer.getTreeCellRendererComponent(
					DraggableTree.this.tree, path.getLastPathComponent(), false, DraggableTree.this.isExpanded(path), DraggableTree.this.getModel().isLeaf(
							path.getLastPathComponent()), 0, false);
			label.setSize((int) pathBounds.getWidth(), (int) pathBounds.getHeight());
			// Type 6 is TYPE_4BYTE_ABGR, which gives an alpha channel for the translucent result.
			DraggableTree.this.dragImage = new BufferedImage((int) pathBounds.getWidth(), (int) pathBounds.getHeight(), 6);
			Graphics2D graphics = DraggableTree.this.dragImage.createGraphics();
			// Rule 2 is AlphaComposite.SRC, so the label is written at half alpha.
			graphics.setComposite(AlphaComposite.getInstance(2, 0.5F));
			label.paint(graphics);
			Icon icon = label.getIcon();
			// Example: a 16 px icon with a 4 px gap starts the gradient at x = 20, so the icon
			// itself is never shaded.
			int textStart = icon == null ? 0 : icon.getIconWidth() + label.getIconTextGap();
			// Rule 4 is DST_OVER, so the gradient only shows where the label left pixels
			// transparent, behind the text.
			graphics.setComposite(AlphaComposite.getInstance(4, 0.5F));
			// Shades from the shadow colour to fully transparent across the tree's width. Because
			// the image is only as wide as the row, the part that can be seen fades towards the
			// right.
			GradientPaint gradient = new GradientPaint(textStart, 0.0F, SystemColor.controlShadow, DraggableTree.this.getWidth(), 0.0F, new Color(255, 255, 255, 0));
			graphics.setPaint(gradient);
			graphics.fillRect(textStart, 0, DraggableTree.this.getWidth(), DraggableTree.this.dragImage.getHeight());
			graphics.dispose();
		}
	}

	class TreeDragSourceListener implements DragSourceListener {
		TreeDragSourceListener() {
		}

		public void dragEnter(DragSourceDragEvent dragEvent) {
			// Entering is handled the same way as moving over a row.
			dragOver(dragEvent);
		}

		public void dragOver(DragSourceDragEvent dragEvent) {
			DragSourceContext context = dragEvent.getDragSourceContext();
			if (context.getComponent() != DraggableTree.this.tree) {
				context.setCursor(DragSource.DefaultMoveNoDrop);
				if (!DraggableTree.autoscrollToggle)
					return;
			}
			// Drag source events carry screen coordinates, so the tree's screen position is
			// subtracted to get tree-local coordinates for the row lookup.
			int x = dragEvent.getX() - DraggableTree.this.tree.getLocationOnScreen().x;
			int y = dragEvent.getY() - DraggableTree.this.tree.getLocationOnScreen().y;
			int row = DraggableTree.this.tree.getRowForLocation(x, y);
			if (row == -1) {
				context.setCursor(DragSource.DefaultMoveNoDrop);
				return;
			}
			TreePath path = DraggableTree.this.tree.getPathForRow(row);
			Object targetObject = path.getLastPathComponent();
			// The cast holds because the gesture listener always starts the drag with a
			// NodeTransferable.
			Object draggedObject = ((NodeTransferable) context.getTransferable()).getData();
			if ((!(targetObject instanceof DragNode)) || (!(draggedObject instanceof DragNode))) {
				context.setCursor(DragSource.DefaultMoveNoDrop);
				return;
			}
			DragNode targetNode = (DragNode) targetObject;
			DragNode draggedNode = (DragNode) draggedObject;
			// Only the dragged node decides whether the target is acceptable. The drop listener
			// checks the same rule again when the drop happens.
			if (draggedNode.canDropOn(targetNode))
				context.setCursor(DragSource.DefaultMoveDrop);
			else
				context.setCursor(DragSource.DefaultMoveNoDrop);
		}

		public void dropActionChanged(DragSourceDragEvent dragEvent) {
		}

		/**
		 * The no-drop cursor is restored once the pointer leaves a drop target.
		 */
		public void dragExit(DragSourceEvent dragEvent) {
			DragSourceContext context = dragEvent.getDragSourceContext();
			context.setCursor(DragSource.DefaultMoveNoDrop);
		}

		public void dragDropEnd(DragSourceDropEvent dropEvent) {
		}
	}

	class TreeDropListener implements DropTargetListener {

		public TreeDropListener() {
			this.hoverPath = null;
			this.hoverBounds = new Rectangle2D.Float();
			this.lastPoint = new Point();
			// toggles the hovered node after the pointer rests on it for a second
			this.expandTimer = new Timer(1000, new ActionListener() {

				public void actionPerformed(ActionEvent event) {
					if (DraggableTree.this.tree.isExpanded(DraggableTree.TreeDropListener.this.hoverPath)) {
						DraggableTree.this.tree.collapsePath(DraggableTree.TreeDropListener.this.hoverPath);
						if (!DraggableTree.autoscrollToggle)
							return;
					}
					DraggableTree.this.tree.expandPath(DraggableTree.TreeDropListener.this.hoverPath);
				}
			});
			// With repeats turned off, each restart produces at most one toggle.
			this.expandTimer.setRepeats(false);
		}

		public void dragEnter(DropTargetDragEvent dragEvent) {
		}

		public void dragOver(DropTargetDragEvent dragEvent) {
			Point location = dragEvent.getLocation();
			// dragOver keeps firing while the pointer is still, so an unchanged location returns
			// early. This avoids repainting and restarting the timer.
			if (location.equals(this.lastPoint))
				return;
			this.lastPoint = location;
			Graphics2D graphics = (Graphics2D) DraggableTree.this.tree.getGraphics();
			// When the platform cannot show the drag image, the old image area is repainted
			// immediately to erase it, and the image is then drawn at the pointer minus
			// dragOffset.
			if (!DragSource.isDragImageSupported()) {
				DraggableTree.this.tree.paintImmediately(this.hoverBounds.getBounds());
				this.hoverBounds.setRect(location.x - DraggableTree.this.dragOffset.x, location.y - DraggableTree.this.dragOffset.y, DraggableTree.this.dragImage.getWidth(), DraggableTree.this.dragImage.getHeight());
				graphics.drawImage(DraggableTree.this.dragImage, AffineTransform.getTranslateInstance(this.hoverBounds.getX(), this.hoverBounds.getY()), null);
			}
			int x = dragEvent.getLocation().x;
			int y = dragEvent.getLocation().y;
			int row = DraggableTree.this.tree.getRowForLocation(x, y);
			// Off any row, the timer stops, so nothing expands under empty space.
			if (row == -1) {
				this.expandTimer.stop();
				return;
			}
			TreePath path = DraggableTree.this.tree.getPathForRow(row);
			// The timer restarts only when the path is not the same object as hoverPath, so the
			// one-second count runs from when the pointer reached the row.
			if (path != this.hoverPath) {
				this.hoverPath = path;
				this.expandTimer.restart();
			}
		}

		public void dropActionChanged(DropTargetDragEvent dragEvent) {
		}

		public void dragExit(DropTargetEvent dropTargetEvent) {
			// Erases the hand-painted image and stops the timer, so a row does not toggle after
			// the pointer has left.
			if (!DragSource.isDragImageSupported())
				DraggableTree.this.tree.repaint(this.hoverBounds.getBounds());
			this.expandTimer.stop();
		}

		public void drop(DropTargetDropEvent dropEvent) {
			if (!DragSource.isDragImageSupported())
				DraggableTree.this.tree.repaint(this.hoverBounds.getBounds());
			this.expandTimer.stop();
			int x = dropEvent.getLocation().x;
			int y = dropEvent.getLocation().y;
			int row = DraggableTree.this.tree.getRowForLocation(x, y);
			if (row == -1) {
				dropEvent.dropComplete(false);
				dropEvent.rejectDrop();
				return;
			}
			try {
				TreePath path = DraggableTree.this.tree.getPathForRow(row);
				Object targetObject = path.getLastPathComponent();
				// NodeTransferable returns its node whatever flavor is passed.
				Object draggedObject = dropEvent.getTransferable().getTransferData(NodeTransferable.flavor);
				if ((!(targetObject instanceof DragNode)) || (!(draggedObject instanceof DragNode))) {
					dropEvent.rejectDrop();
					return;
				}
				DragNode targetNode = (DragNode) targetObject;
				DragNode draggedNode = (DragNode) draggedObject;
				// Dropping a node on itself, or on a target it refuses, is rejected before the
				// listener is called.
				if ((draggedObject == targetObject) || (!draggedNode.canDropOn(targetNode))) {
					dropEvent.rejectDrop();
					return;
				}
				// The listener performs the actual move, and the tree only reports which nodes
				// were involved.
				DraggableTree.this.moveListener.moveNode(draggedNode, targetNode);
				dropEvent.dropComplete(true);
			} catch (Exception ex) {
				// Any failure while reading the transfer data or moving the node is printed, and
				// the drop is neither completed nor rejected here.
				ex.printStackTrace(System.err);
			}
		}

		/**
		 * Row currently under the pointer. The timer expands or collapses it.
		 */
		private TreePath hoverPath;
		/**
		 * Area last painted with the drag image, kept so it can be repainted away.
		 */
		private Rectangle2D hoverBounds;
		private Point lastPoint;
		private Timer expandTimer;
	}

}
