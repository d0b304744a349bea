/*
 * Settings tab that shows a heading, a TablePanel over the model's note-stat events and a
 * right-aligned value label beneath them. As a Task, execute first runs the model and then writes
 * the formatted totalWeight of its note stats into the label, so the label shows the result of the
 * run just made.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.table.TablePanel;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class InfoPanel extends JPanel implements Task
{
    private AppContext context;
    private TrackStats model;
    private JLabel valueLabel;

    public InfoPanel(final AppContext context, final TrackStats model)
    {
        this.context = context;
        this.model = model;
        buildLayout();
    }

    private void buildLayout()
    {
        // Rows 2 and 4 hold nothing and act as spacing. The caption goes in column 2 and the value
        // in column 4 of row 5.
        final FormLayout formLayout = new FormLayout("pref, pref, pref, pref", "pref, pref, pref, pref, pref");
        setLayout(formLayout);
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        final CellConstraints cc = new CellConstraints();

        JLabel tvsLabel = new JLabel(decode(""));
        add(tvsLabel, cc.xyw(1, 1, 4));

        TablePanel totalView = new TablePanel(context, this, model.getNoteStats().getEvents());
        add(totalView, cc.xyw(1, 3, 4));

        add(new JLabel(decode("")), cc.xy(2, 5));
        // This text stays until the first execute replaces it.
        valueLabel = new JLabel(decode(""));
        valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        add(valueLabel, cc.xy(4, 5));
    }

    @Override
    public void execute()
    {
        // The model has to run before totalWeight is read. The weight is formatted through
        // context.data.midiConfig.
        model.execute();
        valueLabel.setText(context.data.midiConfig.formatValue(model.getNoteStats().totalWeight()));
    }

    private static String decode(String string)
    {
        final char[] charArray = string.toCharArray();
        int charArrayLength = charArray.length;
        // XOR with a repeating five-value key
        for (int i = 0; i < charArrayLength; ++i)
        {
            final char[] arrayOfChar = charArray;
            final int j = i;
            // Index 9 gives 9 % 5 = 4, so that character is XORed with 93.
            arrayOfChar[j] ^= (char) (i % 5 == 0 ? 4 : i % 5 == 1 ? 8 : i % 5 == 2 ? 59 : i % 5 == 3 ? 13 : 93);
        }
        return new String(charArray);
    }

}
