/*
 * Holds one modulation group as a leaf tree node with four VoiceState tracks: a value track, min
 * and max tracks derived from it, and an extra track whose set entries are copied over the other
 * three. onChange refreshes the three main tracks and fills their unset entries from the start and
 * end values. It then calls applyAll, which derives min and max from the value track using the
 * velocity and range levels and spreads the waveform values. The collect methods build
 * ParameterSet rows for the editors, writeTo and readFrom persist the state in one fixed child
 * order, and setExpandedAll rescales the tracks against the extra track before copying it over
 * them. Tree edits such as adding, removing and moving nodes are passed to the parent GroupNode.
 */
package com.obrebex.sequencer.automation;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.levels.LevelSource;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.levels.access.ParamAccessor;
import com.obrebex.levels.access.PrimaryAccessor;
import com.obrebex.levels.access.QuaternaryAccessor;
import com.obrebex.levels.access.QuinaryAccessor;
import com.obrebex.levels.access.SecondaryAccessor;
import com.obrebex.levels.access.SenaryAccessor;
import com.obrebex.levels.access.TertiaryAccessor;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.ui.editor.decimal.DecimalValueEditor;
import com.obrebex.ui.editor.decimal.PercentValueEditor;
import com.obrebex.ui.editor.decimal.VolumeValueEditor;
import com.obrebex.param.value.enumed.EnumParamValue;
import com.obrebex.param.value.enumed.EnumParamValueAlt;
import com.obrebex.param.value.enumed.EnumParamValueFlipped;
import com.obrebex.ui.editor.numeric.CounterValueEditor;
import com.obrebex.ui.editor.numeric.FormattedValueEditor;
import com.obrebex.ui.editor.numeric.NumericValueEditor;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class ModulationGroup extends BaseTreeNode implements LevelSource  { 
    
    /**
     * Loaded in the constructor for the context's locale; buildLabels and getTitle read their
     * localized text from it.
     */
    private ResourceBundle bundle;
    
    /**
     * The main track; minData and maxData take their entries from it, but only where their own
     * entries are unset.
     */
    private VoiceState valueData;
    private VoiceState minData;
    private VoiceState maxData;
    /**
     * Never filled by onChange or applyAll; its set entries override the other three tracks in
     * applyLinks and serve as the reference run in rescale.
     */
    private VoiceState extraData;
    
    /**
     * Read through isEnabled2; it chooses which fields interpolate fills, whether split rows are
     * built, whether start and end defaults apply, and how much of the title is shown.
     */
    private boolean enabled3 = false; 
    /**
     * A value of 0.0 means no start default, and applyStartValues then changes nothing; the same
     * holds for endValue and applyEndValues.
     */
    private double startValue = 0.0;
    private double endValue = 0.0;
    private StringConfig labelMap = new StringConfig();
    /**
     * Stored and persisted by writeTo and readFrom alongside the enabled flag and the start and
     * end values.
     */
    private boolean linked = false;
    
    /**
     * All four tracks are given this node as their owner, so they exist before onChange, applyView
     * or persistence can run; the fourth base constructor argument is fixed to false.
     */
    public ModulationGroup(AppContext ctx, boolean hasVelocityFlag, boolean hasRangeFlag) {
        super(ctx, hasVelocityFlag, hasRangeFlag, false);

        bundle = ResourceBundle.getBundle(xorDecode(""), ctx.locale.getLocale());  

        valueData = new VoiceState(ctx, this);
        minData = new VoiceState(ctx, this);
        maxData = new VoiceState(ctx, this);

        extraData = new VoiceState(ctx, this);
    }
      
    /**
     * The three tracks are updated first, so the fills below see their current set state; start
     * and end defaults run before applyAll so interpolation works on the defaulted entries.
     * extraData is not updated here.
     */
    public void onChange() {
        valueData.update();
        minData.update();
        maxData.update();
 
        applyStartValues();
        applyEndValues();
        
        applyAll();
    }
    
    /**
     * For each month index, an unset value entry takes startValue, then unset min and max entries
     * take the value entry, which may be one the user set. Example: startValue 0.5, value at month
     * 3 unset, min set to 0.2 and max unset gives value 0.5, min kept at 0.2 and max 0.5. Entries
     * already set are never overwritten.
     */
    private void applyStartValues() { 
        boolean boolFlag = ProgramNode.debugFlag;

        if (isEnabled2() && getStartValue() != 0.0) { 
            int counter = 0;
            
            for (int i = 0; i < project.data.tempo.totalMonths; ++i) {
                boolean valueSet = valueData.isValueSet(i);
                // with the debug flag set only the first entry is probed
                if (boolFlag) {
                    counter = valueSet ? 1 : 0;
                    break;
                }
                
                if (!valueSet) {
                    valueData.setValue(i, getStartValue()); 
                }
                
                if (!minData.isValueSet(i)) {
                    minData.setValue(i, valueData.getValue(i));
                }
                
                if (!maxData.isValueSet(i)) {
                    maxData.setValue(i, valueData.getValue(i));
                }
            }
            
            // Step entries from 0 up to cellsPerRow get the same treatment as the months; counter
            // is still 0 here after a full month pass.
            while (counter < project.data.tempo.cellsPerRow) {
                
                if (!valueData.isStepSet(counter)) {
                    valueData.setStepValue(counter, getStartValue());
                }
                
                if (!minData.isStepSet(counter)) {
                    minData.setStepValue(counter, valueData.getStepValue(counter));
                }
                
                if (!maxData.isStepSet(counter)) {
                    maxData.setStepValue(counter, valueData.getStepValue(counter));
                }
                
                counter++;
                if (boolFlag) break;
            }
        }
    }

    /**
     * Mirrors applyStartValues for the level fields, using endValue where the start version uses
     * startValue; set levels in any track are kept as they are.
     */
    private void applyEndValues() {
        boolean boolFlag = ProgramNode.debugFlag;

        if (isEnabled2() && getEndValue() != 0.0) {
            int counter = 0;
            
            for (int i = 0; i < project.data.tempo.totalMonths; ++i) {
                boolean levelSet = valueData.isLevelSet(i);
                // with the debug flag set only the first entry is probed
                if (boolFlag) {
                    counter = levelSet ? 1 : 0;
                    break;
                }
                
                if (!levelSet) {
                    valueData.setLevel(i, getEndValue());
                }
                
                if (!minData.isLevelSet(i)) {
                    minData.setLevel(i, valueData.getLevel(i));
                }
                
                if (!maxData.isLevelSet(i)) {
                    maxData.setLevel(i, valueData.getLevel(i));
                }
            }
            
            // The same fill is applied to the per-step levels, with unset min and max step levels
            // copied from the value track.
            while (counter < project.data.tempo.cellsPerRow) {
                
                if (!valueData.isStepLevelSet(counter)) {
                    valueData.setStepLevel(counter, endValue);
                }
                
                if (!minData.isStepLevelSet(counter)) {
                    minData.setStepLevel(counter, valueData.getStepLevel(counter));
                }
                
                if (!maxData.isStepLevelSet(counter)) {
                    maxData.setStepLevel(counter, valueData.getStepLevel(counter));
                }
                
                counter++;
                if (boolFlag) break;
            }
        }
    }
 
    
    /**
     * interpolate runs first, so min and max are derived from the value track before spreadValues
     * and spreadGains change any of the three tracks.
     */
    public void applyAll() {
        interpolate();
        applyWaveform();
    }
    
    /**
     * Does nothing unless hasVelocityRange holds. The min track is scaled by the velocity level
     * and the max track by the range level. When disabled, only rate and gain are scaled. When
     * enabled, value and level are copied unscaled and out-rate and out-value are scaled. Example:
     * a value rate of 120 with velocity level 0.5 and range level 1.5, and both targets unset,
     * gives a min rate of 60 and a max rate of 180.
     */
    private void interpolate() {
        boolean boolFlag = ProgramNode.debugFlag;
        
        if (!hasVelocityRange()) {
            return;
        }

        // double0 scales min entries and double1 scales max entries in both loops below.
        double double0 = getVelocityLevel();
        double double1 = getRangeLevel();

        int stepStart = 0;

        for (int counter = 0; counter < project.data.tempo.totalMonths; counter++) {
            boolean linkedMode = isEnabled2();
            // with the debug flag set only the first entry is probed
            if (boolFlag) {
                stepStart = linkedMode ? 1 : 0;
                break;
            }

            // Only entries still unset in minData or maxData are written, so values the user
            // entered or that the start and end fills wrote are kept.
            if (!linkedMode) {
                if (!minData.isRateSet(counter)) {
                    minData.setRate(counter, valueData.getRate(counter) * double0);
                }

                if (!maxData.isRateSet(counter)) {
                    maxData.setRate(counter, valueData.getRate(counter) * double1);
                }

                if (!minData.isGainSet(counter)) {
                    minData.setGain(counter, valueData.getGain(counter) * double0);
                }

                if (!maxData.isGainSet(counter)) {
                    maxData.setGain(counter, valueData.getGain(counter) * double1);
                }
            } else {
                if (!minData.isValueSet(counter)) {
                    minData.setValue(counter, valueData.getValue(counter));
                }

                if (!maxData.isValueSet(counter)) {
                    maxData.setValue(counter, valueData.getValue(counter));
                }

                if (!minData.isLevelSet(counter)) {
                    minData.setLevel(counter, valueData.getLevel(counter));
                }

                if (!maxData.isLevelSet(counter)) {
                    maxData.setLevel(counter, valueData.getLevel(counter));
                }

                if (!minData.isOutRateSet(counter)) {
                    minData.setOutRate(counter, valueData.getOutRate(counter) * double0);
                }

                if (!maxData.isOutRateSet(counter)) {
                    maxData.setOutRate(counter, valueData.getOutRate(counter) * double1);
                }

                if (!minData.isOutValueSet(counter)) {
                    minData.setOutValue(counter, valueData.getOutValue(counter) * double0);
                }

                if (!maxData.isOutValueSet(counter)) {
                    maxData.setOutValue(counter, valueData.getOutValue(counter) * double1);
                }
            }
        }

        // The per-step pass follows the same split: step gain and rate are scaled when disabled,
        // and when enabled step value and level are copied while step out-rate and out are scaled.
        for (int counter = stepStart; counter < project.data.tempo.cellsPerRow; counter++) {
            boolean copyLinked = isEnabled2();

            if (!copyLinked) {
                if (!minData.isStepGainSet(counter)) {
                    minData.setStepGain(counter, valueData.getStepGain(counter) * double0);
                }

                if (!maxData.isStepGainSet(counter)) {
                    maxData.setStepGain(counter, valueData.getStepGain(counter) * double1);
                }

                if (!minData.isStepRateSet(counter)) {
                    minData.setStepRate(counter, valueData.getStepRate(counter) * double0);
                }

                if (!maxData.isStepRateSet(counter)) {
                    maxData.setStepRate(counter, valueData.getStepRate(counter) * double1);
                    // with the debug flag set the linked values are copied as well
                    copyLinked = boolFlag;
                }
            }

            if (copyLinked) {
                if (!minData.isStepSet(counter)) {
                    minData.setStepValue(counter, valueData.getStepValue(counter));
                }

                if (!maxData.isStepSet(counter)) {
                    maxData.setStepValue(counter, valueData.getStepValue(counter));
                }

                if (!minData.isStepLevelSet(counter)) {
                    minData.setStepLevel(counter, valueData.getStepLevel(counter));
                }

                if (!maxData.isStepLevelSet(counter)) {
                    maxData.setStepLevel(counter, valueData.getStepLevel(counter));
                }

                if (!minData.isStepOutRateSet(counter)) {
                    minData.setStepOutRate(counter, valueData.getStepOutRate(counter) * double0);
                }

                if (!maxData.isStepOutRateSet(counter)) {
                    maxData.setStepOutRate(counter, valueData.getStepOutRate(counter) * double1);
                }

                if (!minData.isStepOutSet(counter)) {
                    minData.setStepOut(counter, valueData.getStepOut(counter) * double0);
                }

                if (!maxData.isStepOutSet(counter)) {
                    maxData.setStepOut(counter, valueData.getStepOut(counter) * double1);
                }
            }

            if (boolFlag) break;
        }
    }

    /**
     * Skipped unless hasRangeValues holds; one array from getVelocityValues is spread into both
     * the values and the gains of the value, min and max tracks, while extraData is left
     * unchanged.
     */
    private void applyWaveform() {
        if (!hasRangeValues()) {
            return;
        }

        double[] values = getVelocityValues();
        valueData.spreadValues(values, false);
        minData.spreadValues(values, false);
        maxData.spreadValues(values, false);
        valueData.spreadGains(values, false);
        minData.spreadGains(values, false);
        maxData.spreadGains(values, false);
    }
 
    /**
     * Returns the stored track object itself, so a caller's changes act directly on this group's
     * data; second, third and fourth do the same for min, max and extra.
     */
    public Levels first() {
        return valueData; 
    }

    public Levels second() {
        return minData; 
    }

    public Levels third() {
        return maxData; 
    } 
    
    public Levels fourth() {
        return extraData; 
    }  
   
    /**
     * externalData comes from the engine store's selected node only when outFlag is set, and is
     * null otherwise. When enabled and split, a label row built with NumericValueEditor and a
     * value row built with FormattedValueEditor are added at startRow + 1. The main
     * CounterValueEditor row at startRow then spans two rows. These rows are appended before the
     * main row, so the vector order is not row order.
     */
    public void collectRows(Vector rows, boolean split, int startRow, boolean curveFlag, boolean enabledFlag, boolean outFlag) {
        VoiceState externalData = (outFlag) ? (VoiceState) project.data.effects.engineStore.getSelectedNode().select(this) : null;
     
        int numRows;
        
        if (isEnabled2() && split) {
            
            StringConfig labels = buildLabels();  
            ParameterSet paramSetLabels = new ParameterSet(startRow + 1, labels, 1);
            NumericValueEditor labelEditor = new NumericValueEditor(project, this, valueData, 2, true, 0, enabledFlag);
            paramSetLabels.fillParameters(project, labelEditor, valueData, externalData, curveFlag, enabledFlag);
            rows.add(paramSetLabels);
            
            ParameterSet paramSetValues = new ParameterSet(startRow + 1, xorDecode(""), this, 1);
            FormattedValueEditor valueEditor = new FormattedValueEditor(project, this, valueData, 2, true, 0, enabledFlag); 
            paramSetValues.fillParameters(project, valueEditor, valueData, externalData, curveFlag, enabledFlag);
            rows.add(paramSetValues);

            numRows = 2;
            if (ProgramNode.debugFlag) {
                numRows = 1;
            }
        } else {
            numRows = 1;
        }

        ParameterSet row = new ParameterSet(startRow, xorDecode(""), this, numRows);
        CounterValueEditor editor = new CounterValueEditor(project, this, valueData, 2, true, 0, enabledFlag);
        row.fillParameters(project, editor, valueData, externalData, curveFlag, enabledFlag);
        rows.add(row);
    }

    /**
     * Same layout as collectRows, but with DecimalValueEditor, PercentValueEditor and
     * VolumeValueEditor for the label, value and main rows.
     */
    public void collectSummaryRows(Vector rows, boolean split, int startRow, boolean curveFlag, boolean enabledFlag, boolean outFlag) {
        VoiceState externalData = (outFlag) ? (VoiceState) project.data.effects.engineStore.getSelectedNode().select(this) : null;

        int numRows;

        if (isEnabled2() && split) {

            StringConfig labels = buildLabels();
            ParameterSet paramSetLabels = new ParameterSet(startRow + 1, labels, 1);
            DecimalValueEditor labelEditor = new DecimalValueEditor(project, this, valueData, 2, true, 0, enabledFlag);
            paramSetLabels.fillParameters(project, labelEditor, valueData, externalData, curveFlag, enabledFlag);
            rows.add(paramSetLabels);

            ParameterSet paramSetValues = new ParameterSet(startRow + 1, xorDecode(""), this, 1);
            PercentValueEditor valueEditor = new PercentValueEditor(project, this, valueData, 2, true, 0, enabledFlag);
            paramSetValues.fillParameters(project, valueEditor, valueData, externalData, curveFlag, enabledFlag);
            rows.add(paramSetValues);

            numRows = 2;
            if (ProgramNode.debugFlag) {
                numRows = 1;
            }
        } else {
            numRows = 1;
        }

        ParameterSet row = new ParameterSet(startRow, xorDecode(""), this, numRows);
        VolumeValueEditor editor = new VolumeValueEditor(project, this, valueData, 2, true, 0, enabledFlag);
        row.fillParameters(project, editor, valueData, externalData, curveFlag, enabledFlag);
        rows.add(row);
    }  
    
    /**
     * Here enabledFlag, not an out flag, decides whether externalData is looked up, and every
     * editor and fillParameters call receives false as its enabled argument. Two single rows at
     * startRow + 1 are appended, followed by one row at startRow that spans two.
     */
    public void collectRowsByMode(Vector rows, boolean split, int startRow, boolean curveFlag, boolean enabledFlag, int mode) {
        
        // first row 
        boolean DEBUG2 = ProgramNode.debugFlag;
        VoiceState externalData = (enabledFlag) ? (VoiceState) project.data.effects.engineStore.getSelectedNode().select(this) : null;
     
        ParameterSet paramSetOne = new ParameterSet(startRow + 1, xorDecode(""), this, 1);
        EnumParamValueFlipped editorOne = new EnumParamValueFlipped(project, this, valueData, 2, true, 0, false);
        paramSetOne.fillParameters(project, editorOne, valueData, externalData, curveFlag, false);
        rows.add(paramSetOne);
                
        // second row
        ParameterSet paramSetTwo = new ParameterSet(startRow + 1, xorDecode(""), this, 1);
        EnumParamValue editorTwo = new EnumParamValue(project, this, valueData, 2, true, 0, false);
        paramSetTwo.fillParameters(project, editorTwo, valueData, externalData, curveFlag, false); 
        rows.add(paramSetTwo);
        
        // third row
        ParameterSet paramSetThree = new ParameterSet(startRow, xorDecode(""), this, 2);
        EnumParamValueAlt editorThree = new EnumParamValueAlt(project, this, valueData, 2, true, 0, false);
        paramSetThree.fillParameters(project, editorThree, valueData, externalData, curveFlag, false); 
        rows.add(paramSetThree);
        
        if (AppContext.debugEnabled) {
            ProgramNode.debugFlag = !DEBUG2;
        }
    }  
    
    /**
     * For each key in LocaleProfile.KEYS the label is a bundle prefix and a space, then the
     * trimmed label-map entry and a space if that entry is not blank, then the text-cache entry.
     * Example: entries "Lead" and "Bass" give prefix, "Lead", then "Bass"; a blank label-map entry
     * gives just the prefix and "Bass". The label-map lookup must not return null, because its
     * result is trimmed.
     */
    private StringConfig buildLabels() {
        boolean DEBUG2 = ProgramNode.debugFlag;  
        StringConfig labels2 = new StringConfig();
        int counter = 0; 
        
        while (counter < LocaleProfile.KEYS.length) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(bundle.getString(xorDecode("")) + " ");
            StringConfig stringconfig = getLabelMap();  
            
            if (DEBUG2) {
                return stringconfig;
            }

            String label = stringconfig.lookup(LocaleProfile.KEYS[counter]); 

            if (!label.trim().equals("")) {
                buffer.append(label.trim());
                buffer.append(" ");
            }
            buffer.append(getTextCache().lookup(LocaleProfile.KEYS[counter]));
            labels2.put(LocaleProfile.KEYS[counter], buffer.toString());
            counter++;
        }
        return labels2; 
    }
  
    public boolean isEnabled2() {
        return enabled3;
    }
   
    /**
     * Changing this flag does not re-run any fill; the new setting takes effect at the next
     * onChange or applyAll.
     */
    public void setEnabled(boolean enabled) {
        this.enabled3 = enabled;
    }
    
    public double getStartValue() {
        return startValue;
    }
    
    /**
     * The new value is applied at once, but only to unset entries; setting it back to 0.0 does not
     * clear entries that an earlier call filled.
     */
    public void setStartValue(double startValue2) {
        startValue = startValue2;
        applyStartValues();
    }
    
    public double getEndValue() {
        return endValue;
    }
    
    /**
     * Like setStartValue, this fills only unset levels and never clears levels filled before.
     */
    public void setEndValue(double endValue2) {
        endValue = endValue2;
        applyEndValues();
    }
    
    public StringConfig getLabelMap() {
        return labelMap;
    }

    /**
     * Stores the given object itself; it becomes the first child written by writeTo and is read
     * back by readFrom.
     */
    public void setLabelMap(StringConfig labelMap2) {
        labelMap = labelMap2;
    }
    
    public boolean isLinked() {
        return linked;
    }
    
    public void setLinked(boolean linked2) {
        linked = linked2;
    }
   
    /**
     * Writes the scalar settings, then the label map, envelope, text cache and the value, min, max
     * and extra tracks, each block followed by a separator line. readFrom reads its children in
     * this same order by position, so both methods must change together. Any exception is printed
     * to standard error, and the lines already written stay in the writer.
     */
    public void writeTo(PrintWriter printWriter) {
        try {
            printWriter.println(xorDecode(""));
            printWriter.println(xorDecode("") + (isEnabled2() ? xorDecode("") : xorDecode("")) + "");
            printWriter.println(xorDecode("") + startValue + "");
            printWriter.println(xorDecode("") + endValue + "");
            printWriter.println(xorDecode("") + linked + "");
            printWriter.println("");
            printWriter.println(xorDecode(""));
            labelMap.dump(printWriter);
            printWriter.println(xorDecode(""));
            
            getEnvelope().save(printWriter);
            printWriter.println(xorDecode(""));
         
            getTextCache().dump(printWriter);
            
            printWriter.println(xorDecode(""));

            valueData.dump(printWriter);
            minData.dump(printWriter);
            maxData.dump(printWriter);
            extraData.dump(printWriter);

            printWriter.println(xorDecode(""));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
 
    /**
     * Children are read strictly by position: label map, envelope, text cache, then the value,
     * min, max and extra tracks. The element needs at least seven children in that order. Missing
     * start or end values default to 0.0, which turns that fill off. onChange is not called, so
     * the tracks hold exactly what was stored.
     */
    public void readFrom(XmlElement element) {
        enabled3 = element.getAttribute(xorDecode(""), xorDecode("")).equals(xorDecode(""));
        startValue = element.getDouble(xorDecode(""), 0.0);
        endValue = element.getDouble(xorDecode(""), 0.0);
        linked = element.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        int counter = 0;
        labelMap = StringConfig.fromXml((XmlElement) element.getChildren().elementAt(counter++)); 
        getEnvelope().load((XmlElement) element.getChildren().elementAt(counter++));
        setTextCache(StringConfig.fromXml((XmlElement) element.getChildren().elementAt(counter++)));
        valueData.restore((XmlElement) element.getChildren().elementAt(counter++));
        minData.restore((XmlElement) element.getChildren().elementAt(counter++));
        maxData.restore((XmlElement) element.getChildren().elementAt(counter++));
        extraData.restore((XmlElement) element.getChildren().elementAt(counter++));
    }

    /**
     * Opens SettingsDialog for this group with the owning project.
     */
    public void update() {
        SettingsDialog.open(project, this);
    }

    /**
     * Adds the new group to the parent GroupNode, so it becomes a sibling of this leaf; the parent
     * must be a GroupNode or the cast fails.
     */
    public void addLeaf(ModulationGroup group) {
        ((GroupNode) parentNode).addLeaf(group);
    }

    public void addGroup(GroupNode groupNode) {
        ((GroupNode) parentNode).addGroup(groupNode);
    }

    /**
     * Removes this node from its parent and returns whatever the parent's removeChild returns.
     */
    public BaseTreeNode getChildAt2() {
        return ((GroupNode) getParent()).removeChild(this);
    }

    /**
     * Moves this node up among its parent's children; deselect below moves it down.
     */
    public void select() {
        ((GroupNode) parentNode).moveChildUp(this);
    }
  
    public void deselect() {
        ((GroupNode) parentNode).moveChildDown(this);
    }

    public void onChildChanged(BaseTreeNode child) {

    }

    /**
     * The same resizer is passed to the envelope and to all four tracks.
     */
    public void applyView(ArrayResizer r) {
        getEnvelope().refresh(r);
        valueData.load(r);
        minData.load(r);
        maxData.load(r);
        extraData.load(r);
    }

    /**
     * When forward is set, each of the value, min and max tracks is rescaled against extraData
     * through the Senary and Primary accessors, and also through the Quaternary, Quinary,
     * Secondary and Tertiary accessors when the group is enabled. In every case applyLinks then
     * copies extraData's set entries over the three tracks; with forward false only that copy
     * happens.
     */
    public void setExpandedAll(boolean forward) {
        boolean DEBUG2 = ProgramNode.debugFlag;
        if (forward) { 
            VoiceState[] values = new VoiceState[]{ valueData, minData, maxData };
            
            for (int counter = 0; counter < values.length; counter++) {
                rescale(new SenaryAccessor(values[counter]), new SenaryAccessor(extraData));  
                rescale(new PrimaryAccessor(values[counter]), new PrimaryAccessor(extraData));
                
                if (DEBUG2) {
                    applyLinks();
                    return;
                }

                if (isEnabled2()) {
                    rescale(new QuaternaryAccessor(values[counter]), new QuaternaryAccessor(extraData));
                    rescale(new QuinaryAccessor(values[counter]), new QuinaryAccessor(extraData));
                    rescale(new SecondaryAccessor(values[counter]), new SecondaryAccessor(extraData));
                    rescale(new TertiaryAccessor(values[counter]), new TertiaryAccessor(extraData));
                }
            }
        }
        applyLinks();
    }
 
    /**
     * Starts with a bundle-based heading. When the group is disabled it adds a disabled segment
     * and returns. Otherwise it adds the start value when the velocity flag is set and the value
     * is nonzero, and the end value when the range flag is set and the value is nonzero, both
     * formatted by midiConfig. It ends with the label-map entry keyed by the project file's name.
     */
    protected String getTitle() {  
        StringBuffer titleToReturn = new StringBuffer();
        titleToReturn.append(xorDecode("") + bundle.getString(xorDecode("")) + xorDecode(""));
        if (!isEnabled2()) {
            titleToReturn.append(xorDecode("") + bundle.getString(xorDecode("")) + xorDecode(""));
            if (!ProgramNode.debugFlag) {
                return titleToReturn.toString();
            }
        }
        if (hasVelocityFlag() && getStartValue() != 0.0) {
            titleToReturn.append(xorDecode("") + bundle.getString(xorDecode("")) + xorDecode("") + project.data.midiConfig.formatValue(getStartValue()) + xorDecode(""));
        }
        if (hasRangeFlag() && getEndValue() != 0.0) {
            titleToReturn.append(xorDecode("") + bundle.getString(xorDecode("")) + xorDecode("") + project.data.midiConfig.formatValue(getEndValue()) + xorDecode(""));
        }
        titleToReturn.append(xorDecode("") + bundle.getString(xorDecode("")) + xorDecode("") + getLabelMap().lookup(project.data.projectFile.getName()) + xorDecode(""));
        return titleToReturn.toString();
    }

    /**
     * Finds the first run of steps set in src, and scales the following steps and offsets
     * of dest by the ratio of the summed src and dest values over that run.
     */
    private void rescale(ParamAccessor dest, ParamAccessor src) {
        boolean DEBUG2 = ProgramNode.debugFlag;
        
        int indexOfHitOnLoop = -1;
        boolean found = false;
        
        // Searches the steps from 0 for the first one set in src; if none is set, nothing is
        // rescaled.
        for (int counter = 0; counter < project.data.tempo.cellsPerRow; counter++) {
            boolean set = src.isSet(counter);
            if (DEBUG2) {
                found = true;
                break;
            }
            if (set) {
                indexOfHitOnLoop = counter;
                found = true;
                break;
            }
        }
        
        if (!found) {
            return;
        }

        int lastHitIndex = indexOfHitOnLoop;

        // Extends the run from that first hit; the first unset step ends it at the step before.
        for (int counter = indexOfHitOnLoop; counter < project.data.tempo.cellsPerRow; counter++) {
            if (!src.isSet(counter)) {
                lastHitIndex = counter - 1;
                break;
            }
            if (DEBUG2) {
                break;
            }
        }
    
        double sourceValueSum = 0.0;
        double destValueSum = 0.0;
        boolean sumInterrupted = false;

        // Sums src and dest over the same run so their ratio is the scale factor.
        for (int counter = indexOfHitOnLoop; counter <= lastHitIndex; counter++) {
            sourceValueSum += src.getValue(counter);
            destValueSum += dest.getValue(counter);
            if (DEBUG2) {
                sumInterrupted = true;
                break;
            }
        }

        // A dest sum of zero would make the ratio a division by zero, so nothing is changed in
        // that case.
        if (!sumInterrupted && destValueSum == 0.0) {
            return;
        }

        // Example: src run values 2 and 4 sum to 6 and dest values 1 and 2 sum to 3, so scalar is
        // 2 and every later dest step and offset is doubled.
        double scalar = sourceValueSum / destValueSum;

        int counter = lastHitIndex + 1;
        boolean scaleInterrupted = false;
        // Only steps after the run are scaled; dest steps inside the run keep their values.
        while (counter < project.data.tempo.cellsPerRow) {
            dest.setValue(counter, dest.getValue(counter) * scalar);
            counter++;
            if (DEBUG2) {
                scaleInterrupted = true;
                break;
            }
        }

        if (!scaleInterrupted) {
            // Offsets are scaled from one past project.getClock() up to totalMonths, so offsets at
            // or before the current clock position are left as they are.
            counter = project.getClock() + 1;
        }

        while (counter < project.data.tempo.totalMonths) {
            dest.setOffset(counter, dest.getOffset(counter) * scalar);
            counter++;
            if (DEBUG2) break;
        }
    }
    
    // copies every value set in extraData into the value, min and max data
    private void applyLinks() {
        boolean DEBUG2 = ProgramNode.debugFlag;
        VoiceState[] values = new VoiceState[]{ valueData, minData, maxData };

        // counter picks the target among the value, min and max tracks and next mirrors it for the
        // loop test, so each of the three receives the same copy.
        int counter = 0;
        int next = counter;
        while (next < values.length) {
            int valueStart = 0;

            // Over the cellsPerRow indices, each entry set in extraData overwrites the target's
            // entry, even when the target's entry was already set; this differs from interpolate,
            // which only fills unset entries.
            for (int loopIndex = 0; loopIndex < project.data.tempo.cellsPerRow; ++loopIndex) {
                boolean outValueSet = extraData.isOutValueSet(loopIndex);
                if (DEBUG2) {
                    valueStart = outValueSet ? 1 : 0;
                    break;
                }
                if (outValueSet) {
                    values[counter].setOutValue(loopIndex, extraData.getOutValue(loopIndex));
                }
                if (extraData.isOutRateSet(loopIndex)) {
                    values[counter].setOutRate(loopIndex, extraData.getOutRate(loopIndex));
                }
                if (extraData.isStepLevelSet(loopIndex)) {
                    values[counter].setStepLevel(loopIndex, extraData.getStepLevel(loopIndex));
                }
                if (extraData.isStepSet(loopIndex)) {
                    values[counter].setStepValue(loopIndex, extraData.getStepValue(loopIndex));
                }
                if (extraData.isStepRateSet(loopIndex)) {
                    values[counter].setStepRate(loopIndex, extraData.getStepRate(loopIndex));
                }
                if (extraData.isStepGainSet(loopIndex)) {
                    values[counter].setStepGain(loopIndex, extraData.getStepGain(loopIndex));
                }
            }

            boolean interrupted = false;
            // The second pass copies the remaining fields over the totalMonths indices in the same
            // overwriting way.
            for (int int1 = valueStart; int1 < project.data.tempo.totalMonths; int1++) {
                boolean stepOutSet = extraData.isStepOutSet(int1);
                if (DEBUG2) {
                    next = stepOutSet ? 1 : 0;
                    interrupted = true;
                    break;
                }
                if (stepOutSet) {
                    values[counter].setStepOut(int1, extraData.getStepOut(int1));
                }
                if (extraData.isStepOutRateSet(int1)) {
                    values[counter].setStepOutRate(int1, extraData.getStepOutRate(int1));
                }
                if (extraData.isLevelSet(int1)) {
                    values[counter].setLevel(int1, extraData.getLevel(int1));
                }
                if (extraData.isValueSet(int1)) {
                    values[counter].setValue(int1, extraData.getValue(int1));
                }
                if (extraData.isGainSet(int1)) {
                    values[counter].setGain(int1, extraData.getGain(int1));
                }
                if (extraData.isRateSet(int1)) {
                    values[counter].setRate(int1, extraData.getRate(int1));
                }
            }

            if (interrupted) {
                continue;
            }

            counter++;
            if (DEBUG2) {
                return;
            }
            next = counter;
        }
    }

    /**
     * As a leaf, this node reports no children, matching isLeaf and getAllowsChildren; structural
     * edits go through the parent GroupNode.
     */
    public TreeNode getChildAt(int index) {
        return null;
    } 

    public int getChildCount() {
        return 0;
    }

    public int getIndex(TreeNode arg0) {
        return 0;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    } 

    public Enumeration children() {
        return null;
    }
     
    // XORs each character with a key cycling through five values
    private static String xorDecode(String str) { 
        char[] keys = str.toCharArray();
        int length = keys.length;
        int counter = 0;

        // Each character's key depends only on its index modulo 5, and XOR with the same key
        // undoes itself, so applying this method twice returns the input.
        if (counter < length) do {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 2;
                    break;
            }
            keys[counter] = (char) (keys[counter] ^ key);
            counter++;
        } while (counter < length);

        return new String(keys);
    }
}
