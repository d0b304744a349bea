/*
 * Builds and shows a modal dialog with an HTML page in a read-only editor pane, license details
 * with a reset button, and cancel and print buttons. show3 runs the constructor, which lays out
 * the panels with BorderLayout regions, centers the window and blocks in show() until it is
 * hidden. actionPerformed routes the constructor's action commands to closing, to printing through
 * openDocument, or to lifting the license restriction and refreshing the labels. The constructor
 * and openDocument share the static referenceClass, set to HelpDialog itself, to pick the class
 * loader for the page.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.tools.HtmlPrinter;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class HelpDialog
    extends
        JDialog
    implements
        ActionListener {

    /**
     * Loaded first in the constructor with the application's locale; every label, tooltip and
     * message below depends on it.
     */
    private ResourceBundle bundle;
    /**
     * Read during field initialization, before the constructor body runs, and used as the resource
     * path suffix.
     */
    private String pageName = Application.getStrings().getString (
        decode( "" ) );
    
    private JEditorPane editorPane;
    /**
     * Fields so that the reset branch of actionPerformed can update them.
     */
    private JLabel versionLabel;
    private JLabel infoLabel;
    
    public static void show3() {
        new HelpDialog();
    }
    
    private HelpDialog() {
        // No owner frame, an empty title, modal.
        super( (JFrame) null, "", true );

        bundle = ResourceBundle.getBundle( decode( "" ), Application.getStrings().getLocale() );

        // install a page
        editorPane = new JEditorPane();

        try {
            // Caches HelpDialog.class on first use; its class loader resolves the page resource.
            ClassLoader cl = (referenceClass == null ? (referenceClass = HelpDialog.class) : referenceClass).getClassLoader();
            // A missing resource gives a null URL, for which setPage throws an IOException,
            // sending control to the fallback.
            editorPane.setPage(cl.getResource(decode( "" ) + pageName));
        }
        catch (Exception e){
            // Shows a text line with the page name instead of the page when loading fails.
            editorPane.setText( decode( "" ) + pageName );
        }

        // Caption labels go WEST, current license values CENTER, and the reset button EAST.
        JPanel textPanel1 = new JPanel( new BorderLayout( 12, 12  ) );
            JPanel textPanel1a = new JPanel( new GridLayout( 2, 1, 6, 6 ) );            textPanel1a.add( new JLabel( bundle.getString( decode( "" ) ) ) );
            textPanel1a.add( new JLabel( bundle.getString( decode( "" ) ) ) );
        textPanel1.add( textPanel1a, BorderLayout.WEST );
            JPanel textPanel1b = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
            versionLabel = new JLabel( LicenseManager.getKeyText() );
            versionLabel.setFont( new Font( decode( "" ), Font.PLAIN, 11 ) );
            textPanel1b.add( versionLabel );
            infoLabel = new JLabel();
            textPanel1b.add( infoLabel );
        textPanel1.add( textPanel1b, BorderLayout.CENTER );
            JPanel textPanel1c = new JPanel( new GridLayout( 2, 1, 6, 6 ) );            JButton resetButton = new JButton( bundle.getString( decode( "" ) ) );
            resetButton.setActionCommand( decode( "" ) );
            resetButton.addActionListener( this );
            textPanel1c.add( resetButton );
            // Filler for the second grid row, so the button keeps half the height.
            textPanel1c.add( new JLabel( "" ) );
        textPanel1.add( textPanel1c, BorderLayout.EAST );
        
        // Filled from the current license mode; refreshed the same way after a reset.
        infoLabel.setText( LicenseManager.getMode().getLabel() );

        editorPane.setEditable(false);
        editorPane.setBorder(
            BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.black, 1),
                    BorderFactory.createEmptyBorder(12, 12, 12, 12) ) );

        JScrollPane htmlView = new JScrollPane( editorPane );

        // create some buttons
        JButton printButton = new JButton(
            bundle.getString( decode( "" ) ),
            IconCache.getIcon( decode( "" ) ) );
        printButton.setToolTipText( bundle.getString( decode( "" ) ) );
        printButton.setAlignmentX( 0.5f );
        printButton.setActionCommand( decode( "" ) );
        printButton.addActionListener( this );

        JButton cancelButton = new JButton(
            bundle.getString( decode( "" ) ),
            IconCache.getIcon( decode( "" ) ) );
        cancelButton.setToolTipText( bundle.getString( decode( "" ) ) );
        cancelButton.setAlignmentX( 0.5f );
        cancelButton.setActionCommand( decode( "" ) );
        cancelButton.addActionListener( this );
        
        JPanel mainPanel = new JPanel( new BorderLayout( 24, 12  ) );
        mainPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        
        JPanel textPanel = new JPanel( new BorderLayout( 24, 24  ) );
        textPanel.add( htmlView, BorderLayout.CENTER );
        // The license block sits under the scrolling page.
        textPanel.add( textPanel1, BorderLayout.SOUTH );
        
        mainPanel.add( textPanel, BorderLayout.CENTER );

        // Zero columns means one row of any length; the three empty labels leave cancel and print
        // in the two rightmost of five equal cells.
        JPanel buttonPanel = new JPanel( new GridLayout( 1, 0, 12, 12 ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( cancelButton );
        buttonPanel.add( printButton );
        mainPanel.add( buttonPanel, BorderLayout.SOUTH );


        JLabel titleLogo = new JLabel(
           IconCache.getIcon( decode( "" ) ) );
        titleLogo.setBorder(
            BorderFactory.createLineBorder(Color.black, 1) );

        mainPanel.add( titleLogo, BorderLayout.NORTH );

        getContentPane().add( mainPanel, BorderLayout.CENTER );

        // Sizes the dialog, then centers it: a 1080-high screen and a 400-high dialog give y =
        // (1080 - 400) / 2 = 340.
        pack();
        setLocation(
                (getToolkit().getScreenSize().width - getSize().width) / 2,
                (getToolkit().getScreenSize().height - getSize().height) / 2 );
        // Must be last: on this modal dialog the call blocks until the dialog is hidden.
        show();
    }


    // ActionListener interface
    public void actionPerformed(ActionEvent evt) {
        // Checks run in order; an unknown command changes nothing.
        if (evt.getActionCommand().equals(decode( "" ))) {
            // dispose after hiding frees native resources and lets the constructor's show()
            // return.
            hide();
            dispose();
        }

        else if (evt.getActionCommand().equals(decode( "" ))) {
            openDocument();
        }    
        
        else if (evt.getActionCommand().equals(decode( "" ))) {
            // After the license call, key text and mode label are re-read so the display matches.
            LicenseManager.applyRestriction( false );
            versionLabel.setText( LicenseManager.getKeyText() );
            infoLabel.setText( LicenseManager.getMode().getLabel() );
        }
    }

    /**
     * Resolves the page URL like the constructor and passes it to HtmlPrinter with a localized
     * title. A failure is printed and reported in an error dialog owned by this dialog.
     */
    protected void openDocument() {
        try {
            ClassLoader cl = (referenceClass == null ? (referenceClass = HelpDialog.class) : referenceClass).getClassLoader();

            new HtmlPrinter(
                    cl.getResource(
                            decode( "" ) + pageName ),
                    bundle.getString( decode( "" ) ) );
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( this,
                bundle.getString( decode( "" ) ),
                bundle.getString( decode( "" ) ),
                JOptionPane.ERROR_MESSAGE );
        }
    }


	/**
	 * Static, shared by all instances; null until the constructor or openDocument first sets it.
	 */
	static Class referenceClass;
    static Class loadClass( String s ) {
        try {
            // A missing class becomes an unchecked NoClassDefFoundError that keeps the original
            // exception as its cause.
            return Class.forName( s );
        } catch ( ClassNotFoundException e ) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e ); }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode (String encoded){
        // XORs each character with one of five key values picked by index mod 5, e.g. index 6
        // gives 6 % 5 = 1 and the second value. Running the result through again restores the
        // input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0, len = chars.length; i < len ; i++)
            chars[i] = (char)(chars[i] ^ (i % 5 ==0?63:i % 5 ==1?124:i % 5 ==2?127:i % 5 ==3?13:14));
        return new String(chars);
    }
}
