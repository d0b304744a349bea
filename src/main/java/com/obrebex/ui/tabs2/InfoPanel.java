/*
 * Builds a two-tab settings pane. The first tab shows a weekday-and-year line, a wrapped
 * description and two numeric fields bound to the effects' swing and volume values; the second tab
 * hosts an EntryEditorPanel. The constructor loads the resource bundle, builds the tabs, and only
 * then fills valueLabel, which buildTabs creates. applyChanges writes both field values back, adds
 * their parsed text to the entry store's total weight to set the pan value, and then dispatches an
 * engine event.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.entry.EntryEditorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class InfoPanel extends BaseTabbedPane {

    private ResourceBundle bundle;
    private DoubleField firstField;
    private DoubleField secondField;
    private JLabel valueLabel;
    private EntryEditorPanel extraPanel;

    public InfoPanel(AppContext context) {

        super(context, 0x1E);
        // The bundle must be loaded before buildTabs, which reads every label from it; it uses the
        // application's current locale.
        bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
        buildTabs();
        // Shows firstWeekday plus one, followed by currentYear. The piece before the number is
        // chosen by firstWeekday < 9, so a stored 8 shows 9 through the first branch and a stored
        // 9 shows 10 through the second.
        valueLabel.setText(unscramble("") + ((context.data.tempo.firstWeekday < 0x9) ? "" : "") + (context.data.tempo.firstWeekday + 0x1) + "" + context.data.tempo.currentYear);
    }

    private void buildTabs() {

        JPanel bout = new JPanel();
        bout.setBorder(BorderFactory.createEmptyBorder(0xC, 0xC, 0xC, 0xC));
        bout.setLayout(new BoxLayout(bout, BoxLayout.Y_AXIS));
        TitledBorder infoTitle = BorderFactory.createTitledBorder(new StringBuffer().append(unscramble("")).append(bundle.getString(unscramble(""))).append(unscramble("")).toString());
        infoTitle.setTitleColor(Color.black);
        infoTitle.setBorder(BorderFactory.createLineBorder(Color.gray, 0x1));
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
        infoPanel.setBorder(BorderFactory.createCompoundBorder(infoTitle, BorderFactory.createEmptyBorder(0x7, 0xC, 0xC, 0xC)));
        // useSundayFirst picks which of two bundle strings labels the value.
        String infoString = mainFrame.data.tempo.useSundayFirst ? bundle.getString(unscramble("")) : bundle.getString(unscramble(""));
        JLabel infoLabel = new JLabel(infoString);
        infoLabel.setFont(Fonts.regularFont);
        // Pins the label's preferred width to its minimum width while keeping its preferred
        // height.
        infoLabel.setPreferredSize(new Dimension(infoLabel.getMinimumSize().width, infoLabel.getPreferredSize().height));
        infoPanel.add(infoLabel);
        infoPanel.add(Box.createRigidArea(new Dimension(0x0011, 0x0)));
        valueLabel = new JLabel();
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        infoPanel.add(valueLabel);
        infoPanel.add(Box.createHorizontalGlue());
        SwingUtils.fixHeight(infoPanel);
        // Every child of the vertical box uses left alignment, because BoxLayout lines children up
        // by their alignmentX and mixed values would offset them.
        infoPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bout.add(infoPanel);
        bout.add(Box.createRigidArea(new Dimension(0x0, 0x0011)));
        JTextArea txt = new JTextArea(bundle.getString(unscramble("")));
        txt.setFont(Fonts.regularFont);
        txt.setOpaque(false);
        txt.setEditable(false);
        txt.setWrapStyleWord(true);
        txt.setLineWrap(true);
        txt.setBorder(BorderFactory.createEmptyBorder());
        txt.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Capping the maximum height at the preferred height stops BoxLayout from stretching the
        // text area vertically; the trailing vertical glue takes the spare space instead.
        txt.setMaximumSize(new Dimension(txt.getMaximumSize().width, txt.getPreferredSize().height));
        bout.add(txt);
        bout.add(Box.createRigidArea(new Dimension(0x0, 0xC)));
        TitledBorder timingTitle = BorderFactory.createTitledBorder(new StringBuffer().append(unscramble("")).append(bundle.getString(unscramble(""))).append(unscramble("")).toString());
        timingTitle.setTitleColor(Color.black);
        timingTitle.setBorder(BorderFactory.createLineBorder(Color.gray, 0x1));
        // One row of four cells with 17-pixel gaps: a label, the swing field, a label and the
        // volume field.
        JPanel timingPanel = new JPanel(new GridLayout(0x1, 0x4, 0x11, 0x11));
        timingPanel.setBorder(BorderFactory.createCompoundBorder(timingTitle, BorderFactory.createEmptyBorder(0x7, 0xC, 0xC, 0xC)));
        JLabel secondsLabel = new JLabel(bundle.getString(unscramble("")));
        secondsLabel.setFont(Fonts.regularFont);
        timingPanel.add(secondsLabel);
        firstField = new DoubleField(mainFrame);
        firstField.setValue(mainFrame.data.effects.swing);
        timingPanel.add(firstField);
        JLabel indicatorLabel = new JLabel(bundle.getString(unscramble("")));
        indicatorLabel.setFont(Fonts.regularFont);
        timingPanel.add(indicatorLabel);
        secondField = new DoubleField(mainFrame);
        secondField.setValue(mainFrame.data.effects.volume);
        timingPanel.add(secondField);
        SwingUtils.fixHeight(timingPanel);
        timingPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bout.add(timingPanel);
        bout.add(Box.createVerticalGlue());
        addTab(bundle.getString(unscramble("")), bout);
        // Kept in extraPanel so that applyChanges can commit its edits.
        extraPanel = new EntryEditorPanel(mainFrame);
        addTab(bundle.getString(unscramble("")), extraPanel);
    }

    @Override
    public void applyChanges() {

        double total = 0.0d;
        // The getValue results are stored directly, while the total below is built by parsing each
        // field's trimmed text separately.
        mainFrame.data.effects.swing = firstField.getValue();
        mainFrame.data.effects.volume = secondField.getValue();
        try {
            // Text that midiConfig cannot parse throws and contributes 0; for example, fields
            // reading 1.5 and abc add 1.5 before the store weight.
            total += mainFrame.data.midiConfig.parseValue(firstField.getText().trim());
        } catch (Exception e) {
            // text that cannot be parsed adds nothing
        }
        try {
            total += mainFrame.data.midiConfig.parseValue(secondField.getText().trim());
        } catch (Exception e) {
            // text that cannot be parsed adds nothing
        }
        // Committing comes before the store weight is read; reversing the two would read the store
        // before this panel's edits are committed.
        extraPanel.commitEdits();
        total += mainFrame.data.effects.effectStore.totalWeight();
        mainFrame.data.effects.pan = total;
        // The dispatch comes last, after swing, volume and pan are all written.
        mainFrame.engineState.dispatch(0xA8B, unscramble(""));
    }

    // Reverses the per-character XOR applied to string constants.
    private static String unscramble(String in) {
        // Keys cycle by index modulo 5 through 39, 125, 79, 1 and 63; an empty string skips the
        // loop and comes back as an equal new string.
        char[] chars = in.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars);
    }

}
