/*
 * Builds a settings tab of language-aware text fields bound to the track group's values. The rows
 * are two single fields, a gap, two more fields, a source/target pair, a gap, min/max and range
 * start/end pairs, a gap, and one last field. Labels and fields sit in two separate one-column
 * grids, so each label lines up with its field only while both grids get the same rows in the same
 * order. Source and target are linked: editing either one looks up the other through CodeLookup
 * and writes the result into both the track group and the other field. applyChanges fills empty
 * primary, source and target values for each LocaleProfile key with a bundle default, then
 * dispatches engine event 799.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.RightLabel;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.tools.tables.CodeLookup;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class GeneralTab extends BaseTabbedPane implements TextChangeListener {
    private ResourceBundle bundle;
    /**
     * Stays null until buildUi runs, which the constructor calls.
     */
    protected JPanel mainPanel = null;

    private LanguagePanel primaryField;
    private LanguagePanel sourceField;
    private LanguagePanel targetField;
    private LanguagePanel secondaryField;
    private LanguagePanel tertiaryField;
    private LanguagePanel quaternaryField;
    private LanguagePanel minField;
    private LanguagePanel maxField;
    private LanguagePanel rangeStartField;
    private LanguagePanel rangeEndField;
    private LanguagePanel singleField;

    public GeneralTab(AppContext context) {
        super(context, TAB_VALUE_6);
        bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        this.mainFrame = context;
        buildUi();
    }

    protected void buildUi() {
        int flag = LanguagePanel.debugFlag;

        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(new EmptyBorder(24, 24, 24, 24));

        JPanel textPanel = new JPanel(new BorderLayout(20, 20));
        // The row order here must match fieldsPanel below. The no-argument RightLabel entries are
        // spacers that face the blank rows in the field column.
        JPanel labelsPanel = new JPanel(new GridLayout(0, 1, 10, 10));
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel());
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        // This label faces sourcePanel, the row holding source, a separator label and target.
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel());
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        labelsPanel.add(new RightLabel());
        labelsPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        textPanel.add(labelsPanel, BorderLayout.WEST);

        // Eleven rows, one per label row above. A row here is either a single panel or a one-row
        // grid of field, label, field.
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 1, 10, 10));
        primaryField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.primary);
        fieldsPanel.add(primaryField);
        secondaryField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.secondary);
        fieldsPanel.add(secondaryField);
        // Spacer row paired with the blank label at the same position.
        fieldsPanel.add(new RightLabel(""));

        tertiaryField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.tertiary);
        fieldsPanel.add(tertiaryField);
        quaternaryField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.quaternary);
        fieldsPanel.add(quaternaryField);

        // GridLayout(1, 0) makes one row with as many equal columns as components, so source, the
        // middle label and target get equal widths.
        JPanel sourcePanel = new JPanel(new GridLayout(1, 0, 10, 10));
        sourceField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.source);
        // Only the source and target fields register this tab as a listener, so only these two are
        // kept in step; the other fields have no listener here.
        sourceField.addListener(this);
        sourcePanel.add(sourceField);
        sourcePanel.add(new RightLabel(bundle.getString(decodeString(""))));
        targetField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.target);
        targetField.addListener(this);
        sourcePanel.add(targetField);
        fieldsPanel.add(sourcePanel);

        fieldsPanel.add(new RightLabel());

        JPanel minMaxPanel = new JPanel(new GridLayout(1, 0, 10, 10));
        minField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.min);
        minMaxPanel.add(minField);
        minMaxPanel.add(new RightLabel(bundle.getString(decodeString(""))));
        maxField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.max);
        minMaxPanel.add(maxField);
        fieldsPanel.add(minMaxPanel);

        JPanel rangePanel = new JPanel(new GridLayout(1, 0, 10, 10));
        rangeStartField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.rangeStart);
        rangePanel.add(rangeStartField);
        rangePanel.add(new RightLabel(bundle.getString(decodeString(""))));
        rangeEndField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.rangeEnd);
        rangePanel.add(rangeEndField);
        fieldsPanel.add(rangePanel);

        fieldsPanel.add(new RightLabel(""));
        singleField = new LanguagePanel(mainFrame, mainFrame.data.trackGroup.single);
        fieldsPanel.add(singleField);
        textPanel.add(fieldsPanel, BorderLayout.CENTER);

        // Caps the maximum height at the preferred height while keeping the maximum width.
        // BoxLayout can then widen the block but will not stretch its rows vertically.
        textPanel.setMaximumSize(new Dimension(
                textPanel.getMaximumSize().width,
                textPanel.getPreferredSize().height));

        mainPanel.add(textPanel);
        // The vertical glue takes the spare height, keeping the fields at the top.
        mainPanel.add(Box.createVerticalGlue());
        addTab(bundle.getString(decodeString("")), mainPanel);
        if (flag != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    /**
     * The sender is identified by reference comparison with each panel's inner text field. The
     * early return means a source edit runs only the source-to-target conversion.
     */
    public void onTextChanged(BaseTextField field) {
        if (field == sourceField.getTextField()) {
            convertSourceToTarget();
            return;
        }

        if (field == targetField.getTextField()) {
            convertTargetToSource();
        }
    }

    /**
     * Derives the source name from the target code for the current project file. Nothing happens
     * if the target is blank. If a source name exists and findCode maps it to the current target,
     * the source is left alone. Otherwise findName maps the target code to a name, and a non-null
     * result is stored and shown. Example: source "X" with code "x1" and target "x1" is kept; with
     * target "y2", the source becomes findName("y2") if that is non-null.
     */
    private void convertTargetToSource() {
        if (mainFrame.data.trackGroup.target.lookup(mainFrame.data.projectFile.getName()).trim().equals("")) return;
        String sourceName = mainFrame.data.trackGroup.source.lookup(mainFrame.data.projectFile.getName()).trim();
        if (!sourceName.equals("")) {
            String sourceCode = CodeLookup.findCode(sourceName, mainFrame);
            if (sourceCode != null && sourceCode.equals(mainFrame.data.trackGroup.target.lookup(mainFrame.data.projectFile.getName().trim()))) {
                return;
            }
        }
        String newSourceName = CodeLookup.findName(mainFrame.data.trackGroup.target.lookup(mainFrame.data.projectFile.getName()).trim(), mainFrame);
        if (newSourceName == null) return;
        mainFrame.data.trackGroup.source.put(mainFrame.data.projectFile.getName(), newSourceName);
        sourceField.getTextField().setText(newSourceName);
    }

    /**
     * Maps the source name for the current project file to a code and stores it as the target, in
     * both the track group and targetField. A blank source, or a name for which findCode returns
     * null, leaves the target unchanged. Unlike the reverse direction, an existing target is
     * replaced whenever a code is found.
     */
    protected void convertSourceToTarget() {
        if (mainFrame.data.trackGroup.source.lookup(mainFrame.data.projectFile.getName()).trim().equals("")) return;
        String targetCode = CodeLookup.findCode(mainFrame.data.trackGroup.source.lookup(mainFrame.data.projectFile.getName()).trim(), mainFrame);
        if (targetCode == null) return;
        mainFrame.data.trackGroup.target.put(mainFrame.data.projectFile.getName(), targetCode);
        targetField.getTextField().setText(targetCode);
    }

    /**
     * For each key, a primary, source or target value that is exactly empty gets a default string
     * from the bundle. Values made only of spaces are not equal to "" and keep their content. The
     * other eight track group values receive no defaults here.
     */
    public void applyChanges() {
        int flag = LanguagePanel.debugFlag;
        // Defaults are filled for every key in LocaleProfile.KEYS, independent of the project-file
        // key the source and target conversions use.
        for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
            if (flag != 0) break;
            if (mainFrame.data.trackGroup.primary.lookup(LocaleProfile.KEYS[i]).equals("")) {
                mainFrame.data.trackGroup.primary.put(LocaleProfile.KEYS[i], bundle.getString(decodeString("")));
            }

            if (mainFrame.data.trackGroup.source.lookup(LocaleProfile.KEYS[i]).equals("")) {
                mainFrame.data.trackGroup.source.put(LocaleProfile.KEYS[i], bundle.getString(decodeString("")));
            }

            if (mainFrame.data.trackGroup.target.lookup(LocaleProfile.KEYS[i]).equals("")) {
                mainFrame.data.trackGroup.target.put(LocaleProfile.KEYS[i], bundle.getString(decodeString("")));
            }
        }

        // The dispatch runs after the loop, once the defaults are in place.
        mainFrame.engineState.dispatch(799, decodeString(""));
    }

    /**
     * Returns true unconditionally.
     */
    public boolean isSavable() {
        return true;
    }

    // XOR-decodes an embedded string literal in place.
    private static String decodeString(String v) {
        // Same scheme as in DateTab, but with a different five-entry key that mixes character
        // literals and plain int values.
        final char[] chars = v.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            chars[i] ^= (i % 5) == 0 ? 'R' : (i % 5) == 1 ? 127 : (i % 5) == 2 ? '/' : (i % 5) == 3 ? 13 : ' ';
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
