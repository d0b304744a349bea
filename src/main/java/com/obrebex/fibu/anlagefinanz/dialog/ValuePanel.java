/*
 * Shows a TrackStats model's title, comment and a choice between two ParamNodes looked up by name
 * in the context's sequence store, and writes edits straight back to the model. loadValues fills
 * the widgets under the updating flag; unlike the other panels, neither listener here calls
 * model.execute().
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.node.ParamNode;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ValuePanel extends JPanel implements TextChangeListener, ItemListener
{

    private AppContext context;
    private TrackStats model;
    private BaseTextField firstField;
    private BaseTextField secondField;
    private JComboBox choiceBox;

    private boolean updating = false;

    public ValuePanel(final AppContext context, final TrackStats model)
    {
        this.context = context;
        this.model = model;
        initLayout();
        loadValues();
    }

    private void initLayout()
    {
        final FormLayout formLayout = new FormLayout("pref, pref, pref", "pref, pref, pref, pref, pref");
        // Rows 1, 3 and 5 share one height so the three label rows align; rows 2 and 4 hold no
        // components.
        formLayout.setRowGroups(new int[][]{{1,3,5}});
        setLayout(formLayout);
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        final CellConstraints cc = new CellConstraints();

        add(new JLabel(decode("")), cc.xy(1, 1));
        firstField = new BaseTextField();
        firstField.addListener(this);
        add(firstField, cc.xy(3, 1));

        add(new JLabel(decode("")), cc.xy(1, 3));
        secondField = new BaseTextField();
        secondField.addListener(this);
        add(secondField, cc.xy(3, 3));

        add(new JLabel(decode("")), cc.xy(1, 5));
        {
            // Both nodes are looked up once, while the layout is built, and the combo box holds
            // these objects.
            final ParamNode firstChoice = context.data.effects.sequenceStore.findNode(decode(""));
            final ParamNode secondChoice = context.data.effects.sequenceStore.findNode(decode(""));

            choiceBox = new JComboBox<>(new Object[]
                    {firstChoice, secondChoice});
            choiceBox.setEditable(false);
            choiceBox.addItemListener(this);
            add(choiceBox, cc.xy(3, 5));
        }
    }

    private void loadValues()
    {
        updating = true;
        firstField.setText(model.getTitle());
        secondField.setText(model.getComment());
        // The box is not editable, so a program reference equal to neither listed node leaves the
        // selection unchanged, on the first node.
        choiceBox.setSelectedItem(model.getProgramRef());
        updating = false;
    }

    @Override
    public void onTextChanged(BaseTextField source)
    {
        if (updating) return;
        // Both text values are copied on each change to either field.
        model.setTitle(firstField.getText());
        model.setComment(secondField.getText());
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (updating) return;
        // Only the program reference is written here; the setSelectedItem call in loadValues is
        // skipped by the updating check.
        model.setProgramRef((ParamNode) choiceBox.getSelectedItem());
    }

    /**
     * XORs each character with a key value picked by its index modulo 5, so index 3 uses 103;
     * applying it twice returns the input.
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
            arrayOfChar[j] ^= (char) (i % 5 == 0 ? 76 : i % 5 == 1 ? 77 : i % 5 == 2 ? 84 : i % 5 == 3 ? 103 : 14);
        }
        return new String(charArray);
    }
}
