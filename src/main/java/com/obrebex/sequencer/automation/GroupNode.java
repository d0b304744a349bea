/*
 * Represents a group in a tree of automation nodes. It keeps an ordered Vector of children,
 * sub-groups ahead of ModulationGroup leaves, and answers the Swing TreeNode queries from that
 * Vector. It also owns four GroupLevels, each built with this node and a different selector, which
 * it hands out through the LevelSource accessors. Row collection, change notification, view
 * refresh, expansion and persistence all recurse through the children. Rows come out as a header
 * ParameterSet at the group's depth, the children's rows one level deeper, then a footer
 * ParameterSet bound to the timeline levels.
 */
package com.obrebex.sequencer.automation;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.StringConfig;
import com.obrebex.levels.FirstSelector;
import com.obrebex.levels.FourthSelector;
import com.obrebex.levels.GroupLevels;
import com.obrebex.levels.LevelSource;
import com.obrebex.levels.Levels;
import com.obrebex.levels.SecondSelector;
import com.obrebex.levels.ThirdSelector;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.ui.editor.flag.BooleanEditor;
import com.obrebex.engine.parameter.track.SimpleParameter;
import com.obrebex.param.value.TextParamValue;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class GroupNode extends BaseTreeNode implements LevelSource {

    /**
     * Returned by first(); every row-collection method also binds its footer parameter to these
     * levels.
     */
    private GroupLevels timeline;
    private GroupLevels velocityLane;
    private GroupLevels noteLane;
    private GroupLevels controllerLane;
    /**
     * Flag behind isLeaf2 and setSelected, true for a new node.
     */
    private boolean enabled2;
    /**
     * Ordered children; positions in this Vector are what moveChildUp, moveChildDown, removeChild,
     * getChildAt and getIndex work on.
     */
    private Vector<BaseTreeNode> childNodes;

    public GroupNode(AppContext app, boolean velocity, boolean range, boolean groups) {
        super(app, velocity, range, groups);
        enabled2 = true;
        // Starts with room for 10 children and grows by 10 at a time.
        childNodes = new Vector<BaseTreeNode>(10, 10);
        timeline = new GroupLevels(app, this, new FirstSelector());
        velocityLane = new GroupLevels(app, this, new SecondSelector());
        noteLane = new GroupLevels(app, this, new ThirdSelector());
        controllerLane = new GroupLevels(app, this, new FourthSelector());
    }

    /**
     * Passes the change notification down to each child in order, so a whole subtree is notified
     * from its top group.
     */
    public void onChange() {
        for (int i = 0; i < childNodes.size(); i++) {
            ((BaseTreeNode) childNodes.elementAt(i)).onChange();
            if (ProgramNode.debugFlag)
                return;
        }
    }

    @Override
    public Levels first() {
        return timeline;
    }

    @Override
    public Levels second() {
        return velocityLane;
    }

    @Override
    public Levels third() {
        return noteLane;
    }

    @Override
    public Levels fourth() {
        return controllerLane;
    }

    public boolean isLeaf2() {
        return enabled2;
    }

    public void setSelected(boolean b) {
        enabled2 = b;
    }

    public void collectRows(Vector v, boolean noName, int depth, boolean onlyEnabled, boolean allGroups,
            boolean showLock) {
        // The lock level is only looked up when showLock is set; otherwise null goes to
        // fillParameters.
        Levels lockLevel = null;
        if (showLock)
            lockLevel = project.data.effects.engineStore.getSelectedNode().select(this);
        // A group with no children adds no rows at all, not even its header.
        if (getChildCount() == 0)
            return;
        v.addElement(new ParameterSet(depth, this, 0));
        for (int i = 0; i < getChildCount(); i++) {
            ((BaseTreeNode) getChildAt(i)).collectRows(v, noName, depth + 1, onlyEnabled, allGroups, showLock);
            if (ProgramNode.debugFlag)
                return;
        }
        // The footer row (type 3) is added after all descendants' rows, so a group's rows enclose
        // those of its children.
        ParameterSet vec3 = new ParameterSet(depth, xorDecode(""), this, 3);
        SimpleParameter simpleParameter1 = new SimpleParameter(project, timeline, 2, true, 0);
        vec3.fillParameters(project, simpleParameter1, timeline, lockLevel, onlyEnabled, allGroups);
        v.addElement(vec3);
    }

    public void collectSummaryRows(Vector v, boolean noName, int depth, boolean onlyEnabled,
            boolean allGroups, boolean showLock) {
        // Unlike collectRows, the empty check comes before the lock lookup, so an empty group
        // never queries the selected node.
        if (getChildCount() == 0)
            return;
        Levels lockLevel = null;
        if (showLock)
            lockLevel = project.data.effects.engineStore.getSelectedNode().select(this);
        v.addElement(new ParameterSet(depth, this, 0));
        for (int i = 0; i < getChildCount(); i++) {
            ((BaseTreeNode) getChildAt(i)).collectSummaryRows(v, noName, depth + 1, onlyEnabled, allGroups, showLock);
            if (ProgramNode.debugFlag)
                return;
        }
        ParameterSet vec3 = new ParameterSet(depth, xorDecode(""), this, 3);
        // Same row layout as collectRows, but the footer's parameter is a BooleanEditor rather
        // than a SimpleParameter.
        BooleanEditor booleanParam1 = new BooleanEditor(project, timeline, 2, true, 0);
        vec3.fillParameters(project, booleanParam1, timeline, lockLevel, onlyEnabled, allGroups);
        v.addElement(vec3);
    }

    public void collectRowsByMode(Vector v, boolean noName, int depth, boolean onlyEnabled,
            boolean allGroups, int mode) {
        if (getChildCount() == 0)
            return;
        // In modes 1 and 2 the allGroups argument is passed on as showLock and false is passed as
        // allGroups, so these branches only control whether a lock level is shown.
        if (mode == 1) {
            collectSummaryRows(v, false, depth, onlyEnabled, false, allGroups);
            return;
        }
        if (mode == 2) {
            collectRows(v, false, depth, onlyEnabled, false, allGroups);
            return;
        }
        // Mode 3 keeps the mode through the recursion and uses allGroups to decide on the lock
        // level; any mode other than 1, 2 or 3 adds nothing.
        if (mode == 3) {
            Levels lockLevel = null;
            if (allGroups)
                lockLevel = project.data.effects.engineStore.getSelectedNode().select(this);
            v.addElement(new ParameterSet(depth, this, 0));
            for (int i = 0; i < getChildCount(); i++) {
                ((BaseTreeNode) getChildAt(i)).collectRowsByMode(v, noName, depth + 1, onlyEnabled, allGroups, mode);
                if (ProgramNode.debugFlag)
                    return;
            }
            ParameterSet vec3 = new ParameterSet(depth, xorDecode(""), this, 3);
            TextParamValue stringParam1 = new TextParamValue(project, timeline, 2, true, 0);
            vec3.fillParameters(project, stringParam1, timeline, lockLevel, onlyEnabled, false);
            v.addElement(vec3);
        }
    }

    public void writeTo(PrintWriter printWriter) {
        boolean flag = ProgramNode.debugFlag;
        printWriter.println(xorDecode(""));
        // Writes the envelope, then the text cache, then each child in order, with marker lines
        // around them.
        getEnvelope().save(printWriter);
        printWriter.println(xorDecode(""));
        getTextCache().dump(printWriter);
        printWriter.println(xorDecode(""));
        printWriter.println(xorDecode(""));
        for (int i = 0; i < childNodes.size(); i++) {
            ((BaseTreeNode) childNodes.elementAt(i)).writeTo(printWriter);
            if (flag) {
                return;
            }
            if (flag)
                break;
        }
        printWriter.println(xorDecode(""));
        printWriter.println(xorDecode(""));
    }

    public void readFrom(XmlElement element) {
        boolean flag = ProgramNode.debugFlag;
        int n = 0;
        // The child elements are read by position: first the envelope, then the text cache, then a
        // container element whose children are nodes.
        getEnvelope().load((XmlElement) element.getChildren().elementAt(n++));
        setTextCache(StringConfig.fromXml((XmlElement) element.getChildren().elementAt(n++)));
        final Vector vec = ((XmlElement) element.getChildren().elementAt(n++)).getChildren();
        for (final Object item : vec) {
            final XmlElement obj = (XmlElement) item;
            if (obj.getName().equals(xorDecode(""))) {
                // Sub-groups inherit this group's velocity and range flags, and their groups flag
                // is always false.
                final GroupNode groupNode = new GroupNode(project, hasVelocityFlag(), hasRangeFlag(), false);
                // The node is attached before it reads its own content, so during readFrom it
                // already has this group as parent.
                addGroup(groupNode);
                groupNode.readFrom(obj);
                if (!flag) {
                    continue;
                }
            }
            if (obj.getName().equals(xorDecode(""))) {
                final ModulationGroup modulationGroup = new ModulationGroup(project, hasVelocityFlag(), hasRangeFlag());
                addLeaf(modulationGroup);
                modulationGroup.readFrom(obj);
            }
            if (flag) {
                break;
            }
        }
    }

    public boolean getAllowsChildren2() {
        // True only for a node that has a parent, so a root group answers false.
        return parentNode != null;
    }

    public void update() {
        SettingsDialog.open(project, this);
    }

    public void moveChildUp(BaseTreeNode leaf) {
        // The index is taken before removal; moving up from the first position wraps to the end.
        // For [A,B,C], moving A up gives idx -1, which becomes size 2, so the result is [B,C,A].
        int idx = getIndex(leaf);
        childNodes.removeElement(leaf);
        --idx;
        if (idx < 0)
            idx = childNodes.size();
        childNodes.insertElementAt(leaf, idx);
    }

    public void moveChildDown(BaseTreeNode leaf) {
        // Moving down from the last position wraps to the front. For [A,B,C], moving C up from
        // index 2 gives 3 > 2, so it goes to index 0: [C,A,B]. Moving B down gives [A,C,B].
        int idx = getIndex(leaf);
        childNodes.removeElement(leaf);
        ++idx;
        if (idx > childNodes.size())
            idx = 0;
        childNodes.insertElementAt(leaf, idx);
    }

    /**
     * The parent link is set before the node is stored, so a child in the Vector always points
     * back to this group.
     */
    public void addLeaf(ModulationGroup modulationGroup) {
        modulationGroup.setParent(this);
        childNodes.addElement(modulationGroup);
    }

    public void insertLeaf(ModulationGroup modulationGroup, int n) {
        modulationGroup.setParent(this);
        childNodes.insertElementAt(modulationGroup, n);
    }

    // Sub-groups are placed before the first leaf, or at the end if there is none.
    public void addGroup(GroupNode groupNode) {
        boolean flag = ProgramNode.debugFlag;
        // For [G1, L1, L2], where L is a ModulationGroup, the scan stops at n = 1 and the new
        // group is inserted there: [G1, G, L1, L2].
        int i = childNodes.size();
        int n = 0;
        while (true) {
            if (n < childNodes.size()) {
                if (flag) {
                    break;
                }
                if (childNodes.elementAt(n) instanceof ModulationGroup) {
                    i = n;
                    if (!flag)
                        break;
                }
                n++;
                if (flag) {
                    break;
                }
                continue;
            }
            break;
        }
        insertGroup(groupNode, i);
    }

    public void insertGroup(GroupNode groupNode, int n) {
        groupNode.setParent(this);
        childNodes.insertElementAt(groupNode, n);
    }

    @Override
    public BaseTreeNode getChildAt2() {
        // Detaches this node from its parent and returns the neighbour that removeChild picks;
        // this assumes a parent that is a GroupNode.
        return ((GroupNode) parentNode).removeChild(this);
    }

    @Override
    public void select() {
        // A root group has no siblings, so select and deselect do nothing there.
        if (parentNode == null)
            return;
        ((GroupNode) parentNode).moveChildUp(this);
    }

    @Override
    public void deselect() {
        if (parentNode == null)
            return;
        ((GroupNode) parentNode).moveChildDown(this);
    }

    public void onChildChanged(BaseTreeNode baseTreeNode) {
    }

    @Override
    public void applyView(ArrayResizer ez) {
        // The group's own envelope is refreshed before the children's, with the same resizer
        // passed down.
        getEnvelope().refresh(ez);
        for (int i = 0; i < childNodes.size(); i++) {
            ((BaseTreeNode) (childNodes.elementAt(i))).applyView(ez);
            if (ProgramNode.debugFlag) {
                return;
            }
        }
    }

    /**
     * Sets the expansion state on each child; the group passes the value on and keeps no state of
     * its own for it.
     */
    public void setExpandedAll(boolean b) {
        for (int i = 0; i < childNodes.size(); i++) {
            ((BaseTreeNode) childNodes.elementAt(i)).setExpandedAll(b);
            if (ProgramNode.debugFlag)
                return;
        }
    }

    protected String getTitle() {
        return "";
    }

    public BaseTreeNode removeChild(BaseTreeNode leaf) {
        // Returns the node to focus after removal. For [A,B,C], removing C gives idx 2 > 1, so it
        // returns B. Removing A returns B, now at index 0. Removing a sole child gives -1, so it
        // returns this group.
        int idx = getIndex(leaf);
        leaf.setParent(null);
        childNodes.removeElement(leaf);
        if (idx > getChildCount() - 1)
            --idx;
        if (idx < 0)
            return this;
        return (BaseTreeNode) getChildAt(idx);
    }

    /**
     * Adapts the child Vector to the TreeNode interface; an index out of range throws, as
     * Vector.elementAt does.
     */
    public TreeNode getChildAt(int n) {
        return (TreeNode) childNodes.elementAt(n);
    }

    public int getChildCount() {
        return childNodes.size();
    }

    public int getIndex(TreeNode treeNode) {
        return childNodes.indexOf(treeNode);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * A group always reports as a branch, even when it has no children.
     */
    public boolean isLeaf() {
        return false;
    }

    public Enumeration children() {
        return childNodes.elements();
    }

    // Reverses the XOR obfuscation of string literals with a five-key cycle.
    private static String xorDecode(final String s) {
        // Each character is XORed with a key picked by its position modulo 5; for example, index 7
        // uses the key in case 2. Because XOR undoes itself, running the result through again
        // restores the input, and the length never changes.
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        int i = 0;
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 76;
                    break;
                }
                case 1: {
                    key = 36;
                    break;
                }
                case 2: {
                    key = 38;
                    break;
                }
                case 3: {
                    key = 3;
                    break;
                }
                default: {
                    key = 29;
                    break;
                }
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        } while (i < length);
        return new String(charArray);
    }
}
