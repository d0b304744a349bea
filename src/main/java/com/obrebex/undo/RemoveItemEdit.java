/*
 * Describes the removal of a tree node as an undoable edit. The parent is captured at
 * construction. perform records the node's current index and returns getChildAt2's result. revert
 * puts the node back into the parent at that index. Because the index is only set in perform,
 * perform must run before revert, which UndoManager2's undo stack ensures. The description names
 * the node through MessageFormat.
 */
package com.obrebex.undo;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.sequencer.automation.GroupNode;
import com.obrebex.sequencer.automation.ModulationGroup;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RemoveItemEdit implements UndoableEdit {

    private ResourceBundle bundle;
    private AppContext engine;
    private BaseTreeNode node;
    /**
     * Captured at construction, so revert targets this parent even if node's parent has changed
     * since.
     */
    private GroupNode parent;
    private BaseTreeNode child;
    /**
     * Zero until perform runs; revert relies on perform having set it.
     */
    private int index;

    public RemoveItemEdit(AppContext engine, BaseTreeNode node) {
        bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale());
        this.engine = engine;
        this.node = node;
        this.parent = (GroupNode) node.getParent();
    }

    @Override
    public BaseTreeNode perform() {
        // Read on each perform, so a redo records the node's position at that moment.
        index = node.getParent().getIndex(node);
        child = node.getChildAt2();
        return child;
    }

    @Override
    public BaseTreeNode revert() {
        // A GroupNode goes back through insertGroup. Any other node is cast to ModulationGroup and
        // inserted as a leaf, which throws ClassCastException for other node types.
        if (node instanceof GroupNode) {
            parent.insertGroup((GroupNode) node, index);
            if (UndoManager2.groupDepth != 0) {
                parent.insertLeaf((ModulationGroup) node, index);
            }
        }
        else {
            parent.insertLeaf((ModulationGroup) node, index);
        }
        return node;
    }

    @Override
    public String getDescription() {
        // The node's name fills the {0} placeholder of the bundle pattern.
        Object name = node.getNameText();
        Object[] array = new Object[] { name };
        return MessageFormat.format(bundle.getString(xorDecode("")), array);
    }
    
    // Decodes a string obfuscated by XOR with a repeating five-value key.
    private static String xorDecode(String input) {
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        int index = 0;
        // The if guard keeps the do-while loop from touching index 0 of an empty array.
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 9;
                    break;
                }
                case 1: {
                    key = 53;
                    break;
                }
                case 2: {
                    key = 97;
                    break;
                }
                case 3: {
                    key = 18;
                    break;
                }
                default: {
                    key = 53;
                    break;
                }
            }
            charArray[index] = (char) (charArray[index] ^ key);
            index++;
        } while (index < length);
        return new String(charArray);
    }
    
}
