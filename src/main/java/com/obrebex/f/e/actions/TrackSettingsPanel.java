/*
 * Builds a settings form over the envelope node reached through the session's effects engine
 * store, and writes the edited values back only when save is called. The constructor lays out
 * three sections down one form layout: two angle spinners with a radio pair, an editable table
 * with a checkbox that disables it, and two percentage fields with a checkbox that disables them.
 * Each build method reads the node's current values into widgets kept in fields, and the matching
 * private save method later reads those same fields back. Edits in the widgets change nothing in
 * the session until save runs.
 */
package com.obrebex.f.e.actions;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tuning.ProjectionTableModel;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.tuning.CenteredCellRenderer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

public class TrackSettingsPanel extends JPanel {
    private ResourceBundle bundle;
    private AppContext session;
    private JSpinner secondAngleSpinner;
    private JSpinner firstAngleSpinner;
    private JRadioButton firstRadio;
    private JRadioButton secondRadio;
    private ProjectionTableModel tableModel;
    private JCheckBox dynamicCheckBox;
    private FormattedField firstPercentSpinner;
    private FormattedField secondPercentSpinner;
    private JCheckBox enabledCheckBox;
    // Value class that the table's centered renderer is registered for, resolved lazily by name
    static Class rendererValueClass;
    
    public TrackSettingsPanel(AppContext session) {
        // All labels and separator titles come from this bundle, loaded for the locale of the
        // application's own strings.
        bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        this.session = session;        
        // Five columns and 23 rows: labels go in column 2, fields in column 4, separators start at
        // column 1, and only odd rows receive components.
        FormLayout layout = new FormLayout("pref, pref, pref, pref, pref",
                "pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref");
        layout.setRowGroups(new int[][] { });
        setLayout(layout);
        setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));

        PanelBuilder builder = new PanelBuilder(this, layout);
        
        buildAngleSection(builder);
        
        buildTableSection(builder);

        buildPercentSection(builder);
    }

    private void buildAngleSection(PanelBuilder builder) {
        final CellConstraints cellConstraints = new CellConstraints();
        builder.addSeparator(bundle.getString(decodeString("")), cellConstraints.xyw(1, 1, 4));

        builder.addLabel(bundle.getString(decodeString("")), cellConstraints.xy(2, 3));

        int firstAngle = session.data.effects.engineStore.getEnvelopeNode().getRateC();
        // SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
        // its range, so a stored rate outside 0 to 360 makes construction fail.
        firstAngleSpinner = new JSpinner(new SpinnerNumberModel(firstAngle, 0, 360, 1));
        builder.add(firstAngleSpinner, cellConstraints.xy(4, 3));

        builder.addLabel(bundle.getString(decodeString("")), cellConstraints.xy(2, 5));

        int secondAngle = session.data.effects.engineStore.getEnvelopeNode().getRateB();
        secondAngleSpinner = new JSpinner(new SpinnerNumberModel(secondAngle, 0, 360, 1));
        builder.add(secondAngleSpinner, cellConstraints.xy(4, 5));

        firstRadio = new JRadioButton(bundle.getString(decodeString("")));
        firstRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        builder.add(firstRadio, cellConstraints.xyw(2, 7, 4));

        secondRadio = new JRadioButton(bundle.getString(decodeString("")));
        secondRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        builder.add(secondRadio, cellConstraints.xyw(2, 9, 4));

        // The group makes the two radios mutually exclusive, and one is always selected just
        // below, so saveAngles can derive autoSave from firstRadio alone.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(firstRadio);
        radioGroup.add(secondRadio);

        if (session.data.effects.autoSave) {
            firstRadio.setSelected(true);
        } else {
            secondRadio.setSelected(true);
        }
    }

    private void saveAngles() {
        // A SpinnerNumberModel built from int arguments holds Integer values, which is what this
        // cast expects.
        session.data.effects.engineStore.getEnvelopeNode().setRateC((Integer) firstAngleSpinner.getValue());
        session.data.effects.engineStore.getEnvelopeNode().setRateB((Integer) secondAngleSpinner.getValue());

        session.data.effects.autoSave = firstRadio.isSelected();
    }

    private void buildTableSection(PanelBuilder builder) {
        final CellConstraints cellConstraints = new CellConstraints();
        builder.addSeparator(bundle.getString(decodeString("")), cellConstraints.xyw(1, 11, 4));

        // The model starts from the node's current values, and saveTable later pulls the edited
        // set back through tableModel.getValues().
        tableModel = new ProjectionTableModel(session, session.data.effects.engineStore.getEnvelopeNode().getValues());

        final JTable table = SwingUtils.createTable(false);
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(SwingUtils.getRowHeight());
        // When the field is still null it is set to String.class, so the centered renderer applies
        // to every column whose reported class is String.
        if (rendererValueClass == null) {
            rendererValueClass = String.class;
        }
        table.setDefaultRenderer(rendererValueClass, new CenteredCellRenderer());
        // Only the second column, index 1, gets the editor from SwingUtils.
        table.getColumnModel().getColumn(1).setCellEditor(SwingUtils.createCellEditor());

        final JScrollPane scrollPane = new JScrollPane(table);
        SwingUtils.fitScrollPane(table, scrollPane, true);
        builder.add(scrollPane, cellConstraints.xyw(2, 13, 3));

        dynamicCheckBox = new JCheckBox(bundle.getString(decodeString("")));
        // The listener is registered before the initial setSelected so that selecting the box on
        // load already disables the table; when the box stays unselected no item event fires and
        // the table keeps its default enabled state.
        dynamicCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (dynamicCheckBox.isSelected())
                    table.setEnabled(false);
                else
                    table.setEnabled(true);
            }
        });

        // The meaning is inverted: a selected box stands for a disabled node, and saveTable writes
        // the negation back.
        dynamicCheckBox.setSelected(!session.data.effects.engineStore.getEnvelopeNode().isEnabled());
        dynamicCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        builder.add(dynamicCheckBox, cellConstraints.xyw(2, 15, 4));
    }

    private void saveTable() {
        session.data.effects.engineStore.getEnvelopeNode().setEnabled(!dynamicCheckBox.isSelected());
        session.data.effects.engineStore.getEnvelopeNode().setValues(tableModel.getValues());
    }

    private void buildPercentSection(PanelBuilder builder) {
        final CellConstraints cellConstraints = new CellConstraints();
        builder.addSeparator(bundle.getString(decodeString("")), cellConstraints.xyw(1, 17, 4));

        builder.addLabel(bundle.getString(decodeString("")), cellConstraints.xy(2, 19));

        firstPercentSpinner = new FormattedField();
        // The node stores a factor where 1.0 means zero percent, so a stored 1.25 shows as (1.25 -
        // 1) * 100 = 25.
        double firstpercent = (double) session.data.effects.engineStore.getEnvelopeNode().getAttackTime();
        firstpercent -= 1.0d;
        firstpercent *= 100;
        firstPercentSpinner.setValue(firstpercent);
        builder.add(firstPercentSpinner, cellConstraints.xy(4, 19));

        builder.addLabel(bundle.getString(decodeString("")), cellConstraints.xy(2, 21));

        secondPercentSpinner = new FormattedField();
        double secondpercent = (double) session.data.effects.engineStore.getEnvelopeNode().getReleaseTime();
        secondpercent -= 1.0d;
        secondpercent *= 100;
        secondPercentSpinner.setValue(secondpercent);
        builder.add(secondPercentSpinner, cellConstraints.xy(4, 21));

        enabledCheckBox = new JCheckBox(bundle.getString(decodeString("")));
        // Registered before the initial setSelected for the same reason as the table checkbox, so
        // the two fields are disabled from the start when the node is not looping.
        enabledCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firstPercentSpinner.setEnabled(!enabledCheckBox.isSelected());
                secondPercentSpinner.setEnabled(!enabledCheckBox.isSelected());
            }
        });

        // Inverted like the table checkbox: selected means the node is not looping, and
        // savePercents writes the negation.
        enabledCheckBox.setSelected(!session.data.effects.engineStore.getEnvelopeNode().isLooping());
        enabledCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        builder.add(enabledCheckBox, cellConstraints.xyw(2, 23, 4));
    }

    private void savePercents() {
        session.data.effects.engineStore.getEnvelopeNode().setLooping(!enabledCheckBox.isSelected());
        // This reverses the load conversion: an entered 25 becomes 25 / 100 + 1 = 1.25.
        session.data.effects.engineStore.getEnvelopeNode().setAttackTime((firstPercentSpinner.getValue() / 100) + 1);
        session.data.effects.engineStore.getEnvelopeNode().setReleaseTime((secondPercentSpinner.getValue() / 100) + 1);
    }

    /**
     * Commits the three sections in the order angles, table, percents, and each step writes to the
     * envelope node fetched again from the session; the panel never calls this itself.
     */
    public void save() {
        saveAngles();
        
        saveTable();
        
        savePercents();
    }

    /**
     * Loads a class by name and rethrows a missing class as the unchecked NoClassDefFoundError
     * with the original exception as its cause, so callers need no checked handler.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(String string) {
        char [] charArray = string.toCharArray();
        int max = charArray.length;
        // Each character is XORed in place with the key entry picked by its index mod 5; for
        // example, index 7 uses the entry for remainder 2.
        for (int current = 0;; current++) {
            if (current >= max) {
                break;
            }
            charArray[current] ^= (char) (
                (current % 5) == 0 ? 6 :
                ((current % 5) == 1 ? 58 :
                ((current % 5) == 2 ? 96 :
                ((current % 5) == 3 ? 94 : 66)))
            );
        }
        // The result is built from the modified copy returned by toCharArray, so the argument
        // string itself is left unchanged.
        return new String(charArray);
    }

}
