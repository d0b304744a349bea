/*
 * Lets a table supply a page-sized print component and a CachedTableModel for printing.
 */
package com.obrebex.ui.common;

import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTextPane;

public interface PrintableTable {
    JComponent createPrintComponent( PageFormat format, JTextPane pane );

    CachedTableModel createPrintModel();
}
