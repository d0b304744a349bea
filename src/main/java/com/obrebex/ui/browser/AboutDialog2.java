/*
 * Builds and shows a modal three-tab information dialog, centred on the screen and owned by the
 * host taken from an AppContext. The constructor loads a locale-specific ResourceBundle first,
 * because initTabs and every panel builder read their captions from it. The intro, system and
 * links tabs are then placed under a logo, with a Close button below them. The system tab lists
 * caption and value rows side by side, and two of its buttons refresh their own row in place after
 * running an action. Link clicks in the links tab and the Close command both come back to this
 * object as the listener.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.activation.LicenseManager;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.IconCache;
import com.obrebex.tools.UpdateChecker;
import com.obrebex.swing.Fonts;
import com.obrebex.ui.action.SaveFileAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Acts as its own listener: actionPerformed handles the Close button and hyperlinkUpdate handles
 * clicks in the links page.
 */
public class AboutDialog2 extends JDialog implements ActionListener, HyperlinkListener {
    private ResourceBundle bundle;
    private AppContext context;
    private JTabbedPane tabs;
    /**
     * Filled lazily in createLinksPanel, so later lookups of the class loader reuse this one Class
     * reference.
     */
    static Class resourceClass;

    public AboutDialog2(AppContext context) {
        super(context.getHost(), true);
        // The bundle must be set before setTitle and initTabs, because both read their labels from
        // it; a missing bundle or key throws MissingResourceException out of the constructor.
        this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        this.setTitle(this.bundle.getString(decode("")));
        this.context = context;
        this.initTabs();
        JButton closeButton = new JButton(this.bundle.getString(decode("")), IconCache.getIcon(decode("")));
        closeButton.setToolTipText(this.bundle.getString(decode("")));
        closeButton.setAlignmentX((float)0.5);
        // actionPerformed compares against this command to decide whether to close, so the two
        // decode calls must yield the same text.
        closeButton.setActionCommand(decode(""));
        closeButton.addActionListener(this);
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(this.tabs, BorderLayout.CENTER);

        // Three empty labels fill the first cells, so the Close button lands in the rightmost of
        // four equal columns.
        JPanel buttonRow = new JPanel(new GridLayout(1, 0, 5, 5));
        buttonRow.add(new JLabel(""));
        buttonRow.add(new JLabel(""));
        buttonRow.add(new JLabel(""));
        buttonRow.add(closeButton);
        contentPanel.add(buttonRow, BorderLayout.SOUTH);
        JLabel logoLabel = new JLabel(IconCache.getIcon(decode("")));
        logoLabel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        contentPanel.add(logoLabel, BorderLayout.NORTH);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        // pack must run before the size is read, because the centring below uses the packed size.
        this.pack();
        int halfWidth = this.getSize().width / 2;
        int halfHeight = this.getSize().height / 2;
        // Centres the dialog on the screen; for example, a 400x300 dialog on a 1920x1080 screen
        // goes to (960-200, 540-150) = (760, 390).
        this.setLocation(this.getToolkit().getScreenSize().width / 2 - halfWidth, this.getToolkit().getScreenSize().height / 2 - halfHeight);
        // The dialog is modal, so show blocks here until the dialog is hidden, and the constructor
        // only returns after it closes.
        this.show();
    }

    private void initTabs() {
        this.tabs = new JTabbedPane();
        // Tab order is intro, then system, then links.
        this.tabs.addTab(this.bundle.getString(decode("")), this.createIntroPanel());
        this.tabs.addTab(this.bundle.getString(decode("")), this.createSystemPanel());
        this.tabs.addTab(this.bundle.getString(decode("")), this.createLinksPanel());
    }

