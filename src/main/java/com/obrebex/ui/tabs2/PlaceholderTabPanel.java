/*
 * A tabbed pane registered with the shared context under the value 69. It has an empty
 * applyChanges and a private builder that adds one blank JPanel tab, titled through decodeString.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;

import javax.swing.JPanel;

public class PlaceholderTabPanel extends BaseTabbedPane {
    public PlaceholderTabPanel(AppContext context) {
        super(context, 69);
    }

    private void buildPlaceholderTab() {
        JPanel pad1 = new JPanel();
        addTab(decodeString(""), pad1);
    }

    public void applyChanges() {}

    // XORs every character with a repeating five-value key
    private static String decodeString(final String string) {
        final char[] charArray = string.toCharArray();
        int length = charArray.length;
        int index = 0;
        // An empty input returns at the first check. A one-character input skips that check and
        // goes straight to the XOR, after which index 1 ends the loop.
        boolean checkEnd = length != 1;
        while (true) {
            if (checkEnd) {
                if (index >= length) {
                    return new String(charArray);
                }
                checkEnd = false;
                continue;
            }
            char[] target = charArray;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                // The key cycles with the character's index, so index 7 takes the case-2 key 125
                // and index 10 wraps back to 74.
                switch (index % 5) {
                    case 0: {
                        key = 74;
                        break;
                    }
                    case 1: {
                        key = 61;
                        break;
                    }
                    case 2: {
                        key = 125;
                        break;
                    }
                    case 3: {
                        key = 6;
                        break;
                    }
                    default: {
                        key = 29;
                        break;
                    }
                }
                // Because XOR is its own inverse, running a result through this method again gives
                // back the input.
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = charArray;
                position = length;
            }
        }
    }
}
