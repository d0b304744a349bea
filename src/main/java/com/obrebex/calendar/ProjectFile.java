/*
 * Writes a project's settings and model objects into a zip stream, one entry per part, and
 * rebuilds them from a ZipFile. save writes the parts in a fixed sequence. Some parts write
 * through their own save method; others go through a private helper that opens an entry and hands
 * a PrintWriter to the part. load reads the parts back, building most models fresh from the
 * AppContext. The settings entry is an XML document read back through findEntry and the typed
 * getters, which match child elements by a name attribute. Each private save and load helper
 * catches its own exceptions, prints them to standard error and lets the remaining parts run.
 */
package com.obrebex.calendar;

import com.obrebex.grid.table.EnvelopeTableModel;
import com.obrebex.grid.table.LevelTableModel;
import com.obrebex.grid.table.LevelTableModel2;
import com.obrebex.grid.table.TreeTableModel;
import com.obrebex.grid.table.VolumeTableModel;
import com.obrebex.project.sequence.SequenceTableModel;
import com.obrebex.mixer.table.MixerModel;
import com.obrebex.b.table.MatrixTableModel;
import com.obrebex.table.MixerTableModel;
import com.obrebex.node.TreeDocument;
import com.obrebex.node.ParamNode;
import com.obrebex.node.UndoableTreeDocument;
import com.obrebex.table2.StatsTableModel;
import com.obrebex.b.stats.ParameterTableModel;
import com.obrebex.table.model.ExtendedTableModel;
import com.obrebex.table.model.ListTableModel;
import com.obrebex.table.model.SummaryTableModel;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.table3.NodeTableModel;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.AutomationModel;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Saves and loads the parts of a project as entries of a zip archive.
 */
public final class ProjectFile {

    public static final int MODE_NEW = 0;
    public static final int MODE_OPEN = 1;
    public static final int MODE_SAVE = 2;
    /**
     * Tree read from its own entry by loadSequences. load passes the stored tempo to one of its
     * nodes, and ensureLocaleBundle may add a child to another, so it must exist before either of
     * them runs.
     */
    public TreeDocument sequenceStore;
    public UndoableTreeDocument songStore;
    public ProgramNode engineStore;
    public ExtendedTableModel leftTrackStore;
    public ExtendedTableModel rightTrackStore;
    public ListTableModel leftEffectStore;
    public ListTableModel rightEffectStore;
    public SummaryTableModel leftMixerStore;
    public SummaryTableModel rightMixerStore;
    public TreeTableModel mainSettings;
    public LevelTableModel drumStore;
    public VolumeTableModel mixerStore;
    public MixerModel trackStore;
    public SequenceTableModel effectStore;
    public TreeTableModel sampleStore;
    public AutomationModel midiStore;
    public LevelTableModel2 samplerStore;
    public EnvelopeTableModel samplerSettings;
    public NodeTableModel leftSettings;
    public NodeTableModel rightSettings;
    public MixerTableModel keyStore;
    public ParameterTableModel padStore;
    public MatrixTableModel bankStore;
    public StatsTableModel layerStore;
    /**
     * Stored in the settings entry; loadSettings sets it to 0 when the entry has no matching
     * child.
     */
    public int selectedTab = 0;
    public boolean autoSave = true;
    public boolean looping = false;
    /**
     * Read from settings by loadSettings. During load, a nonzero value is passed to setOffset of a
     * node in sequenceStore, while 0.0 leaves that node untouched.
     */
    private double tempo = 0.0;
    public boolean recording = false;
    public double swing = 0.0;
    public double volume = 0.0;
    public double pan = 0.0;
    public boolean muted = false;
    public double offset = 0.0;
    /**
     * Read by load, ensureLocaleBundle and findEntry; each changes its behaviour while it is set.
     */
    public static boolean debugMode;

    public ProjectFile() {
    }

