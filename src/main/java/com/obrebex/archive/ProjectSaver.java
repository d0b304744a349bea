/*
 * Writes the AppContext's project data into a zip file, one entry group per part, and reports the
 * result as a boolean instead of throwing. It first writes a version entry holding
 * Application.versionID, then the archive index, then each data part in a fixed order that largely
 * mirrors ProjectLoader.load. On any failure it prints the exception and tries to write a
 * plain-text report into the projects directory. The report holds the version, four system
 * properties and the stack trace. It then beeps, logs a message and returns false. failureCount is
 * shared static state that ProjectLoader.load reads.
 */
package com.obrebex.archive;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.calendar.ArchiveIndex;
import com.obrebex.e.project.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProjectSaver {

    /**
     * A static counter shared with ProjectLoader.load, which reads it when loading; it is raised
     * only in the failure branch of save.
     */
    public static int failureCount;

    public static boolean save(File file, AppContext context) {
        int i = failureCount;
        ResourceBundle bundle = ResourceBundle.getBundle(
                decode(""), Application.getStrings()
                        .getLocale());
        // The start time in milliseconds, used for the duration in the success message.
        long l = System.currentTimeMillis();
        try {
            // FileOutputStream opened on an existing file truncates it, so an older archive at
            // this path is replaced, not appended to.
            if (!file.exists()) {
                file.createNewFile();
            }
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new FileOutputStream(file));
            // The version entry is written first, before any data part.
            writeVersion(zipOutputStream);
            ArchiveIndex.saveEntries(zipOutputStream, context);
            context.data.trackList.save(zipOutputStream);
            context.data.sequencer.save(zipOutputStream);
            context.data.trackGroup.save(zipOutputStream);
            context.data.songSettings.save(zipOutputStream);
            context.data.sampleBank.save(zipOutputStream);
            context.data.tempo.save(zipOutputStream);
            context.data.midiConfig.save(zipOutputStream);
            context.data.effects.save(zipOutputStream);
            context.data.patternOffsets.save(zipOutputStream);
            context.data.clock.save(zipOutputStream);
            context.data.projectFile.save(zipOutputStream);
            context.data.getSettings().save(zipOutputStream);
            zipOutputStream.flush();
            // Closing the ZipOutputStream finishes the archive, including its central directory;
            // without this the file cannot be read back as a zip.
            zipOutputStream.close();
            // Elapsed seconds as a double, for example 1250 ms becomes 1.25, used as the only
            // format argument.
            Object aobj[] = { new Double(
                    (double) (System.currentTimeMillis() - l) / 1000D) };
            context.getHost().logMessage(
                    MessageFormat.format(
                            bundle.getString(decode("")),
                            aobj));
            // Reached only after every part has been written and the stream closed.
            return true;
        } catch (Exception exception) {
            System.out.println(decode("") + exception
                    + decode(""));
            try {
                // Write an error report into the project directory
                String path = ProjectManager.getInstance().getProjectsPath();
                // The report name is joined to the projects path by plain string concatenation,
                // and no separator is added.
                File file1 = new File(path
                        + decode(""));

                if (!file1.exists()) {
                    file1.createNewFile();
                }
                FileOutputStream fileoutputstream = new FileOutputStream(
                        file1);
                PrintWriter printwriter = new PrintWriter(fileoutputstream);
                // The report lists the version, then four system properties, then the stack trace,
                // in the same layout as the banner in LoaderMain.
                printwriter.println(decode(""));
                printwriter.println(decode("") + Application.version);
                printwriter.println();
                printwriter.println(decode(""));
                printwriter.println(decode("") + System.getProperties().getProperty(decode("")));
                printwriter.println(decode("") + System.getProperties().getProperty(decode("")));
                printwriter.println(decode("") + System.getProperties().getProperty(decode("")));
                printwriter.println(decode("") + System.getProperties().getProperty(decode("")));
                printwriter.println();
                printwriter.println(decode(""));
                exception.printStackTrace(printwriter);
                printwriter.flush();
                printwriter.close();
            } catch (Exception exception1) {
            }
            // The audible beep and the log line tell the user the save failed, since the method
            // itself returns false rather than throwing.
            context.getHost().getToolkit().beep();
            context.getHost().logMessage(
                    bundle.getString(decode(""))
            );
            if (AppContext.debugEnabled) {
                failureCount = ++i;
            }
            return false;
        }
    }

    /**
     * Adds one entry holding Application.versionID as a decimal text line. The PrintWriter is
     * flushed but not closed, because closing it would also close the zip stream that save still
     * needs for the later entries. Exceptions are printed and swallowed, so save goes on even if
     * this entry could not be written.
     */
    private static void writeVersion(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(
                    decode("")));
            PrintWriter printwriter = new PrintWriter(zipOutputStream);
            printwriter.println(Integer.toString(Application.versionID));
            printwriter.flush();
        } catch (Exception exception) {
            exception.printStackTrace(System.err);
        }
    }

    // Reverses the XOR obfuscation of string literals (five-byte rotating key)
    private static String decode(String encoded) {
        // Same position-mod-5 XOR scheme with its own keys: indices 0, 5, 10 use 0x3d, and indices
        // 4, 9, 14 use 0x79.
        int k = 0;
        char ac[] = encoded.toCharArray();
        char ac1[];
        int i1 = (ac1 = ac).length;
        for (int j1 = 0; j1 < i1; j1++) {
            switch (k % 5) {
            case 0:
                ac[j1] = (char) (ac1[j1] ^ 0x3d);
                break;

            case 1:
                ac[j1] = (char) (ac1[j1] ^ 0x7b);
                break;

            case 2:
                ac[j1] = (char) (ac1[j1] ^ 0x45);
                break;

            case 3:
                ac[j1] = (char) (ac1[j1] ^ 0x30);
                break;

            default:
                ac[j1] = (char) (ac1[j1] ^ 0x79);
                break;
            }
            k++;
        }

        return new String(ac);
    }
}
