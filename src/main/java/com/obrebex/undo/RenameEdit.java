/*
 * Renames a tree node as an undoable edit by writing text under a key taken from the project
 * file's name. The old name is read in the constructor, so the edit must be built before the node
 * is renamed. perform writes the new name, and revert writes the old one back. The description
 * reports both names.
 */
package com.obrebex.undo;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RenameEdit implements UndoableEdit {

    private ResourceBundle bundle;
    private AppContext engine;
    private BaseTreeNode node;
    /**
     * Text written by perform.
     */
    private String newName;
    /**
     * Captured from getNameText at construction; revert restores it under the same key.
     */
    private String oldName;
    /**
     * Taken from the project file's name when the edit is built, so later project renames do not
     * change where text is written.
     */
    private String key;

    public RenameEdit(AppContext engine, BaseTreeNode node, String newName) {
        bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale()); 
        this.engine = engine;
        this.node = node;
        this.newName = newName;
        this.oldName = node.getNameText();
        this.key= engine.data.projectFile.getName() ;
        if (AppContext.debugEnabled) {
            UndoManager2.groupDepth ++;
        }
    }

    @Override
    public BaseTreeNode perform() {
        node.putText(key, newName);
        return node;
    }

    @Override
    public BaseTreeNode revert() {
        node.putText(key, oldName);
        return node;
    }

    @Override
    public String getDescription() {
		// The old and new names fill the {0} and {1} placeholders in that order.
		Object param1 = oldName;
		Object param2 = newName;
		Object[] params = new Object[] {param1, param2};
        return MessageFormat.format(bundle.getString(xorDecode("")), params);
    }
    
    // Decodes a string obfuscated by XOR with a repeating five-value key.
    private static String xorDecode(String input) {
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        int index = 0;
        // Each char is XORed with the key for its position modulo 5; the loop only runs when there
        // is at least one char.
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 29;
                    break;
                }
                case 1: {
                    key = 20;
                    break;
                }
                case 2: {
                    key = 26;
                    break;
                }
                case 3: {
                    key = 60;
                    break;
                }
                default: {
                    key = 13;
                    break;
                }
            }
            charArray[index] = (char) (charArray[index] ^ key);
            index++;
        } while (index < length);
        return new String(charArray);
    }
    
}
