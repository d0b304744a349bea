/*
 * Modal dialog that asks for a new width and height, optionally keeping the proportions of the
 * starting size. promptSize stores the starting size and its ratio, builds the widgets, centres
 * and shows the dialog, and blocks until hide is called; it then returns whatever w and h hold.
 * The OK button, Enter in either field and leaving either field all lead into syncFields, which
 * cleans up both fields and, when the ratio box is ticked, recomputes one side from the other.
 * Only OK copies the field values back into w and h, so Cancel returns the starting size.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ResizeDialog extends JDialog implements ActionListener,
        FocusListener {

	/**
	 * Localized labels, loaded in the constructor with the application's current locale.
	 */
	private ResourceBundle bundle;
    private AppContext ctx;
    /**
     * Starting width and height on entry to promptSize; OK overwrites them with the confirmed
     * values, which promptSize then returns.
     */
    private int w;
    private int h;
    /**
     * Fixed at width / height of the starting size, so repeated edits scale from the original
     * proportions rather than from rounded intermediate values; for example, 800x600 gives
     * 1.333...
     */
    private double aspectRatio;
    private JTextField widthField;
    private JTextField heightField;
    private JCheckBox keepRatioCheckBox;

    /**
     * No owner frame and modal, so show in promptSize blocks the caller until the dialog hides.
     */
    public ResizeDialog() {
		super((JFrame) null, true);
        bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
    }

    /**
     * The UI is rebuilt through buildUi on every call, and the returned size is read only after
     * the modal show returns.
     */
    public Dimension promptSize(int width, int height) {
        w = width;
        h = height;
        aspectRatio = (double) w / (double) h;
        buildUi();
        pack();
        // Centres on the screen using the packed size, so pack must run first.
        setLocation(getToolkit().getScreenSize().width / 2 - getSize().width / 2,
                getToolkit().getScreenSize().height / 2 - getSize().height / 2);
	    // Blocks here until an OK or Cancel press calls hide.
	    show();
        return new Dimension(w, h);
	}

	protected void buildUi() {
        // Keeps the value of the shared static BaseNode.locked from entry; when
        // AppContext.debugEnabled is set, the last step stores its opposite.
        boolean flag = BaseNode.locked;
        setTitle(bundle.getString(unscramble("")));
		TitledBorder border = new TitledBorder(
                unscramble("") + bundle.getString(unscramble("")) + unscramble(""));
		border.setTitleColor(Color.black);
		border.setBorder(new LineBorder(Color.gray, 1));
		JPanel titlePanel = new JPanel(new BorderLayout(20, 20));
		titlePanel.setBorder(new CompoundBorder(border, new EmptyBorder(10, 10, 10, 10)));
        JPanel panel = new JPanel(new GridLayout(2, 0, 10, 10));
        panel.add(new JLabel(bundle.getString(unscramble(""))));
        panel.add(new JLabel(bundle.getString(unscramble(""))));
        JPanel panel1 = new JPanel(new GridLayout(2, 0, 10, 10));
		widthField = new JTextField(5);
        widthField.setDocument(new DigitsDocument(getToolkit()));
        widthField.setText(Integer.toString(w));
        widthField.setMargin(new Insets(3, 3, 3, 3));
        widthField.setHorizontalAlignment(JTextField.RIGHT);
		widthField.setBackground(Color.white);
        // Both fields report Enter and focus loss to this dialog, so confirming or leaving one
        // field recomputes the other.
        widthField.addActionListener(this);
        widthField.addFocusListener(this);
        panel1.add(widthField);
		heightField = new JTextField(5);
        heightField.setDocument(new DigitsDocument(getToolkit()));
        heightField.setText(Integer.toString(h));
        heightField.setHorizontalAlignment(JTextField.RIGHT);
        heightField.setMargin(new Insets(3, 3, 3, 3));
		heightField.setBackground(Color.white);
        heightField.addActionListener(this);
        heightField.addFocusListener(this);
        panel1.add(heightField);
        // Starts ticked, so proportions are kept unless the user clears it.
        keepRatioCheckBox = new JCheckBox(bundle.getString(unscramble("")), true);
		titlePanel.add(panel, BorderLayout.WEST);
		titlePanel.add(panel1, BorderLayout.CENTER);
		titlePanel.add(keepRatioCheckBox, BorderLayout.SOUTH);
		JPanel buttonGroup = new JPanel(new GridLayout(1, 4, 5, 5));
		JButton okButton = new JButton(bundle.getString(unscramble("")), IconCache.getIcon(unscramble("")));
		// Action commands are the integers that actionPerformed switches on: 0 for OK, 1 for
		// Cancel.
		okButton.setActionCommand("0");
        okButton.addActionListener(this);
        buttonGroup.add(okButton);
        JButton cancelButton = new JButton(bundle.getString(unscramble("")), IconCache.getIcon(unscramble("")));
		cancelButton.setActionCommand("1");
        cancelButton.addActionListener(this);
        buttonGroup.add(cancelButton);
		JPanel layoutPanel = new JPanel(new BorderLayout(10, 10));
		layoutPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		layoutPanel.add(titlePanel, BorderLayout.CENTER);
		layoutPanel.add(buttonGroup, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(layoutPanel, BorderLayout.CENTER);
		getRootPane().setDefaultButton(okButton);
        if (AppContext.debugEnabled)
            BaseNode.locked = !flag;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JButton) {
			// Case 0 has no break and falls into case 1, so OK first stores the synced values and
			// then hides just as Cancel does; Cancel leaves w and h at their starting values.
			switch (Integer.parseInt(e.getActionCommand())) {
			case 0:
                // Syncing from width first means the reads below see a height that matches the
                // ratio, even if OK was pressed without leaving the width field.
                syncFields(0);
                w = Integer.parseInt(widthField.getText());
                h = Integer.parseInt(heightField.getText());
			case 1:
                hide();
				break;
			default:
				break;
			}
		} else {
            // Enter in the width field recomputes height from width, and Enter in the height field
            // goes straight to the height-driven pass; with BaseNode.locked set, a width event
            // runs the height pass afterwards as well.
            if (e.getSource() == widthField) {
                syncFields(0);
                if (!BaseNode.locked)
                    return;
            }
            syncFields(1);
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
        // Same routing as Enter in actionPerformed, so tabbing out of a field has the same effect
        // as confirming it.
        if (e.getSource() == widthField) {
            syncFields(0);
            if (!BaseNode.locked)
                return;
        }
        syncFields(1);
    }

	/**
	 * axis 0 treats width as the driving value and derives height; any other axis derives width
	 * from height. Both fields are first normalised: blank or 0 becomes 1, and the parsed number
	 * is written back, so text like "007" becomes "7".
	 */
	protected void syncFields(int axis) {
        boolean flag = BaseNode.locked;
        int width, height;
        if (!widthField.getText().trim().equals("")) {
            width = Integer.parseInt(widthField.getText().trim());
        }
        else {
            width = 1;
            if (flag)
                width = Integer.parseInt(widthField.getText().trim());
        }
        if (width == 0) {
            width = 1;
        }
        widthField.setText(Integer.toString(width));
        if (!heightField.getText().trim().equals("")) {
            height = Integer.parseInt(heightField.getText().trim());
        }
        else {
            height = 1;
            if (flag)
                height = Integer.parseInt(heightField.getText().trim());
        }
        if (height == 0) {
            height = 1;
        }
        heightField.setText(Integer.toString(height));
        // Without the ratio box, each field keeps its own cleaned value.
        if (!keepRatioCheckBox.isSelected()) {
            return;
        }
        if (axis == 0) {
            // Adding 0.5 before the int cast rounds positive values to the nearest integer: width
            // 400 at ratio 800/600 gives 400 / 1.333 + 0.5 = 300.5, stored as 300.
            height = (int) ((double) width / aspectRatio + 0.5);
            // Very small widths can round to 0, so height is clamped to 1.
            if (height == 0) {
                height = 1;
            }
            heightField.setText(Integer.toString(height));
            // Unless BaseNode.locked is set, the width-driven pass ends here; otherwise it goes on
            // to rederive width from the new height.
            if (!flag) return;
        }
        // Height-driven pass: height 301 at ratio 1.333... gives 401.33 + 0.5, stored as 401. This
        // local w shadows the field, so the dialog's result stays untouched until OK.
        int w = (int) ((double) height * aspectRatio + 0.5);
        if (w == 0) {
            w = 1;
        }
        widthField.setText(Integer.toString(w));
	}

    /**
     * XOR with a fixed key is its own inverse, so applying this twice returns the input.
     */
    private static String unscramble(String str) {
        char[] chars = str.toCharArray();
        int i = 0;

        // XOR each character with a repeating five-value key
        if (i < chars.length) do {
            int key;
            // The key cycles with the index: characters 0, 5 and 10 share the first value, while
            // index 7 uses the third (7 % 5 = 2).
            switch (i % 5) {
                case 0:
                    key = 0x52;
                    break;
                case 1:
                    key = 0x5B;
                    break;
                case 2:
                    key = 0x30;
                    break;
                case 3:
                    key = 0x76;
                    break;
                default:
                    key = 0x20;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);

        return new String(chars);
    }
}
