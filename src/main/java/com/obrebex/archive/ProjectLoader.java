/*
 * Opens a saved project as a zip archive and loads each part of the AppContext's data from it in a
 * fixed sequence, updating the host's status and loading text between stages. The sequencer must
 * be loaded before the locale profile is built, because the profile is chosen from the sequencer's
 * language key. The same parts are written back, in a similar order, by ProjectSaver.save. On
 * success it logs the track name and the elapsed seconds in a coloured message; any exception is
 * printed and then rethrown to the caller.
 */
package com.obrebex.archive;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.calendar.ArchiveIndex;
import com.obrebex.e.project.Track;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.ui.XmlDocument;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipFile;

public class ProjectLoader {

    // Reverses the XOR obfuscation of string literals (five-byte rotating key)
    private static String decode(String encoded) {
        int k = 0;
        char ac[] = encoded.toCharArray();
        char ac1[];
        // The alias means the array is decoded in place.
        int i1 = (ac1 = ac).length;
        for (int j1 = 0; j1 < i1; j1++) {
            switch (k % 5) {
            case 0:
                ac[j1] = (char) (ac1[j1] ^ 0x2a);
                break;

            case 1:
                ac[j1] = (char) (ac1[j1] ^ 0x42);
                break;

            case 2:
                ac[j1] = (char) (ac1[j1] ^ 0x5f);
                break;

            case 3:
                ac[j1] = (char) (ac1[j1] ^ 0x57);
                break;

            default:
                ac[j1] = (char) (ac1[j1] ^ 0x3f);
                break;
            }
            k++;
        }

        return new String(ac);
    }

    public static void load(Track track, AppContext context) throws Exception {
        int i = ProjectSaver.failureCount;
        ResourceBundle bundle = ResourceBundle.getBundle(
                decode(""), Application.getStrings()
                        .getLocale());
        // The start time in milliseconds, used for the duration shown in the success message.
        long l = System.currentTimeMillis();
        try {
            ZipFile zipFile = new ZipFile(track.getFile());
            context.getHost().setStatusText(track.getName());
            context.getHost().setLoadingText(
                    bundle.getString(decode(""))
            );
            // Each load call reads its own data from the same open ZipFile, so they share one
            // archive handle until it is closed below.
            context.data.trackList.load(zipFile);
            ArchiveIndex.loadEntries(zipFile, context);
            context.data.sequencer.load(zipFile);
            // Built here, not read from the archive: the sequencer's language key is turned into
            // an index through LocaleProfile.indexOf, so this must come after sequencer.load.
            context.locale = new LocaleProfile(
                    LocaleProfile.indexOf(context
                            .data.sequencer.getLanguageKey()));
            context.data.trackGroup.load(zipFile);
            context.data.songSettings.load(zipFile);
            context.data.sampleBank.load(zipFile);
            context.data.tempo.load(zipFile);
            // midiConfig is replaced by a new ParameterVerifier built from the context and the
            // archive, rather than loaded into the existing object.
            context.data.midiConfig = new ParameterVerifier(context,
                    zipFile);
            context.getHost().setLoadingText(
                    bundle.getString(decode(""))
            );
            context.data.effects.load(context, zipFile);
            context.getHost().setLoadingText(
                    bundle.getString(decode(""))
            );
            context.data.patternOffsets.load(context, zipFile);
            context.getHost().setLoadingText(
                    bundle.getString(decode(""))
            );
            context.data.clock.load(zipFile);
            // projectFile is likewise replaced by a new XmlDocument read from the archive.
            context.data.projectFile = new XmlDocument(context, zipFile);
            context.data.getSettings().load(zipFile);
            zipFile.close();
            // The elapsed time is converted to seconds as a double, for example 2500 ms becomes
            // 2.5, and is passed to MessageFormat with the track name as the two format arguments.
            Object aobj[] = { track.getName(),
                    new Double(
                            (double) (System.currentTimeMillis() - l) / 1000D) };
            context.getHost()
                    .logColoredMessage(
                            MessageFormat.format(
                                    bundle.getString(decode("")),
                                    aobj), new Color(26112));
        } catch (Exception exception) {
            System.out.println(decode(""));
            exception.printStackTrace(System.err);
            // Rethrowing after printing lets the caller see that the load failed, unlike
            // ProjectSaver.save, which returns false instead.
            throw exception;
        }
        if (i != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }
}
