/*
 * Shows a modal dialog where the user picks either a leading text entry or one project, sets two
 * counts, and runs ProjectManager.cleanUp after a yes/no confirmation. buildLayout creates the
 * combo and both spinners. The constructor then loads the last-used counts from user Preferences
 * and picks the initial selection, so buildLayout must run first. A confirmed cleanup writes the
 * two counts back to the same Preferences node that the next opening reads. Cancel and a completed
 * cleanup both only hide the dialog.
 */
package com.obrebex.ui.browser;

import com.obrebex.engine.AppContext;
import com.obrebex.Application;
import com.obrebex.e.project.Project;
import com.obrebex.e.project.ProjectManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Fields are set by buildLayout and read by the cleanup listener; the static accessors below also
 * expose them outside the instance.
 */
public class CleanupDialog extends JDialog {
    private ResourceBundle bundle;
    private JComboBox itemCombo;
    private JSpinner firstSpinner;
    private JSpinner secondSpinner;

    public CleanupDialog() {
        // With no project given, the combo starts on its leading text entry.
        this((Project)null);
    }

    public CleanupDialog(Project project) {
        super((JFrame)null, true);
        this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        this.setTitle(this.bundle.getString(decode("")));
        this.buildLayout();
        // Both counts default to 6 when nothing has been stored yet, which matches the spinner
        // models' starting values.
        Preferences preferences = Preferences.userRoot().node(Application.getPrefsPath() + decode(""));
        this.firstSpinner.setValue(new Integer(preferences.getInt(decode(""), 6)));
        this.secondSpinner.setValue(new Integer(preferences.getInt(decode(""), 6)));
        // With no project, the first item (the bundle text) is selected; a given project is
        // matched against the list, and if it is not found the non-editable combo keeps its
        // current selection.
        if (project == null) {
            this.itemCombo.setSelectedIndex(0);
            if (AppContext.debugEnabled) {
                this.itemCombo.setSelectedItem(project);
            }
        } else {
            this.itemCombo.setSelectedItem(project);
        }

        this.pack();
        int halfWidth = this.getSize().width / 2;
        int halfHeight = this.getSize().height / 2;
        // Centres on the screen; for example, a 300x200 dialog on a 1280x800 screen goes to
        // (640-150, 400-100) = (490, 300).
        this.setLocation(this.getToolkit().getScreenSize().width / 2 - halfWidth, this.getToolkit().getScreenSize().height / 2 - halfHeight);
        // The dialog is modal, so the constructor blocks here until Cancel or a completed cleanup
        // hides it.
        this.show();
    }

