/*
 * Builds a one-row status bar: a message label that grows to fill spare width, plus previous and
 * next buttons that call undo and redo on the host taken from the AppContext passed in. The
 * constructor lays everything out, so getPanel can be added to a window at once. showMessage
 * writes colored text to the label and arms a single Swing Timer that clears it ten seconds after
 * the latest message; stopTimer cancels a pending clear. Button texts and tooltips come from a
 * resource bundle loaded in the locale of the application's strings.
 */
package com.obrebex.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A GUI status panel.
 */
class StatusPanel {
    /**
     * The bundle is resolved when the object is built, and the buttons read their texts from it
     * only once, in buildLayout.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    
    private AppContext navigator;
    private JPanel panel;
    private JLabel statusLabel;
    /**
     * Created by the first showMessage call and reused after that; it stays null until then.
     */
    private Timer timer;
    
    private JButton previousButton;
    private JButton nextButton;

    public StatusPanel(AppContext navigator) {
        this.navigator = navigator;
        buildLayout();
    }

    public JPanel getPanel() {
        return panel;
    }

    private void buildLayout() {
        // Seven columns in one row: the first grows to take spare width so the status label fills
        // the bar, and the others stay at preferred size.
        FormLayout layout = new FormLayout(
            "pref:grow, pref, pref, pref, pref, pref, pref",
            "pref"
        );
        // Grouping columns 5 and 7 gives the previous and next buttons equal widths, taken from
        // the wider of the two.
        layout.setColumnGroups(new int[][] { {5, 7} });

        CellConstraints cc = new CellConstraints();
        panel = new JPanel(layout);
        // Insets are 6 on top, 3 on the left, 3 at the bottom and 0 on the right.
        panel.setBorder(BorderFactory.createEmptyBorder(6, 3, 3, 0));
        
        // Starts empty; only showMessage sets its text, and the timer resets it to empty.
        statusLabel = new JLabel("");
        applyBorder(statusLabel);
        applyFont(statusLabel);
        panel.add(statusLabel, cc.xy(1, 1));
        
        JLabel exportProgressLabel = new JLabel(decode(""));
        exportProgressLabel.setHorizontalAlignment(JLabel.CENTER);
        applyBorder(exportProgressLabel);
        applyFont(exportProgressLabel);
        
        previousButton = new JButton(bundle.getString(decode("")));
        previousButton.setToolTipText(bundle.getString(decode("")));
        // A one-pixel margin keeps the buttons compact inside the pref-height row.
        previousButton.setMargin(new Insets(1, 1, 1, 1));
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click goes straight to the host's undo; callers enable or disable the
                // button through setPreviousEnabled.
                navigator.getHost().undo();
            }
        });
        panel.add(previousButton, cc.xy(5, 1));

        nextButton = new JButton(bundle.getString(decode("")));
        nextButton.setToolTipText(bundle.getString(decode("")));
        nextButton.setMargin(new Insets(1, 1, 1, 1));
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navigator.getHost().redo();
            }
        });
        panel.add(nextButton, cc.xy(7, 1));
    }

    private void applyFont(JLabel label) {
        // A new 10-point plain font is built on each call, with a family name from decode.
        Font font = new Font(decode(""), Font.PLAIN, 10);
        label.setFont(font);
    }

    private void applyBorder(JLabel label) {
        // A one-pixel light gray line on the outside, then 2 pixels of vertical and 4 of
        // horizontal padding between the line and the text.
        label.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.lightGray, 1),
            BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    }

    public void stopTimer() {
        // Does nothing before the first showMessage, while timer is still null, and nothing once
        // the non-repeating timer has already fired.
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }
    
    public void setPreviousEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
    }
    
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }
    
    /**
     * The color is applied on every call, and the text is set after the timer is started or
     * restarted. Example: messages at 0 s and 4 s leave the second one visible until 14 s, because
     * the restart pushes the clear back.
     */
    public void showMessage(String message, Color foreground) {
        statusLabel.setForeground(foreground);
        
        if (timer == null) {
            // Fires after 10000 ms and does not repeat, so each arming clears the label once.
            timer = new Timer(10000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    statusLabel.setText("");
                }
            });
            timer.setRepeats(false);
            timer.start();
            // With a nonzero tooltipFlag the newly started timer is stopped and restarted, which
            // leaves it counting from this moment, as the else branch does.
            if (SwingUtils.tooltipFlag != 0) {
                timer.stop();
                timer.restart();
            }
        } else {
            timer.stop();
            timer.restart();
        }
        
        statusLabel.setText(message);
    }

    /**
     * Decodes obfuscated strings at runtime.
     *
     * @param value the string to decode
     * @return the decoded string
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = 0;
        
        // Same alternating loop as the other decode helpers, paired with this class's own getKey
        // values.
        boolean firstPass = length != 1;
        
        while (true) {
            if (firstPass) {
                if (i >= length) {
                    return new String(chars);
                }
                firstPass = false;
                continue;
            }
            
            chars[i] = (char) (chars[i] ^ getKey(i));
            i++;
            if (length != 0) {
                firstPass = true;
            } else {
                chars = value.toCharArray();
                length = chars.length;
            }
        }
    }
    
    /**
     * Gets the XOR key based on character position.
     *
     * @param index the character index
     * @return the XOR key for this position
     */
    private static int getKey(int index) {
        switch (index % 5) {
            case 0:
                return 99;
            case 1:
                return 26;
            case 2:
                return 42;
            case 3:
                return 79;
            default:
                return 32;
        }
    }
}
