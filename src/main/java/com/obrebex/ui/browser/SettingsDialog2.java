/*
 * Shows a modal settings window with three tabs, fills its widgets from java.util.prefs nodes
 * under Application.getPrefsPath(), and writes them back when OK is pressed. The constructor loads
 * the resource bundle, builds the tabs, fills them through loadPreferences, adds Cancel and OK
 * buttons, and then blocks in show() until the window closes. loadPreferences and itemStateChanged
 * share the initializing flag, so selections made while loading raise no restart warning.
 * savedSliderValue, captured at load time, decides whether saving also reloads the projects. The
 * two buttons built in the path and status tabs go through actionPerformed, while Cancel and OK
 * use their own listeners.
 */
package com.obrebex.ui.browser;

import com.obrebex.engine.AppContext;
import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.locale.LocaleBundles;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ActionListener for the buttons in the path and status tabs, and as its own
 * ItemListener for the language and display combo boxes.
 */
public class SettingsDialog2 extends JDialog
        implements ActionListener, ItemListener
{

    /**
     * Every widget label comes from this bundle, loaded in the application's current locale, so it
     * must be set before any tab is built.
     */
    private ResourceBundle bundle;
    private JTabbedPane tabbedPane;
    private JComboBox languageComboBox;
    private JComboBox displayComboBox;
    private JComboBox modeComboBox;
    private JTextField pathField;
    private JLabel sizeLabel;
    private JSpinner firstSpinner;
    private JSpinner secondSpinner;
    private JLabel sliderValueLabel;
    private JSlider timeSlider;
    private JLabel statusLabel;
    private JLabel infoLabel;
    /**
     * True only while loadPreferences runs. itemStateChanged returns early while it is set, and
     * the finally block clears it even when loading fails.
     */
    private boolean initializing = false;
    /**
     * Holds the slider value read at the end of a successful load. It stays -1 if loading failed
     * before that point, and because the slider range is 0 to 60, savePreferences then always
     * treats the slider as changed.
     */
    private int savedSliderValue = -1;

    /**
     * The dialog is modal and the constructor calls show(), so this returns only after the window
     * has been closed. No reference to the dialog is kept.
     */
    public static void showDialog()
    {
        new SettingsDialog2();
    }

    private SettingsDialog2()
    {
        // Uses no owner frame and sets modal to true. The title is set later from the bundle.
        super((JFrame) null, "", true);
        bundle = ResourceBundle.getBundle(
                decryptString(""),
                Application.getStrings().getLocale()
        );
        // The widgets must exist before loadPreferences writes the stored values into them, so
        // initTabs has to run first.
        initTabs();
        loadPreferences();
        JButton cancelButton = new JButton(
                bundle.getString(decryptString("")),
                IconCache.getIcon(decryptString(""))
        );
        cancelButton.setToolTipText(
                bundle.getString(decryptString(""))
        );
        cancelButton.setActionCommand(decryptString(""));
        // Cancel closes the window without writing any preference.
        cancelButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
            {
                SettingsDialog2.closeDialog(SettingsDialog2.this);
            }

        });
        JButton okButton = new JButton(
                bundle.getString(decryptString("")),
                IconCache.getIcon(decryptString(""))
        );
        okButton.setToolTipText(
                bundle.getString(decryptString(""))
        );
        okButton.setActionCommand(decryptString(""));
        // OK writes every setting through savePreferences and then closes the window.
        okButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
            {
                SettingsDialog2.saveAndCloseDialog(SettingsDialog2.this);
            }
        });
        JPanel outerPanel = new JPanel(new BorderLayout(12, 12));
        outerPanel.setBorder(new EmptyBorder(24, 24, 24, 24));
        outerPanel.add(tabbedPane, decryptString(""));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
        buttonPanel.add(new JLabel(""));
        buttonPanel.add(new JLabel(""));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        outerPanel.add(buttonPanel, decryptString(""));
        getContentPane().add(outerPanel, decryptString(""));
        pack();
        // Subtracts half the packed size from the screen centre to centre the window. For example,
        // a 600x400 dialog on a 1920x1080 screen is placed at (960-300, 540-200) = (660, 340).
        int innerWidth = getSize().width / 2;
        int innerHeight = getSize().height / 2;
        setLocation(
                getToolkit().getScreenSize().width / 2 - innerWidth,
                getToolkit().getScreenSize().height / 2 - innerHeight
        );
        setTitle(bundle.getString(decryptString("")));
        // For a modal dialog this call blocks until closeWindow or actionPerformed hides and
        // disposes the window.
        show();
    }

    private void initTabs()
    {
        // Tabs are added in a fixed order: combo boxes first, then path and limits, then status.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(
                bundle.getString(decryptString("")),
                createComboPanel()
        );
        tabbedPane.addTab(
                bundle.getString(decryptString("")),
                createPathPanel()
        );
        tabbedPane.addTab(
                bundle.getString(decryptString("")),
                createStatusPanel()
        );
    }

    /**
     * Builds the status tab as a row of three columns: labels, then values (the key text and the
     * mode label), then a button wired to actionPerformed. The row is then pushed to the top of
     * the tab.
     */
    private JPanel createStatusPanel()
    {
        JPanel lanelTab = new JPanel();
        lanelTab.setLayout(new BoxLayout(lanelTab, BoxLayout.Y_AXIS));
        lanelTab.setBorder(
                BorderFactory.createEmptyBorder(24, 24, 24, 24)
        );
        JPanel upperPanel = new JPanel(new BorderLayout(12, 12));
        JPanel labelPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        upperPanel.add(labelPanel, decryptString(""));
        JPanel fieldPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        // The key text is read once here. actionPerformed refreshes it after calling
        // applyRestriction.
        statusLabel = new JLabel(LicenseManager.getKeyText());
        statusLabel.setFont(new Font(decryptString(""), Font.PLAIN, 11));
        fieldPanel.add(statusLabel);
        // Left empty here. loadPreferences fills it with the current mode label.
        infoLabel = new JLabel();
        fieldPanel.add(infoLabel);
        upperPanel.add(fieldPanel, decryptString(""));
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        JButton inputButton = new JButton(
                bundle.getString(decryptString(""))
        );
        inputButton.setActionCommand(decryptString(""));
        inputButton.addActionListener(this);
        buttonPanel.add(inputButton);
        // The empty label fills the second grid row, so the button keeps the height of one label
        // row and lines up with the first row.
        buttonPanel.add(new JLabel(""));
        upperPanel.add(buttonPanel, decryptString(""));
        upperPanel.setAlignmentX(0.0F);
        SwingUtils.fixHeight(upperPanel);
        lanelTab.add(upperPanel);
        // The glue takes up the spare height, so the panel above stays at the top of the tab.
        lanelTab.add(Box.createVerticalGlue());
        return lanelTab;
    }

    /**
     * Builds the second tab, stacked top to bottom: the projects path row with its browse button,
     * two number spinners, and the labelled slider. The spacing between them comes from fixed
     * rigid areas.
     */
    private JPanel createPathPanel()
    {
        JPanel pathTab = new JPanel();
        pathTab.setLayout(new BoxLayout(pathTab, BoxLayout.Y_AXIS));
        pathTab.setBorder(
                BorderFactory.createEmptyBorder(24, 24, 24, 24)
        );
        JPanel pathPanel = new JPanel(new BorderLayout(12, 12));
        JPanel labelPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        pathPanel.add(labelPanel, decryptString(""));
        JPanel fieldPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        // loadPreferences fills this field, the browse command overwrites it, and savePreferences
        // compares its trimmed text with the current projects path.
        pathField = new JTextField(30);
        pathField.setMargin(new Insets(1, 3, 1, 3));
        fieldPanel.add(pathField);
        // The size text is computed once, when the tab is built. It is not refreshed after a path
        // change or a reload.
        String sizetext = FileUtils.formatSize(ProjectManager.getInstance().getTotalSize());
        sizeLabel = new JLabel(sizetext);
        // Only the font family is replaced. The size of the label's existing font is kept.
        sizeLabel.setFont(new Font(
                decryptString(""),
                Font.PLAIN,
                sizeLabel.getFont().getSize()
        ));
        sizeLabel.setHorizontalAlignment(JTextField.RIGHT);
        fieldPanel.add(sizeLabel);
        pathPanel.add(fieldPanel, decryptString(""));
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        JButton inputButton = new JButton(
                bundle.getString(decryptString(""))
        );
        inputButton.setActionCommand(decryptString(""));
        inputButton.addActionListener(this);
        buttonPanel.add(inputButton);
        pathPanel.add(buttonPanel, decryptString(""));
        pathPanel.setAlignmentX(0.0F);
        SwingUtils.fixHeight(pathPanel);
        pathTab.add(pathPanel);
        pathTab.add(Box.createRigidArea(new Dimension(0, 24)));
        JPanel spinnerPanel = new JPanel(new BorderLayout(12, 12));
        labelPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        labelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        spinnerPanel.add(labelPanel, decryptString(""));
        fieldPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        // Both spinners step by 1 up to 999 and start at 10, which is also the default used when
        // no preference is stored. The first has a minimum of 3 and the second a minimum of 1.
        firstSpinner = new JSpinner(new SpinnerNumberModel(10, 3, 999, 1));
        fieldPanel.add(firstSpinner);
        secondSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 999, 1));
        fieldPanel.add(secondSpinner);
        spinnerPanel.add(fieldPanel, decryptString(""));
        spinnerPanel.setAlignmentX(0.0F);
        SwingUtils.limitToPreferredSize(spinnerPanel);
        pathTab.add(spinnerPanel);
        pathTab.add(Box.createRigidArea(new Dimension(0, 12)));
        JPanel sliderPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        sliderValueLabel = new JLabel();
        sliderValueLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        sliderPanel.add(sliderValueLabel);
        // The range is 0 to 60, with snapping to minor ticks 1 apart, so every whole value can be
        // reached. Text labels appear only at 0, 20, 40 and 60.
        timeSlider = new JSlider(0, 60);
        Hashtable labelList = new Hashtable();
        labelList.put(
                new Integer(0),
                new JLabel(bundle.getString(decryptString("")))
        );
        labelList.put(
                new Integer(60),
                new JLabel(bundle.getString(decryptString("")))
        );
        labelList.put(
                new Integer(20),
                new JLabel(bundle.getString(decryptString("")))
        );
        labelList.put(
                new Integer(40),
                new JLabel(bundle.getString(decryptString("")))
        );
        timeSlider.setLabelTable(labelList);
        timeSlider.setMinorTickSpacing(1);
        timeSlider.setMajorTickSpacing(5);
        timeSlider.setSnapToTicks(true);
        timeSlider.setPaintTicks(true);
        timeSlider.setPaintLabels(true);
        timeSlider.setPaintTrack(true);
        // Rewrites the value label on every slider change. Values 0 and 1 get their own bundle
        // text. Any other value is passed as argument {0} to a bundle pattern; for example, 15 is
        // inserted where the pattern has {0}. When AppContext.debugEnabled is true, the method
        // does not return after the 0 or 1 text, so the pattern text replaces it.
        timeSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                boolean flag = AppContext.debugEnabled;
                if (getTimeSlider(SettingsDialog2.this).getValue() == 0)
                {
                    getSliderValueLabel(SettingsDialog2.this).setText(
                            getBundle(SettingsDialog2.this).getString(decryptString(""))
                    );
                    if (!flag)
                    {
                        return;
                    }
                }
                if (getTimeSlider(SettingsDialog2.this).getValue() == 1)
                {
                    getSliderValueLabel(SettingsDialog2.this).setText(
                            getBundle(SettingsDialog2.this).getString(decryptString(""))
                    );
                    if (!flag)
                    {
                        return;
                    }
                }
                Object arguments[] = { new Integer(getTimeSlider(SettingsDialog2.this).getValue()) };
                getSliderValueLabel(SettingsDialog2.this).setText(MessageFormat.format(
                        getBundle(SettingsDialog2.this).getString(decryptString("")),
                        arguments
                ));
            }

            // Decodes an obfuscated string literal of this listener
            private String decryptString(String s)
            {
                // Each character is XORed with one of five fixed values, chosen by its index
                // modulo 5. These values differ from those in the dialog's own decryptString, so
                // the two methods cannot be swapped. The size check before the do-while makes the
                // body run exactly once per character.
                char[] data = s.toCharArray();
                int size = data.length;
                int cnt = 0;
                if (cnt < size) do
                {
                    int key;
                    switch (cnt % 5)
                    {
                        case 0:
                            key = 107;
                            break;

                        case 1:
                            key = 39;
                            break;

                        case 2:
                            key = 101;
                            break;

                        case 3:
                            key = 118;
                            break;

                        default:
                            key = 112;
                            break;
                    }
                    data[cnt] = (char) (data[cnt] ^ key);
                    cnt++;
                }
                while (cnt < size);
                return new String(data);
            }

        });
        sliderPanel.add(timeSlider);
        sliderPanel.setAlignmentX(0.0F);
        SwingUtils.fixHeight(sliderPanel);
        pathTab.add(sliderPanel);
        pathTab.add(Box.createVerticalGlue());
        return pathTab;
    }

    /**
     * Builds the first tab: a heading label above three labels placed beside the language, display
     * and mode combo boxes. Language and display report their selections to itemStateChanged; mode
     * has no listener and so never raises the restart warning.
     */
    private JPanel createComboPanel()
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(24, 24));
        mainPanel.setBorder(
                BorderFactory.createEmptyBorder(24, 24, 24, 24)
        );
        JPanel letfComboPanel = new JPanel(new BorderLayout(24, 6));
        letfComboPanel.add(
                new JLabel(bundle.getString(decryptString(""))),
                decryptString("")
        );
        JPanel leftComboLabelPanel = new JPanel(new GridLayout(3, 1, 24, 24));
        leftComboLabelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        leftComboLabelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        leftComboLabelPanel.add(
                new JLabel(bundle.getString(decryptString("")))
        );
        letfComboPanel.add(
                leftComboLabelPanel,
                decryptString("")
        );
        JPanel leftComboFieldPanel = new JPanel(new GridLayout(3, 1, 24, 24));
        Application.getStrings();
        // The items are the keys from LocaleBundles, but only the selected index is stored, not
        // the key itself.
        languageComboBox = new JComboBox(LocaleBundles.getKeys());
        languageComboBox.addItemListener(this);
        leftComboFieldPanel.add(languageComboBox);
        // There are six entries, and only the selected index is stored, so reordering them changes
        // which entry a stored index selects.
        String displayList[] = {
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString(""))
        };
        displayComboBox = new JComboBox(displayList);
        displayComboBox.addItemListener(this);
        leftComboFieldPanel.add(displayComboBox);
        // savePreferences writes index 0 as the boolean false and index 1 as true.
        String modeList[] = {
                bundle.getString(decryptString("")),
                bundle.getString(decryptString(""))
        };
        modeComboBox = new JComboBox(modeList);
        leftComboFieldPanel.add(modeComboBox);
        letfComboPanel.add(leftComboFieldPanel, decryptString(""));
        mainPanel.add(letfComboPanel, decryptString(""));
        return mainPanel;
    }

    /**
     * Copies stored values into the widgets in a fixed order. Any exception is printed and skips
     * every later step. An example is the IllegalArgumentException that JComboBox.setSelectedIndex
     * throws for a stored index outside the list. Those widgets then keep their built-in defaults,
     * and savedSliderValue stays -1.
     */
    private void loadPreferences()
    {
        try
        {
            initializing = true;
            Preferences prefs =
                    Preferences.userRoot().node(
                            Application.getPrefsPath() + decryptString("")
            );
            boolean isLaidBack = prefs.getBoolean(decryptString(""), false);
            // A stored true selects index 1, but when AppContext.debugEnabled is set the selection
            // is put back to index 0.
            if (isLaidBack)
            {
                modeComboBox.setSelectedIndex(1);
                if (AppContext.debugEnabled)
                {
                    modeComboBox.setSelectedIndex(0);
                }
            }
            else
            {
                modeComboBox.setSelectedIndex(0);
            }
            int languageIndex =
                    Preferences.userRoot().node(
                            Application.getPrefsPath() + decryptString("")
                    ).getInt(decryptString(""), 0);
            languageComboBox.setSelectedIndex(languageIndex);
            int displayIndex =
                    Preferences.userRoot().node(
                            Application.getPrefsPath() + decryptString("")
                    ).getInt(decryptString(""), 0);
            displayComboBox.setSelectedIndex(displayIndex);
            // The path field shows the path held by ProjectManager, not a stored preference.
            pathField.setText(ProjectManager.getInstance().getProjectsPath());
            prefs =
                    Preferences.userRoot().node(
                            Application.getPrefsPath() + decryptString("")
                    );
            firstSpinner.setValue(new Integer(prefs.getInt(decryptString(""), 10)));
            secondSpinner.setValue(new Integer(prefs.getInt(decryptString(""), 10)));
            // 20 is the slider value used when nothing is stored.
            int timeIndex = prefs.getInt(decryptString(""), 20);
            timeSlider.setValue(timeIndex);
            // The value is read back from the slider rather than taken from timeIndex, because the
            // slider's model clamps out-of-range values. For example, a stored 75 is recorded as
            // 60, and a later save sees no change.
            savedSliderValue = timeSlider.getValue();
            infoLabel.setText(LicenseManager.getMode().getLabel());
        }
        catch (Exception exception)
        {
            exception.printStackTrace(System.err);
            return;
        }
        finally
        {
            initializing = false;
        }
    }

    /**
     * Writes every widget back in order: the mode flag, the language and display indexes, the
     * projects path, the spinner values, and finally the slider. Only the path and slider steps do
     * anything beyond writing preferences.
     */
    private void savePreferences()
    {
        // Index 0 writes false, but when AppContext.debugEnabled is set the same key is then
        // overwritten with true. Index 1 always writes true.
        if (modeComboBox.getSelectedIndex() == 0)
        {
            Preferences.userRoot().node(
                    Application.getPrefsPath() + decryptString("")
            ).putBoolean(decryptString(""), false);
            if (AppContext.debugEnabled)
            {
                Preferences.userRoot().node(
                        Application.getPrefsPath() + decryptString("")
                ).putBoolean(decryptString(""), true);
            }
        }
        else
        {
            Preferences.userRoot().node(
                    Application.getPrefsPath() + decryptString("")
            ).putBoolean(decryptString(""), true);
        }
        saveLanguageIndex();
        saveDisplayIndex();
        // The new path is applied only when the trimmed text differs from the current projects
        // path and the license mode is enabled. Otherwise the typed text is dropped without any
        // message.
        if (!pathField.getText().trim().equals(ProjectManager.getInstance().getProjectsPath()))
        {
            File projectDirectory = new File(pathField.getText().trim());
            if (LicenseManager.getMode().isEnabled())
            {
                try
                {
                    ProjectManager.getInstance().setProjectsPath(projectDirectory);
                }
                catch (Exception exception)
                {
                    // The exception becomes argument {0} of the bundle message shown to the user.
                    // The remaining preferences are still saved afterwards.
                    Object arguments[] = { exception };
                    JOptionPane.showMessageDialog(
                            this,
                            MessageFormat.format(bundle.getString(decryptString("")), arguments)
                    );
                }
            }
        }
        Preferences prefs =
                Preferences.userRoot().node(
                        Application.getPrefsPath() + decryptString("")
                );
        // These casts hold because a SpinnerNumberModel built from int values holds Integer
        // values.
        prefs.putInt(decryptString(""), (Integer) firstSpinner.getValue());
        prefs.putInt(decryptString(""), (Integer) secondSpinner.getValue());
        // The slider value is written, and the projects reloaded, only when the value has changed
        // since loading. For example, a load of 20 and a save of 25 triggers a reload, but 20 to
        // 20 does not. The exception from reload is caught and printed, so the cursor is always
        // reset.
        if (savedSliderValue != timeSlider.getValue())
        {
            prefs.putInt(decryptString(""), timeSlider.getValue());
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try
            {
                ProjectManager.getInstance().reload();
            }
            catch (Exception exception)
            {
                exception.printStackTrace(System.err);
            }
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Stores the index of the language selection. An index of -1, meaning nothing is selected, is
     * written as 0.
     */
    private void saveLanguageIndex()
    {
        int languageIndex = languageComboBox.getSelectedIndex();
        if (languageIndex == -1)
        {
            languageIndex = 0;
        }
        Preferences.userRoot().node(
                Application.getPrefsPath() + decryptString("")
        ).putInt(decryptString(""), languageIndex);
    }

    private void saveDisplayIndex()
    {
        // As with language, an index of -1 (nothing selected) is written as 0 so that a valid
        // index is always stored.
        int displayIndex = displayComboBox.getSelectedIndex();
        if (displayIndex == -1)
        {
            displayIndex = 0;
        }
        Preferences.userRoot().node(
                Application.getPrefsPath() + decryptString("")
        ).putInt(decryptString(""), displayIndex);
    }

    private void showRestartWarning()
    {
        // The message text comes straight from decryptString rather than from the bundle.
        JOptionPane.showMessageDialog(
                this,
                decryptString("")
        );
    }

    /**
     * Handles the buttons from the path and status tabs. Two string commands are checked first.
     * Any other command must be a decimal integer, because Integer.parseInt throws
     * NumberFormatException otherwise. Command 11 browses for a projects directory, and command 21
     * calls LicenseManager.applyRestriction(false) and then refreshes both status labels. Any
     * other number does nothing.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals(decryptString("")))
        {
            saveAndClose();
            return;
        }
        if (event.getActionCommand().equals(decryptString("")))
        {
            hide();
            dispose();
            return;
        }
        switch (Integer.parseInt(event.getActionCommand()))
        {
            case 11:
                // Browsing is allowed only when the license mode is enabled. Otherwise a bundle
                // message is shown and the field is left unchanged.
                if (LicenseManager.getMode().isEnabled())
                {
                    File browsePath = null;
                    // An empty field opens the chooser at the ProjectManager default directory.
                    // Otherwise it opens at the typed path, and falls back to the default if
                    // building the File throws.
                    if (pathField.getText().trim().equals(""))
                    {
                        browsePath = ProjectManager.getInstance().getDefaultDirectory();
                    }
                    else
                    {
                        try
                        {
                            browsePath = new File(pathField.getText().trim());
                        }
                        catch (Exception exception)
                        {
                            browsePath = ProjectManager.getInstance().getDefaultDirectory();
                        }
                    }
                    JFileChooser fileChooser = new JFileChooser(browsePath);
                    fileChooser.setMultiSelectionEnabled(false);
                    fileChooser.setDialogTitle(bundle.getString(decryptString("")));
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int res = fileChooser.showOpenDialog(this);
                    // Cancelling the chooser, or getting no selection, leaves the field as it was.
                    if (res != JFileChooser.APPROVE_OPTION)
                    {
                        return;
                    }
                    File browseFile = fileChooser.getSelectedFile();
                    if (browseFile == null)
                    {
                        return;
                    }
                    // Only the field changes here. The path itself is applied later, when OK runs
                    // savePreferences.
                    pathField.setText(browseFile.getAbsolutePath());
                }
                else
                {
                    JOptionPane.showMessageDialog(
                            this,
                            bundle.getString(decryptString(""))
                    );
                }
                break;

            case 21:
                LicenseManager.applyRestriction(false);
                statusLabel.setText(LicenseManager.getKeyText());
                infoLabel.setText(LicenseManager.getMode().getLabel());
                break;
        }
    }

    /**
     * Saving comes first, so any message from savePreferences appears over the dialog while it is
     * still visible.
     */
    private void saveAndClose()
    {
        savePreferences();
        closeWindow();
    }

    private void closeWindow()
    {
        hide();
        dispose();
    }

    /**
     * Changing a selection fires a DESELECTED event for the old item and a SELECTED event for the
     * new one. Testing for "not DESELECTED" therefore shows one warning per user change, and
     * events during loadPreferences are ignored.
     */
    public void itemStateChanged(ItemEvent event)
    {
        if (initializing)
        {
            return;
        }
        if (event.getStateChange() != ItemEvent.DESELECTED)
        {
            showRestartWarning();
        }
    }

    /**
     * These static helpers let the anonymous listeners reach this dialog's private methods and
     * fields.
     */
    static void closeDialog(SettingsDialog2 dialog)
    {
        dialog.closeWindow();
    }

    static void saveAndCloseDialog(SettingsDialog2 dialog)
    {
        dialog.saveAndClose();
    }

    static JSlider getTimeSlider(SettingsDialog2 dialog)
    {
        return dialog.timeSlider;
    }

    static ResourceBundle getBundle(SettingsDialog2 dialog)
    {
        return dialog.bundle;
    }

    static JLabel getSliderValueLabel(SettingsDialog2 dialog)
    {
        return dialog.sliderValueLabel;
    }

    // Decodes an obfuscated string literal
    private static String decryptString(String s)
    {
        // Each character is XORed with one of five fixed values, chosen by its index modulo 5. The
        // result has the same length as the input, and applying the method twice returns the
        // original input.
        char[] data = s.toCharArray();
        int size = data.length;
        int cnt = 0;
        if (cnt < size) do
        {
            int key;
            switch (cnt % 5)
            {
                case 0:
                    key = 46;
                    break;

                case 1:
                    key = 88;
                    break;

                case 2:
                    key = 74;
                    break;

                case 3:
                    key = 6;
                    break;

                default:
                    key = 104;
                    break;
            }
            data[cnt] = (char) (data[cnt] ^ key);
            cnt++;
        }
        while (cnt < size);
        return new String(data);
    }
}