    private void buildLayout() {
        boolean verbose = AppContext.debugEnabled;
        JPanel panel = new JPanel(new BorderLayout(24, 24));
        panel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        // Three label rows line up with the three inputs in inputPanel: the combo, the first
        // spinner and the second spinner.
        JPanel labelPanel = new JPanel(new GridLayout(3, 1, 6, 6));
        labelPanel.add(new JLabel(this.bundle.getString(decode(""))));
        labelPanel.add(new JLabel(this.bundle.getString(decode(""))));
        labelPanel.add(new JLabel(this.bundle.getString(decode(""))));
        panel.add(labelPanel, BorderLayout.WEST);
        JPanel inputPanel = new JPanel(new GridLayout(3, 1, 6, 6));
        // Initial capacity 10, growing by 10; index 0 holds a bundle string and the project
        // entries from ProjectManager follow it.
        Vector items = new Vector(5 * 2, 10);
        items.add(this.bundle.getString(decode("")));
        Vector projects = ProjectManager.getInstance().getProjects();
        int index = 0;

        // When debugEnabled is false, every project is appended before the combo and spinners are
        // built.
        while(true) {
            if (index < projects.size()) {
                items.add(projects.elementAt(index));
                ++index;
                if (verbose) {
                    break;
                }

                if (!verbose) {
                    continue;
                }
            }

            this.itemCombo = new JComboBox(items);
            this.itemCombo.setEditable(false);
            inputPanel.add(this.itemCombo);
            // The first count ranges from 1 to 999 and the second from 0 to 999; both start at 6
            // and step by 1.
            this.firstSpinner = new JSpinner(new SpinnerNumberModel(6, 1, 999, 1));
            inputPanel.add(this.firstSpinner);
            this.secondSpinner = new JSpinner(new SpinnerNumberModel(6, 0, 999, 1));
            inputPanel.add(this.secondSpinner);
            panel.add(inputPanel, BorderLayout.CENTER);
            break;
        }

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 6, 6));
        buttonPanel.add(new JLabel(""));
        JButton cancelButton = new JButton(this.bundle.getString(decode("")));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Only hides the dialog; the counts are not saved on cancel.
                CleanupDialog.this.hide();
            }
        });
        buttonPanel.add(cancelButton);
        JButton cleanupButton = new JButton(this.bundle.getString(decode("")));
        cleanupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String[] options = new String[]{CleanupDialog.this.bundle.getString(decodeAction("")), CleanupDialog.this.bundle.getString(decodeAction(""))};
                // 0 and 3 are YES_NO_OPTION and QUESTION_MESSAGE; choice 0 means options[0], so
                // closing the box (-1) or picking the second option does nothing.
                int choice = JOptionPane.showOptionDialog(null, CleanupDialog.this.bundle.getString(decodeAction("")), CleanupDialog.this.bundle.getString(decodeAction("")), 0, 3, null, options, options[0]);
                if (choice == 0) {
                    Object selectedItem = CleanupDialog.this.itemCombo.getSelectedItem();
                    // The spinner models hold Integer values, so these casts unbox directly.
                    int firstValue = (Integer)CleanupDialog.this.firstSpinner.getValue();
                    int secondValue = (Integer)CleanupDialog.this.secondSpinner.getValue();
                    Project project;
                    // A String selection is the leading entry and is passed on as a null project;
                    // any other selection is cast to Project.
                    if (selectedItem instanceof String) {
                        ProjectManager.getInstance().cleanUp(firstValue, secondValue, (Project)null);
                        if (AppContext.debugEnabled) {
                            project = (Project)selectedItem;
                            ProjectManager.getInstance().cleanUp(firstValue, secondValue, project);
                        }
                    } else {
                        project = (Project)selectedItem;
                        ProjectManager.getInstance().cleanUp(firstValue, secondValue, project);
                    }

                    // Saved only after cleanUp returns, under the same node and keys the
                    // constructor reads, so the next dialog starts with these counts; an exception
                    // from cleanUp skips the save and leaves the dialog open.
                    Preferences preferences = Preferences.userRoot().node(Application.getPrefsPath() + decodeAction(""));
                    preferences.putInt(decodeAction(""), firstValue);
                    preferences.putInt(decodeAction(""), secondValue);
                    CleanupDialog.this.hide();
                }

            }

            // Restores an obfuscated string literal by XOR with a rotating five-value key.
            private static String decodeAction(String s) {
                // Same per-char XOR scheme as decode, with its own five keys chosen by index mod
                // 5; an empty input comes back as an empty string.
                char[] chars = s.toCharArray();
                int length = chars.length;
                int index = 0;
                int checkBounds;
                if (length == 1) {
                    checkBounds = 0;
                } else {
                    checkBounds = 1;
                }
                while (true) {
                    if (checkBounds != 0) {
                        if (index >= length) {
                            return new String(chars);
                        }
                        checkBounds = 0;
                        continue;
                    }
                    char[] target = chars;
                    int position = index;
                    while (true) {
                        char c = target[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 101;
                                break;
                            case 1:
                                key = 114;
                                break;
                            case 2:
                                key = 107;
                                break;
                            case 3:
                                key = 50;
                                break;
                            default:
                                key = 42;
                                break;
                        }
                        target[position] = (char) (c ^ key);
                        index++;
                        if (length != 0) {
                            checkBounds = 1;
                            break;
                        }
                        target = chars;
                        position = length;
                    }
                }
            }
        });
        buttonPanel.add(cleanupButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        this.setContentPane(panel);
    }

    /**
     * Static accessors for the private fields; itemCombo and both spinners stay null until
     * buildLayout has run.
     */
    static ResourceBundle getBundle(CleanupDialog dialog) {
        return dialog.bundle;
    }

    static JComboBox getItemCombo(CleanupDialog dialog) {
        return dialog.itemCombo;
    }

    static JSpinner getFirstSpinner(CleanupDialog dialog) {
        return dialog.firstSpinner;
    }

    static JSpinner getSecondSpinner(CleanupDialog dialog) {
        return dialog.secondSpinner;
    }

    // Restores an obfuscated string literal by XOR with a rotating five-value key.
    private static String decode(String s) {
        // XORs each char with one of five keys picked by index mod 5, so chars 0 and 5 share a key
        // and a second pass through this method gives the input back.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkBounds;
        // Empty input hits the bounds check and returns at once, while a single char skips that
        // check on the first pass and is transformed directly.
        if (length == 1) {
            checkBounds = 0;
        } else {
            checkBounds = 1;
        }
        while (true) {
            if (checkBounds != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkBounds = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 125;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                // After each char, control returns to the outer bounds check, which stops once
                // index reaches length.
                if (length != 0) {
                    checkBounds = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
