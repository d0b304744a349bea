/*
 * A non-modal window showing progress messages while pages are built. The most recently
 * constructed dialog is kept in a static field, and the static dialogShowing flag tells
 * PrintController whether calling setMessage makes sense. The constructor centers the dialog on
 * screen, shows it and raises the flag. closeDialog or a closed-window event clears it. setMessage
 * repaints the label at once, so text changes show during long work.
 */
package com.obrebex.printing;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ProgressDialog2 extends JDialog implements WindowListener
{
    private ResourceBundle bundle;
    private AppContext app;
    JLabel messageLabel;
    protected static ProgressDialog2 instance;
    /**
     * True from construction until closeDialog or windowClosed. Callers check it before
     * getInstance, because instance stays set after the dialog closes.
     */
    public static boolean dialogShowing;
    
    static {
        ProgressDialog2.dialogShowing = false;
    }
    
    {
        // Instance initializers run before the constructor body, so the bundle is ready for
        // setTitle.
        this.bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    }
    
    public ProgressDialog2(final AppContext app) {
        // The host window is the owner, the empty title is replaced below, and false makes the
        // dialog non-modal so the caller keeps running while it shows.
        super(app.getHost(), "", false);
        final boolean abortRequested = PrintController.abortRequested;
        this.setTitle(this.bundle.getString(decryptString("")));
        this.app = app;
        this.addWindowListener(this);
        // Each new dialog replaces the one getInstance returns.
        ProgressDialog2.instance = this;
        // Alignment 4 is SwingConstants.RIGHT, and the next line overrides it with 2,
        // SwingConstants.LEFT.
        this.messageLabel = new JLabel("", IconCache.getIcon(decryptString("")), 4);
        this.messageLabel.setHorizontalAlignment(2);
        this.messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        this.getContentPane().add(this.messageLabel, BorderLayout.CENTER);
        this.setSize(400, 80);
        // Centers the 400×80 window. For example, on a 1920×1080 screen it lands at (760, 500).
        this.setLocation(this.getToolkit().getScreenSize().width / 2 - this.getWidth() / 2, this.getToolkit().getScreenSize().height / 2 - this.getHeight() / 2);
        this.show();
        ProgressDialog2.dialogShowing = true;
        if (AppContext.debugEnabled) {
            PrintController.abortRequested = !abortRequested;
        }
    }
    
    public static ProgressDialog2 getInstance() {
        return ProgressDialog2.instance;
    }
    
    public void closeDialog() {
        // hide does not dispose the window, so windowClosed may not fire, and the flag is cleared
        // here directly.
        this.hide();
        ProgressDialog2.dialogShowing = false;
    }
    
    @Override
    public void windowActivated(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowClosed(final WindowEvent windowEvent) {
        // Covers the case where the window is disposed rather than hidden through closeDialog.
        ProgressDialog2.dialogShowing = false;
    }
    
    @Override
    public void windowClosing(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowDeactivated(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowDeiconified(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowIconified(final WindowEvent windowEvent) {
    }
    
    @Override
    public void windowOpened(final WindowEvent windowEvent) {
    }
    
    public void setMessage(final String text) {
        this.messageLabel.setText(text);
        // getBounds is in the parent's coordinates, but paintImmediately expects the label's own,
        // so the origin is reset to 0,0.
        final Rectangle bounds = this.messageLabel.getBounds();
        bounds.x = 0;
        bounds.y = 0;
        // Paints synchronously rather than queuing a repaint, so the new text appears while the
        // calling thread is still busy.
        this.messageLabel.paintImmediately(bounds);
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decryptString(String s) {
        // Same character-by-character scheme as in PrintController, with this class's own five
        // keys.
        final char[] charArray = s.toCharArray();
        int length = 0;
        final int length2 = charArray.length;
        boolean checkEnd = false;
        decode: {
            if (length2 == 1) {
                checkEnd = false;
            }
            else {
                checkEnd = true;
            }
            while (true) {
                while (!checkEnd) {
                    char key = '9';
                    switch (length % 5) {
                        case 1: {
                            key = 'T';
                            break;
                        }
                        case 2: {
                            key = 'C';
                            break;
                        }
                        case 3: {
                            key = '\t';
                            break;
                        }
                        case 4: {
                            key = '\u0013';
                            break;
                        }
                    }
                    charArray[length] ^= key;
                    ++length;
                    if (length2 != 0) {
                        checkEnd = true;
                    }
                }
                if (length >= length2) {
                    break decode;
                }
                checkEnd = false;
                continue;
            }
        }
        s = new String(charArray);
        return s;
    }
}
