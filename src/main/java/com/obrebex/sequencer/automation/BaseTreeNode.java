/*
 * Provides the abstract base for nodes that sit in a Swing tree and also act as envelope change
 * listeners. Each node holds its project context, a parent reference, its own Envelope and a
 * StringConfig text cache that stores its name. The value getters pick a source from a selector on
 * the node's envelope: 1 reads the envelope returned by project.data.effects.engineStore, 2 asks
 * the parent node recursively and falls back to that same envelope when there is no parent, and 3
 * reads the node's own envelope. toDisplayString builds a description from these resolved values,
 * while subclasses supply tree structure, serialization and change handling.
 */
package com.obrebex.sequencer.automation;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.StringConfig;
import com.obrebex.settings.envelope.ChangeListener2;
import com.obrebex.settings.envelope.Envelope;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class BaseTreeNode
        implements
        TreeNode,
        ChangeListener2 {


    // ───── Identity & State ─────
    protected AppContext project;
    /**
     * Set through setParent; the inherit branches cast it to BaseTreeNode, so a parent of any
     * other TreeNode type makes those getters throw ClassCastException.
     */
    protected TreeNode parentNode;
    /**
     * Handed to the Envelope constructor and also readable through isEnabled.
     */
    protected boolean enabled;

    // ───── Behavior Flags ─────
    protected boolean hasVelocity;
    /**
     * hasVelocity and hasRange only decide whether describeLevels adds the index lines.
     */
    protected boolean hasRange;

    // ───── UI & Envelope ─────
    private Envelope envelope;
    /**
     * Holds localized text per key; the node's name is stored under the project file's name as
     * key.
     */
    private StringConfig textCache;
    /**
     * Three localized labels indexed by an envelope selector minus one, so selector 1 gives index
     * 0 and selector 3 gives index 2; any other selector value makes the describe methods throw
     * ArrayIndexOutOfBoundsException.
     */
    protected String[] levelNames;

    // ───── Localization ─────
    protected ResourceBundle bundle;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The bundle is loaded first because levelNames is filled from it. The flags are cleared and
     * then overwritten from the arguments.
     */
    public BaseTreeNode(AppContext projectObject, boolean hasVelocity, boolean hasRange, boolean isEnabled) {
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        enabled = false;
        this.hasVelocity = false;
        this.hasRange = false;
        textCache = new StringConfig();

        levelNames = new String[]{
                bundle.getString(decode("")),
                bundle.getString(decode("")),
                bundle.getString(decode(""))
        };
        project = projectObject;
        this.hasVelocity = hasVelocity;
        this.hasRange = hasRange;
        enabled = isEnabled;
        // Built last so that isEnabled() already returns the constructor argument and this node is
        // fully set up when it is passed as the envelope's listener.
        envelope = new Envelope(projectObject, this, isEnabled());
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public abstract void onChange();

    public boolean hasVelocityFlag() {
        return hasVelocity;
    }

    public boolean hasRangeFlag() {
        return hasRange;
    }

    public abstract void collectRows(Vector rows, boolean includeBase, int mode, boolean trackContext, boolean isAdmin, boolean useTable);

    public abstract void collectSummaryRows(Vector rows, boolean gridView, int mode, boolean trackContext, boolean isAdmin, boolean useTable);

    public abstract void collectRowsByMode(Vector rows, boolean includeBase, int mode, boolean trackContext, boolean isAdmin, int modId);

    public StringConfig getTextCache() {
        return textCache;
    }

    public String getLocalizedString(String key) {
        return textCache.lookup(key);
    }

    public String getNameText() {
        // Every node of a project uses the same key, so two nodes keep separate names only while
        // they hold separate StringConfig objects.
        return textCache.lookup(project.data.projectFile.getName());
    }

    /**
     * The new cache replaces the old one for all later lookups and puts; giving one cache to
     * several nodes makes setName on one change the name of all of them.
     */
    public void setTextCache(StringConfig cache) {
        textCache = cache;
    }

    public void putText(String key, String value) {
        textCache.put(key, value);
    }

    public void setName(String newName) {
        textCache.put(project.data.projectFile.getName(), newName);
    }

    @Override
    public String toString() {
        return getNameText();
    }

    public abstract void writeTo(PrintWriter writer);

    public abstract void readFrom(XmlElement xml);

    // ───── TreeNode API ─────
    public TreeNode getParent() {
        return parentNode;
    }

    public void setParent(TreeNode newRef) {
        parentNode = newRef;
    }

    public boolean isLeaf2() {
        return false;
    }

    public void setSelected(boolean newState) {
        // no-op
    }

    public boolean getAllowsChildren2() {
        return true;
    }

    public abstract void update();

    public abstract void addLeaf(ModulationGroup child);

    public abstract void addGroup(GroupNode child);

    public abstract BaseTreeNode getChildAt2();

    public abstract void select();

    public abstract void deselect();

    public abstract void onChildChanged(BaseTreeNode source);

    public abstract void applyView(ArrayResizer evt);

    public abstract void setExpandedAll(boolean newState);

    // ───── Velocity & Range ─────
    public double getVelocityLevel() {
        // Resolves through getCurve. For example, a node with curve 2 whose parent has curve 3
        // returns the parent envelope's attack time, and with no parent it returns the engine
        // store envelope's attack time; any other curve value yields 0.0.
        double level = 0.0;

        switch (getEnvelope().getCurve()) {
            case 1:
                level = project.data.effects.engineStore.getEnvelopeNode().getAttackTime();
                break;
            case 2:
                level = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).getVelocityLevel()
                        : project.data.effects.engineStore.getEnvelopeNode().getAttackTime();
                break;
            case 3:
                level = getEnvelope().getAttackTime();
                break;
        }

        return level;
    }

    /**
     * Uses the same getCurve selector as getVelocityLevel but reads release times, so both levels
     * always come from the same source.
     */
    public double getRangeLevel() {
        double attack = 0.0;

        switch (getEnvelope().getCurve()) {
            case 1:
                attack = project.data.effects.engineStore.getEnvelopeNode().getReleaseTime();
                break;
            case 2:
                attack = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).getRangeLevel()
                        : project.data.effects.engineStore.getEnvelopeNode().getReleaseTime();
                break;
            case 3:
                attack = getEnvelope().getReleaseTime();
                break;
        }

        return attack;
    }

    /**
     * Also follows getCurve and returns the looping flag; an unmatched selector yields false.
     */
    public boolean hasVelocityRange() {
        boolean hasRange = false;

        switch (getEnvelope().getCurve()) {
            case 1:
                hasRange = project.data.effects.engineStore.getEnvelopeNode().isLooping();
                break;
            case 2:
                hasRange = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).hasVelocityRange()
                        : project.data.effects.engineStore.getEnvelopeNode().isLooping();
                break;
            case 3:
                hasRange = getEnvelope().isLooping();
                break;
        }

        return hasRange;
    }

    /**
     * Follows getMode instead of getCurve. For an unmatched mode it returns a new zero-filled
     * array whose length is project.data.tempo.monthsAfter.
     */
    public double[] getVelocityValues() {
        double[] values;

        switch (getEnvelope().getMode()) {
            case 1:
                values = project.data.effects.engineStore.getEnvelopeNode().getValues();
                break;
            case 2:
                values = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).getVelocityValues()
                        : project.data.effects.engineStore.getEnvelopeNode().getValues();
                break;
            case 3:
                values = getEnvelope().getValues();
                break;
            default:
                values = new double[project.data.tempo.monthsAfter];
                break;
        }

        return values;
    }

    /**
     * Uses the same getMode selector as getVelocityValues, so the enabled flag and the value list
     * always come from one source.
     */
    public boolean hasRangeValues() {
        boolean isEnabled = false;

        switch (getEnvelope().getMode()) {
            case 1:
                isEnabled = project.data.effects.engineStore.getEnvelopeNode().isEnabled();
                break;
            case 2:
                isEnabled = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).hasRangeValues()
                        : project.data.effects.engineStore.getEnvelopeNode().isEnabled();
                break;
            case 3:
                isEnabled = getEnvelope().isEnabled();
                break;
        }

        return isEnabled;
    }

    /**
     * Follows getRateA and returns the rate C value; an unmatched selector yields 0.
     */
    public int getVelocityIndex() {
        int index = 0;

        switch (getEnvelope().getRateA()) {
            case 1:
                index = project.data.effects.engineStore.getEnvelopeNode().getRateC();
                break;
            case 2:
                index = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).getVelocityIndex()
                        : project.data.effects.engineStore.getEnvelopeNode().getRateC();
                break;
            case 3:
                index = getEnvelope().getRateC();
                break;
        }

        return index;
    }

    /**
     * Shares getRateA with getVelocityIndex but returns the rate B value.
     */
    public int getRangeIndex() {
        int rate = 0;

        switch (getEnvelope().getRateA()) {
            case 1:
                rate = project.data.effects.engineStore.getEnvelopeNode().getRateB();
                break;
            case 2:
                rate = (parentNode != null)
                        ? ((BaseTreeNode) parentNode).getRangeIndex()
                        : project.data.effects.engineStore.getEnvelopeNode().getRateB();
                break;
            case 3:
                rate = getEnvelope().getRateB();
                break;
        }

        return rate;
    }

    // ───── Display String Composition ─────
    public String toDisplayString() {
        String base = decode("");
        String label = base + bundle.getString(decode("")) + decode("");

        // The sections are appended in the order levels, velocity, range, each written by the
        // describe methods below.
        return label
                + getNameText()
                + decode("")
                + getTitle()
                + describeLevels()
                + describeVelocity()
                + describeRange()
                + decode("")
                + decode("")
                + decode("");
    }

    protected abstract String getTitle();

    /**
     * Labels the mode source with levelNames[getMode() - 1], then lists the resolved values when
     * the mode source is enabled.
     */
    protected String describeVelocity() {
        boolean debug = ProgramNode.debugFlag;
        String velDesc = decode("") + bundle.getString(decode("")) + decode("");
        velDesc += decode("") + bundle.getString(decode("")) + decode("")
                + levelNames[getEnvelope().getMode() - 1] + decode("");

        if (hasRangeValues()) {
            double[] velValues = getVelocityValues();

            velDesc += decode("") + bundle.getString(decode("")) + decode("");

            int i = 0;
            while (i < velValues.length) {
                // The title index is offset by the project clock. For example, with clock 4, value
                // 0 is labelled shortTitles[5] and value 2 shortTitles[7], so the array must hold
                // at least clock + length + 1 entries.
                velDesc += project.data.tempo.shortTitles[project.getClock() + i + 1] + " ";

                // With debugFlag set, only the first title is written and the loop stops before
                // any value.
                if (debug) break;

                if (velValues[i] > 0.0) {
                    velDesc += "";
                }
                velDesc += Double.toString(velValues[i]) + "";

                // The separator goes between values only, never after the last one.
                if (i != velValues.length - 1) {
                    velDesc += decode("");
                }

                i++;
            }

            // closed only when every value has been listed
            if (i >= velValues.length) {
                velDesc += decode("");
            }

            // In the normal case the method ends here, so the trailing text is added only when the
            // values are disabled or debugFlag is set.
            if (!debug) {
                return velDesc;
            }
        }

        velDesc += decode("") + bundle.getString(decode("")) + decode("");

        return velDesc;
    }

    /**
     * Mirrors describeVelocity but labels the curve source and shows the two levels as percent
     * offsets.
     */
    protected String describeRange() {
        String rangeDesc = decode("") + bundle.getString(decode("")) + decode("");
        rangeDesc += decode("") + bundle.getString(decode("")) + decode("")
                + levelNames[getEnvelope().getCurve() - 1] + decode("");

        if (hasVelocityRange()) {
            rangeDesc += decode("") + bundle.getString(decode("")) + decode("")
                    + bundle.getString(decode("")) + decode("");

            String prefix = getRangeLevel() > 1.0 ? "" : "";
            // The level is shown as a percent change from 1.0. For example, 1.5 gives 50.0 and 0.5
            // gives -50.0; the prefix is picked by whether the level exceeds 1.0.
            rangeDesc += prefix + (getRangeLevel() * 100.0 - 100.0) + decode("")
                    + bundle.getString(decode("")) + decode("");

            prefix = getVelocityLevel() > 1.0 ? "" : "";
            rangeDesc += prefix + (getVelocityLevel() * 100.0 - 100.0) + ""
                    + decode("");

            if (!ProgramNode.debugFlag) {
                return rangeDesc;
            }
        }

        rangeDesc += decode("") + bundle.getString(decode("")) + decode("");

        return rangeDesc;
    }

    /**
     * Labels the rate source with levelNames[getRateA() - 1]; the index lines appear only for the
     * flags given to the constructor.
     */
    protected String describeLevels() {
        String levelDesc = decode("") + bundle.getString(decode("")) + decode("");
        levelDesc += decode("") + bundle.getString(decode("")) + decode("")
                + levelNames[getEnvelope().getRateA() - 1] + decode("");

        if (hasVelocityFlag()) {
            levelDesc += decode("") + bundle.getString(decode("")) + decode("")
                    + getVelocityIndex() + decode("");
        }

        if (hasRangeFlag()) {
            levelDesc += decode("") + bundle.getString(decode("")) + decode("")
                    + getRangeIndex() + decode("");
        }

        return levelDesc;
    }

    // ───── String Decoder ─────
    // XORs every character with a repeating five-value key.
    private static String decode(String input) {
        // XOR is its own inverse, so running the result through decode again restores the input;
        // the key depends only on the character position.
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;

        if (i < length) do {
            char c = chars[i];
            // The key cycles by position. For example, index 7 gives 7 % 5 = 2 and key 82.
            int key = switch (i % 5) {
                case 0 -> 2;
                case 1 -> 39;
                case 2 -> 82;
                case 3 -> 77;
                default -> 98;
            };
            chars[i] = (char) (c ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