    /**
     * Each part gets its own entry, and ZipOutputStream.putNextEntry closes the previous entry, so
     * the helpers only flush. The caller keeps ownership of the stream and must finish or close it
     * after this returns. load reads the parts in a different sequence, which works because the
     * shown loaders look entries up by name.
     */
    public void save(ZipOutputStream zipOutputStream) {
        this.saveSettings(zipOutputStream);
        this.engineStore.saveToZip(zipOutputStream);
        this.saveSequences(zipOutputStream);
        this.saveSongs(zipOutputStream);
        this.drumStore.save(zipOutputStream);
        this.samplerStore.save(zipOutputStream);
        this.mixerStore.save(zipOutputStream);
        this.saveTracks(zipOutputStream);
        this.saveMixer(zipOutputStream);
        this.saveSampler(zipOutputStream);
        this.effectStore.save(zipOutputStream);
        this.saveMidi(zipOutputStream);
        this.saveEffects(zipOutputStream);
    }

    /**
     * Writes the settings as text lines, each field value placed between two fixed strings,
     * forming the document that loadSettings parses with XmlElement. All fixed strings and the
     * entry name pass through unscramble.
     */
    private void saveSettings(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            // The writer is flushed but never closed, here and in every helper below. Closing a
            // PrintWriter closes the wrapped ZipOutputStream, and the later parts could then not
            // be written.
            PrintWriter writer = new PrintWriter(zipOutputStream);
            writer.println(unscramble(""));
            writer.println(unscramble(""));
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.autoSave)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.looping)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.muted)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.recording)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.swing)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.volume)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.pan)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.offset)
                    .append(unscramble("")).toString());
            writer.println(new StringBuffer()
                    .append(unscramble("")).append(this.selectedTab)
                    .append(unscramble("")).toString());
            writer.println(unscramble(""));
            writer.flush();
        } catch (Exception e) {
            System.err.println(unscramble(""));
            e.printStackTrace(System.err);
        }
    }

    /**
     * Counterpart of loadSequences: sequenceStore serializes itself into the entry.
     */
    private void saveSequences(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.sequenceStore.save(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Counterpart of loadSongs, which reads the entry into a new UndoableTreeDocument.
     */
    private void saveSongs(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.songStore.save(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes trackStore, which loadTracks parses as XML into a new MixerModel.
     */
    private void saveTracks(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.trackStore.write(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes midiStore, which loadMixer reads back into a new AutomationModel.
     */
    private void saveMixer(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.midiStore.save(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes samplerSettings, which loadSampler reads into a fresh EnvelopeTableModel; loadSampler
     * tolerates this entry being absent.
     */
    private void saveSampler(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.samplerSettings.save(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes padStore via writeState, which loadMidi reads back through readState.
     */
    private void saveMidi(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.padStore.writeState(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes bankStore via writeMatrix, which loadEffects reads back through loadFrom.
     */
    private void saveEffects(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            this.bankStore.writeMatrix(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Replaces the models held by this object with ones read from zipFile. Settings come first so
     * tempo is known, then engines, then the sequence and song trees, because the tempo step and
     * ensureLocaleBundle both look up nodes in sequenceStore. mainSettings, sampleStore, the two
     * NodeTableModels, keyStore and layerStore are only constructed; nothing is read from zipFile
     * for them here.
     */
    public void load(AppContext appContext, ZipFile zipFile) {
        boolean toggleDebug = debugMode;
        this.loadSettings(zipFile);
        this.loadEngines(zipFile, appContext);
        this.loadSequences(zipFile, appContext);
        this.loadSongs(zipFile, appContext);
        // For example, a stored 120.0 is passed to setOffset, while 0.0 skips the call, whether it
        // was stored or missing from settings.
        if (this.tempo != 0.0) {
            this.sequenceStore.findNode(unscramble("")).setOffset(this.tempo);
        }

        // Must follow loadSequences, since it searches sequenceStore and may add to it.
        this.ensureLocaleBundle(appContext);
        this.effectStore = new SequenceTableModel(appContext);
        this.effectStore.load(appContext, zipFile);
        this.loadTracks(zipFile, appContext);
        this.loadMixer(zipFile, appContext);
        this.drumStore = new LevelTableModel(appContext);
        this.drumStore.load(zipFile);
        this.mixerStore = new VolumeTableModel(appContext);
        this.mixerStore.load(zipFile);
        this.samplerStore = new LevelTableModel2(appContext);
        this.samplerStore.load(zipFile);
        // The same model class is built twice, and the two instances differ only in the integer
        // argument.
        this.mainSettings = new TreeTableModel(appContext, 1);
        this.sampleStore = new TreeTableModel(appContext, 2);
        this.loadSampler(appContext, zipFile);
        // false for the right-hand and true for the left-hand instance, matching the pairs built
        // in loadEngines.
        this.rightSettings = new NodeTableModel(appContext, false);
        this.leftSettings = new NodeTableModel(appContext, true);
        this.keyStore = new MixerTableModel(appContext);
        this.loadMidi(zipFile, appContext);
        this.loadEffects(zipFile, appContext);
        this.layerStore = new StatsTableModel(appContext);
        if (toggleDebug) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    /**
     * Adds a node holding the localized texts of all known locales when the
     * project does not contain it yet.
     */
    private void ensureLocaleBundle(AppContext appContext) {
        boolean stopAfterFirst = debugMode;
        // An existing node is kept unchanged; bundles are read only when this lookup returns null.
        ParamNode bundleEntry = this.sequenceStore.findNode(unscramble(""));
        if (bundleEntry == null) {
            StringConfig locale = new StringConfig();
            boolean complete = true;
            // Walks LocaleProfile.KEYS by index and reads LocaleProfile.locales at the same index,
            // so locales needs at least as many entries as KEYS. A missing bundle or key makes
            // ResourceBundle throw MissingResourceException, which is not caught here and ends
            // load.
            for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
                ResourceBundle bundle = ResourceBundle.getBundle(unscramble(""), LocaleProfile.locales[i]);
                locale.put(LocaleProfile.KEYS[i], bundle.getString(unscramble("")));
                // in debug mode only the first locale is read and no node is built
                if (stopAfterFirst) {
                    complete = false;
                    break;
                }
            }
            // Only a fully read set becomes a node. It is attached as a child of another
            // sequenceStore node, found by name.
            if (complete) {
                bundleEntry = new ParamNode(appContext, locale, 1);
                bundleEntry.setName(unscramble(""));
                this.sequenceStore.findNode(unscramble("")).addChild(bundleEntry);
            }
        }
    }

    /**
     * Parses the settings entry as XML and reads each field from the child element with the
     * matching name attribute. A missing child yields the default given here: true for the four
     * flags, 0.0 for the doubles and 0 for selectedTab. For example, if only the swing child is
     * present, swing takes its value and autoSave becomes true even if it was false. A missing
     * entry or a parse failure throws before any assignment, so every field keeps its value.
     */
    private void loadSettings(ZipFile zipFile) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            reader.close();
            this.autoSave = getBoolean(root, unscramble(""), true);
            this.looping = getBoolean(root, unscramble(""), true);
            this.muted = getBoolean(root, unscramble(""), true);
            this.recording = getBoolean(root, unscramble(""), true);
            this.tempo = getDouble(root, unscramble(""), 0.0);
            this.swing = getDouble(root, unscramble(""), 0.0);
            this.volume = getDouble(root, unscramble(""), 0.0);
            this.pan = getDouble(root, unscramble(""), 0.0);
            this.offset = getDouble(root, unscramble(""), 0.0);
            this.selectedTab = getInt(root, unscramble(""), 0);
        } catch (Exception e) {
            System.err.println(unscramble(""));
            e.printStackTrace(System.err);
        }
    }

    /**
     * engineStore reads its own entries via loadFromZip. The six table models after it are only
     * constructed from appContext, in right/left pairs, and are not replaced if loadFromZip
     * throws.
     */
    private void loadEngines(ZipFile zipFile, AppContext appContext) {
        try {
            this.engineStore = new ProgramNode(appContext);
            this.engineStore.loadFromZip(zipFile);
            this.rightTrackStore = new ExtendedTableModel(appContext, false);
            this.leftTrackStore = new ExtendedTableModel(appContext, true);
            this.rightEffectStore = new ListTableModel(appContext, false);
            this.leftEffectStore = new ListTableModel(appContext, true);
            this.rightMixerStore = new SummaryTableModel(appContext, false);
            this.leftMixerStore = new SummaryTableModel(appContext, true);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * sequenceStore is replaced only when the entry opens and the TreeDocument constructor
     * succeeds; otherwise the previous tree stays.
     */
    private void loadSequences(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            this.sequenceStore = new TreeDocument(appContext, zipFile.getInputStream(entry));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Same pattern as loadSequences, for songStore.
     */
    private void loadSongs(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            this.songStore = new UndoableTreeDocument(appContext, zipFile.getInputStream(entry));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * trackStore is replaced by a new MixerModel before the entry is read. A missing or unreadable
     * entry therefore still leaves a new model that nothing was loaded into.
     */
    private void loadTracks(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            this.trackStore = new MixerModel(appContext);
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            this.trackStore.load(root);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Unlike loadTracks, this tolerates an absent entry: midiStore is then a new AutomationModel
     * with nothing loaded, and no error is printed.
     */
    private void loadMixer(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            this.midiStore = new AutomationModel(appContext);
            if (entry != null) {
                InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
                XmlElement root = new XmlElement();
                root.parse(reader);
                this.midiStore.load(root);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Same pattern as loadMixer, for samplerSettings; note that the parameters come in the order
     * appContext, zipFile, unlike the other loaders.
     */
    private void loadSampler(AppContext appContext, ZipFile zipFile) {
        try {
            this.samplerSettings = new EnvelopeTableModel(appContext);
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            if (entry != null) {
                InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
                XmlElement root = new XmlElement();
                root.parse(reader);
                this.samplerSettings.load(root);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * padStore is assigned only after the entry has been parsed. If the entry is missing or cannot
     * be parsed, the exception is printed and the previous padStore stays in place.
     */
    private void loadMidi(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            this.padStore = new ParameterTableModel(appContext);
            this.padStore.readState(root);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Same ordering as loadMidi: bankStore changes only once the entry has been parsed
     * successfully.
     */
    private void loadEffects(ZipFile zipFile, AppContext appContext) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            this.bankStore = new MatrixTableModel(appContext);
            this.bankStore.loadFrom(root);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns the child element whose name attribute equals the given name,
     * or null. In debug mode only the first child is examined.
     */
    public static XmlElement findEntry(XmlElement xmlElement, String name) {
        Vector children = xmlElement.getChildren();
        int i = 0;
        while (i < children.size()) {
            XmlElement child = (XmlElement) children.get(i);
            String value = child.getAttribute(unscramble(""));
            // When several children share a name, the first one in child order wins.
            if (value != null && value.equals(name)) {
                return child;
            }
            i++;
            if (debugMode) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns one fixed attribute of the matched child. defaultValue is used when no child matches
     * and is also passed on to XmlElement.getAttribute.
     */
    public static String getString(XmlElement xmlElement, String name, String defaultValue) {
        XmlElement entry = findEntry(xmlElement, name);
        if (entry == null) {
            return defaultValue;
        }
        return entry.getAttribute(unscramble(""), defaultValue);
    }

    /**
     * Same lookup as getString; the attribute is converted by XmlElement.getDouble with the same
     * fallback.
     */
    public static double getDouble(XmlElement xmlElement, String name, double defaultValue) {
        XmlElement entry = findEntry(xmlElement, name);
        if (entry == null) {
            return defaultValue;
        }
        return entry.getDouble(unscramble(""), defaultValue);
    }

    /**
     * Passes two further fixed strings to XmlElement.getBoolean alongside the attribute name; how
     * they are matched is decided there.
     */
    public static boolean getBoolean(XmlElement xmlElement, String name, boolean defaultValue) {
        XmlElement entry = findEntry(xmlElement, name);
        if (entry == null) {
            return defaultValue;
        }
        return entry.getBoolean(unscramble(""), unscramble(""), unscramble(""), defaultValue);
    }

    /**
     * Same lookup as getString; conversion and fallback are done by XmlElement.getInt.
     */
    public static int getInt(XmlElement xmlElement, String name, int defaultValue) {
        XmlElement entry = findEntry(xmlElement, name);
        if (entry == null) {
            return defaultValue;
        }
        return entry.getInt(unscramble(""), defaultValue);
    }

    /**
     * XORs each character with one of five fixed keys, chosen by the character's index modulo 5,
     * and returns a new String. toCharArray yields a copy, so text itself is unchanged, and
     * applying the method twice gives back the input. For example, index 7 gives 7 % 5 = 2 and so
     * key 24.
     */
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
