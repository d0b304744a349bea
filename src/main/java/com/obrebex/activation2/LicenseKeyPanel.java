/*
 * Shows the wizard page where the user types a serial, and checks it against a name through
 * LicenseManager. The constructor stacks a heading, an explanatory label and a labelled
 * SerialFieldPanel in a vertical box. getSerial and checkSerial both read the entered text from
 * that field, so the layout must be built before either is called. The entered serial carries a
 * four-character date slice: getSerial drops it and checkSerial tests it on its own. Every visible
 * string, dialog texts included, comes from the resource bundle through decodeText.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The "input serial" page of the activation wizard.
 */
class LicenseKeyPanel extends JPanel implements Resettable, SerialCheck {

//================================ VARIABLES =================================//

    /** The localized text (T) accessor */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());

    /** Registration code input field */
    private SerialFieldPanel codeField;


//============================ PUBLIC METHODS ================================//

    /** Creates the panel */
    LicenseKeyPanel() {
        // buildLayout creates codeField, which getSerial, checkSerial and reset all dereference,
        // so it has to run here.
        buildLayout();
    }


//============================= LAYOUT METHODS ===============================//

    /**
     * Builds the panel GUI
     */
    private void buildLayout() {
        final String text = bundle.getString(decodeText(""));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel label;
        // Create/add the title
        label = new JLabel(bundle.getString(decodeText("")));
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        label.setFont(com.obrebex.swing.Fonts.headingFont);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(label);
        add(Box.createRigidArea(new Dimension(0, 17)));

        // Create/add the main text label
        JLabel tf = new JLabel(text);
        tf.setFont(com.obrebex.swing.Fonts.regularFont);
        tf.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(tf);
        add(Box.createRigidArea(new Dimension(0, 17)));

        // Create/add the serial entry
        JPanel codePanel = new JPanel();
        codePanel.setLayout(new BoxLayout(codePanel, BoxLayout.X_AXIS));
        JLabel codeLabel = new JLabel(bundle.getString(decodeText("")));
        codeLabel.setFont(com.obrebex.swing.Fonts.boldFont);
        codePanel.add(codeLabel);
        codePanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // The slicing in getSerial and checkSerial needs this field to return at least 24
        // characters, or substring throws.
        codeField = new SerialFieldPanel(5, 4);
        codePanel.add(codeField);

        codePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(codePanel);

        // Add a glue component below all other components.
        add(Box.createVerticalGlue());

    }


//========================= SERIALCHECK INTERFACE ============================//

    /** {@inheritDoc} */
    public String getSerial() {
        // Starts empty so that a too-short serial, or any other failure, returns an empty string
        // rather than a partial one.
        String code = "";
        try {
            // Characters 0–4 and 10–23 are kept and 5–9 dropped. For ABCDEwxyzvFGHIJKLMNOPQRS the
            // result is ABCDEFGHIJKLMNOPQRS, 19 characters, and anything past index 23 is ignored.
            final String fullCode = codeField.getSerial();
            // Remove the date characters from the serial
            code = fullCode.substring(0, 5) + fullCode.substring(10, 24);
        }
        catch (Exception e) {
            // Reached when the entered serial has fewer than 24 characters or reading the field
            // fails; the empty code is returned.
            System.out.println(decodeText(""));
        }
        return code;
    }

    /** {@inheritDoc} */
    public boolean checkSerial(final String name) {
        // Starts true and is cleared only by the key-pair result or an exception, so it decides
        // which dialog follows.
        boolean valid = true;
        try {
            final String fullCode = codeField.getSerial();
            // Remove the date characters from the serial
            final String code = fullCode.substring(0, 5) + fullCode.substring(10, 24);
            // Indices 5–8 form the date. Index 9 is in neither the date nor the key, so for
            // ABCDEwxyzv… the date is wxyz and v is discarded.
            final String date = fullCode.substring(5, 9);
            valid = LicenseManager.isValidKeyPair(name, code);
            // A bad date is reported only for an otherwise valid pair. Its message has no parent
            // window, and the early return skips the general error dialog below.
            if (valid && !LicenseManager.isDateValid(date)) {
                JOptionPane.showMessageDialog(null, bundle.getString(decodeText("")), bundle.getString(decodeText("")), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            // Short input or any exception inside the checks counts as an invalid serial.
            valid = false;
        }
        if (valid) {
            return true;
        } else {
            // The general failure dialog is parented to this panel, unlike the date dialog above.
            JOptionPane.showMessageDialog(this, bundle.getString(decodeText("")), bundle.getString(decodeText("")), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

//========================= RESETTABLE INTERFACE =============================//

    /** {@inheritDoc} */
    public void reset() {
        // Only moves focus; this method does not clear the entered serial itself.
        codeField.focusFirst();
    }

    /**
     * XORs each character with a key picked by its index modulo 5 (0 and 2 → 90, 1 → 32, 3 → 16, 4
     * → 1), so index 7 gives 7 % 5 = 2 and key 90. Applying the same keys twice restores the
     * input, and the guard before the do-while skips the loop for empty input.
     */
    private static String decodeText(final String text) {
        final char[] chars = text.toCharArray();
        final int len = chars.length;
        int i = 0;
        if (i < len) do {
            final char key;
            switch(i % 5) {
            case 4:
                key = (char) 1;break;
            case 3:
                key = (char) 16;break;
            case 1:
                key = (char) 32;break;
            case 2:
                key = (char) 90;break;
            default:
                key = (char) 90;break;
            }
            chars[i] ^= key;
            ++i;
        } while (i < len);
        return new String(chars);
    }
}
