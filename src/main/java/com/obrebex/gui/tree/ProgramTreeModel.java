/*
 * Adapts a ParamNode tree to a tree table: column 0 shows node titles, column 1 each node's
 * offset, and one more column per month shows an entry of the node's values array. Values are
 * formatted and parsed through the midiConfig of the shared AppContext. Each edit made through
 * setValueAt notifies the engine and then the registered table adapter, so the table redraws. The
 * column count is read from the context on every call, so it follows the current month count;
 * every node's values array must be at least that long.
 */
package com.obrebex.gui.tree;

import com.obrebex.engine.AppContext;
import com.obrebex.node.ParamNode;
import com.obrebex.ui.view.tree.table.TreeModelBase;
import com.obrebex.ui.view.tree.table.TreeTableModelAdapter;
import com.obrebex.ui.view.tree.table.TreeView;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ProgramTreeModel extends TreeModelBase {

    private AppContext owner;
    private ParamNode treeNode;
    /**
     * Optional; setValueAt skips the table refresh while this is null.
     */
    private TreeTableModelAdapter tableListener;
    private JTree tree;

    public ProgramTreeModel(AppContext owner, ParamNode treeNode) {
        super(treeNode);
        this.owner = owner;
        this.treeNode = treeNode;
    }

    public void setTableListener(TreeTableModelAdapter listener) {
        this.tableListener = listener;
    }

    public void setTree(JTree t) {
        this.tree = t;
    }

    public void reload() {
        // Reports a structure change at the root with no child indices, which tells listeners to
        // rebuild the whole tree.
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
    }

    public int getColumnCount() {
        // With 12 months this gives 14 columns: the tree, the offset, then months 0 to 11.
        return 2 + owner.data.tempo.totalMonths;
    }

    static Class<?> treeColumnClass;
    static Class<?> valueColumnClass;

    /**
     * Column classes are resolved once and cached in the static fields; column 0 reports TreeView
     * and every other column String.
     */
    public Class<?> getColumnClass(int column) {
        if (column == 0) {
            return treeColumnClass == null ? (treeColumnClass = TreeView.class)
                    : treeColumnClass;
        } else {
            return valueColumnClass == null ? (valueColumnClass = String.class) : valueColumnClass;
        }
    }

    public String getColumnName(int column) {
        if (column == 0) {
            return decrypt("");
        } else if (column == 1) {
            return decrypt("");
        } else {
            // For example, column 5 maps to shortTitles[3]; the array must cover every month
            // column.
            return owner.data.tempo.shortTitles[column - 2];
        }
    }

    /**
     * The rules are checked in order: a node whose name matches the constant is never editable,
     * and neither is the tree column or any non-leaf; on a leaf, the offset column is always
     * editable, and the month columns only when isRight is false.
     */
    public boolean isCellEditable(Object node, int column) {
        ParamNode n = (ParamNode) node;

        if (n.getName().equals(decrypt(""))) {
            return false;
        } else if (column == 0) {
            return false;
        } else if (!n.isLeaf()) {
            return false;
        } else if (column == 1) {
            return true;
        } else if (!n.isRight()) {
            return true;
        }

        return false;
    }

    public Object getValueAt(Object treeNode, int column) {
        ParamNode node = (ParamNode) treeNode;

        if (column == 0) {
            return node.getTitle();
        } else if (column == 1) {
            // Offsets and month values are both shown as text formatted by midiConfig.
            return owner.data.midiConfig.formatValue(node.getOffset());
        } else {
            return owner.data.midiConfig.formatValue(node.values[column - 2]);
        }
    }

    /**
     * Column 0 sets the title directly; other columns parse the text through midiConfig, and a
     * parse that throws leaves the stored value unchanged, because the assignment happens only
     * after parseValue returns.
     */
    public void setValueAt(Object value, Object treeNode, int column) {
        ParamNode node = (ParamNode) treeNode;

        if (column == 0) {
            node.setTitle(value.toString());
        } else {
            if (column == 1) {
                try {
                    node.setOffset(owner.data.midiConfig.parseValue(value.toString()));
                } catch (Exception ignored) {
                }
            } else {
                try {
                    node.values[column - 2] = owner.data.midiConfig.parseValue(value.toString());
                } catch (Exception ignored) {
                }
            }
        }

        // This runs after every call, including one whose parse failed, so the engine and the
        // table are told even when nothing changed.
        owner.engineState.dispatch(0, "");

        if (tableListener != null) {
            // Refreshes all table data rather than only the edited cell.
            tableListener.fireTableDataChanged();
        }
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        // Only prints a message; edits reach the nodes through setValueAt, not through this
        // tree-model hook.
        System.out.println(decrypt(""));
    }

    /**
     * Children come straight from the ParamNode, so every node handed in must be a ParamNode or
     * the cast fails.
     */
    public Object getChild(Object treeNode, int index) {
        return ((ParamNode) treeNode).getChildAt(index);
    }

    public int getChildCount(Object treeNode) {
        return ((ParamNode) treeNode).getChildCount();
    }

    /**
     * Same lookup as in OptionsPanel: a missing class surfaces as a NoClassDefFoundError whose
     * cause is the original exception.
     */
    static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores an encoded string constant.
    private static String decrypt(String text) {
        // Same in-place XOR scheme as the other files, with its own five keys chosen by index
        // modulo 5.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 117;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }
}
