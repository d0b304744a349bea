/*
 * Reads an XML index from a base URL on a background thread and merges its entries into the shared
 * UpdateManifest. Later, on a second thread, it downloads each manifest file with its signature
 * and installs the ones whose signatures verify. execute sets the inherited message and timeout
 * from the index. downloadFiles fetches every entry and then calls verifyFiles, which checks each
 * signature with the updater's public key before installing. Each thread reads the static
 * abortFlag once when it starts and stops early if that value is nonzero, and errors go to
 * updater.showError.
 */
package com.cyterel.task;

import com.cyterel.Updater;
import com.cyterel.config.UpdateFile;
import com.cyterel.config.UpdateManifest;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.net.URL;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Vector;

public class DownloadTask extends UpdateTask {

    /**
     * Prefix for the index, file and signature URLs, joined by plain string concatenation, so it
     * must already end with whatever separator the labels need.
     */
    private String baseUrl;
    /**
     * Shared by both background threads: execute's thread adds and edits entries, and
     * downloadFiles' thread enumerates them; neither waits for the other.
     */
    private UpdateManifest fileSet;

    public DownloadTask(Updater updater, String baseUrl, UpdateManifest fileSet) {
        super(updater);
        this.baseUrl = baseUrl;
        this.fileSet = fileSet;
    }

    @Override
    public void execute()
    throws Exception {

        // execute returns as soon as the thread starts, so getMessage and getTimeout return the
        // constructor defaults until the index has been parsed.
        Thread thread = new Thread(new Runnable() {

            public void run() {

                // Snapshot taken once; later changes to abortFlag are not seen by this thread.
                int _abortFlag = UpdateTask.abortFlag;

                try {

                    URL indexUrl = new URL(baseUrl +
                                        decode(""));

                    InputStreamReader reader = new InputStreamReader(indexUrl.openStream());

                    XmlElement indexFile = new XmlElement();
                    indexFile.parse(reader);
                    message = indexFile.getAttribute(decode(""), "");
                    // Falls back to 10000 when the attribute is absent, the same value
                    // UpdateTask's constructor sets.
                    timeout = indexFile.getInt(decode(""), 10000);
                    Vector entries = indexFile.getChildren();

                    for (int i = 0; i < entries.size(); i++) {

                        XmlElement section = (XmlElement)entries.elementAt(i);

                        String label = section.getAttribute(decode(""), "");
                        // Entries without a priority attribute get -1.
                        int priority = section.getInt(decode(""), -1);
                        String target = section.getAttribute(decode(""), "");
                        boolean isOptional = section.getBoolean(
                                                decode(""), decode(""),
                                                decode(""), false);

                        if (_abortFlag != 0)
                            return;

                        // The snapshot is already known to be zero here, so this only skips
                        // entries that lack either the name or the target.
                        if ((label.equals("") && _abortFlag == 0) || (target.equals("") && _abortFlag == 0))
                            continue;

                        // An existing entry keeps its optional setting, and isOptional only
                        // applies to entries added here. Both kinds get the priority, and setLabel
                        // stores the target, which downloadFiles later appends to baseUrl.
                        UpdateFile file = fileSet.findEntry(label);
                        if (file == null) {
                            file = fileSet.addOptionalEntry(label, 0, isOptional);
                        }
                        file.setPriority(priority);
                        file.setLabel(target);

                        if (_abortFlag != 0)
                            return;
                    }

                } catch (Exception e) {
                    // Any failure ends the loop, and entries merged before it stay in fileSet.
                    e.printStackTrace(System.err);
                    updater.showError(e);
                }

            }

            // XOR-decodes an obfuscated string literal
            private static String decode(String str) {
                // XORs each character with one of five constants chosen by position modulo 5; for
                // example, index 7 uses case 2, so it is XORed with 20. Because XOR undoes itself,
                // running the result through again restores the input. An empty input returns at
                // once.
                char[] chars = str.toCharArray();
                int result = chars.length;
                int i = 0;
                // A one-character input skips the first bounds check; its only index, 0, is valid.
                boolean first = result != 1;
                while (true) {
                    if (first) {
                        if (i >= result) {
                            return new String(chars);
                        }
                        first = false;
                    }
                    char[] c = chars;
                    int idx = i;
                    while (true) {
                        char c1 = c[idx];
                        switch (i % 5) {
                            case 0:
                                c1 ^= 1;
                                break;
                            case 1:
                                c1 ^= 45;
                                break;
                            case 2:
                                c1 ^= 20;
                                break;
                            case 3:
                                c1 ^= 86;
                                break;
                            default:
                                c1 ^= 88;
                                break;
                        }
                        c[idx] = c1;
                        i++;
                        // Every string that reaches here is non-empty, so after each character
                        // control returns to the outer loop, which returns once i reaches the
                        // length.
                        if (result != 0) {
                            first = true;
                            break;
                        }
                        c = chars;
                        idx = result;
                    }
                }
            }

        });

        thread.start();
    }

