/*
 * Builds and shows a modal dialog with an HTML page in a read-only editor pane, a license block
 * with a reset button, and cancel and print buttons. Calling show2 runs the constructor, which
 * lays out every panel, centers the window and blocks in show() until the dialog is hidden.
 * actionPerformed dispatches on the action commands set in the constructor: one hides and
 * disposes, one prints the page through openDocument, and one resets the license restriction and
 * refreshes both license labels. The static referenceClass is filled lazily through loadClass and
 * shared by the constructor and openDocument to find the class loader for the page resource.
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

public class AboutDialog3
    extends
        JDialog
    implements
        ActionListener {

    /**
     * Localized labels, tooltips and messages; loaded first in the constructor, so no
     * bundle.getString call may come before it.
     */
    private ResourceBundle bundle;
    /**
     * Resolved during field initialization, before the constructor body, and appended to a decoded
     * prefix to form the resource path.
     */
    private String pageName = Application.getStrings().getString (
        decode( "" ) );
    
    private JEditorPane editorPane;
    /**
     * Kept as fields so actionPerformed can refresh them after a reset.
     */
    private JLabel versionLabel;
    private JLabel infoLabel;
    
    /**
     * The constructor does all the work, including display, so the new instance is not stored.
     */
    public static void show2() {
        new AboutDialog3();
    }
    
    private AboutDialog3() {
        // No owner frame, an empty title, and modal set to true.
        super( (JFrame) null, "", true );

        bundle = ResourceBundle.getBundle( decode( "" ), Application.getStrings().getLocale() );

        // install a page
        editorPane = new JEditorPane();

        
        
        try {
            // The class is resolved once and cached in referenceClass; its class loader looks up
            // the page resource.
            ClassLoader cl = (referenceClass == null ? (referenceClass = loadClass( decode( "" ) )) : referenceClass).getClassLoader();
            // getResource yields null when the resource is absent, and setPage then throws an
            // IOException, so a missing page takes the fallback below.
            editorPane.setPage(cl.getResource(decode( "" ) + pageName));
        }
        catch (Exception e){
            // Fallback shows plain text made of a decoded prefix and the page name instead of the
            // page.
            editorPane.setText( decode( "" ) + pageName );
        }

        // Three regions of the license block: caption labels, current values, and the reset
        // button.
        JPanel textPanel1 = new JPanel( new BorderLayout( 12, 12  ) );
            JPanel textPanel1a = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
            textPanel1a.add( new JLabel( bundle.getString( decode( "" ) ) ) );
            textPanel1a.add( new JLabel( bundle.getString( decode( "" ) ) ) );
        textPanel1.add( textPanel1a, decode( "" ) );
            JPanel textPanel1b = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
            versionLabel = new JLabel( LicenseManager.getKeyText() );
            versionLabel.setFont( new Font( decode( "" ), Font.PLAIN, 11 ) );
            textPanel1b.add( versionLabel );
            infoLabel = new JLabel();
            textPanel1b.add( infoLabel );
        textPanel1.add( textPanel1b, decode( "" ) );
            JPanel textPanel1c = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
            JButton resetButton = new JButton( bundle.getString( decode( "" ) ) );
            resetButton.setActionCommand( decode( "" ) );
            resetButton.addActionListener( this );
            textPanel1c.add( resetButton );
            // The empty label fills the second grid row, so the reset button takes only the top
            // half.
            textPanel1c.add( new JLabel( "" ) );
        textPanel1.add( textPanel1c, decode( "" ) );
        
        // Set from the current license mode; the reset branch re-reads it the same way.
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
        textPanel.add( htmlView, decode( "" ) );
        textPanel.add( textPanel1, decode( "" ) );
        
        mainPanel.add( textPanel, decode( "" ) );

        // One row with as many columns as added; three empty labels push cancel and print into the
        // last two of five equal cells.
        JPanel buttonPanel = new JPanel( new GridLayout( 1, 0, 12, 12 ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( new JLabel( "" ) );
        buttonPanel.add( cancelButton );
        buttonPanel.add( printButton );
        mainPanel.add( buttonPanel, decode( "" ) );


        JLabel titleLogo = new JLabel(
           IconCache.getIcon( decode( "" ) ) );
        titleLogo.setBorder(
            BorderFactory.createLineBorder(Color.black, 1) );

        mainPanel.add( titleLogo, decode( "" ) );

        getContentPane().add( mainPanel, decode( "" ) );

        // pack sizes the dialog before centering; with a 1920-wide screen and a 600-wide dialog, x
        // is (1920 - 600) / 2 = 660.
        pack();
        setLocation(
                (getToolkit().getScreenSize().width - getSize().width) / 2,
                (getToolkit().getScreenSize().height - getSize().height) / 2 );
        // Must come last: on this modal dialog the call blocks until it is hidden.
        show();
    }


    // ActionListener interface
    public void actionPerformed(ActionEvent evt) {
        // Commands are tested in order; a command matching none of them does nothing.
        if (evt.getActionCommand().equals(decode( "" ))) {
            // dispose releases the window's native resources after it is hidden, ending the
            // blocking show() in the constructor.
            hide();
            dispose();
        }

        else if (evt.getActionCommand().equals(decode( "" ))) {
            openDocument();
        }    
        
        else if (evt.getActionCommand().equals(decode( "" ))) {
            // After lifting the restriction, both labels are re-read so they match the new license
            // state.
            LicenseManager.applyRestriction( false );
            versionLabel.setText( LicenseManager.getKeyText() );
            infoLabel.setText( LicenseManager.getMode().getLabel() );
        }
    }

    /**
     * Builds the page URL the same way as the constructor and hands it to HtmlPrinter with a
     * localized title. Any exception is printed and reported in an error dialog owned by this
     * dialog.
     */
    protected void openDocument() {
        try {
            ClassLoader cl = (referenceClass == null ? (referenceClass = loadClass( decode( "" ) )) : referenceClass).getClassLoader();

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
	 * Shared cache for the class whose loader resolves resources; null until first use.
	 */
	static Class referenceClass;
    static Class loadClass( String s ) {
        try {
            // ClassNotFoundException becomes an unchecked NoClassDefFoundError that carries only
            // the message.
            return Class.forName( s );
        } catch ( ClassNotFoundException e ) { throw new NoClassDefFoundError( e.getMessage() ); }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode (String encoded){
        // Each character is XORed with one of five key characters chosen by its index mod 5; for
        // example, index 7 gives 7 % 5 = 2 and uses the third key. XOR is its own inverse, so
        // applying the same key twice restores the input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0, len = chars.length; i < len ; i++)
            chars[i] = (char)(chars[i] ^ (i % 5 ==0?"\"".charAt(0):i % 5 ==1?"L".charAt(0):i % 5 ==2?"Y".charAt(0):i % 5 ==3?"E".charAt(0):"\007".charAt(0)));
        return new String(chars);
    }
}
