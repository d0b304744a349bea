/*
 * Builds a tabbed pane of two tree tables, one over the primary and one over the secondary
 * sequence root, each inside a scroll pane with a 12-pixel margin. Every table is fully expanded,
 * refuses to collapse, allows one selected row at a time and right-aligns String cells through
 * RightAlignedCellRenderer. applyChanges has an empty body.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.engine.AppContext;
import com.obrebex.node.ParamNode;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.ui.view.tree.table.TreeTableModelAdapter;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.tree.ProgramTreeModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

public class TreeTablePanel extends BaseTabbedPane {

    private TreeTable treeTable;
    private ProgramTreeModel model;

    public TreeTablePanel(AppContext context) {
        super(context, 0x45);
        buildTabs();
    }

    private void buildTabs() {
        addTreeTab(mainFrame.data.effects.sequenceStore.getPrimary(), unscramble(""));
        addTreeTab(mainFrame.data.effects.sequenceStore.getSecondary(), unscramble(""));
    }

    /**
     * Each call replaces the treeTable and model fields, so after buildTabs they refer to the
     * second tab's table and model; the first table stays reachable through its panel.
     */
    private void addTreeTab(ParamNode rootNode, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        ColumnWidthModel colModel = new ColumnWidthModel(new int[]{200}, new int[]{100});
        model = new ProgramTreeModel(mainFrame, rootNode);
        treeTable = new TreeTable(model);
        treeTable.setColumnModel(colModel);
        treeTable.setModel(new TreeTableModelAdapter(model, treeTable.getTree()));
        treeTable.setRowHeight(SwingUtils.getRowHeight());
        // rendererClass is set to String.class on the first call and reused on later calls, so
        // String columns in every tab share the same renderer type.
        treeTable.setDefaultRenderer(rendererClass == null ? (rendererClass = String.class) : rendererClass,
                new RightAlignedCellRenderer(this));
        treeTable.expandAll();
        // nodes may be expanded but never collapsed
        treeTable.getTree().addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                // Throwing the veto cancels every collapse, so the tree stays fully expanded.
                throw new ExpandVetoException(event);
            }
        });
        treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.add(new JScrollPane(treeTable), BorderLayout.CENTER);
        addTab(title, panel);
    }

    @Override
    public void applyChanges() {

    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * carries the same message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the per-character XOR applied to string constants.
    private static String unscramble(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) do {
            int key;
            // For example, index 9 gives 9 % 5 = 4, which selects the default key 56.
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars);
    }

    /**
     * Because it is static, the cached class is shared by every TreeTablePanel; it is null until
     * the first tab is added.
     */
    static Class rendererClass;
}
