/*
 * Lays out a vertical panel with two tables built from the context's balance data: one over
 * bilPassivenInput and one over bilEigenKapital, with add, remove and edit buttons for the second.
 * Selection changes on the equity table call updateButtons, which enables or disables the buttons
 * from the selected node's key and the static flag. Add and remove first go through a confirmation
 * dialog, then change bilEigenKapital and refit its scroll pane. Labels come from a resource
 * bundle in the application's locale, looked up with keys passed through decodeText.
 */
package com.obrebex.ui.balance;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.grid.table.BooleanCellRenderer;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.MixerDialog;
import com.obrebex.node.ParamNode;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.table2.ColumnWidthModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BalanceSheetPanel extends JPanel implements ListSelectionListener {

    /**
     * Every button handler reads and changes the balance data through this context, so the panel
     * always works on the context's current data.
     */
    private final AppContext context;
    private ResourceBundle bundle;
    private JButton addButton;
    private JButton removeButton;
    private JButton editButton;
    private JTable equityTable;
    private JScrollPane equityScroll;

    public BalanceSheetPanel(AppContext c) {
        context = c;

        // The bundle uses the locale of Application.getStrings(), so this panel's texts follow the
        // application's language setting.
        bundle = ResourceBundle.getBundle( decodeText( "" ), Application.getStrings().getLocale() );

        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );

        // This table is not kept in a field and gets no selection listener, so the buttons only
        // ever act on the equity table.
        JTable activaTable = createTable( c.data.balance.bilPassivenInput );
        JScrollPane activaScroll = new JScrollPane( activaTable );
        SwingUtils.fitScrollPane( activaTable, activaScroll, true );
        activaScroll.setAlignmentX( LEFT_ALIGNMENT );
        add( activaScroll );

        add( Box.createRigidArea( new Dimension( 0, 24 ) ) );

        JLabel label = new JLabel( bundle.getString( decodeText( "" ) ) + "" );
        label.setAlignmentX( LEFT_ALIGNMENT );
        add( label );

        add( Box.createRigidArea( new Dimension( 0, 6 ) ) );

        equityTable = createTable( c.data.balance.bilEigenKapital );
        // Registering the panel makes every selection change run valueChanged, which keeps the
        // buttons in step with the selected row.
        equityTable.getSelectionModel().addListSelectionListener( this );
        equityScroll = new JScrollPane( equityTable );
        // The same call is repeated after each add and remove, so the scroll pane is refitted
        // whenever the row count changes.
        SwingUtils.fitScrollPane( equityTable, equityScroll, true );
        equityScroll.setAlignmentX( LEFT_ALIGNMENT );
        add( equityScroll );

        add( Box.createRigidArea( new Dimension( 0, 6 ) ) );

        JPanel buttons = new JPanel( new GridLayout() );

        addButton = new JButton( bundle.getString( decodeText( "" ) ) );
        addButton.addActionListener (
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        addItem();
                    }
                }
        );
        buttons.add( addButton );

        removeButton = new JButton( bundle.getString( decodeText( "" ) ) );
        removeButton.addActionListener (
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        removeItem();
                    }
                }
        );
        buttons.add( removeButton );

        editButton = new JButton( bundle.getString( decodeText( "" ) ) );
        editButton.addActionListener (
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        editItem();
                    }
                }
        );
        buttons.add( editButton );

        buttons.setAlignmentX( LEFT_ALIGNMENT );

        SwingUtils.fixHeight( buttons );

        add( buttons );

        // At this point no row is selected, so edit and remove start disabled unless flag is set.
        updateButtons();

        // BoxLayout gives the extra height to this glue, which keeps the tables and buttons packed
        // at the top.
        add( Box.createVerticalGlue() );

        if( flag ) AppContext.flag = !AppContext.flag;
    }

    /**
     * Both tables share this setup: a ColumnWidthModel with fixed widths 200 and 50 and variable
     * width 100, and single-row selection.
     */
    private JTable createTable( TableModel model ) {

        JCheckBox cb = new JCheckBox();
        cb.setBackground( Color.white );
        cb.setHorizontalAlignment( SwingConstants.CENTER );

        JTable t = SwingUtils.createTable( false );

        int[] fixedWidth = { 200, 50 };
        int[] variableWidth = { 100 };
        TableColumnModel cm = new ColumnWidthModel( fixedWidth, variableWidth );
        // The column model is installed before setModel, so the columns JTable creates from the
        // model are added to the ColumnWidthModel.
        t.setColumnModel( cm );

        t.setModel( model );
        t.getTableHeader().setReorderingAllowed( false );
        t.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The class is resolved once and kept in the static cachedClass. Because it is set here,
        // the next line's lookup is skipped and the editor is registered for the same class.
        t.setDefaultRenderer( cachedClass == null ? (cachedClass = loadClass( decodeText( "" ) )) : cachedClass, new BooleanCellRenderer() );
        t.setDefaultEditor( cachedClass == null ? (cachedClass = loadClass( decodeText( "" ) )) : cachedClass, SwingUtils.getTableCellEditor() );
        // Column 1 gets a centred white checkbox editor in place of the class default. The model
        // must have at least two columns, or getColumn throws.
        t.getColumnModel().getColumn( 1 ).setCellEditor( new DefaultCellEditor( cb ) );
        t.setRowHeight(SwingUtils.getRowHeight());

        return t;
    }

    /**
     * The new node is added only if MixerDialog.confirm returns true. Cancelling leaves
     * bilEigenKapital unchanged and skips the refit.
     */
    private void addItem() {

        StringConfig stringConfig = new StringConfig();
        // The config maps the project file's name to a text from the bundle. It is the data the
        // new ParamNode is built from.
        stringConfig.put( context.data.projectFile.getName(), bundle.getString( decodeText( "" ) ) );

        ParamNode newNode = new ParamNode( context, stringConfig, -1 );
        if( !MixerDialog.confirm( context, newNode ) ) return;

        context.data.balance.bilEigenKapital.addNode( newNode );
        SwingUtils.fitScrollPane( equityTable, equityScroll, true );

        doLayout();
    }

    /**
     * With no row selected this does nothing. Otherwise the selected node's name is filled into
     * the bundle's message pattern as argument {0} before asking for confirmation.
     */
    private void removeItem() {
        if( equityTable.getSelectedRow() == -1 ) return;

        ParamNode node = context.data.balance.bilEigenKapital.getNode( equityTable.getSelectedRow() );

        String s = MessageFormat.format( bundle.getString( decodeText( "" ) ), new Object[] { node.getName() } );
        if( !SwingUtils.confirm( context.hostContext, s, bundle.getString( decodeText( "" ) ) ) ) return;

        // The row is removed by its table index, which is the same index used to fetch the node
        // for the message.
        context.data.balance.bilEigenKapital.removeNode( equityTable.getSelectedRow() );
        SwingUtils.fitScrollPane( equityTable, equityScroll, true );
        doLayout();
    }

    /**
     * The result of MixerDialog.confirm is not checked, so refresh runs whether the dialog was
     * confirmed or not.
     */
    private void editItem() {
        if( equityTable.getSelectedRow() == -1 ) return;

        ParamNode node = context.data.balance.bilEigenKapital.getNode( equityTable.getSelectedRow() );
        MixerDialog.confirm( context, node );

        context.data.balance.bilEigenKapital.refresh();
    }

    public void valueChanged( ListSelectionEvent e ) {
        updateButtons();
    }

    /**
     * With no selection, edit and remove are disabled, and the method stops there unless flag is
     * set.
     */
    private void updateButtons() {
        if( equityTable.getSelectedRow() == -1 ) {
            editButton.setEnabled( false );
            removeButton.setEnabled( false );

            if( !BalanceSheetPanel.flag ) return;
        }

        ParamNode node = context.data.balance.bilEigenKapital.getNode( equityTable.getSelectedRow() );

        // Remove is disabled for nodes whose key differs from the literal compared here. Setting
        // flag turns it back on.
        if( !node.getKey().equals( "" ) ) {
            removeButton.setEnabled( false );

            if( flag ) removeButton.setEnabled( true );
        }
        else removeButton.setEnabled( true );

        // Edit is disabled for nodes whose key matches this text and stays off unless flag is set.
        // In every other case edit ends up enabled.
        if( node.getKey().equals( decodeText( "" ) ) ) {
            editButton.setEnabled( false );

            if( !BalanceSheetPanel.flag ) return;
        }

        editButton.setEnabled( true );
    }
    /**
     * The static cache is shared by all panels and is filled on the first createTable call.
     */
    static Class cachedClass;
    /**
     * A missing class becomes a NoClassDefFoundError carrying the original message. Since that is
     * an Error, callers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * This public static is read by the constructor and by updateButtons, so setting it affects
     * every panel.
     */
    public static boolean flag;

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Each character is XORed with a key picked by its index modulo 5, so the keys repeat
        // every five characters. For example, index 6 uses the same key as index 1 (16). Applying
        // the method twice returns the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0; if (length == 0) return s;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
