/*
 * Collects contact details in seven text fields and turns them, with a name/serial string supplied
 * by the wizard, into a server request whose reply must carry a serial. checkSerial URL-encodes
 * the trimmed fields, that string, three system properties and Application.version into one body.
 * It posts the body to a URL built from Application.getPrefsNode(), then reads the reply. A reply
 * is accepted only if it starts with an expected prefix and its remainder forms a valid key pair
 * with the given string. getSerial returns the stored reply. While the request runs, the top-level
 * window shows a wait cursor, restored on every path.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The online activation form used to collect information before registration.
 */
class OnlineActivationPanel extends JPanel implements SerialCheck {

//================================ VARIABLES =================================//
    
    /** The localized text (T) accessor */
    private static ResourceBundle bundle =
        ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());
    
    /** Name input field */
    private JTextField nameField;
    
    /** City input field */
    private JTextField cityField;
    
    /** Country input field */
    private JTextField countryField;
    
    /** Phone input field */
    private JTextField phoneField;
    
    /** Address input field */
    private JTextField addressField;
    
    /** Zip input field */
    private JTextField zipField;
    
    /** Email input field */
    private JTextField emailField;
    
    /** The serial returned by the server */
    private String result = "";
    
    
//============================ PUBLIC METHODS ================================//
    
    /** Creates the panel */
    OnlineActivationPanel() {
        // buildLayout creates every field that checkSerial, clearBlankFields and reset read, so it
        // must run before them.
        buildLayout();
    }
    

//============================ LAYOUT METHODS ================================//
    
    /** Builds the panel GUI */
    private void buildLayout() {
        
        // Build the form
        JPanel form = new JPanel(new BorderLayout(10, 10));
        // One column with any number of rows. The seven entries here line up row by row with the
        // seven in textfields: blank rows 2 and 6 match the blank labels there, and rows 1 and 5
        // face the name/city and address/zip pairs.
        JPanel labels = new JPanel(new GridLayout(0, 1, 10, 5));
        labels.add(new JLabel(bundle.getString(decodeText(""))));
        labels.add(new JLabel(""));
        labels.add(new JLabel(bundle.getString(decodeText(""))));
        labels.add(new JLabel(bundle.getString(decodeText(""))));
        labels.add(new JLabel(bundle.getString(decodeText(""))));
        labels.add(new JLabel(""));
        labels.add(new JLabel(bundle.getString(decodeText(""))));
        
        JPanel textfields = new JPanel(new GridLayout(0, 1, 10, 5));
        // A single row of three equal-width cells: name field, inline label, city field.
        JPanel namecity = new JPanel(new GridLayout(1, 0, 10, 10));
        nameField = new JTextField();
        nameField.setBackground(Color.white);
        nameField.setMargin(new Insets(1, 3, 1, 3));
        namecity.add(nameField);
        namecity.add(new JLabel(bundle.getString(decodeText(""))));
        cityField = new JTextField();
        cityField.setBackground(Color.white);
        cityField.setMargin(new Insets(1, 3, 1, 3));
        namecity.add(cityField);
        textfields.add(namecity);
        
        // Keeps row 2 empty so the left labels stay aligned with the field rows.
        textfields.add(new JLabel(""));
        
        countryField = new JTextField();
        countryField.setBackground(Color.white);
        countryField.setMargin(new Insets(1, 3, 1, 3));
        textfields.add(countryField);
        
        phoneField = new JTextField();
        phoneField.setBackground(Color.white);
        phoneField.setMargin(new Insets(1, 3, 1, 3));
        textfields.add(phoneField);
        
        // Same three-cell layout as namecity, for the address field, an inline label and the zip
        // field.
        JPanel addrzip = new JPanel(new GridLayout(1, 0, 10, 10));
        addressField = new JTextField();
        addressField.setBackground(Color.white);
        addressField.setMargin(new Insets(1, 3, 1, 3));
        addrzip.add(addressField);
        addrzip.add(new JLabel(bundle.getString(decodeText(""))));
        zipField = new JTextField();
        zipField.setBackground(Color.white);
        zipField.setMargin(new Insets(1, 3, 1, 3));
        addrzip.add(zipField  );
        textfields.add(addrzip);
        
        textfields.add(new JLabel(""));
        
        emailField = new JTextField();
        emailField.setBackground(Color.white);
        emailField.setMargin(new Insets(1, 3, 1, 3));
        textfields.add(emailField);
        
        // In BorderLayout the WEST column gets its preferred width and the CENTER column takes
        // what remains, so the text fields stretch with the window.
        form.add(labels, BorderLayout.WEST);
        form.add(textfields, BorderLayout.CENTER);
        form.setAlignmentX(Component.LEFT_ALIGNMENT);
        com.obrebex.swing.SwingUtils.fixHeight(form);
        
        // Create the main panel
        JLabel label;
        // The panel itself stacks heading, spacer, form and glue vertically; the glue absorbs
        // extra height below the form.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Create/add the title
        label = new JLabel(bundle.getString(decodeText("")));
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        label.setFont(com.obrebex.swing.Fonts.headingFont);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(label);
        add(Box.createRigidArea(new Dimension(0, 17)));
        // Add the form
        add(form);

        // Add a glue component below all other components.
        add(Box.createVerticalGlue());

    }
    

