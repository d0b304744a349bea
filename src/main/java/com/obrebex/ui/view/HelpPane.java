/*
 * Shows HTML help pages in a read-only editor pane and keeps a text setting and a zoom number in
 * user Preferences, shared by all open panes. Each new pane reads the stored pair, registers
 * itself in a static list and calls saveSettings, which writes the pair back and passes it to
 * applyStyle on the registered panes. Activated links open in the external browser through
 * BrowserLauncher2, and dispose removes a pane from the list.
 */
package com.obrebex.ui.view;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.BrowserLauncher2;

import java.awt.Insets;
import java.net.URL;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class HelpPane extends JEditorPane implements HyperlinkListener {
    
    /**
     * Live panes that saveSettings restyles; a pane stays listed until dispose is called on it.
     */
    private static Vector instances = new Vector(5, 5);
    
    /**
     * Holds -1 until the first applyStyle call sets the real size.
     */
    private int zoom = -1;
    private String content = "";
    
    public static boolean updatingAll = false;
    
    private HTMLEditorKit editorKit;

    public HelpPane() {
        super();
        setEditable(false);
        addHyperlinkListener(this);
        setMargin(new Insets(5, 5, 5, 5));
        editorKit = new HTMLEditorKit();
        setEditorKit(editorKit);
        // These locals shadow the fields and hold the defaults, zoom 12, used when the preferences
        // lack an entry.
        String content = decode("");
        int zoom = 12;
        // When Application.getStrings().getIndex() is 6 or 7, the pane gets an extra client
        // property.
        if (Application.getStrings().getIndex() == 6 || Application.getStrings().getIndex() == 7) {
            putClientProperty(decode(""), decode(""));
        }
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decode(""));
            byte[] nodeBin = prefs.getByteArray(decode(""), null);
            // Values are stored as bytes and converted back with the platform default charset.
            if (null != nodeBin) { content = new String(nodeBin); }
            nodeBin = prefs.getByteArray(decode(""), null);
            if (null != nodeBin) { zoom = Integer.parseInt( new String(nodeBin)); }
        } catch (Exception ex) {
            // A failed read, such as non-numeric zoom bytes making parseInt throw, is printed, and
            // whatever defaults are still in the locals are used.
            ex.printStackTrace(System.err);
        }
        
        // Registering before saveSettings lets this new pane be styled in the same loop as the
        // others.
        instances.add(this);
        saveSettings(content, zoom);
    }

    public void loadPage(URL url) {
        try {
            setPage(url);
        } catch (Exception e) {
            // A failed load is only reported on standard error.
            System.err.println(decode(""));
        }
    }

    public void dispose() {
        instances.remove(this);
    }
    
    public static void saveSettings(String name, int zoom) {
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decode(""));
            // Store binary data in preferences
            byte[] nodeBin = name.getBytes();
            prefs.putByteArray(decode(""), nodeBin);
            nodeBin = Integer.toString(zoom).getBytes();
            prefs.putByteArray(decode(""), nodeBin);
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace(System.err);
        }
        
        // Every listed pane is restyled unless updatingAll is true, in which case the loop stops
        // after the first pane.
        for (int i = 0; i < instances.size(); i++) {
            HelpPane pane = (HelpPane) instances.elementAt(i);
            pane.applyStyle(name, zoom);
            if (updatingAll)
                break;
        }
    }
    
    public void applyStyle(String name, int zoom) {
        boolean updating = updatingAll;
        this.zoom = zoom;
        this.content = name;
        // For OS type 2 the added rule carries only the zoom, and the method returns before
        // updateUI and the flag toggle.
        if (Application.getOsType() == 2) {
            ((HTMLEditorKit)getEditorKit()).getStyleSheet()
                    .addRule(decode("") + zoom + decode(""));
            return;
        }
        ((HTMLEditorKit)getEditorKit()).getStyleSheet()
                .addRule(decode("") + zoom + decode("") + name + decode(""));
        updateUI();
        // With debug on, updatingAll is set to the opposite of its value at entry.
        if (AppContext.debugEnabled) {
            updatingAll = !updating;
        }
    }
    
    public void decreaseZoom() {
        // Zoom never goes below 1; at 1 the call only re-saves and restyles.
        if (zoom > 1) --zoom;
        saveSettings(content, zoom);
    }
    
    public void increaseZoom() {
        // There is no upper bound; each step is stored and applied through saveSettings.
        ++zoom;
        saveSettings(content, zoom);
    }
    
    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Entered and exited hover events are ignored.
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        try {
            BrowserLauncher2.openUrl(event.getURL().toString());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, decode(""));
        }
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        if (length == 1) {
            checkEnd = 0;
        } else {
            checkEnd = 1;
        }
        while (true) {
            if (checkEnd != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkEnd = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 102;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                if (length != 0) {
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }

}
