/*
 * Holds one project's level and automation state: four StereoLevels pages, its own Envelope and
 * three GroupNode roots, each root paired with an UndoManager2. The constructor builds all of
 * these and then registers the object with the project's engineState. The add…Page methods append
 * a ParameterSet built on the sample page to a caller's list. saveToZip writes the state as one
 * zip entry and loadFromZip reads it back by child position. Resize events and change
 * notifications are forwarded to the envelope and the three roots.
 */
package com.obrebex.sequencer.automation;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.levels.FirstSelector;
import com.obrebex.levels.FourthSelector;
import com.obrebex.levels.LevelSelector;
import com.obrebex.levels.LevelSource;
import com.obrebex.levels.Levels;
import com.obrebex.levels.NullSelector;
import com.obrebex.levels.SecondSelector;
import com.obrebex.levels.StereoLevels;
import com.obrebex.levels.ThirdSelector;
import com.obrebex.settings.envelope.ChangeListener2;
import com.obrebex.settings.envelope.Envelope;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.ui.editor.flag.FlagEditor;
import com.obrebex.engine.parameter.track.MappedParameter;
import com.obrebex.param.value.NumericParamValue;
import com.obrebex.undo.UndoManager2;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ProgramNode
        implements
        LevelSource,
        ShiftTarget,
        ChangeListener2 {

    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_PROGRAM = 3;

    /**
     * Loaded with the application locale and used for page names, while resources below uses the
     * project's locale for the root names.
     */
    ResourceBundle bundle;

    private ResourceBundle resources;
    private AppContext project;
    private StereoLevels samplePage;
    private StereoLevels sequencePage;
    private StereoLevels drumPage;
    private StereoLevels mixPage;
    public static final int PAGE_SAMPLE = 0;
    public static final int PAGE_SEQUENCE = 1;
    public static final int PAGE_DRUM = 2;
    public static final int PAGE_MIX = 3;
    /**
     * Indexes both pageNames and pageNodes, which have four entries each, so valid values are 0 to
     * 3; it defaults to 3 and is saved and restored.
     */
    private int selectedIndex;
    private String[] pageNames;
    private LevelSelector[] pageNodes;
    private GroupNode groupNode;
    private UndoManager2 groupSource;
    private GroupNode soundNode;
    private UndoManager2 soundSource;
    private GroupNode programNode;
    private UndoManager2 programSource;

    private static final String EMPTY = "";
    private Envelope envelopeNode;

    /**
     * Static and shared by all instances; the describe methods of BaseTreeNode read it, and while
     * it is set each new ProgramNode flips AppContext.debugEnabled.
     */
    public static boolean debugFlag;

    public Levels first() {
        return samplePage;
    }

    public Levels second() {
        return sequencePage;
    }

    public Levels third() {
        return drumPage;
    }

    public Levels fourth() {
        return mixPage;
    }

    public Levels getCurrentPage() {
        // Tabs 0 to 2 map to the sample, sequence and drum pages; mixPage is never returned here,
        // and any other tab yields null, which callers must handle.
        switch (project.data.effects.selectedTab) {
            case 0:
                return samplePage;
            case 1:
                return sequencePage;
            case 2:
                return drumPage;
            default:
                return null;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    public String getSelectedName() {
        // Index 0 pairs the EMPTY name with a NullSelector.
        return pageNames[selectedIndex];
    }

    public LevelSelector getSelectedNode() {
        return pageNodes[selectedIndex];
    }

    public GroupNode getGroupNode() {
        return groupNode;
    }

    public UndoManager2 getGroupSource() {
        return groupSource;
    }

    public GroupNode getSoundNode() {
        return soundNode;
    }

    public UndoManager2 getSoundSource() {
        return soundSource;
    }

    public GroupNode getProgramNode() {
        return programNode;
    }

    public UndoManager2 getProgramSource() {
        return programSource;
    }

    public ProgramNode(AppContext projectObject) {
        // The flag is read once at the start and the toggle at the end uses that value.
        boolean debug = debugFlag;
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        selectedIndex = 3;
        pageNames = new String[]{
                EMPTY,
                bundle.getString(decode("")),
                bundle.getString(decode("")),
                bundle.getString(decode("")),
        };
        pageNodes = new LevelSelector[]{
                new NullSelector(),
                new SecondSelector(),
                new ThirdSelector(),
                new FourthSelector(),
        };
        groupSource = new UndoManager2();
        soundSource = new UndoManager2();
        programSource = new UndoManager2();
        project = projectObject;
        resources = ResourceBundle.getBundle(decode(""), projectObject.locale.getLocale());
        envelopeNode = new Envelope(projectObject, this, true);
        // The roots get different flag sets: true, false for the group root, false, true for the
        // sound root, and true, true for the program root, all with true as the last argument.
        groupNode = new GroupNode(projectObject, true, false, true);
        groupNode.setName(resources.getString(decode("")));
        soundNode = new GroupNode(projectObject, false, true, true);
        soundNode.setName(resources.getString(decode("")));
        programNode = new GroupNode(projectObject, true, true, true);
        programNode.setName(resources.getString(decode("")));
        // Each page gets a fresh selector instance, separate from the ones in pageNodes.
        samplePage = new StereoLevels(projectObject, this, new FirstSelector());
        sequencePage = new StereoLevels(projectObject, this, new SecondSelector());
        drumPage = new StereoLevels(projectObject, this, new ThirdSelector());
        mixPage = new StereoLevels(projectObject, this, new FourthSelector());
        // Done last so every field is set before the object is handed to engineState.
        projectObject.engineState.add(this);
        if (debug) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    public void addSoundPage(Vector params, boolean extraFlag, boolean optionFlag, boolean positionFlag) {
        Levels target = null;
        if (positionFlag) {
            // Without the flag, target stays null and fillParameters gets no selected page.
            target = getSelectedNode().select(this);
        }

        // One ParameterSet is appended per call, always built on samplePage.
        ParameterSet set = new ParameterSet(0, decode(""), 4);
        MappedParameter param = new MappedParameter(project, samplePage, 2, extraFlag, 0);

        set.fillParameters(project, param, samplePage, target, extraFlag, optionFlag);

        params.add(set);
    }

    public void addGroupPage(Vector params, boolean valueFlag, boolean enableFlag, boolean useSelectedNode) {
        Levels selected = null;
        if (useSelectedNode) {
            selected = getSelectedNode().select(this);
        }
        ParameterSet set = new ParameterSet(0, decode(""), 4);
        FlagEditor editor = new FlagEditor(project, samplePage, 2, valueFlag, 0);
        // Same pattern as addSoundPage but with a FlagEditor as the parameter editor.
        set.fillParameters(project, editor, samplePage, selected, valueFlag, enableFlag);
        params.add(set);
    }

    public void addProgramPage(Vector params, boolean isSplit, int variant, boolean valueFlag, boolean useSelectedNode) {
        Levels target = null;
        if (useSelectedNode) {
            target = getSelectedNode().select(this);
        }
        ParameterSet set = new ParameterSet(0, decode(""), 4);
        NumericParamValue value = new NumericParamValue(project, samplePage, 2, valueFlag, 0);
        // The final option is always false here.
        set.fillParameters(project, value, samplePage, target, valueFlag, false);
        params.add(set);
    }

    public void setEnabledAll(boolean flag) {
        // Forwards the flag to setExpandedAll on each root.
        groupNode.setExpandedAll(flag);
        soundNode.setExpandedAll(flag);
        programNode.setExpandedAll(flag);
    }

    public void saveToZip(ZipOutputStream zipStream) {
        try {
            // Writes one zip entry: header lines, the selectedIndex attribute, then the envelope,
            // group, sound and program sections in that order, which loadFromZip relies on.
            zipStream.putNextEntry(new ZipEntry(decode("")));
            PrintWriter writer = new PrintWriter(zipStream);
            writer.println(decode(""));
            writer.println(decode(""));
            writer.println(decode("") + selectedIndex + "");
            writer.println(decode(""));
            writer.println(decode(""));
            envelopeNode.save(writer);
            writer.println(decode(""));
            groupNode.writeTo(writer);
            writer.println(decode(""));
            soundNode.writeTo(writer);
            writer.println(decode(""));
            programNode.writeTo(writer);
            writer.println(decode(""));
            // Flushed but not closed, because closing the writer would also close zipStream.
            // Errors are printed rather than thrown, so a half-written entry can remain.
            writer.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void loadFromZip(ZipFile zipFile) {
        try {
            ZipEntry entry = new ZipEntry(decode(""));
            // The entry is looked up by name through a new ZipEntry.
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            // Falls back to 3 when the attribute is missing.
            selectedIndex = root.getInt(decode(""), 3);
            int index = 0;
            // Children are taken by position 0 to 3, so they must be in the order saveToZip writes
            // them.
            envelopeNode.load((XmlElement) root.getChildren().elementAt(index++));
            groupNode.readFrom((XmlElement) root.getChildren().elementAt(index++));
            soundNode.readFrom((XmlElement) root.getChildren().elementAt(index++));
            programNode.readFrom((XmlElement) root.getChildren().elementAt(index++));
            // Run after all parts are loaded so the roots react to the restored state. A failure
            // earlier leaves the parts read so far with their new values.
            onChange();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public int getCount() {
        // Returns a fixed count that does not depend on the node's state.
        return 1610;
    }

    @Override
    public int[] getValues() {
        return null;
    }

    @Override
    public void setValue(int n, Object value) {
        // The index n is ignored. Only expanding ArrayResizer values are handled: the envelope is
        // refreshed first, then each root applies the view.
        if (value instanceof ArrayResizer) {
            ArrayResizer evt = (ArrayResizer) value;
            if (evt.isExpanding()) {
                envelopeNode.refresh(evt);
                groupNode.applyView(evt);
                soundNode.applyView(evt);
                programNode.applyView(evt);
            }
        }
    }

    public Envelope getEnvelopeNode() {
        return envelopeNode;
    }

    @Override
    public void onChange() {
        // Fans the notification out to the three roots in group, sound, program order.
        groupNode.onChange();
        soundNode.onChange();
        programNode.onChange();
    }

    // ───── String Decoder ─────
    // XORs every character with a repeating five-value key.
    private static String decode(String input) {
        // Uses a different key from BaseTreeNode's decoder, so text encoded for one class does not
        // read correctly in the other. For example, position 3 uses key 86 here and 77 there.
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;

        if (i < length) do {
            char c = chars[i];
            int key = switch (i % 5) {
                case 0 -> 125;
                case 1 -> 27;
                case 2 -> 35;
                case 3 -> 86;
                default -> 120;
            };
            chars[i] = (char) (c ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
