/*
 * Edits the timing settings of a TrackStats model: a two-item mode combo box chooses between a
 * card of numeric and choice fields for the GateProcessor returned by getTimeStats, and a card
 * holding an event table for the length stats. Each listener copies the current widget values into
 * that GateProcessor or the model and then calls model.execute(). The limit check box also shows
 * or hides the limit combo box and limit field. loadValues fills the widgets under the updating
 * flag, then sets the mode and calls stateChanged so the visibility and the enabled value match.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.humanize.GateProcessor;
import com.obrebex.sequencer.table.TablePanel;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.timing.NoteDivision;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.gui.field.DigitsDocument;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ConfigPanel extends JPanel implements ChangeListener, ItemListener, TextChangeListener
{
    private AppContext context;
    private TrackStats model;
    /**
     * Fetched once in the constructor; every field on the first card reads from and writes to this
     * object.
     */
    private GateProcessor config;

    private JComboBox modeBox;
    private CardLayout cardLayout;
    private JPanel cardPanel;

    private JPanel firstCardPanel;
    private DoubleField rateEditor;
    private BaseTextField firstField;
    private JComboBox filterBox;

    private JCheckBox limitCheckBox;
    private JComboBox limitBox;
    private BaseTextField limitField;

    private JPanel secondCardPanel;

    private TablePanel envelopeView;

    /**
     * Set only during the first part of loadValues so the setters there do not write back to
     * config or run execute.
     */
    private boolean updating = false;

    public ConfigPanel(final AppContext context, final TrackStats model)
    {
        this.context = context;
        this.model = model;
        this.config = model.getTimeStats();
        initLayout();
        loadValues();
    }

    private void initLayout()
    {
        final FormLayout formLayout = new FormLayout("pref, pref, pref, pref", "pref, pref, pref");
        setLayout(formLayout);
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        final CellConstraints cc = new CellConstraints();

        add(new JLabel(decode("")), cc.xy(1, 1));
        modeBox = new JComboBox<>(new String[]{decode(""), decode("")});
        modeBox.addItemListener(this);
        add(modeBox, cc.xy(3, 1));

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        add(cardPanel, cc.xyw(1, 3, 4));
        {
            createFirstCard();
            // Card names "0" and "1" match the mode box indexes that itemStateChanged turns into
            // strings.
            cardPanel.add(firstCardPanel, "0");
            createSecondCard();
            cardPanel.add(secondCardPanel, "1");
        }
    }

    private void createFirstCard()
    {
        firstCardPanel = new JPanel();
        final FormLayout formLayout = new FormLayout("pref, pref, pref, pref, pref", "pref, pref, pref, pref, pref, pref, pref");
        // Columns 3 and 5 share one width, so the limit field matches the width of the column-3
        // fields; rows 1, 3, 5 and 7 share one height.
        formLayout.setColumnGroups(new int[][]{{3, 5}});
        formLayout.setRowGroups(new int[][]{{1, 3, 5, 7}});
        firstCardPanel.setLayout(formLayout);

        final CellConstraints cc = new CellConstraints();

        firstCardPanel.add(new JLabel(decode("")), cc.xy(1, 1));
        rateEditor = new DoubleField(context);
        rateEditor.addListener(this);
        firstCardPanel.add(rateEditor, cc.xy(3, 1));

        firstCardPanel.add(new JLabel(decode("")), cc.xy(1, 3));
        firstField = new BaseTextField();
        firstField.setDocument(new DigitsDocument(getToolkit()));
        firstField.setHorizontalAlignment(SwingConstants.RIGHT);
        firstField.addListener(this);
        firstCardPanel.add(firstField, cc.xy(3, 3));

        firstCardPanel.add(new JLabel(decode("")), cc.xy(1, 5));
        filterBox = new JComboBox(NoteDivision.values());
        filterBox.setEditable(false);
        filterBox.addItemListener(this);
        firstCardPanel.add(filterBox, cc.xy(3, 5));

        limitCheckBox = new JCheckBox(decode(""));
        limitCheckBox.addChangeListener(this);
        firstCardPanel.add(limitCheckBox, cc.xy(1, 7));
        limitBox = new JComboBox<>(PitchClass.values());
        limitBox.setEditable(false);
        limitBox.addItemListener(this);
        firstCardPanel.add(limitBox, cc.xy(3, 7));
        limitField = new BaseTextField();
        limitField.setDocument(new DigitsDocument(getToolkit()));
        limitField.addListener(this);
        limitField.setHorizontalAlignment(SwingConstants.RIGHT);
        firstCardPanel.add(limitField, cc.xy(5, 7));
    }

    private void createSecondCard()
    {
        secondCardPanel = new JPanel(new BorderLayout());
        envelopeView = new TablePanel(context, model, model.getLengthStats().getEvents());
        secondCardPanel.add(envelopeView, BorderLayout.CENTER);
    }

    private void loadValues()
    {
        updating = true;
        rateEditor.setValue(config.getOffset());
        firstField.setText(Integer.toString(config.getSteps()));
        filterBox.setSelectedItem(config.getRate());
        limitCheckBox.setSelected(config.isEnabled());
        limitBox.setSelectedItem(config.getTarget());
        // A level of 0 leaves the field empty; an empty field parses back to 0 in onTextChanged,
        // so 0 and blank mean the same.
        if (config.getLevel() != 0) limitField.setText(Integer.toString(config.getLevel()));
        updating = false;

        // Runs after updating is cleared, so a stored mode other than 0 fires itemStateChanged,
        // which writes the mode, rate and target back and calls execute.
        modeBox.setSelectedIndex(model.getMode());
        // Called directly because setSelected fires no change when the check box already holds the
        // loaded state, which would leave visibility unset; with updating false it also writes the
        // enabled flag and runs execute, so construction always ends in at least one execute.
        stateChanged(null);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // The card switch comes before the updating check so loading a mode still shows the right
        // card.
        cardLayout.show(cardPanel, Integer.toString(modeBox.getSelectedIndex()));

        if (updating) return;
        model.setMode(modeBox.getSelectedIndex());
        config.setRate((NoteDivision) filterBox.getSelectedItem());
        // Both boxes are written on every item event, whichever one changed.
        config.setTarget((PitchClass) limitBox.getSelectedItem());
        model.execute();
    }

    @Override
    public void onTextChanged(BaseTextField source)
    {
        if (updating) return;

        // All three numeric values are rewritten whenever any one of the text fields changes.
        config.setOffset(rateEditor.getValue());

        try
        {
            config.setSteps(Integer.parseInt(firstField.getText().trim()));
        }
        catch (Exception e)
        {
            // Empty input, or a number outside int range such as "99999999999", makes parseInt
            // throw and stores 0.
            config.setSteps(0);
        }

        try
        {
            config.setLevel(Integer.parseInt(limitField.getText().trim()));
        }
        catch (Exception e)
        {
            config.setLevel(0);
        }

        model.execute();
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Visibility is applied before the updating check so it follows the box even while
        // loading.
        boolean newState = limitCheckBox.isSelected();
        limitBox.setVisible(newState);
        limitField.setVisible(newState);

        if (updating) return;
        config.setEnabled(limitCheckBox.isSelected());
        model.execute();
    }

    /**
     * XORs each character with a key value picked by its index modulo 5; index 4 uses 48 and index
     * 5 wraps back to 80. Applying it twice returns the input.
     */
    private static String decode(String string)
    {
        final char[] charArray = string.toCharArray();
        int charArrayLength = charArray.length;
        // XOR with a repeating five-value key
        for (int i = 0; i < charArrayLength; ++i)
        {
            final char[] arrayOfChar = charArray;
            final int j = i;
            arrayOfChar[j] ^= (char) (i % 5 == 0 ? 80 : i % 5 == 1 ? 108 : i % 5 == 2 ? 106 : i % 5 == 3 ? 10 : 48);
        }
        return new String(charArray);
    }

}