//========================= SERIALCHECK INTERFACE ============================//
    
    /** {@inheritDoc} */
    
    public String getSerial() {
        
        // Empty until checkSerial reaches the prefix branch. Because result is assigned before the
        // key-pair check, a rejected reply can remain here after a failed check.
        return result;
    }

    /** {@inheritDoc} */
    public boolean checkSerial(String nameSerial) {
        // Read once per check. A non-zero value makes the read loop below keep only the first
        // response line.
        final int rules = ActivationWizard.windowCount;
        
        // Null when the panel is not inside a window, so every cursor change below is guarded.
        final Container top = getTopLevelAncestor();
        // Whitespace-only fields are reset to empty before their values are read.
        clearBlankFields();
        try {
            if (top != null) {
                top.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
            // Encode the fields
            String usr = decodeText("") +
                    URLEncoder.encode(nameField.getText().trim(), decodeText("")) + "";
            // Each segment, like the name one above, is a decoded prefix plus the trimmed field
            // text percent-encoded by URLEncoder in the named charset. An unknown charset name
            // throws UnsupportedEncodingException, which the catch below turns into the error
            // dialog.
            String cty = decodeText("") +
                    URLEncoder.encode(cityField.getText().trim(), decodeText("")) + "";
            String ctr = decodeText("") +
                    URLEncoder.encode(countryField.getText().trim(), decodeText("")) + "";
            String phn = decodeText("") +
                    URLEncoder.encode(phoneField.getText().trim(), decodeText("")) + "";
            String adr = decodeText("") +
                    URLEncoder.encode(addressField.getText().trim(), decodeText("")) + "";
            String zip = decodeText("") +
                    URLEncoder.encode(zipField.getText().trim(), decodeText("")) + "";
            String mail = decodeText("") +
                    URLEncoder.encode(emailField.getText().trim(), decodeText("")) + "";
            // Dashes become spaces, which URLEncoder then writes as '+', so AB-CD is sent as
            // AB+CD.
            String serial = decodeText("") +
                    URLEncoder.encode(nameSerial.replace('-', ' '), decodeText("")) + "";
            // Joins three system properties, the first two with a space and the last two with a
            // decoded separator, into one encoded segment. A missing property is concatenated as
            // the text null.
            String props = decodeText("") +
                    URLEncoder.encode(System.getProperties().getProperty(decodeText("")) + " " +
                    System.getProperties().getProperty(decodeText("")) + decodeText("") +
                    System.getProperties().getProperty(decodeText("")), decodeText("")) + "";
            String version = decodeText("") +
                    URLEncoder.encode(Application.version, decodeText("")) + "";
            // The request length header below is taken from this string's character count.
            String msg = usr + cty + ctr + phn + adr + zip + mail + serial + props + version + decodeText("");
            
            // Create the connection
            URL url = new URL(Application.getPrefsNode() + decodeText(""));
            // A malformed URL throws before this line and ends in the error dialog.
            URLConnection servletConnection = url.openConnection();
            
            // Both send and receive data over the connection
            servletConnection.setDoOutput(true);
            // Output must be enabled before getOutputStream is called. Disabling caches makes each
            // check go to the server rather than reuse a stored reply.
            servletConnection.setDoInput(true);
            servletConnection.setUseCaches(false);
            
            // Request properties have to be set before the output stream is opened, because
            // opening it connects and later changes are refused.
            servletConnection.setRequestProperty(decodeText(""),
                    decodeText(""));
            servletConnection.setRequestProperty(decodeText(""),
                    "" + msg.length());
            
            // Set the content and send the data
            PrintStream outStream = new PrintStream(servletConnection.getOutputStream());
            outStream.print(msg);
            // Flushing pushes the whole body out before the response stream is opened.
            outStream.flush();
            
            // Open the response
            BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(servletConnection.getInputStream()));
            
            
            // Read the returned string
            String line, keyPairs = "";
            // With rules equal to 0, all lines are joined without separators until end of stream,
            // and both streams are closed there. Otherwise the loop stops after the first line.
            while (true) {
                if ((line = responseBuffer.readLine()) == null) {
                    outStream.close();
                    responseBuffer.close();
                    break;
                }
                keyPairs += line;
                if (rules != 0) {
                    break;
                }
            }
            
            // Restored here so the dialogs below appear with the normal cursor; the finally block
            // repeats this for the failure paths.
            if (top != null) {
                top.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            
            // If the response has the expected prefix return the serial, otherwise throw an error
            if (keyPairs.startsWith(decodeText("")) == false) {
                // A reply without the expected prefix is printed raw to standard output, and the
                // throw routes it to the shared error dialog.
                System.out.println(keyPairs);
                throw new Exception();
            } else {
                // Remove the three-character prefix and trim the whitespaces
                result =  keyPairs.substring(3).trim();
                // Check that the returned serial matches the name
                if (!LicenseManager.isValidKeyPair(nameSerial, result))
                    throw new Exception();
                // Success shows an information dialog with no parent window and reports the serial
                // as accepted.
                JOptionPane.showMessageDialog(null, bundle.getString(decodeText("")), bundle.getString(decodeText("")), JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
        } catch (Exception e) {
            // Any failure ends here with the same error dialog and a false result: encoding, URL,
            // I/O, a wrong prefix or a pair mismatch.
            JOptionPane.showMessageDialog(this, bundle.getString(decodeText("")), bundle.getString(decodeText("")), JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            // Runs on every return and exception, so the wait cursor never outlives the check.
            if (top != null) {
                top.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }
    
    
//============================= PRIVATE METHODS ==============================//
    
    /** Clear out any of the blank fields */
    private void clearBlankFields() {
        // A field is replaced only when trimming leaves nothing; any field with real text keeps
        // it, surrounding spaces included.
        if (nameField.getText().trim().equals(""))
            nameField.setText("");
        if (cityField.getText().trim().equals(""))
            cityField.setText("");
        if (countryField.getText().trim().equals(""))
            countryField.setText("");
        if (phoneField.getText().trim().equals(""))
            phoneField.setText("");
        if (addressField.getText().trim().equals(""))
            addressField.setText("");
        if (zipField.getText().trim().equals(""))
            zipField.setText("");
        if (emailField.getText().trim().equals(""))
            emailField.setText("");
    }
    
//============================== FOCUS METHODS ===============================//
    
    /** Moves the focus to the first input field */
    public void reset() {
        // Puts the caret in the first field of the form when the wizard shows this page again.
        nameField.requestFocus();
    }

    /**
     * XORs each character with a key picked by its index modulo 5 (0 → 30, 1 → 55, 2 → 118, 3 →
     * 63, 4 → 37), so index 6 gives 6 % 5 = 1 and key 55. Applying it twice with the same keys
     * restores the input.
     */
    private static String decodeText(final String text) {
        final char[] chars = text.toCharArray();
        final int len = chars.length;
        int i = 0;
        if (i < len) do {
            final char key;
            switch(i % 5) {
            case 3:
                key = (char) 63;break;
            case 2:
                key = (char) 118;break;
            case 1:
                key = (char) 55;break;
            case 4:
                key = (char) 37;break;
            default:
                key = (char) 30;break;
            }
            chars[i] ^= key;
            ++i;
        } while (i < len);
        return new String(chars);
    }
}
