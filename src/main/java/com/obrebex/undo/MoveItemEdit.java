/*
 * Records adding the target group under a parent so that UndoManager2 can perform and revert it.
 * The constructor picks the parent from node's type. perform adds target there and returns it, and
 * revert removes target from the same parent. Descriptions come from a locale-specific resource
 * bundle.
 */
package com.obrebex.undo;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.sequencer.automation.GroupNode;

import java.util.ResourceBundle;

public class MoveItemEdit implements UndoableEdit {

    private ResourceBundle bundle;
    private AppContext engine;
    private BaseTreeNode node;
    /**
     * The group that is added and removed; it is the same instance across every perform and
     * revert.
     */
    private GroupNode target;
    private GroupNode parent;

    public MoveItemEdit(AppContext engine, BaseTreeNode node, GroupNode target) {
        bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale());
        this.engine = engine;
        this.node = node;
        this.target = target;
        // A GroupNode node becomes the parent itself when UndoManager2.groupDepth is 0. In every
        // other case, the parent is node's own parent.
        if (node instanceof GroupNode) {
            this.parent = (GroupNode) node;
            if (UndoManager2.groupDepth == 0) return;
        }
        this.parent = (GroupNode) node.getParent();
    }

    @Override
    public BaseTreeNode perform() {
        parent.addGroup(target);
        return target;
    }

    @Override
    public BaseTreeNode revert() {
        parent.removeChild(target);
        // Gives back node, the object the edit was built around, not the target that was just
        // removed.
        return node;
    }

    @Override
    public String getDescription() {
        return bundle.getString(xorDecode(""));
    }
    
    // Decodes a string obfuscated by XOR with a repeating five-value key.
    private static String xorDecode(String input) {
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        int index = 0;
        // Key order repeats every five chars. Position 6, for example, uses the case-1 key, the
        // same as position 1.
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 74;
                    break;
                }
                case 1: {
                    key = 69;
                    break;
                }
                case 2: {
                    key = 74;
                    break;
                }
                case 3: {
                    key = 3;
                    break;
                }
                default: {
                    key = 67;
                    break;
                }
            }
            charArray[index] = (char) (charArray[index] ^ key);
            index++;
        } while (index < length);
        return new String(charArray);
    }
}
