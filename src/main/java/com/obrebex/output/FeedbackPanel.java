/*
 * Shows a feedback form with name and email fields and a message area, built on the first
 * ensureBuilt call. Submitting checks that all three are non-blank. It then posts them, with the
 * application version and four system properties, as URL-encoded form data to a URL built from
 * Application.getPrefsNode(), and reports the outcome in the host's colored log. The clear button
 * empties the fields after a yes/no confirmation. Every label, key and parameter name passes
 * through decodeString, which applies a per-character XOR.
 */
package com.obrebex.output;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.text.BaseTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FeedbackPanel extends JPanel implements ActionListener {

    private ResourceBundle bundle;
    private AppContext context;
    /**
     * Set once buildUi has run, so repeated ensureBuilt calls do not add a second copy of every
     * component to this panel.
     */
    private boolean built = false;

    private BaseTextField nameField;
    private BaseTextField emailField;
    private JTextArea messageArea;

    public FeedbackPanel(AppContext ctx) {
        this.context = ctx;
        // The bundle follows the locale of the application's string table, so the form's texts use
        // the same language as the rest of the program.
        bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    }

    /**
     * Must be called before the panel is used: the fields stay null and the submit listener stays
     * unattached until buildUi runs.
     */
    public void ensureBuilt() {
        if (!built) {
            buildUi();
            built = true;
        }
    }

    private void buildUi() {
        this.setLayout(new BorderLayout(24, 24));
        this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));

        JPanel formPanel = new JPanel(new BorderLayout(12, 12));

        JPanel labelFieldPanel = new JPanel(new BorderLayout(12, 12));
        JPanel labelPanel = new JPanel(new GridLayout(3, 1, 12, 12));
        labelPanel.add(new JLabel(bundle.getString(decodeString(""))));
        labelPanel.add(new JLabel(bundle.getString(decodeString(""))));
        labelPanel.add(new JLabel(bundle.getString(decodeString(""))));
        labelFieldPanel.add(labelPanel, decodeString(""));

        JPanel fieldPanel = new JPanel(new GridLayout(3, 1, 12, 12));
        nameField = new BaseTextField();
        fieldPanel.add(nameField);
        emailField = new BaseTextField();
        fieldPanel.add(emailField);
        fieldPanel.add(new JLabel(""));
        labelFieldPanel.add(fieldPanel, decodeString(""));

        formPanel.add(labelFieldPanel, decodeString(""));

        messageArea = new JTextArea();
        messageArea.setMargin(new Insets(6, 6, 6, 6));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        formPanel.add(new JScrollPane(messageArea), decodeString(""));
        
        
        // One row of five equal cells; three empty labels fill the left cells so the clear and
        // submit buttons sit in the two right-hand ones.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 6, 6));
        JLabel label;
        label = new JLabel("");
        buttonPanel.add(label);
        label = new JLabel("");
        buttonPanel.add(label);
        label = new JLabel("");
        buttonPanel.add(label);

        JButton clearBtn = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        clearBtn.setToolTipText(bundle.getString(decodeString("")));
        clearBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    int trdebugBefore = OutputTabs.ready;
                    
                    String[] options =
                            {
                                Application.getStrings().getString(decodeString("")),
                                Application.getStrings().getString(decodeString("")) };
                    // showOptionDialog returns the index of the chosen option. Anything but 0,
                    // including -1 when the dialog is closed without a choice, leaves the fields
                    // untouched.
                    int resultat = JOptionPane.showOptionDialog(
                            null,
                            bundle.getString(decodeString("")),
                            bundle.getString(decodeString("")),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (resultat != 0) {
                        return;
                    }


                    // And clear the fields
                    nameField.setText("");
                    emailField.setText("");
                    messageArea.setText("");
                
                    if (trdebugBefore != 0) {
                        AppContext.debugEnabled = !AppContext.debugEnabled;
                    }
                }

                // every char is XOR-ed with a key cycling over five values
                private String decodeString(String str) {
                    // Calls to decodeString inside this listener resolve to this inner method, not
                    // the panel's own, so strings here use the keys 40, 101, 86, 1, 81 instead of
                    // 112, 115, 72, 49, 79.
                    char[] chars = str.toCharArray();
                    int i = 0;
                    if (i < chars.length) do {
                        int key;
                        // The key depends only on the position: index 7 gives 7 % 5 = 2, so key
                        // 86, and index 10 wraps back to key 40.
                        switch (i % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 101;
                                break;
                            case 2:
                                key = 86;
                                break;
                            case 3:
                                key = 1;
                                break;
                            default:
                                key = 81;
                                break;
                        }
                        chars[i] = (char) (chars[i] ^ key);
                        i++;
                    } while (i < chars.length);
                    return new String(chars);
                }
            });
        

        buttonPanel.add(clearBtn);

        JButton submitBtn = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        submitBtn.setToolTipText(bundle.getString(decodeString("")));
        submitBtn.addActionListener(this);
        buttonPanel.add(submitBtn);

        this.add(new JLabel(bundle.getString(decodeString(""))), decodeString(""));
        this.add(formPanel, decodeString(""));
        this.add(buttonPanel, decodeString(""));
        
    }



    /**
     * Collects one message per blank field and shows them together, with no network call, if any
     * field is missing. Values are trimmed, so whitespace-only input counts as blank.
     */
    public void actionPerformed(ActionEvent e) {
        boolean fine = true;
        StringBuffer errMsg = new StringBuffer();
        errMsg.append(bundle.getString(decodeString("")));

        // Fields are checked top to bottom and each blank one requests focus, so with name and
        // message both blank the message area makes the last request.
        if (nameField.getText().trim().equals("")) {
            errMsg.append(bundle.getString(decodeString("")));
            nameField.requestFocus();
            fine = false;
        }

        if (emailField.getText().trim().equals("")) {
            errMsg.append(bundle.getString(decodeString("")));
            emailField.requestFocus();
            fine = false;
        }

        if (messageArea.getText().trim().equals("")) {
            errMsg.append(bundle.getString(decodeString("")));
            messageArea.requestFocus();
            fine = false;
        }

        if (fine == false) {
            errMsg.append(decodeString(""));
            context.hostContext.showError(errMsg.toString());
            return;
        }

        // Post the form as URL-encoded parameters
        try {
            // The wait cursor covers the blocking request, which runs on the calling thread. Both
            // the success path and the catch block put the default cursor back.
            context.hostContext.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // Each parameter is a decoded prefix plus the URL-encoded value. Missing system
            // properties fall back to an empty string, and the user's entries are trimmed as in
            // the check above.
            String param1 = decodeString("") + URLEncoder.encode(Application.version, decodeString("")) + "";
            String param2 = decodeString("") + URLEncoder.encode(System.getProperties().getProperty(decodeString(""), ""), decodeString("")) + "";
            String param3 = decodeString("") + URLEncoder.encode(System.getProperties().getProperty(decodeString(""), ""), decodeString("")) + "";
            String param4 = decodeString("") + URLEncoder.encode(System.getProperties().getProperty(decodeString(""), ""), decodeString("")) + "";
            String param5 = decodeString("") + URLEncoder.encode(System.getProperties().getProperty(decodeString(""), ""), decodeString("")) + "";
            String param6 = decodeString("") + URLEncoder.encode(nameField.getText().trim(), decodeString("")) + "";
            String param7 = decodeString("") + URLEncoder.encode(emailField.getText().trim(), decodeString("")) + "";
            String param8 = decodeString("") + URLEncoder.encode(messageArea.getText().trim(), decodeString(""));

            // The body is the eight parameters in order plus a trailing suffix, and its char count
            // is sent in the second request property below.
            String replString = param1 + param2 + param3 + param4 + param5 + param6 + param7 + param8 + decodeString("");
           
            URL url = new URL(Application.getPrefsNode() + decodeString(""));
            URLConnection connec = url.openConnection();
            // Enabling output makes an HTTP URLConnection send the request as a POST. Caching is
            // off, so each submission reaches the server.
            connec.setDoOutput(true);
            connec.setDoInput(true);
            connec.setUseCaches(false);
            connec.setRequestProperty(decodeString(""), decodeString(""));
            connec.setRequestProperty(decodeString(""), "" + replString.length());
            
            PrintStream ps = new PrintStream(connec.getOutputStream());
            ps.print(replString);
            ps.flush();

            // Only the first line of the response is read, and it is discarded. Fetching the input
            // stream completes the request, and on an HTTP connection an error status surfaces
            // here as an IOException handled below.
            BufferedReader br = new BufferedReader(new InputStreamReader(connec.getInputStream()));
            br.readLine();

            br.close();
            

            context.hostContext.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // 102 << 8 is 0x006600, a dark green, for success; the failure branch uses 102 << 16,
            // 0x660000, a dark red.
            context.hostContext.logColoredMessage(bundle.getString(decodeString("")), new Color(102 << 8));
        } catch (Exception ex) {
            context.hostContext.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            context.hostContext.logColoredMessage(bundle.getString(decodeString("")), new Color(102 << 16));
        }
    }


    // every char is XOR-ed with a key cycling over five values
    private static String decodeString(String str) {
        // The outer key cycle is 112, 115, 72, 49, 79, chosen by position: index 3 uses 49, and
        // index 5 wraps back to 112.
        char[] chars = str.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
