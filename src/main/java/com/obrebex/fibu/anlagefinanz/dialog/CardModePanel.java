/*
 * Lets the user pick one of three modes for a TrackStats model and edit the settings of the chosen
 * mode, each mode shown as one card of a CardLayout. The mode combo box's selected index is turned
 * into the card name, so item i always shows the card added under "i". Edits flow into the model
 * through the item and text listeners, each of which writes the current widget values back and
 * then calls model.execute(). The constructor builds the widgets before loadValues fills them, and
 * the updating flag keeps that filling from writing back to the model.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.interest.table.RateTablePanel;
import com.obrebex.sequencer.table.TablePanel;
import com.obrebex.timing.NoteDivision;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class CardModePanel extends JPanel implements ItemListener,TextChangeListener
{
    private AppContext context;
    private TrackStats model;
    private JComboBox modeBox;
    private JPanel cardPanel;
    private CardLayout cardLayout;

    private BaseTextField amountField;
    private JComboBox firstTypeBox;
    private RateTablePanel firstCardView;

    private JComboBox secondTypeBox;
    private TablePanel secondCardView;

    /**
     * True only while loadValues copies model values into the widgets, so the listener calls fired
     * by those setters are not echoed back into the model and do not run execute.
     */
    private boolean updating = false;

    public CardModePanel(final AppContext context, final TrackStats model)
    {
        this.context = context;
        this.model = model;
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
        modeBox = new JComboBox<>(new String[]{decode(""), decode(""), decode("")});
        modeBox.setEditable(false);
        modeBox.addItemListener(this);
        add(modeBox, cc.xy(3, 1));

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        // Spans all four columns of row 3; the card names added below must stay in step with the
        // order of the mode box items.
        add(cardPanel, cc.xyw(1, 3, 4));
        cardPanel.add(createFirstCard(), "0");
        cardPanel.add(createSecondCard(), "1");
        cardPanel.add(createThirdCard(), "2");
    }

    private JPanel createFirstCard()
    {
        final JPanel firstCardPanel = new JPanel();
        final FormLayout formLayout = new FormLayout("pref, pref, pref, pref, pref", "pref, pref, pref");
        // Rows 1 and 3 get the same height so the amount row and the division row line up.
        formLayout.setRowGroups(new int[][]{{1, 3}});
        firstCardPanel.setLayout(formLayout);

        final CellConstraints cc = new CellConstraints();

        firstCardPanel.add(new JLabel(decode("")), cc.xy(1, 1));
        amountField = new BaseTextField(5);
        amountField.setHorizontalAlignment(SwingConstants.RIGHT);
        amountField.addListener(this);
        firstCardPanel.add(amountField, cc.xy(3, 1));
        firstCardPanel.add(new JLabel(""), cc.xy(5, 1));

        firstCardPanel.add(new JLabel(decode("")), cc.xy(1, 3));
        {
            firstTypeBox = new JComboBox<>(NoteDivision.values());
            firstTypeBox.setEditable(false);
            firstTypeBox.addItemListener(this);
            firstCardPanel.add(firstTypeBox, cc.xy(3, 3));
        }

        return firstCardPanel;
    }

    private JPanel createSecondCard()
    {
        final JPanel secondCardPanel = new JPanel();
        secondCardPanel.setLayout(new FormLayout("pref, pref, pref, pref, pref, pref", "pref, pref, pref"));

        final CellConstraints cc = new CellConstraints();

        secondCardPanel.add(new JLabel(decode("")), cc.xy(1, 1));
        {
            secondTypeBox = new JComboBox<>(NoteDivision.values());
            secondTypeBox.setEditable(false);
            secondTypeBox.addItemListener(this);
            secondCardPanel.add(secondTypeBox, cc.xy(3, 1));
        }

        // The rate table gets the model and the group stats segments; the division for this card
        // is written back by itemStateChanged, not by the table.
        firstCardView = new RateTablePanel(context, model, model.getGroupStats().getSegments());
        secondCardPanel.add(firstCardView, cc.xyw(1, 3, 6));

        return secondCardPanel;
    }

    private JPanel createThirdCard()
    {
        JPanel panel = new JPanel(new BorderLayout());
        secondCardView = new TablePanel(context, model, model.getSlotStats().getEvents());
        panel.add(secondCardView, BorderLayout.CENTER);
        return panel;
    }

    private void loadValues()
    {
        updating = true;
        amountField.setText(Double.toString(model.getValueStats().getAmount()));
        firstTypeBox.setSelectedItem(model.getValueStats().getRate());
        secondTypeBox.setSelectedItem(model.getGroupStats().getRate());
        updating = false;

        // Set after updating is cleared: a stored mode other than 0 changes the selection, so
        // itemStateChanged shows its card, writes the mode and both divisions back and calls
        // execute; mode 0 fires no event and card "0", added first, is already visible.
        modeBox.setSelectedIndex(model.getPitchMode());
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Runs before the updating check so the visible card follows the mode box even while
        // loading; for example index 2 shows card "2", the slot events table.
        cardLayout.show(cardPanel, Integer.toString(modeBox.getSelectedIndex()));

        if (updating) return;
        model.setPitchMode(modeBox.getSelectedIndex());
        // Every item event rewrites the mode and both divisions, whichever box fired.
        model.getValueStats().setRate((NoteDivision) firstTypeBox.getSelectedItem());
        model.getGroupStats().setRate((NoteDivision) secondTypeBox.getSelectedItem());
        model.execute();
    }

    @Override
    public void onTextChanged(BaseTextField source)
    {
        if (updating) return;

        try
        {
            // The text is trimmed before parsing, so " 2.5 " stores 2.5.
            model.getValueStats().setAmount(Double.parseDouble((amountField.getText().trim())));
        }
        catch (Exception e)
        {
            // Any parse failure, such as an empty field or "abc", stores 0.0 rather than keeping
            // the previous amount, and execute still runs.
            model.getValueStats().setAmount(0.0);
        }

        model.execute();
    }

    /**
     * XORs each character with a key value picked by its index modulo 5; for index 7, 7 % 5 = 2
     * selects 73. XOR is its own inverse, so applying this twice returns the input.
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
            arrayOfChar[j] ^= (char) (i % 5 == 0 ? 127 : i % 5 == 1 ? 51 : i % 5 == 2 ? 73 : i % 5 == 3 ? 75 : 89);
        }
        return new String(charArray);
    }

}
