/*
 * Puts a file chooser for saving inside a panel, with its own save button and, on one OS type, a
 * checkbox for opening the exported file afterwards. ensureBuilt has to run before the save button
 * can fire, because the chooser, button and checkbox only exist after buildUi and actionPerformed
 * uses them. buildUi restores the last format, directory and checkbox state from user preferences.
 * actionPerformed works out the target file and format from the chooser, confirms overwrites,
 * writes those preferences back and passes the write to ExportDialogs.exportFile.
 */
package com.obrebex.output;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;
import com.obrebex.export.ExportDialogs;
import com.obrebex.export.ExtensionFileFilter;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FileChooserUI;

public class SaveFilePanel extends JPanel implements ActionListener
{

    private ResourceBundle bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
    /**
     * Guards buildUi, so repeated ensureBuilt calls create the components only once.
     */
    private boolean built = false;
    private JFileChooser chooser;
    private JButton saveButton;
    private final JLabel statusLabel = new JLabel();
    /**
     * Set only in buildUi; while it is false, checkBox stays null, so every use of checkBox is
     * behind this flag.
     */
    private boolean checkBoxVisible = false;
    private JCheckBox checkBox;
    private AppContext owner;

    public SaveFilePanel(AppContext owner)
    {
        // Leaves 17-pixel gaps between the status label, chooser and button row placed in the
        // BorderLayout regions.
        super(new BorderLayout(17, 17));
        this.owner = owner;
    }

    public void ensureBuilt()
    {
        if (built)
            return;
        buildUi();
        built = true;
    }

