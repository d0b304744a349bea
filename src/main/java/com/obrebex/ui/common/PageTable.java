/*
 * A JTable that shows a CellStyleSource's table model with a StyledCellRenderer and resizes each
 * row to fit its wrapped text when the width changes. When any row height changes, it calls flush
 * on the RichTextDocument it was given. For printing, it builds a separate table from a
 * CachedTableModel and sizes it to the page's imageable width. setData must run before the print
 * methods, because they read model.
 */
package com.obrebex.ui.common;

import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.RichTextDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class PageTable extends JTable implements RowListener, ComponentListener, PrintableTable {

    private RichTextDocument listener;
    /**
     * Starting at -1 means the first resize always differs from a real width and triggers a fit.
     */
    protected int lastWidth = -1;
    /**
     * This off-screen text area, set to the small font with word wrap and 3-pixel margins, gives
     * the wrapped height of a cell's text at a given column width.
     */
    protected JTextArea measureArea;
    CellStyleSource model;

    public PageTable() {
        addComponentListener( this );

        measureArea = new JTextArea();
        measureArea.setFont( Fonts.smallFont );
        measureArea.setLineWrap( true );
        measureArea.setWrapStyleWord( true );
        measureArea.setMargin( new Insets( 3, 3, 3, 3 ) );

        setGridColor( Color.black );
        setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );
    }

    public void setData( CellStyleSource model ) {
        this.model = model;

        setModel( model.getTableModel() );

        // Registering for Object.class stores Object.class in rendererClass. createPrintComponent
        // then reuses it and does no class lookup.
        setDefaultRenderer( rendererClass == null ? (rendererClass = Object.class) : rendererClass, new StyledCellRenderer( model ) );
    }

    public void setListener( RichTextDocument listener ) {
        this.listener = listener;
    }

    /**
     * Only width changes refit the rows, because height alone does not change how text wraps.
     */
    public void componentResized( ComponentEvent e ) {
        if( lastWidth != getSize().width ) {
            lastWidth = getSize().width;
            fitRowHeights();
        }
    }

    /**
     * For each column, the measuring area is set to that column's width and every cell's text is
     * measured. Each row keeps the largest height across its columns, so a row measuring 20 and 35
     * gets 35. Rows already at that height are left alone, and the listener is flushed only if
     * some row changed.
     */
    public void fitRowHeights() {
        boolean resized = false;

        int[] preferredHeights = new int[getRowCount()];
        for( int i = 0; i < getRowCount(); i++ ) {
            // Starting each row at -1 lets any measured height replace it.
            preferredHeights[i] = -1;
        }
        for( int i = 0; i < getColumnCount(); i++ ) {
            int columnWidth = getColumnModel().getColumn( i ).getWidth();
            measureArea.setSize( columnWidth, 100 );

            for( int j = 0; j < getRowCount(); j++ ) {
                // Unlike the print path, a null cell value is not replaced by an empty string
                // here.
                measureArea.setText( getValueAt( j, i ).toString() );
                int preferredHeight = measureArea.getPreferredScrollableViewportSize().height;

                if( preferredHeight > preferredHeights[j] )
                    preferredHeights[j] = preferredHeight;
            }
        }

        for( int i = 0; i < getRowCount(); i++ ) {
            if( getRowHeight( i ) == preferredHeights[i] ) continue;
            setRowHeight( i, preferredHeights[i] );
            resized = true;
        }

        if( resized && listener != null ) listener.flush();
    }

    public void componentShown( ComponentEvent e ) {
    }

    public void componentHidden( ComponentEvent e ) {
    }

    public void componentMoved( ComponentEvent e ) {
    }

    /**
     * Builds a print table over a new CachedTableModel and returns null when that model has
     * exactly one row. The page width is split evenly, so a width of 450 over 4 columns gives 112
     * per column and a table 448 wide. Rows are measured in the tiny font, null cells count as
     * empty, and the row heights are summed for the table height.
     */
    public JComponent createPrintComponent( PageFormat pf, JTextPane pane ) {
        int width = (int) pf.getImageableWidth() - 2;
        CachedTableModel tableModel = new CachedTableModel( model.getTableModel(), new FirstRowFlags(), model, true );
        int rowCount = tableModel.getRowCount();

        if( rowCount == 1 ) return null;

        JTable t = new JTable( tableModel );
        t.setDefaultRenderer( rendererClass == null ? (rendererClass = loadClass( decodeText( "" ) )) : rendererClass, new StyledCellRenderer( tableModel ) );
        // The grid and intercell spacing are removed, so the column widths and summed row heights
        // fill the table exactly.
        t.setShowGrid( false );
        t.setIntercellSpacing( new Dimension( 0, 0 ) );

        JTextArea textArea = new JTextArea();
        textArea.setFont( Fonts.tinyFont );
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        textArea.setMargin( new Insets( 3, 3, 3, 3 ) );

        int columnCount = tableModel.getColumnCount();
        int columnWidth = width / columnCount;
        int tableWidth = columnCount * columnWidth;

        int height = 0;

        for( int i = 0; i < rowCount; i++ ) {
            int maxHeight = -1;
            for( int j = 0; j < columnCount; j++ ) {
                textArea.setSize( columnWidth, 100 );
                if( tableModel.getValueAt( i, j ) != null ) {
                    textArea.setText( tableModel.getValueAt( i, j ).toString() );
                }
                else textArea.setText( "" );

                int h = textArea.getPreferredScrollableViewportSize().height;

                if( h > maxHeight ) maxHeight = h;
            }
            t.setRowHeight( i, maxHeight );
            height = height + maxHeight;
        }

        t.setSize( tableWidth, height );
        for( int i = 0; i < columnCount; i++ ) {
            // TableColumn clamps setWidth to its minimum width, so the minimum is dropped to 0
            // first to let narrow computed widths take effect.
            t.getColumnModel().getColumn( i ).setMinWidth( 0 );
            t.getColumnModel().getColumn( i ).setWidth( columnWidth );
        }

        return t;
    }

    /**
     * Builds the same kind of model as createPrintComponent does, as a new instance on each call.
     */
    public CachedTableModel createPrintModel() {
        return new CachedTableModel( model.getTableModel(), new FirstRowFlags(), model, true );
    }

    /**
     * Row 0 gets span 1 and indent 0, and every other row gets span 0 and indent 1. getRowHeight2
     * is always 0.
     */
    class FirstRowFlags implements RowFlags {

        public int getRowSpan( int row ) {
            return row == 0 ? 1 : 0;
        }

        public int getRowHeight2( int row ) {
            return 0;
        }

        public int getIndent( int row ) {
            return row == 0 ? 0 : 1;
        }
    }
    /**
     * This static cache is shared by all PageTable instances and by both setData and
     * createPrintComponent.
     */
    static Class rendererClass;
    /**
     * A missing class is wrapped as the cause of a NoClassDefFoundError, and the outer catch
     * rethrows any Throwable through sneakyThrow without declaring it.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable is rethrown unchanged. The
     * RuntimeException return type lets callers write throw at the call site.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // The if guard skips the do-while for zero-length input, which would otherwise index
        // chars[0]. The keys work as in BalanceSheetPanel, with their own five values.
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
