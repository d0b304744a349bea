/*
 * Records and applies the insertion of a ModulationGroup item into a GroupNode, in a form
 * UndoManager2 can perform and revert. The constructor settles the target parent and the position
 * once. perform inserts the item there, and revert removes it again. Each returns the node that
 * should be current afterwards. Descriptions come from a resource bundle loaded in the user's
 * locale.
 */
package com.obrebex.undo;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.sequencer.automation.GroupNode;
import com.obrebex.sequencer.automation.ModulationGroup;

import java.util.ResourceBundle;

public class InsertItemEdit implements UndoableEdit {

    /**
     * Loaded with the locale of Application.getStrings(), so descriptions follow the application's
     * language.
     */
    private ResourceBundle bundle;
    private AppContext engine;
    private BaseTreeNode node;
    private GroupNode parent;
    /**
     * The node that perform inserts and revert removes; it is the same object each time, so redo
     * reinserts this very instance.
     */
    private ModulationGroup item = null;
    /**
     * Position in parent used by perform; it is fixed at construction and not recomputed on redo.
     */
    private int index;

    public InsertItemEdit(AppContext engine, BaseTreeNode node, ModulationGroup item) {
        this.bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale());
        this.engine = engine;
        this.node = node;
        this.item = item;
        // When node is a ModulationGroup and UndoManager2.groupDepth is 0, the item goes into
        // node's parent at node's current index. For example, if node is the parent's second
        // child, the index is 1.
        if (node instanceof ModulationGroup) {
            this.parent = (GroupNode) node.getParent();
            this.index = parent.getIndex(node);
            if (UndoManager2.groupDepth == 0) return;
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
        // Otherwise node itself is the parent, and the index equals its child count, which appends
        // the item after the last child, e.g. index 3 for a group with three children.
        this.parent = (GroupNode) node;
        this.index = parent.getChildCount();
    }
    
    @Override
    public BaseTreeNode perform() {
        parent.insertLeaf(item, index);
        return item;
    }

    @Override
    public BaseTreeNode revert() {
        parent.removeChild(item);
        // Returns the node given at construction rather than the removed item, so the caller gets
        // an object that still sits in the tree.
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
        // Each char is XORed with a key chosen by its position modulo 5, so positions 0 and 5
        // share a key. Since XOR reverses itself, running the method twice returns the input.
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 121;
                    break;
                }
                case 1: {
                    key = 17;
                    break;
                }
                case 2: {
                    key = 47;
                    break;
                }
                case 3: {
                    key = 9;
                    break;
                }
                default: {
                    key = 55;
                    break;
                }
            }
            charArray[index] = (char) (charArray[index] ^ key);
            index++;
        } while (index < length);
        return new String(charArray);
    }
    
}
