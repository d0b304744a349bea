/*
 * Drives file export: saveWithDialog checks the license mode and asks for a target file with a
 * save dialog that starts in a folder kept in user preferences. It then confirms any overwrite,
 * stores the format and folder, and hands off to exportFile. exportFile shows a wait cursor, runs
 * the exporter picked by the format code and logs a colored result message on the host. The static
 * filterCount, which can change while the three filters are built, decides whether each format
 * switch stops at its own case or falls through into the later ones.
 */
package com.obrebex.export;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.export.pdf.PdfExporter;
import com.obrebex.export2.RtfExporter;
import com.obrebex.export.document.WavExporter;
import com.obrebex.activation.LicenseManager;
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

public class ExportDialogs
{
    
    /**
     * Labels and messages come from this bundle, in the locale of the application's main strings.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    public static final int FORMAT_WAV = 1;
    public static final ExtensionFileFilter wavFilter = new ExtensionFileFilter(decodeString(""), decodeString(""));
    public static final int FORMAT_MIDI = 2;
    public static final ExtensionFileFilter midiFilter = new ExtensionFileFilter(decodeString(""), decodeString(""));
    public static final int FORMAT_SND = 3;
    public static final ExtensionFileFilter sndFilter = new ExtensionFileFilter(decodeString(""), decodeString(""));
    /**
     * ExtensionFileFilter's constructor raises this only while AppContext.debugEnabled is true; at
     * zero, every format switch stops after its own case.
     */
    public static int filterCount;

    public static boolean saveWithDialog(AppContext context, int n)
    {
        // Read once into a local so both the switch and the overwrite branch in this call see the
        // same value.
        int filterCount = ExportDialogs.filterCount;

        try
        {
            if (LicenseManager.getMode().canExport()) {

                String s;

                Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeString(""));
                // The last folder is stored as bytes; with no entry the chooser gets an empty
                // path.
                s = new String(prefs.getByteArray(decodeString(""), new String("").getBytes()));

                JFileChooser fileChooser = new JFileChooser(s);
                fileChooser.setMultiSelectionEnabled(false);

                String extension = "";

                // With filterCount 0, FORMAT_MIDI adds only midiFilter; when it is nonzero,
                // sndFilter is added too and the extension ends as the SND one, since each case
                // overwrites it.
                switch (n)
                {
                case FORMAT_WAV:
                    fileChooser.addChoosableFileFilter(wavFilter);
                    extension = decodeString("");

                    if (filterCount == 0) break;
                case FORMAT_MIDI:
                    fileChooser.addChoosableFileFilter(midiFilter);
                    extension = decodeString("");

                    if (filterCount == 0) break;
                case FORMAT_SND:
                    fileChooser.addChoosableFileFilter(sndFilter);
                    extension = decodeString("");
                default:
                break;
                }
                
                // The suggested name is the event bus name plus the extension chosen above.
                File darr = new File(context.eventBus.name + extension);
                fileChooser.setSelectedFile(darr);
                int returnVal = fileChooser.showSaveDialog(context.getHost());
                // Any value other than 0 (JFileChooser.APPROVE_OPTION) counts as cancel or error.
                if (returnVal != 0) { return false; }
                File file = fileChooser.getSelectedFile();
                if (file == null) { return false; }

                if (file.exists()) {
                    String[] args = new String[1];

                    args[0] = file.getAbsolutePath();

                    // The overwrite prompt shows the full path inserted into the bundle message.
                    String message = MessageFormat.format(bundle.getString(decodeString("")), (Object[]) args);

                    if (!SwingUtils.confirm(  (JFrame) null, message, bundle.getString(decodeString(""))))
                    {
                        return false;
                    }

                    if (filterCount != 0) file.createNewFile();
                } else {
                    file.createNewFile();
                }

                // These are written only after a file is chosen and confirmed, so a cancelled
                // dialog keeps the previous folder and format.
                prefs.putInt(decodeString(""), n);
                prefs.putByteArray(decodeString(""), file.getParent().getBytes());

                if (!exportFile(context, file, n)) { return false; }

                // On OS type 3, the file that was written is opened through BrowserLauncher2.
                if (Application.getOsType() == 3) {
                    BrowserLauncher2.openUrl(file.getAbsolutePath());
                }

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one from file creation, ends in false after the trace is
            // printed.
            ex.printStackTrace(System.err);
            return false;
        }
    }

    public static boolean exportFile(AppContext context, File file, int n)
    {
        int filterCount = ExportDialogs.filterCount;

        try
        {
            if (LicenseManager.getMode().canExport()) {

                // Cursor type 3 is Cursor.WAIT_CURSOR; the finally block restores type 0,
                // DEFAULT_CURSOR, on every path, including license refusal.
                context.getHost().setCursor(new Cursor(3));


                // Format codes map to exporters as follows: FORMAT_SND runs WavExporter,
                // FORMAT_MIDI runs RtfExporter and FORMAT_WAV runs PdfExporter. With filterCount
                // nonzero, FORMAT_SND runs all three and flips AppContext.debugEnabled.
                switch (n)
                {
                case FORMAT_SND:
                    (new WavExporter(context)).export(file);
                    if (filterCount == 0) break;
                    AppContext.debugEnabled = !AppContext.debugEnabled;
                case FORMAT_MIDI:
                    (new RtfExporter(context)).save(file);
                    if (filterCount == 0) break;
                case FORMAT_WAV:
                    (new PdfExporter(context)).export(file);
                default:
                    break;
                }

                String[] args = new String[1];
                args[0] = file.getName();
                // The success message names only the file and is logged in dark green; failures
                // log a fixed message in dark red.
                String message = MessageFormat.format(bundle.getString(decodeString("")), (Object[]) args);
                context.getHost().logColoredMessage(message,
                        new Color(0x6600));

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            context.getHost().logColoredMessage(bundle.getString(decodeString("")), new Color(0x660000));

            return false;
        }
        finally {
            context.getHost().setCursor(new Cursor(0));
        }
    }
    
    // XOR-decodes an obfuscated string constant with a five-character repeating key
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        // b marks whether the next pass XORs a character; a one-character input starts in that
        // state.
        boolean b = chars.length == 1;
        int i = 0;

        do {

            if (!b) {
                if (i >= chars.length) {
                    text = new String(chars);
                    break;
                }

                b = true;
            }
            else {
                // Each character is XORed with the key character at its index modulo the key
                // length, so applying this twice gives back the input.
                chars[i] = (char) (chars[i] ^ "9=C\f8".charAt(i % "9=C\f8".length()));
                ++i;

                if (chars.length != 0) {
                    b = false;
                }
            }
        } while (true);
        return text;
    }
}
