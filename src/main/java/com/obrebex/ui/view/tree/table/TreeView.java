package com.obrebex.ui.view.tree.table;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** A tree model whose nodes also have values in columns: the model a {@link TreeTable} shows. */
public interface TreeView extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);

    /** Hands the model the tree that shows it (the year rows ask it which of them are collapsed). */
    void setTree(JTree tree);
}
