/*
 * Holds the per-project model objects and three Vector lists of tracks, scroll items and named int
 * patterns. Each list has a linear find that returns the first entry with a matching key or null,
 * an add that appends without checking for duplicates, a write that prints lines to a PrintWriter,
 * and a read that rebuilds entries from the children of an XmlElement. Writes and reads catch
 * every exception and print its stack trace, so a failure ends the current list but keeps entries
 * already added. Every written text fragment and every read attribute name passes through
 * decodeString.
 */
package com.obrebex.engine;

import com.obrebex.printing.PageHeaderPane;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.calendar.ArchiveIndex;
import com.obrebex.calendar.ArchiveMetadata;
import com.obrebex.calendar.CalendarModel;
import com.obrebex.calendar.Flags;
import com.obrebex.calendar.LocaleBundleArchive;
import com.obrebex.calendar.LocaleInfoArchive;
import com.obrebex.calendar.NestedTableStore;
import com.obrebex.calendar.ProjectFile;
import com.obrebex.calendar.ProjectInfo;
import com.obrebex.calendar.SampleRegistry;
import com.obrebex.ui.dialog.EntryTableModel;
import com.obrebex.ui.XmlDocument;
import com.obrebex.ui.tabs.NamedIntArray;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.ui.tabs.TabSetting;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ProjectData {
    /**
     * Read by each constructor. A non-zero value flips AppContext.debugEnabled.
     */
    public static int instanceCount;

    public ArchiveMetadata sequencer;
    public CalendarModel tempo;
    public LocaleBundleArchive trackGroup;
    public LocaleInfoArchive songSettings;
    public EntryTableModel sampleBank;
    public ArchiveIndex mixer;
    public ParameterVerifier midiConfig;
    public ProjectFile effects;
    public XmlDocument projectFile;
    public SampleRegistry patternOffsets;
    public NestedTableStore clock;
    public Flags trackList;
    public Vector tracks;
    public Vector items;
    public Vector patterns;
    private ProjectInfo settings;
    public PageHeaderPane leftChannel;
    public PageHeaderPane rightChannel;
    public com.obrebex.nav.NavigationState state = new com.obrebex.nav.NavigationState();
    public com.obrebex.swing.DisplaySettings displaySettings = new com.obrebex.swing.DisplaySettings();

    public ProjectData(AppContext appCtx) {
        int flag = instanceCount;

        this.effects = new ProjectFile();
        this.projectFile = null;
        this.trackList = new Flags();
        // The Vector arguments are initial capacity and growth increment. Tracks start with room
        // for 30 and grow by 10, while items and patterns start at 50 and grow by 50.
        this.tracks = new Vector(30,10);
        this.items = new Vector(50,50);
        this.patterns = new Vector(50,50);
        this.leftChannel = new PageHeaderPane(1);
        this.rightChannel = new PageHeaderPane(2);
        this.sequencer = new ArchiveMetadata();
        this.tempo = new CalendarModel();
        this.trackGroup = new LocaleBundleArchive();
        this.songSettings = new LocaleInfoArchive();
        // Only sampleBank and patternOffsets receive the context.
        this.sampleBank = new EntryTableModel(appCtx);
        this.mixer = new ArchiveIndex();
        this.patternOffsets = new SampleRegistry(appCtx);
        this.clock = new NestedTableStore();
        this.settings = new ProjectInfo();

        // Each construction made while the count is non-zero toggles the global flag, so two such
        // constructions restore its earlier value.
        if (flag != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    public ProjectInfo getSettings() {
        return this.settings;
    }

    public TabSetting findTrack(String key) {
        // Linear scan. Because addTrack accepts duplicate keys, a later entry with the same key is
        // never returned.
        for (int i = 0; i < this.tracks.size(); i++) {
            TabSetting spec = (TabSetting) tracks.elementAt(i);

            if (spec.tabKey.equals(key)) {
                return spec;
            }
        }
        return null;
    }

    public void addTrack(TabSetting spec) {
        tracks.add(spec);
    }

    public void writeTracks(PrintWriter writer) {
        try {
            // Writes two header lines, then one line per track that joins decoded fragments with
            // the escaped key and the selected index, then a closing line.
            writer.println(decodeString(""));
            writer.println(decodeString(""));
            for (int s = 0; s < tracks.size(); s++) {
                TabSetting spec = (TabSetting) tracks.elementAt(s);
                writer.println(decodeString("") + FileUtils.escapeHtml(spec.tabKey) + decodeString("") + Integer.toString(spec.selectedIndex) + decodeString(""));
            }
            writer.println(decodeString(""));
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void readTracks(XmlElement el) {
        try {
            Vector v = el.getChildren();
            for (int i = 0; i < v.size(); i++) {
                XmlElement c = (XmlElement) v.elementAt(i);
                TabSetting spec = new TabSetting();
                // Missing attributes fall back to an empty key and index 0. A child that throws
                // ends the loop, but tracks added before it stay in the list.
                spec.tabKey = c.getAttribute(decodeString(""), "");
                spec.selectedIndex = c.getInt(decodeString(""), 0);
                tracks.add(spec);
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public ScrollPosition findItem(String key) {
        // Uses the same first-match rule as findTrack, comparing the key field.
        for (int i = 0; i < items.size(); i++) {
            ScrollPosition spec = (ScrollPosition) items.elementAt(i);

            if (spec.key.equals(key)) {
                return spec;
            }
        }
        return null;
    }

    public void addItem(ScrollPosition spec) {
        items.add(spec);
    }

    public void writeItems(PrintWriter writer) {
        try {
            writer.println(decodeString(""));
            writer.println(decodeString(""));
            for (int s = 0; s < items.size(); s++) {
                ScrollPosition spec = (ScrollPosition) items.elementAt(s);

                // Each line carries the escaped key and the x and y positions as decimal text.
                writer.println(decodeString("") + FileUtils.escapeHtml(spec.key) + decodeString("") + Integer.toString(spec.x) + decodeString("") + Integer.toString(spec.y) + decodeString(""));
            }
            writer.println(decodeString(""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void readItems(XmlElement el) {
        try {
            Vector v = el.getChildren();
            for (int i = 0; i < v.size(); i++) {
                XmlElement c = (XmlElement) v.elementAt(i);
                ScrollPosition spec = new ScrollPosition();
                // Missing attributes fall back to an empty key and position 0,0.
                spec.key = c.getAttribute(decodeString(""), "");
                spec.x = c.getInt(decodeString(""), 0);
                spec.y = c.getInt(decodeString(""), 0);
                items.add(spec);
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public NamedIntArray findPattern(String name) {
        for (int i = 0; i < patterns.size(); i++) {
            NamedIntArray spec = (NamedIntArray) patterns.elementAt(i);

            if (spec.label.equals(name)) {
                return spec;
            }
        }
        return null;
    }

    public void addPattern(NamedIntArray p) {
        patterns.add(p);
    }

    public void writePatterns(PrintWriter writer) {
        try {
            writer.println(decodeString(""));
            writer.println(decodeString(""));
            for (int i = 0; i < patterns.size(); i++) {
                NamedIntArray spec = (NamedIntArray) patterns.elementAt(i);
                StringBuffer line = new StringBuffer(100);
                // Joins the values with ';', so {3,5,8} becomes 3;5;8. An empty array gives an
                // empty field, which reads back as an empty array.
                for (int v = 0; v < spec.values.length; v++) {
                    if (v != 0) {
                        line.append(';');
                    }

                    line.append(Integer.toString(spec.values[v]));
                }

                writer.println(decodeString("") + FileUtils.escapeHtml(spec.label) + decodeString("") + line.toString() + decodeString(""));
            }
            writer.println(decodeString(""));
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void readPatterns(XmlElement el) {
        try {
            Vector all = el.getChildren();
            for (int i = 0; i < all.size(); i++) {
                XmlElement c = (XmlElement) all.elementAt(i);
                NamedIntArray spec = new NamedIntArray();
                spec.label = c.getAttribute(decodeString(""), "");
                String text = c.getAttribute(decodeString(""), "");
                // The token count sizes the array before parsing, so 3;5;8 yields {3,5,8}.
                // StringTokenizer skips empty tokens between adjacent semicolons, and a
                // non-numeric token throws NumberFormatException, which ends the read.
                StringTokenizer toks = new StringTokenizer(text, ";");
                spec.values = new int[toks.countTokens()];
                for (int j = 0; j < spec.values.length; j++) {
                    spec.values[j] = Integer.parseInt(toks.nextToken());
                }
                // A pattern is added only after all its values parse.
                patterns.add(spec);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // XORs each character with a key that repeats every five positions;
    private static String decodeString(String str) {
        char[] k = str.toCharArray();
        int l = k.length;

        int i = 0;
        // The guard skips the loop for zero-length input. Because XOR with the same key at each
        // position is its own inverse, applying this twice returns the input.
        if (i < l) do {
            // The key index is i % 5, so position 7 uses the same key as position 2.
            k[i] ^= (i % 5 == 0 ? 34 : (i % 5 == 1 ? 30 : (i % 5 == 2 ? 115 : (i % 5 == 3 ? 81 : 109))));
            i++;
        } while (i < l);

        return new String(k);
    }
}
