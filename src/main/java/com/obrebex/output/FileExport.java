/*
 * Lets the user pick a destination in a save dialog and writes the current document there in one
 * of three numbered formats. chooseAndSave opens the chooser in a directory remembered in user
 * preferences and asks before overwriting a file. It then stores the chosen format and parent
 * directory back into preferences and hands off to exportFile. exportFile sends the format number
 * to an exporter, shows a wait cursor while it runs, and logs a green success or dark red failure
 * message through the host context. Every resource key, filter label and extension passes through
 * decrypt before use.
 */
package com.obrebex.output;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.export.pdf.PdfExporter;
import com.obrebex.export.ExtensionFileFilter;
import com.obrebex.export2.RtfExporter;
import com.obrebex.export.document.WavExporter;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.BrowserLauncher2;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class FileExport {

    /**
     * Resource bundle for dialog and log messages, loaded once for the class in the application's
     * current locale.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
    /**
     * Each FORMAT_n constant pairs with FILTER_n; the same numbers 1 to 3 select the cases in both
     * switch statements below and are what gets stored in preferences.
     */
    public static final int FORMAT_1 = 1;
    public static final ExtensionFileFilter FILTER_1 = new ExtensionFileFilter(decrypt(""),
            decrypt(""));
    public static final int FORMAT_2 = 2;
    public static final ExtensionFileFilter FILTER_2 = new ExtensionFileFilter(decrypt(""),
            decrypt(""));
    public static final int FORMAT_3 = 3;
    public static final ExtensionFileFilter FILTER_3 = new ExtensionFileFilter(decrypt(""),
            decrypt(""));

    /**
     * Returns true only when a file was chosen and exportFile succeeded; a cancelled dialog, a
     * null selection, a declined overwrite or any exception all give false, and exceptions are
     * printed to standard error.
     */
    public static boolean chooseAndSave(AppContext appContext, int format) {

        try {

            Preferences preferences = Preferences.userRoot()
                    .node(Application.getPrefsPath() + decrypt(""));

            // The last directory is stored as raw bytes; when the key is absent, the empty default
            // byte array is used instead.
            String directory = new String(preferences.getByteArray(decrypt(""), new String().getBytes()));
            JFileChooser chooser = new JFileChooser(directory);
            chooser.setMultiSelectionEnabled(false);
            String extension = "";
            // A format outside 1 to 3 adds no filter and leaves the extension as the initial empty
            // literal, so the suggested name is just the event bus name.
            switch (format) {
            case 1:
                chooser.addChoosableFileFilter(FILTER_1);
                extension = decrypt("");
                break;
            case 2:
                chooser.addChoosableFileFilter(FILTER_2);
                extension = decrypt("");
                break;
            case 3:
                chooser.addChoosableFileFilter(FILTER_3);
                extension = decrypt("");
                break;
            }
            chooser.setSelectedFile(new File(appContext.eventBus.name + extension));
            int returnVal = chooser.showSaveDialog(appContext.hostContext);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return false;
            }

            File file = chooser.getSelectedFile();
            if (file == null) {
                return false;
            }

            // An existing file needs explicit confirmation; a new file is created empty before the
            // export runs.
            if (file.exists()) {
                String message = MessageFormat.format(bundle.getString(decrypt("")),
                        new Object[] { file.getAbsolutePath() });
                boolean okToOverwrite = SwingUtils.confirm((JFrame) null, message,
                        bundle.getString(decrypt("")));
                if (!okToOverwrite) {
                    return false;
                }
            } else {
                file.createNewFile();
            }

            // Preferences are written before the export, so the chosen format and directory are
            // remembered even if the export then fails.
            preferences.putInt(decrypt(""), format);
            // If getParent returns null, getBytes throws here and the catch block returns false.
            preferences.putByteArray(decrypt(""), file.getParent().getBytes());

            if (!exportFile(appContext, file, format)) {
                return false;
            }

            // The exported file is opened through the browser launcher only when the OS type
            // reports 3.
            if (Application.getOsType() == 3)
                BrowserLauncher2.openUrl(file.getAbsolutePath());

            return true;
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            return false;
        }

    }

    /**
     * Format 1 goes to RtfExporter.save, 2 to PdfExporter.export and 3 to WavExporter.export; any
     * other number writes nothing but still logs the success message and returns true.
     */
    public static boolean exportFile(AppContext appContext, File file, int format) {
        try {
            appContext.hostContext.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
            switch (format) {
            case 1:
                new RtfExporter(appContext).save(file);
                break;
            case 2:
                new PdfExporter(appContext).export(file);
                break;
            case 3:
                new WavExporter(appContext).export(file);
                break;
            }
            // The success message is the bundle pattern with the file's short name substituted for
            // placeholder {0}.
            String msg = MessageFormat.format(bundle.getString(decrypt("")),
                    new Object[] { file.getName() });
            appContext.hostContext.logColoredMessage(msg, new Color(0x006600));
            return true;
        } catch (Exception e) {
            appContext.hostContext.logColoredMessage(bundle.getString(decrypt("")),
                    new Color(0x660000));
            return false;
        } finally {
            appContext.hostContext.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * XORs each character with a key chosen from a cycle of five by its index modulo 5; for index
     * 7, 7 % 5 is 2, so key 49 applies. The result has the same length as the input.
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
                    key = 9;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 39;
                    break;
                }
            }
            character = (char) (character ^ key);
            chars[i] = character;
        }
        return new String(chars);
    }

    /**
     * Accepts directories, so the user can still navigate, and files whose lowercased name ends
     * with the stored extension; the extension is not lowercased itself, so only a lowercase
     * extension can match.
     */
    class ExtensionFilter extends FileFilter {

        private String description;
        private String extension;

        public ExtensionFilter(String description, String extension) {
            this.description = description;
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public boolean accept(File file) {

            if (file.isDirectory()) {
                return true;
            }
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
            return false;
        }

        public String getDescription() {
            return description;
        }
    }
}
