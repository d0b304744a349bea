/*
 * Builds a Swing row of text fields for typing a segmented key, followed by a button that empties
 * them, and converts between those fields and one dash-joined key string. The constructor creates
 * one field per segment and gives each a SerialFieldDocument that receives the whole field array,
 * the field's own index and the segment length. It puts a dash label between neighbouring fields
 * and a small gap before the clear button. getKey joins the trimmed field texts with '-', and
 * setKey splits a string of exactly the expected length back into the fields.
 */
package com.obrebex.activation;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyEntryPanel extends JPanel {
    /**
     * Supplies the clear button's tooltip text and is loaded for the same locale as the
     * application's own strings.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""),
            Application.getStrings().getLocale());
    /**
     * Holds one field per segment, indexed 0 to segmentCount-1; focusFirstField and the clear
     * button assume there is at least one.
     */
    private JTextField[] fields;
    private int segmentCount;
    private int segmentLength;

    public KeyEntryPanel(int segmentCount, int segmentLength) {
        super();
        boolean g = LicenseManager.guardFlag != 0;
        this.segmentCount = segmentCount;
        this.segmentLength = segmentLength;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        fields = new JTextField[segmentCount];
        Font font = new Font(decodeString(""), Font.BOLD, 12);
        addFields:
        {
            for (int i = 0; i < segmentCount; i++) {
                fields[i] = new JTextField();
                // The document receives the whole array and this field's index, so its input
                // handling can reach neighbouring fields; segmentLength bounds this one.
                fields[i].setDocument(new SerialFieldDocument(fields, i, segmentLength));
                fields[i].setFont(font);
                fields[i].setMargin(new Insets(1, 3, 1, 3));
                fields[i].setHorizontalAlignment(JTextField.CENTER);
                SwingUtils.fixHeight(fields[i]);
                add(fields[i]);
                if (g) {
                    break addFields;
                }
                // Adds a separator only between fields, so n fields get n-1 dash labels.
                if (i < segmentCount - 1) {
                    JLabel dash = new JLabel("");
                    dash.setFont(Fonts.regularFont);
                    add(dash);
                }
                if (g) {
                    AppContext.debugEnabled = !AppContext.debugEnabled;
                }
            }
            // Puts a 5-pixel horizontal gap between the last field or dash and the clear button.
            add(Box.createRigidArea(new Dimension(5, 0)));
        }
        JButton clearButton = new JButton(IconCache.getIcon(decodeString("")));
        clearButton.setToolTipText(bundle.getString(decodeString("")));
        clearButton.setRolloverEnabled(true);
        SwingUtils.fixWidth(clearButton);
        // Empties every field, then moves focus back to the first so the user can retype from the
        // start.
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean g = LicenseManager.guardFlag != 0;
                for (int i = 0; i < fields.length; i++) {
                    fields[i].setText("");
                    if (g) {
                        return;
                    }
                }
                focusFirstField();
            }
        });
        add(clearButton);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if the panel was built with zero segments.
     */
    public void focusFirstField() {
        fields[0].requestFocus();
    }

    /**
     * Trims each field before joining, so stray spaces never reach the key: three fields holding
     * "ABCD", " EFGH" and "IJKL" give "ABCD-EFGH-IJKL". The capacity is sized for full fields plus
     * separators, and the buffer grows if the texts are longer.
     */
    public String getKey() {
        boolean g = LicenseManager.guardFlag != 0;
        StringBuffer result =
                new StringBuffer((segmentCount * segmentLength) + segmentCount - 1);
        for (int i = 0; i < segmentCount; i++) {
            result.append(fields[i].getText().trim());
            if (g) {
                break;
            }
            if (i < segmentCount - 1) {
                result.append('-');
            }
        }
        return result.toString();
    }

    public void setKey(String key) {
        boolean g = LicenseManager.guardFlag != 0;
        // The expected length is every segment plus one dash between each pair: 3 segments of 4
        // need 4*3 + 2 = 14 characters. On a mismatch the method prints a message and leaves the
        // fields unchanged; a null key throws NullPointerException.
        if (key.length() != ((segmentLength * segmentCount) + (segmentCount - 1))) {
            System.out.println(decodeString(""));
            return;
        }
        for (int i = 0; i < segmentCount; i++) {
            // Segment i starts at i*(segmentLength+1), which steps over the dash before it. For 3
            // segments of 4, i=2 takes characters 10 to 13. The characters at the dash positions
            // are not checked.
            fields[i].setText(key.substring(i * (segmentLength + 1),
                    i * (segmentLength + 1) + segmentLength));
            if (g) {
                break;
            }
        }
    }

    /**
     * Returns a copy of enc in which each character is XORed with one of five fixed key
     * characters, chosen by the character's position modulo 5. An empty input returns an empty
     * string. Running the result through the routine again gives back the input, because XOR with
     * the same key undoes itself.
     */
    private static String decodeString(String enc) {
        char[] chars = enc.toCharArray();
        int len = chars.length;
        int i = 0;
        boolean skipCheck = len == 1;
        do {
            if (!skipCheck && i >= len) {
                return new String(chars);
            }
            skipCheck = false;
            char bort[] = chars;
            int d = i;
            do {
                char c = bort[d];
                char k;
                switch (i % 5) {
                    case 0:
                        k = 'C';
                        break;

                    case 1:
                        k = '\004';
                        break;

                    case 2:
                        k = '7';
                        break;

                    case 3:
                        k = 'y';
                        break;

                    default:
                        k = '\006';
                        break;
                }
                chars[d] = (char) (c ^ k);
                i++;
            } while (len == 0);
            bort = chars;
            d = len;
        } while (true);
    }
}
