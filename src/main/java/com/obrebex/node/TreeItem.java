/*
 * Provides the shared tree node behind the parameter and volume trees: a name, a per-language text
 * table, an enabled flag, a parent link and an ordered child list. It implements Swing's TreeNode
 * for display and DragNode for drag and drop. Structural edits keep parent links in step with the
 * child lists: addChild, insertChild and the remove methods set or clear the child's parent.
 * addChild does not detach a child from an old parent, so reparent removes it first. Subclasses
 * supply the two ArrayResizer handlers, onEvent and onChange.
 */
package com.obrebex.node;

import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class TreeItem implements TreeNode, DragNode {

    protected AppContext app;

    public int type = 1;

    /**
     * getTitle and setTitle key this table by the open project file's name, so the shown title
     * depends on which project is loaded.
     */
    private StringConfig locale;

    private String label = "";

    private boolean visible = true;
    private TreeItem parent;
    /**
     * Starts with room for ten children and grows by five at a time.
     */
    private Vector children = new Vector(10, 5);

    protected TreeItem(AppContext app) {
        this.app = app;
    }

    public StringConfig getLocale() {
        return locale;
    }

    public void setLocale(StringConfig title) {
        this.locale = title;
    }

    public String getTitle() {
        return locale.lookup(app.data.projectFile.getName());
    }

    public void setTitle(String key) {
        locale.put(app.data.projectFile.getName(), key);
    }

    public String localize(String locale) {
        return this.locale.lookup(locale);
    }

    public void setLocalizedValue(String locale, String text) {
        this.locale.put(locale, text);
    }

    public String toString() {
        return getTitle();
    }

    public String getName() {
        return label;
    }

    public void setName(String name) {
        label = name;
    }

    /**
     * Only an unnamed item that has at least one sibling is removable. Named items and only
     * children always stay.
     */
    public boolean isRemovable() {
        if (!getName().equals("")) {
            return false;
        } else if (getParent().getChildCount() <= 1) {
            return false;
        } else
            return getName().equals("");
    }

    /**
     * Returns the sibling that now sits at the removed item's position, or the new last child if
     * it was last. For example, with children A, B and C, removing B returns C and removing C
     * returns B. The isRemovable check guarantees at least one child is left to return.
     */
    public TreeItem removeSelf() {
        TreeItem parent = this.parent;
        // The index is captured before removal, because afterwards indexOf would no longer find
        // this item.
        int index = this.parent.getIndex(this);
        if (!isRemovable())
            return this;

        this.parent.removeChild(this);
        setParentNode(null);
        if (index >= parent.getChildCount()) {
            index = parent.getChildCount() - 1;
        }
        return (TreeItem) parent.getChildAt(index);
    }

    public boolean isEnabled() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        visible = enabled;
    }

    /*
        TreeNode Implementation Below
     */

    public void setParentNode(TreeItem parentNode) {
        this.parent = parentNode;
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * The child is not removed from any previous parent's list, so moving an item needs a
     * removeChild on the old parent first, as reparent does.
     */
    public void addChild(TreeItem child) {
        child.setParentNode(this);
        children.add(child);
    }

    public void insertChild(TreeItem child, int index) {
        child.setParentNode(this);
        children.insertElementAt(child, index);
    }

    /**
     * Vector.removeElement drops only the first occurrence. The child's parent link is cleared
     * even if it was not in the list.
     */
    public void removeChild(TreeItem child) {
        children.removeElement(child);
        child.setParentNode(null);
    }

    public void removeChildAt(int index) {
        TreeItem item = (TreeItem) getChildAt(index);
        children.removeElementAt(index);
        item.setParentNode(null);
    }

    /**
     * Always removes index 0, so each pass shifts the remaining children down until the list is
     * empty, unless flag stops it after one removal.
     */
    public void removeAllChildren() {
        while (getChildCount() > 0) {
            removeChildAt(0);
            if (flag != 0) {
                break;
            }
        }
    }

    public Enumeration children() {
        return children.elements();
    }

    public TreeNode getChildAt(int childIndex) {
        return (TreeNode) children.elementAt(childIndex);
    }

    public TreeItem getChild(int index) {
        return (TreeItem) getChildAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Moving the first child wraps it to the end: A, B, C with moveUp(A) becomes B, C, A. Any
     * other child swaps with the one before it.
     */
    public void moveUp(TreeItem node) {
        int idx = children.indexOf(node);
        if (idx == 0) {
            children.removeElementAt(0);
            children.addElement(node);
            if (flag == 0) {
                return;
            }
        }
        children.removeElementAt(idx);
        children.insertElementAt(node, idx - 1);
    }

    /**
     * Moving the last child wraps it to the front: A, B, C with moveDown(C) becomes C, A, B. Any
     * other child swaps with the one after it.
     */
    public void moveDown(TreeItem node) {
        int idx = children.indexOf(node);
        if (idx == children.size() - 1) {
            children.removeElementAt(idx);
            children.insertElementAt(node, 0);
            if (flag == 0) {
                return;
            }

        }
        children.removeElementAt(idx);
        children.insertElementAt(node, idx + 1);
    }

    // Sets every element except the last to the first non-zero value found among them (0.0 if none)
    public void fillTail(double[] data) {
        int flag = TreeItem.flag;
        double mask = 0.0;
        int index = 0;
        int sign;

        // The scan stops at the first non-zero value before the last slot. For example, {0, 0, 3,
        // 5, 7} gives a mask of 3 and becomes {3, 3, 3, 3, 7}. With {0, 0, 9} the mask stays 0.0,
        // because the last slot is never examined.
        while (true) {
            scan:
            {
                if (index < data.length - 1) {
                    double element = data[index];
                    sign = element > 0.0 ? 1 : element == 0.0 ? 0 : -1;
                    if (flag != 0) {
                        break;
                    }
                    if (sign != 0) {
                        mask = data[index];
                        if (flag == 0) {
                            break scan;
                        }
                    }
                    index++;
                    if (flag == 0) {
                        continue;
                    }
                }
            }
            sign = 0;
            break;
        }

        // sign is always 0 once the scan exits, so filling starts at index 0. An array of length 0
        // or 1 is left unchanged.
        int zeroTailIdx = sign;
        while (zeroTailIdx < data.length - 1) {
            data[zeroTailIdx] = mask;
            zeroTailIdx++;
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Writes the locale table between two fixed lines. setLocaleFrom is the reading side, building
     * the table from an XML element.
     */
    protected void writeTo(PrintWriter writer) {
        writer.println(decodeString(""));
        locale.dump(writer);
        writer.println(decodeString(""));
    }

    protected void setLocaleFrom(XmlElement xml) {
        setLocale(StringConfig.fromXml(xml));
    }

    public abstract void onEvent(ArrayResizer info);

    public abstract void onChange(ArrayResizer info);

    /**
     * Moves item next to or into this node, after first detaching it from its current parent. A
     * leaf item dropped on a leaf goes into this node's parent just before this node. A leaf item
     * dropped on a branch becomes this node's last child. A branch item goes before this node in
     * the grandparent, or before this node's parent when this node is a leaf. Indices are read
     * after the detach, so they reflect the shortened list when both share a parent.
     */
    public void reparent(TreeItem item) {

        TreeItem newParent = (TreeItem) item.getParent();

        newParent.removeChild(item);

        if (item.isLeaf()) {
            if (isLeaf()) {
                parent.insertChild(item, parent.getIndex(this));

                if (flag == 0) {
                    return;
                }
            }

            addChild(item);

            if (flag == 0) {
                return;
            }
        }

        TreeItem backup;

        backup = this;
        if (isLeaf()) {
            backup = parent;
            if (flag != 0) {
                backup = this;
            }
        }

        ((TreeItem)backup.getParent()).insertChild(item, backup.getParent().getIndex(backup));
    }

    public boolean isDraggable() {
        return isRemovable();
    }

    /**
     * Returns false for anything that is not a TreeItem.
     */
    public boolean canDropOn(DragNode dragAndDroppable) {
        if (!(dragAndDroppable instanceof TreeItem)) {
            return false;
        }

        // Walks up from the dragged item and refuses as soon as some ancestor's parent is this
        // node. Any item anywhere below this node is therefore rejected, and all others are
        // accepted.
        for (TreeNode node = (TreeItem) dragAndDroppable; node != null; node = node.getParent())
            if (node.getParent() == this)
                return false;

        return true;
    }

    /**
     * Same XOR scheme as in the document classes, but with this class's own key values, so strings
     * from one class do not decode in another.
     */
    private static String decodeString(String string) {
        char[] baseRef = string.toCharArray();
        int size = baseRef.length;
        int offset = 0;
        // XOR each character with a repeating five-value key
        if (offset < size) do {
            char baseValue = baseRef[offset];
            int kvalue1;
            switch (offset % 5) {
                case 0: {
                    kvalue1 = 88;
                    break;
                }
                case 1: {
                    kvalue1 = 18;
                    break;
                }
                case 2: {
                    kvalue1 = 50;
                    break;
                }
                case 3: {
                    kvalue1 = 27;
                    break;
                }
                default:
                    kvalue1 = 16;
                break;
            }
            baseRef[offset] = (char) (baseValue ^ kvalue1);
            offset += 1;
        } while (offset < size);
        return new String(baseRef);
    }

    /**
     * Shared static switch. When it is non-zero, the loops in removeAllChildren and in both
     * documents' findIn stop after one pass, the early returns in moveUp, moveDown and reparent
     * are skipped, and the documents' load and toggleState keep STATE_SIMPLE.
     */
    public static int flag;
}
