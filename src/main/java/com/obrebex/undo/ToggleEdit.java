/*
 * Selects or deselects a tree node as an undoable edit. The mode given at construction decides
 * which call perform makes, and revert makes the opposite one. The description picks one of two
 * bundle patterns by mode and fills it with a localized string from the node.
 */
package com.obrebex.undo;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ToggleEdit implements UndoableEdit {

    private ResourceBundle bundle;
    private AppContext engine;
    private BaseTreeNode node;
    /**
     * Compared only with SELECT, so DESELECT and any other value behave the same.
     */
    private int mode;
    
    public static final int SELECT = 1;
    public static final int DESELECT = 2;

    public ToggleEdit(AppContext engine, BaseTreeNode node, int mode) {
        bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale());
        this.engine = engine;
        this.node = node;
        this.mode = mode;
    }

    @Override
    public BaseTreeNode perform() {
        // SELECT calls select. Any other mode falls to the else branch and calls deselect, so a
        // mode of 0, for example, acts like DESELECT.
        if (mode == SELECT) {
            node.select();
            if (UndoManager2.groupDepth != 0) {
                node.deselect();
            }
        }
        else {
            node.deselect();
        }
        return node;
    }

    @Override
    public BaseTreeNode revert() {
        // Mirrors perform: SELECT is undone by deselect, and every other mode is undone by select.
        if (mode == SELECT) {
            node.deselect();
            if (UndoManager2.groupDepth != 0) {
                node.select();
            }
        }
        else {
            node.select();
        }
        return node;
    }

    @Override
    public String getDescription() {
		// The node's text is looked up by the project file's name, the same kind of key RenameEdit
		// writes under, and it fills {0}.
		Object param = node.getLocalizedString(engine.data.projectFile.getName());
		Object[] params = new Object[] {param};
        // Mode picks the pattern; the same parameter array is used in both branches.
        if (mode == SELECT) {
            return MessageFormat.format(bundle.getString(xorDecode("")), params);
        }
        else {
            return MessageFormat.format(bundle.getString(xorDecode("")), params);
        }
    }
    
    // Decodes a string obfuscated by XOR with a repeating five-value key.
    private static String xorDecode(String input) {
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        int index = 0;
        // Position modulo 5 picks the key, so the pattern of keys repeats for every five chars.
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 16;
                    break;
                }
                case 1: {
                    key = 33;
                    break;
                }
                case 2: {
                    key = 30;
                    break;
                }
                case 3: {
                    key = 12;
                    break;
                }
                default: {
                    key = 70;
                    break;
                }
            }
            charArray[index] = (char) (charArray[index] ^ key);
            index++;
        } while (index < length);
        return new String(charArray);
    }
    
}