    private JPanel createIntroPanel() {
        JPanel panel = new JPanel(new BorderLayout(17, 17));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JTextArea textArea = new JTextArea(this.bundle.getString(decode("")));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setFont(Fonts.regularFont);
        panel.add(textArea, BorderLayout.CENTER);
        JLabel imageLabel = new JLabel(IconCache.getIcon(decode("")));
        // 1 is SwingConstants.TOP, which keeps the image at the top of the west region beside a
        // tall block of text.
        imageLabel.setVerticalAlignment(1);
        panel.add(imageLabel, BorderLayout.WEST);
        return panel;
    }

    private JPanel createSystemPanel() {
        // When debugEnabled is false, each of the three loops below adds every entry and then
        // places its panel in the content area.
        boolean verbose = AppContext.debugEnabled;
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(17, 17, 17, 17));
        JPanel content = new JPanel(new BorderLayout(17, 24));
        JPanel captionPanel = new JPanel(new GridLayout(0, 1, 1, 1));
        // Eight captions, one per row of a single-column grid; the value and button columns below
        // also hold eight entries, so rows line up by index.
        String[] captions = new String[]{this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode(""))};
        int captionIndex = 0;

        while(true) {
            if (captionIndex < captions.length) {
                JLabel captionLabel = new JLabel(captions[captionIndex]);
                captionLabel.setFont(Fonts.boldFont);
                captionPanel.add(captionLabel);
                ++captionIndex;
                if (verbose) {
                    break;
                }

                if (!verbose) {
                    continue;
                }
            }

            content.add(captionPanel, BorderLayout.WEST);
            break;
        }

        // Three Java and two OS system properties, passed as the numbered arguments of the message
        // patterns used for values[4] and values[5].
        String[] javaProperties = new String[]{System.getProperties().getProperty(decode("")), System.getProperties().getProperty(decode("")), System.getProperties().getProperty(decode(""))};
        String[] osProperties = new String[]{System.getProperties().getProperty(decode("")), System.getProperties().getProperty(decode(""))};
        JPanel valuePanel = new JPanel(new GridLayout(0, 1, 1, 1));
        // Index order matters: the listeners below refresh valueLabels[3] (projects path) and
        // valueLabels[7] (license key text), so inserting or moving an entry here changes which
        // rows they update.
        String[] values = new String[]{this.bundle.getString(decode("")), Application.version + decode("") + Application.versionID + "", Application.getAppDir(), ProjectManager.getInstance().getProjectsPath(), MessageFormat.format(this.bundle.getString(decode("")), javaProperties), MessageFormat.format(this.bundle.getString(decode("")), osProperties), System.getProperties().getProperty(decode("")), LicenseManager.getKeyText()};
        JLabel[] valueLabels = new JLabel[values.length];
        int valueIndex = 0;

        while(true) {
            if (valueIndex < values.length) {
                valueLabels[valueIndex] = new JLabel(values[valueIndex]);
                valueLabels[valueIndex].setFont(Fonts.regularFont);
                valuePanel.add(valueLabels[valueIndex]);
                ++valueIndex;
                if (verbose) {
                    break;
                }

                if (!verbose) {
                    continue;
                }
            }

            // The last row, the license key text at index 7, gets its own typeface at the regular
            // size; style 0 is Font.PLAIN.
            valueLabels[values.length - 1].setFont(new Font(decode(""), 0, Fonts.regularFont.getSize()));
            content.add(valuePanel, BorderLayout.CENTER);
            break;
        }

        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 1, 1));
        JButton updateButton = new JButton(this.bundle.getString(decode("")));
        // The update button keeps its grid cell but is hidden unless the lower-cased system
        // property contains the given text; a missing property is read as an empty string instead
        // of null, so toLowerCase cannot fail.
        if (System.getProperties().getProperty(decode(""), "").toLowerCase().indexOf(decode("")) == -1) {
            updateButton.setVisible(false);
        }

        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                UpdateChecker.checkForUpdate();
            }
        });
        JButton saveButton = new JButton(this.bundle.getString(decode("")));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                (new SaveFileAction(AboutDialog2.getHost(AboutDialog2.this))).actionPerformed(event);
                // Runs after the save action, so the row shows the projects path as it stands
                // afterwards; getHost hands the action this dialog's context.
                valueLabels[3].setText(ProjectManager.getInstance().getProjectsPath());
            }
        });
        JButton licenseButton = new JButton(this.bundle.getString(decode("")));
        licenseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Re-reads the key text into row 7 after applyRestriction(false), so the label
                // reflects any change that call made.
                LicenseManager.applyRestriction(false);
                valueLabels[7].setText(LicenseManager.getKeyText());
            }
        });
        // Eight cells matching the eight caption rows: update sits on the version row (1), save on
        // the projects path row (3) and license on the key row (7), with empty labels padding the
        // others.
        JComponent[] components = new JComponent[]{new JLabel(""), updateButton, new JLabel(""), saveButton, new JLabel(""), new JLabel(""), new JLabel(""), licenseButton};
        int componentIndex = 0;

        while(true) {
            if (componentIndex < components.length) {
                buttonPanel.add(components[componentIndex]);
                ++componentIndex;
                if (verbose) {
                    break;
                }

                if (!verbose) {
                    continue;
                }
            }

            content.add(buttonPanel, BorderLayout.EAST);
            break;
        }

        // A small note under the three columns, shown in a 10-point plain font.
        String noteText = decode("");
        JTextArea noteArea = new JTextArea(noteText);
        noteArea.setOpaque(false);
        noteArea.setEditable(false);
        noteArea.setWrapStyleWord(true);
        noteArea.setLineWrap(true);
        noteArea.setFont(new Font(decode(""), 0, 10));
        content.add(noteArea, BorderLayout.SOUTH);
        panel.add(content, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createLinksPanel() {
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JTextArea textArea = new JTextArea(this.bundle.getString(decode("")));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setFont(Fonts.regularFont);
        panel.add(textArea, BorderLayout.NORTH);
        JEditorPane editorPane = new JEditorPane();

        try {
            // Loads the page from the class path through this class's loader; if the resource is
            // absent or fails to load, the trace is printed and the tab shows an empty pane
            // instead of failing the dialog.
            editorPane.setPage((resourceClass == null ? (resourceClass = AboutDialog2.class) : resourceClass).getClassLoader().getResource(decode("")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        editorPane.setEditable(false);
        // Links on the page are routed to hyperlinkUpdate.
        editorPane.addHyperlinkListener(this);
        editorPane.setOpaque(false);
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }

    public void actionPerformed(ActionEvent event) {
        // Only the Close command is handled; hide ends the modal wait in the constructor and
        // dispose releases the window's native resources.
        if (event.getActionCommand().equals(decode(""))) {
            this.hide();
            this.dispose();
        }

    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Only ACTIVATED (click) events open a browser, so ENTERED and EXITED events from hovering
        // are ignored; a failed launch shows a message box with no parent instead of throwing.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                BrowserLauncher2.openUrl(event.getURL().toString());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, this.bundle.getString(decode("")));
            }
        }

    }

    /**
     * Static accessor that the save button's anonymous listener uses to reach the private context
     * field.
     */
    static AppContext getHost(AboutDialog2 dialog) {
        return dialog.context;
    }

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError that keeps it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores an obfuscated string literal by XOR with a rotating five-value key.
    private static String decode(String s) {
        // Each char is XORed with a key chosen by its index mod 5, so chars 0 and 5 share a key;
        // applying the same XOR twice gives the input back.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkBounds;
        // Empty input returns at once from the bounds check, while a one-char input skips that
        // check on the first pass and goes straight to the transform.
        if (length == 1) {
            checkBounds = 0;
        } else {
            checkBounds = 1;
        }
        while (true) {
            if (checkBounds != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkBounds = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 81;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                // length is non-zero here because a char was just read, so this always leaves
                // after one char and hands control back to the bounds check.
                if (length != 0) {
                    checkBounds = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
