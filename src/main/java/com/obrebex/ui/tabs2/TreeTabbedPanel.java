/*
 * Fills a tabbed pane with two TreeEditorPanel tabs, one over the primary and one over the
 * secondary sequence from the application data. It also defines two table renderers that map each
 * table row back to a tree row through JTree.getPathForRow. Both renderers build a fresh opaque
 * JLabel on every call and choose colours from the selection and focus flags, and
 * ItemTablePanel.guardFlag decides which colour step wins. applyChanges only dispatches one event
 * to the engine state.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.engine.AppContext;
import com.obrebex.node.ParamNode;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.tree.TreeEditorPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

public class TreeTabbedPanel extends BaseTabbedPane {

    private TreeEditorPanel firstTab;
    private TreeEditorPanel secondTab;

    public TreeTabbedPanel(AppContext context) {
        super(context, 0x45);
        // buildTabs reads the inherited mainFrame, so it is called only after the superclass
        // constructor has run.
        buildTabs();
    }

    private void buildTabs() {
        firstTab = new TreeEditorPanel(mainFrame, mainFrame.data.effects.sequenceStore.getPrimary());
        secondTab = new TreeEditorPanel(mainFrame, mainFrame.data.effects.sequenceStore.getSecondary());
        // Tab titles come from the class-level unscramble, and tabs appear in add order with the
        // primary sequence first.
        addTab(unscramble(""), firstTab);
        addTab(unscramble(""), secondTab);
    }

    @Override
    public void applyChanges() {
        mainFrame.engineState.dispatch(0x0, "");
    }

    /**
     * Static nested renderer that keeps its own JTree so a table row index can be turned into a
     * tree path; table rows and tree rows must line up one to one.
     */
    static class TreeRowRenderer extends DefaultTableCellRenderer {

        private JTree tree;
        private final TreeTabbedPanel outer;

        public TreeRowRenderer(TreeTabbedPanel outerFrame, JTree tree) {
            outer = outerFrame;
            this.tree = tree;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Precondition: row must be a visible tree row, because the path is dereferenced on
            // the next line.
            TreePath path = tree.getPathForRow(row);
            ParamNode node = (ParamNode) path.getLastPathComponent();

            // value must be non-null, since its text is read directly.
            JLabel label = new JLabel(value.toString());
            label.setOpaque(true);
            label.setFont(table.getFont());
            // Selected, unfocused cells take the selection colours, but when guardFlag is set the
            // next step overwrites them with the plain table colours. Every other case, including
            // a focused selected cell, uses the table colours.
            if (isSelected && !hasFocus) {
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
                if (ItemTablePanel.guardFlag) {
                    label.setForeground(table.getForeground());
                    label.setBackground(table.getBackground());
                }
            } else {
                label.setForeground(table.getForeground());
                label.setBackground(table.getBackground());
            }
            if (hasFocus) {
                // Only the focused cell gets a border, looked up in UIManager by the unscrambled
                // key.
                label.setBorder(UIManager.getBorder(unscramble("")));
            }
            return label;
        }

        // Reverses the per-character XOR applied to string constants.
        private static String unscramble(String in) {
            char[] chars = in.toCharArray();
            int length = chars.length;
            int index = 0;
            // The length test before the do-while lets zero-length input skip the loop; each
            // character is XORed with a key chosen by its index modulo 5.
            if (index < length) do {
                int key;
                // Keys repeat every five characters. For example, index 7 gives 7 % 5 = 2, so the
                // key is 48.
                switch (index % 5) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            return new String(chars);
        }
    }

    /**
     * Inner renderer for right-aligned cells: it looks up the tree node for the row and shows the
     * text in bold when that node has children.
     */
    class HighlightCellRenderer implements TableCellRenderer {

        private JTree tree;

        public HighlightCellRenderer(JTree tree) {
            this.tree = tree;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            boolean isDebugPadUser = ItemTablePanel.guardFlag;
            TreePath path = tree.getPathForRow(row);
            ParamNode node = (ParamNode) path.getLastPathComponent();

            JLabel label = new JLabel(value.toString());

            label.setOpaque(true);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setFont(table.getFont());
            // with the guard flag set, each colouring step falls through to the next one
            boolean useTableColors = true;
            // With guardFlag false, a selected cell gets the selection colours, or UIManager
            // colours when it is focused and editable, and skips the table-colour block. An
            // unselected cell goes straight to that block. With the flag true, the selection step
            // runs and the table-colour block then overwrites it.
            if (isSelected) {
                if (hasFocus) {
                    label.setBorder(UIManager.getBorder(unscramble("")));
                }

                boolean editing = hasFocus && table.isCellEditable(row, column);
                if (editing) {
                    label.setBackground(UIManager.getColor(unscramble("")));
                    label.setForeground(UIManager.getColor(unscramble("")));
                    if (isDebugPadUser) AppContext.debugEnabled = !AppContext.debugEnabled;
                }
                if (!editing || isDebugPadUser) {
                    label.setForeground(table.getSelectionForeground());
                    label.setBackground(table.getSelectionBackground());
                }
                // Unselected cells never enter this branch, so useTableColors keeps its initial
                // true.
                useTableColors = isDebugPadUser;
            }
            if (useTableColors) {
                boolean editable = table.isCellEditable(row, column);
                if (editable) {
                    label.setForeground(table.getForeground());
                }
                // Non-editable cells get grey 0xAAAAAA. With guardFlag set, this line runs after
                // the editable branch, so an editable cell's table foreground is replaced by the
                // grey.
                if (!editable || isDebugPadUser) {
                    label.setForeground(new Color(0xAAAAAA));
                }
                label.setBackground(table.getBackground());
            }
            if (node.getChildCount() != 0) {
                // Style 1 is Font.BOLD, so parent nodes stand out from leaves.
                label.setFont(label.getFont().deriveFont(1));
            }
            return label;
        }

        // Reverses the per-character XOR applied to string constants.
        private static String unscramble(String in) {
            char[] chars = in.toCharArray();
            int length = chars.length;
            int index = 0;
            if (index < length) do {
                int key;
                // This class uses its own key set. For example, index 3 gives 3 % 5 = 3, so the
                // key is 34.
                switch (index % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            return new String(chars);
        }
    }

    // Reverses the per-character XOR applied to string constants.
    private static String unscramble(String string) {
        // The same XOR loop with a third key set, used for the tab titles. For example, index 5
        // wraps to 5 % 5 = 0, giving key 24.
        char[] chars = string.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars);
    }
}