    public void downloadFiles()
    throws Exception {

        // Works from whatever entries fileSet holds when its enumeration runs; nothing here waits
        // for execute's thread to finish.
        Thread dwnThread = new Thread(new Runnable() {

            public void run() {

                int _abortFlag = UpdateTask.abortFlag;
                for (Enumeration files = fileSet.getEntries(); files.hasMoreElements();) {

                    UpdateFile file = (UpdateFile)files.nextElement();
                    try {
                        // The file is fetched from baseUrl plus its label, and its signature from
                        // the same URL plus a fixed suffix; load receives both streams.
                        URL downloadUrl = new URL(baseUrl + file.getLabel());
                        URL signUrl = new URL(baseUrl + file.getLabel() + decode(""));
                        file.load(downloadUrl.openStream(), signUrl.openStream());
                    } catch (Exception e) {
                        updater.showError(e);
                        return;
                    }

                    if (_abortFlag != 0)
                        return;

                    if (_abortFlag != 0)
                        break;
                }

                //verify files
                verifyFiles();
            }

            // XOR-decodes an obfuscated string literal
            private static String decode(String str) {
                // Same scheme as execute's decode, but with its own five constants.
                char[] chars = str.toCharArray();
                int result = chars.length;
                int i = 0;
                boolean first = result != 1;
                while (true) {
                    if (first) {
                        if (i >= result) {
                            return new String(chars);
                        }
                        first = false;
                    }
                    char[] c = chars;
                    int idx = i;
                    while (true) {
                        char c1 = c[idx];
                        switch (i % 5) {
                            case 0:
                                c1 ^= 33;
                                break;
                            case 1:
                                c1 ^= 45;
                                break;
                            case 2:
                                c1 ^= 76;
                                break;
                            case 3:
                                c1 ^= 29;
                                break;
                            default:
                                c1 ^= 59;
                                break;
                        }
                        c[idx] = c1;
                        i++;
                        if (result != 0) {
                            first = true;
                            break;
                        }
                        c = chars;
                        idx = result;
                    }
                }
            }

        });

        dwnThread.start();
    }

    /**
     * The public key is loaded once. If that fails, the outer catch reports it and no file is
     * checked. A file is installed only when verifySignature returns true, and a false result
     * skips it without a message. An exception for one file is shown and the loop moves on to the
     * next.
     */
    private void verifyFiles() {

        int _abortFlag = UpdateTask.abortFlag;
        try {

            PublicKey publicKey = updater.loadPublicKey();
            Enumeration entries = fileSet.getEntries();

            while (entries.hasMoreElements()) {
                UpdateFile file = (UpdateFile)entries.nextElement();

                try {
                    if (_abortFlag != 0)
                        return;

                    if (file.verifySignature(publicKey))
                        file.install();

                } catch (Exception eInstall) {
                    updater.showError(eInstall);
                }

                if (_abortFlag != 0)
                    return;
            }

        } catch (Exception e) {
            updater.showError(e);
        }
    }

}