    private void buildUi()
    {
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // The open-after-save checkbox is offered only when the OS type reports 3.
        if (Application.getOsType() == 3)
            checkBoxVisible = true;
        else
            checkBoxVisible = false;

        statusLabel.setText(bundle.getString(decrypt("")));
        statusLabel.setFont(Fonts.headingFont);

        chooser = new JFileChooser();
        // The chooser's own approve and cancel buttons are hidden; saving goes through saveButton
        // instead.
        chooser.setControlButtonsAreShown(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);

        chooser.addChoosableFileFilter(ExportDialogs.wavFilter);
        chooser.addChoosableFileFilter(ExportDialogs.midiFilter);
        chooser.addChoosableFileFilter(ExportDialogs.sndFilter);

        // Without the accept-all filter, getFileFilter returns one of the three filters added
        // above, and the cast in actionPerformed depends on that.
        chooser.setAcceptAllFileFilterUsed(false);

        Preferences preferences = Preferences.userRoot()
                .node(Application.getPrefsPath() + decrypt(""));

        // A stored format of 0 or any unknown value leaves the chooser's default filter and an
        // empty extension.
        int format = preferences.getInt(decrypt(""), 0);
        String extension = "";
        switch (format) {
        case 1:
            chooser.setFileFilter(ExportDialogs.wavFilter);
            extension = decrypt("");
            break;
        case 2:
            chooser.setFileFilter(ExportDialogs.midiFilter);
            extension = decrypt("");
            break;
        case 3:
            chooser.setFileFilter(ExportDialogs.sndFilter);
            extension = decrypt("");
            break;
        default:
        }

        String pathKey = decrypt("");
        String directory = new String(preferences.getByteArray(pathKey, new String().getBytes()));
        // The directory and suggested file name are restored only when a non-empty directory was
        // saved before; if that fails, the stack trace is printed and the chooser keeps its
        // defaults.
        if (!directory.equals("")) {
            try {
                chooser.setCurrentDirectory(new File(directory));
                chooser.setSelectedFile(new File(owner.eventBus.name + extension));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        JPanel buttonAndCheckBox = new JPanel(new BorderLayout(17, 17));
        if (checkBoxVisible) {
            checkBox = new JCheckBox(bundle.getString(decrypt("")));
            // The checkbox starts selected when no preference has been stored yet.
            boolean open = preferences.getBoolean(decrypt(""), true);
            checkBox.setSelected(open);
            buttonAndCheckBox.add(checkBox, decrypt(""));
        }

        saveButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
        saveButton.setToolTipText(bundle.getString(decrypt("")));
        saveButton.addActionListener(this);
        buttonAndCheckBox.add(saveButton, decrypt(""));

        add(statusLabel, decrypt(""));
        add(chooser, decrypt(""));
        add(buttonAndCheckBox, decrypt(""));
    }

    /**
     * Does nothing unless the license mode allows saving. Otherwise any exception in the steps
     * below resets the cursor, logs a failure message in dark red and prints the stack trace.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (LicenseManager.getMode().canSave())
            try {
                saveButton.requestFocus();
                // approveSelection commits the name typed in the chooser before the selection is
                // read.
                chooser.approveSelection();

                ExtensionFileFilter filter =
                        (ExtensionFileFilter) chooser.getFileFilter();

                // The format is first taken from the active filter's extension and defaults to 1
                // when none of the three comparisons match; the file name can override it below.
                int format = 1;
                if (filter.getExtension().equals(decrypt(""))) {
                    format = 3;
                } else if (filter.getExtension().equals(decrypt(""))) {
                    format = 2;
                } else if (filter.getExtension().equals(decrypt(""))) {
                    format = 1;
                }

                File file = null;
                try {
                    // Reads the typed file name straight from the look-and-feel UI by calling a
                    // no-argument method through reflection. If the method is missing or returns
                    // something other than a String, file stays null and the chooser's selected
                    // file is used instead.
                    FileChooserUI fileChooserUI = chooser.getUI();
                    Class fileChooserUIClass = fileChooserUI.getClass();
                    Object selectedObj = fileChooserUIClass
                            .getMethod(decrypt(""), null)
                            .invoke(fileChooserUI, null);
                    if (selectedObj instanceof String) {
                        String fileName = (String) selectedObj;
                        String filePath = chooser.getCurrentDirectory().getAbsolutePath();
                        file = new File(filePath + File.separatorChar + fileName);
                    }
                } catch (Exception e) {
                    System.out.println(decrypt(""));
                    e.printStackTrace();
                }
                if (file == null) {
                    file = chooser.getSelectedFile();
                }
                File directory;
                // An empty selection or a directory becomes a file in that directory named after
                // the event bus name plus the filter's extension; for example, directory /tmp and
                // name song give /tmp/song followed by that extension.
                if (file == null || file.getName().equals("")) {
                    directory = chooser.getCurrentDirectory();
                    file = new File(directory.getAbsolutePath() + File.separatorChar + owner.eventBus.name
                            + filter.getExtension());
                } else if (file.isDirectory()) {
                    file = new File(file.getAbsolutePath() + File.separatorChar + owner.eventBus.name
                            + filter.getExtension());
                }
                // A recognised ending on the full path sets the format regardless of the filter;
                // otherwise the filter's extension is appended and the format taken from the
                // filter stays.
                String filename = file.getAbsolutePath();
                if (filename.endsWith(decrypt(""))) {
                    format = 3;
                } else if (filename.endsWith(decrypt(""))) {
                    format = 2;
                } else if (filename.endsWith(decrypt(""))) {
                    format = 1;
                } else {
                    file = new File(filename + filter.getExtension());
                }

                // As in FileExport, an existing file needs confirmation and a new one is created
                // empty before the export.
                if (file.exists()) {
                    String message = MessageFormat.format(bundle.getString(decrypt("")),
                            new Object[] { file.getAbsolutePath() });
                    boolean okToOverwrite =
                            SwingUtils.confirm((JFrame) null, message,
                                    bundle.getString(decrypt("")));
                    if (!okToOverwrite) {
                        return;
                    }
                } else {
                    file.createNewFile();
                }

                // The values saved here are the ones buildUi reads the next time a panel is built.
                Preferences preferences = Preferences.userRoot().node(Application.getPrefsPath() + decrypt(""));

                preferences.putInt(decrypt(""), format);
                preferences.putByteArray(decrypt(""), file.getParent().getBytes());
                // The checkbox state is stored only when the checkbox exists, because checkBox is
                // null otherwise.
                if (checkBoxVisible)
                    preferences.putBoolean(decrypt(""), checkBox.isSelected());

                // After the export, the chooser is rescanned so that the new file appears in the
                // listing and stays selected.
                ExportDialogs.exportFile(owner, file, format);
                chooser.rescanCurrentDirectory();
                chooser.setSelectedFile(file);
                // The exported file is opened only when the checkbox is shown and ticked.
                if (checkBoxVisible && checkBox.isSelected())
                    BrowserLauncher2.openUrl(file.getAbsolutePath());
            } catch (Exception ex) {
                owner.hostContext.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                owner.hostContext.logColoredMessage(bundle.getString(decrypt("")), new Color(0x660000));
                ex.printStackTrace(System.err);
            }
    }

    /**
     * Uses the same per-character XOR scheme as FileExport, but with this class's own five keys,
     * so encoded strings do not carry over between the two classes; index 3, for example, uses key
     * 82.
     */
    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int charsLength = chars.length;
        for (int i = 0; i < charsLength; i++) {
            char character = chars[i];
            int key;
            {
                switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 66;
                    break;
                }
            }
            character = (char) (character ^ key);
            chars[i] = character;
        }
        return new String(chars);
    }

}
