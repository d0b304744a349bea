/*
 * Shows a tree model as a table: a single JTree paints the first model column one row at a time,
 * and an adapter over the same model and tree supplies the other columns. The table and tree keep
 * the same row height and selected rows, so table row n lines up with tree row n. Mouse presses in
 * the tree column are passed on to the tree so its handles can expand and collapse rows.
 */
package com.obrebex.ui.view.tree.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/** A table whose first column draws the tree of a {@link TreeView}; the other columns show the nodes' values. */
public class TreeTable extends JTable {

    private TreeCellPainter tree;

    public TreeTable(TreeView model) {
        tree = new TreeCellPainter(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        model.setTree(tree);
        setModel(new TreeTableModelAdapter(model, tree));
        // The heights must match, or painting row n at offset n times the row height would draw
        // the wrong tree row in the cell.
        tree.setRowHeight(getRowHeight());
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Table selection is copied to the tree only after the change settles, so the tree
                // draws the same rows as selected.
                if (!e.getValueIsAdjusting()) {
                    tree.setSelectionRows(getSelectedRows());
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                // Only the tree column forwards presses. x is shifted by the column's left edge
                // into tree coordinates, and y is kept because the tree spans the full table
                // height (see setBounds).
                if (column >= 0 && convertColumnIndexToModel(column) == 0) {
                    Rectangle cell = getCellRect(0, column, true);
                    tree.dispatchEvent(new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiersEx(),
                            e.getX() - cell.x, e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
                }
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // JTable's constructor calls this before tree is assigned, hence the null check.
        if (tree != null) {
            tree.setRowHeight(rowHeight);
        }
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return convertColumnIndexToModel(column) == 0 ? tree : super.getCellRenderer(row, column);
    }

    public void expandAll() {
        // The tree's row count grows as rows expand, so the loop also reaches children opened by
        // earlier steps.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    public void collapseAll() {
        // Collapsing from the bottom up keeps the indices of the rows still to visit unchanged.
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            tree.collapseRow(row);
        }
    }

    /** The tree, painted one row at a time into the cells of the first column. */
    class TreeCellPainter extends JTree implements TableCellRenderer {
        private int paintedRow;

        TreeCellPainter(TreeView model) {
            super(model);
        }

        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            Object text = ((TreeView) getModel()).getValueAt(value, 0);
            return text == null ? "" : text.toString();
        }

        /**
         * The renderer is always laid out at y 0 with the whole table height, so every tree row
         * fits and paint can shift to the wanted one.
         */
        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, 0, width, TreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            // For example, row 3 with a row height of 16 shifts the tree up 48 pixels, so that row
            // lands in the cell.
            g.translate(0, -paintedRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean hasFocus, int row, int column) {
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            // Remembers the row for paint, which runs after this call returns.
            paintedRow = row;
            return this;
        }
    }
}
