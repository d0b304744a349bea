/*
 * Modal dialog that edits the settings of either a Section2 or an Item source and turns the result
 * into an undoable edit. Each constructor copies the source's StringConfig so that the
 * SettingsPanel works on a private copy, then builds the UI, centres and shows the dialog,
 * blocking until it closes. Cancel disposes the dialog without touching the source; OK goes
 * through onConfirm to applySelection, which pushes a TransferCommand carrying the copy and the
 * check box and radio states onto the project file, then disposes. buildUi reads sampleSource to
 * choose which controls exist.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.options.view.Callback;
import com.obrebex.ui.options.view.SettingsPanel;
import com.obrebex.locale.StringConfig;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SourceSelectDialog extends JDialog implements Callback {

    private AppContext ctx;
    private ResourceBundle bundle;
    /**
     * Each constructor sets only one of programSource and sampleSource; the other stays null, and
     * that choice selects the code paths below.
     */
    private Item programSource = null;
    private Section2 sampleSource = null;
    SettingsPanel parametersPanel;
    private JCheckBox loopCheckBox;
    private JRadioButton channel1Radio;
    private JRadioButton channel2Radio;
    private JCheckBox newSampleCheckBox;
    /**
     * Working copy of the source's StringConfig; edits land here and reach the source only through
     * the command pushed on OK.
     */
    private StringConfig config;

    /**
     * show blocks because the dialog is modal, so the constructor returns only after the dialog
     * has closed.
     */
    public SourceSelectDialog(AppContext app, Section2 source) {
        super(app.getHost(), "", true);
        bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
    	setTitle(unscramble(""));
        ctx = app;
        sampleSource = source;
        // Editing a copy means Cancel has no side effects on the source.
        config = sampleSource.getLocale().copy();
        buildUi();
        centerOnScreen();
        show();
    }

    public SourceSelectDialog(AppContext app, Item source) {
        super(app.getHost(), "", true);
        bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
    	setTitle(bundle.getString(unscramble("")));
        ctx = app;
        programSource = source;
        config = programSource.getLocale().copy();
        buildUi();
        centerOnScreen();
        show();
    }

    private void buildUi() {
        boolean flag = BaseNode.locked;
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(unscramble(""))));
        // The panel receives this dialog as its Callback, along with the working config to edit.
        parametersPanel = new SettingsPanel(this, ctx, config);
        panel2.add(parametersPanel, BorderLayout.CENTER);
        JPanel panel3 = new JPanel(new GridLayout(0, 1, 6, 6));
        panel3.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(unscramble("")) 
                + ""));
        if (sampleSource != null) {
            // The two channel radios share a ButtonGroup, so selecting one clears the other.
            ButtonGroup buttonGroup = new ButtonGroup();
            channel1Radio = new JRadioButton(bundle.getString(unscramble("")));
            buttonGroup.add(channel1Radio);
            panel3.add(channel1Radio);
            channel2Radio = new JRadioButton(bundle.getString(unscramble("")));
            buttonGroup.add(channel2Radio);
            panel3.add(channel2Radio);
            // A source with enabled set starts on the second channel, otherwise on the first; with
            // BaseNode.locked set, the first ends up selected in both cases.
            if (sampleSource.enabled) {
                channel2Radio.setSelected(true);
                if (flag)
                    channel1Radio.setSelected(true);
            }
            else {
                channel1Radio.setSelected(true);
            }
            // Initial states mirror the source's visible flag and its isActive result.
            loopCheckBox = new JCheckBox(bundle.getString(unscramble("")), sampleSource.visible);
            panel3.add(loopCheckBox);
            newSampleCheckBox = new JCheckBox(bundle.getString(unscramble("")), sampleSource.isActive());
            panel3.add(newSampleCheckBox);
        }
        // A program source gets only this isActive check box; applySelection reads
        // newSampleCheckBox on both paths.
        if (sampleSource == null || flag) {
            newSampleCheckBox = new JCheckBox(bundle.getString(unscramble("")), programSource.isActive());
            panel3.add(newSampleCheckBox);
        }
        JPanel panel4 = new JPanel(new BorderLayout(12, 12));
        panel4.add(panel2, BorderLayout.CENTER);
        panel4.add(panel3, BorderLayout.EAST);
        panel.add(panel4, BorderLayout.CENTER);
        JPanel panel5 = new JPanel(new GridLayout(1, 0, 6, 6));
        panel5.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        // The empty label fills the first grid cell, so the buttons sit to the right.
        panel5.add(new JLabel());
        // Cancel closes without pushing an edit, which discards the working config.
        JButton buttonCancel = new JButton(bundle.getString(unscramble("")));
        buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        panel5.add(buttonCancel);
        JButton buttonOK = new JButton(bundle.getString(unscramble("")));
        buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                onConfirm(SourceSelectDialog.this);
            }
        });
        panel5.add(buttonOK);
        panel.add(panel5, BorderLayout.SOUTH);
        setContentPane(panel);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(buttonOK);
    }

    /**
     * The sample-source command's last argument is true when the second channel is chosen; each
     * path pushes its command and then hides and disposes the dialog.
     */
    private void applySelection() {
        if (sampleSource != null) {
            ctx.data.projectFile.pushEdit(new com.obrebex.ui.command.TransferCommand(
                            ctx,
                            sampleSource,
                            newSampleCheckBox.isSelected(),
                            config,
                            loopCheckBox.isSelected(),
                            channel2Radio.isSelected())
                    );
            // Returning here keeps the program-source command below from being built for a sample
            // source.
            if (!BaseNode.locked) {
                setVisible(false);
                dispose();
                return;
            }
        }
        ctx.data.projectFile.pushEdit(new com.obrebex.ui.command.TransferCommand(ctx, programSource, newSampleCheckBox.isSelected(), config));
        setVisible(false);
        dispose();
    }

    /**
     * pack runs first so that getWidth and getHeight hold the preferred size used for centring.
     */
    private void centerOnScreen() {
        pack();
        setLocation((int) ((getToolkit().getScreenSize().getWidth() - getWidth()) / 2),
                (int) ((getToolkit().getScreenSize().getHeight() - getHeight()) / 2));
    }

    /**
     * Callback entry point: re-packs and recentres so the dialog fits its current contents.
     */
    public void invoke() {
        centerOnScreen();
    }

    /**
     * Static route from the OK listener into the private applySelection.
     */
    static void onConfirm(SourceSelectDialog dialog) {
        dialog.applySelection();
    }

    /**
     * Same XOR scheme as the helper in ResizeDialog, but with its own five key values; running it
     * twice returns the input.
     */
    private static String unscramble(String str) {
        char[] chars = str.toCharArray();
        int i = 0;

        // XOR each character with a repeating five-value key
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4B;
                    break;
                case 1:
                    key = 0x38;
                    break;
                case 2:
                    key = 0x05;
                    break;
                case 3:
                    key = 0x43;
                    break;
                default:
                    key = 0x59;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);

        return new String(chars);
    }
}
