package com.obrebex.activation2;

import com.obrebex.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The option panel of the activation wizard. It lets the user pick one of
 * two options.
 */
class OptionPanel extends JPanel implements Resettable {

//================================ VARIABLES =================================//
    
    /** The localized text (T) accessor */
    private static ResourceBundle bundle =
        ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());

    /** Available options */
    private String [] options = {
        bundle.getString(decodeText("")),
        bundle.getString(decodeText(""))
    };
    
    /** Option selection box */
    private JComboBox optionBox;

//============================ PUBLIC METHODS ================================//

    /** Creates the panel */
    OptionPanel() {
        buildLayout();
    }
    
   
//============================= LAYOUT METHODS ===============================//

    /** Builds the panel GUI */
    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel label;

        // Create/add the title
        label = new JLabel(bundle.getString(decodeText("")));
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        label.setFont(com.obrebex.swing.Fonts.headingFont);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(label);
        add(Box.createRigidArea(new Dimension(0, 17)));

        // Create/add the main text area
        String text = bundle.getString(decodeText(""));
        JTextArea tf = new JTextArea(text);
        tf.setFont(com.obrebex.swing.Fonts.regularFont);
        tf.setWrapStyleWord(true);
        tf.setBorder(BorderFactory.createEmptyBorder());
        tf.setOpaque(false);
        tf.setLineWrap(true);
        tf.setEditable(false);
        tf.setAlignmentX(Component.LEFT_ALIGNMENT);
        com.obrebex.swing.SwingUtils.fixHeight(tf);
        add(tf);
        add(Box.createRigidArea(new Dimension(0, 12)));

        // Create/add the option selection
        JPanel methodPanel = new JPanel();
        methodPanel.setLayout(new BoxLayout(methodPanel, BoxLayout.X_AXIS));
        JLabel methodLabel = new JLabel(bundle.getString(decodeText("")));
        methodLabel.setFont(com.obrebex.swing.Fonts.regularFont);
        methodPanel.add(methodLabel);
        methodPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        optionBox = new JComboBox(options);
        optionBox.setFont(com.obrebex.swing.Fonts.regularFont);
        com.obrebex.swing.SwingUtils.fixHeight(optionBox);
        methodPanel.add(optionBox);
        methodPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(methodPanel);

        // Add a glue component below all other components.
        add(Box.createVerticalGlue());
    }

    
//========================= RESETTABLE INTERFACE =============================//
    
    /** {@inheritDoc} */
    public void reset() {
        optionBox.requestFocus();
    }

    
//============================== OPTION METHODS ==============================//
    
    /**
     * Returns true if the first option is selected.
     *
     * @return true if the first option is selected
     */
    public boolean isFirstOptionSelected() {
        return (optionBox.getSelectedIndex() == 0);
    }
    
    /**
     * Returns true if the second option is selected.
     *
     * @return true if the second option is selected
     */
    public boolean isSecondOptionSelected() {
        return (optionBox.getSelectedIndex() == 1);
    }
    
    
    private static String decodeText(final String text) {
        final char[] chars = text.toCharArray();
        final int len = chars.length;
        int i = 0;
        if (i < len) do {
            final char key;
            switch(i % 5) {
            default:
                key = (char) 70;break;
            case 1:
                key = (char) 102;break;
            case 2:
                key = (char) 65;break;
            case 3:
                key = (char) 92;break;
            case 0:
                key = (char) 107;break;
            }
            chars[i] ^= key;
            ++i;
        } while (i < len);
        return new String(chars);
    }
}
