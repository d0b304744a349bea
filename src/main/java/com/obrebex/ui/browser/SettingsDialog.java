/*
 * A modal dialog with three tabs: application options (language, look and feel, auto-load), folder
 * options (projects path, two number spinners and a 0 to 60 slider) and license details. The
 * constructor builds the tabs, fills the controls from Preferences nodes under
 * Application.getPrefsPath, adds OK and Cancel buttons, centers the dialog and shows it, which
 * blocks until it is closed. actionPerformed sends the OK command to savePreferences and then
 * disposes the dialog, closes it on Cancel, and handles the numeric commands 11 (choose projects
 * folder) and 21 (license). savePreferences writes the controls back, reapplies the look and feel
 * when it changed, moves the projects path, and reloads projects when the slider moved.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.engine.AppContext;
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
import javax.swing.JComponent;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsDialog
		extends JDialog
		implements ActionListener {

   private ResourceBundle resourceBundle;
   private JTabbedPane tabbedPane;
   private JComboBox languageCombo;
   private JComboBox lookAndFeelCombo;
   private JComboBox autoLoadCombo;
   private JTextField pathField;
   private JLabel pathLabel;
   private JSpinner firstSpinner, secondSpinner;
   private JLabel sliderInfoLabel;
   private JSlider sliderControl;
   /**
    * Stays -1 until loadPreferences records the loaded slider value; savePreferences compares
    * against it to decide whether to store the value and reload.
    */
   private int savedSliderValue = -1;
   private JLabel versionLabel;
   private JLabel libraryInfoLabel;


   public static void open () {
      new SettingsDialog();
   }

   public SettingsDialog () {
      // A null owner with modal set to true, so show() below blocks until the dialog is hidden or
      // disposed.
      super((JFrame)null, "", true);
      boolean savedVerbose = AppContext.debugEnabled;
      resourceBundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
      buildTabs();
      // Has to follow buildTabs, since it sets values on the combos, spinners and slider created
      // there.
      loadPreferences();
      JButton okayButton = new JButton(
            resourceBundle.getString(decode("")),
            IconCache.getIcon(decode(""))); 
      okayButton.setToolTipText(
            resourceBundle.getString(decode("")));
      okayButton.setActionCommand(decode(""));
      okayButton.addActionListener(this);
      JButton cancelButton = new JButton(
            resourceBundle.getString(decode("")),
            IconCache.getIcon(decode(""))); 
      cancelButton.setToolTipText(
            resourceBundle.getString(decode("")));
      cancelButton.setActionCommand(decode(""));
      cancelButton.addActionListener(this);
      JPanel southPanel = new JPanel(new BorderLayout(12, 12));
      southPanel.setBorder(new EmptyBorder(24, 24, 24, 24));
      southPanel.add(tabbedPane, BorderLayout.CENTER);
      // One row of four equal cells; the two empty labels fill the left half, so OK and Cancel sit
      // in the right two cells.
      JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
      buttonPanel.add(new JLabel(""));
      buttonPanel.add(new JLabel(""));
      buttonPanel.add(okayButton);
      buttonPanel.add(cancelButton);
      southPanel.add(buttonPanel, BorderLayout.SOUTH);
      getContentPane().add(southPanel, BorderLayout.CENTER);
      pack();
      // Centers on the screen: a 600 by 400 dialog on a 1920 by 1080 screen is placed at (660,
      // 340).
      int hSize = getSize().width / 2;
      int vSize = getSize().height / 2;
      setLocation((getToolkit().getScreenSize().width / 2) - hSize,
                  (getToolkit().getScreenSize().height / 2) - vSize);
      setTitle(resourceBundle.getString(decode("")));
      show();

      if (AppContext.debugEnabled) {
         AppContext.debugEnabled = !savedVerbose;
      }
   }


   private void buildTabs () {
      JPanel applicationPanel = new JPanel();
      applicationPanel.setLayout(new BorderLayout(24, 24));
      applicationPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
      JPanel formPanel = new JPanel(new BorderLayout(24, 6));
      formPanel.add(new JLabel(resourceBundle.getString(decode(""))), BorderLayout.NORTH);
      JPanel leftPanel = new JPanel(new GridLayout(3, 1, 24, 24));
      leftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      leftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      leftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      formPanel.add(leftPanel, BorderLayout.WEST);
      JPanel rightPanel = new JPanel(new GridLayout(3, 1, 24, 24));
      // The items are the keys from Application.getStrings, and it is the selected index, not the
      // key, that is stored in the preferences.
      languageCombo = new JComboBox(Application.getStrings().getKeys());
      rightPanel.add(languageCombo);
      String[] lookAndFeels
            = {resourceBundle.getString(decode("")),
         resourceBundle.getString(decode("")),
         resourceBundle.getString(decode("")),
         resourceBundle.getString(decode("")),
         resourceBundle.getString(decode("")),
         resourceBundle.getString(decode(""))};
      lookAndFeelCombo = new JComboBox(lookAndFeels);
      rightPanel.add(lookAndFeelCombo);
      String[] autoLoadOptions
            = {resourceBundle.getString(decode("")),
            resourceBundle.getString(decode(""))};
      autoLoadCombo = new JComboBox(autoLoadOptions);
      rightPanel.add(autoLoadCombo);
      formPanel.add(rightPanel, BorderLayout.CENTER);
      applicationPanel.add(formPanel, BorderLayout.CENTER);
      JPanel foldersPanel = new JPanel();
      foldersPanel.setLayout(new BoxLayout(foldersPanel, BoxLayout.Y_AXIS));
      foldersPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));

      JPanel folderPanel = new JPanel(new BorderLayout(12, 12));
      JPanel folderLeftPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      folderLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      folderLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));

      folderPanel.add(folderLeftPanel, BorderLayout.WEST);

      JPanel folderMiddlePanel = new JPanel(new GridLayout(2, 1, 6, 6));
      pathField = new JTextField(30);
      pathField.setMargin(new Insets(1, 3, 1, 3));
      folderMiddlePanel.add(pathField);

      String pathHTML = FileUtils.escapeHtml(
              ProjectManager.getInstance().getProjectsPath());
      pathLabel = new JLabel(pathHTML);
      pathLabel.setFont(new Font(decode(""), Font.PLAIN, pathLabel.getFont().getSize()));
      pathLabel.setHorizontalAlignment(JLabel.RIGHT);
      folderMiddlePanel.add(pathLabel);

      folderPanel.add(folderMiddlePanel, BorderLayout.CENTER);

      JPanel folderRightPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      JButton changeButton
            = new JButton(resourceBundle.getString(decode("")));
      // The "11" command is handled by the numeric switch in actionPerformed.
      changeButton.setActionCommand(Integer.toString(11));
      changeButton.addActionListener(this);
      folderRightPanel.add(changeButton);

      folderPanel.add(folderRightPanel, BorderLayout.EAST);

      folderPanel.setAlignmentX((JComponent.LEFT_ALIGNMENT));
      SwingUtils.fixHeight(folderPanel);
      foldersPanel.add(folderPanel);

      foldersPanel.add(Box.createRigidArea(new Dimension(0, 24)));

      JPanel deletingPanel = new JPanel(new BorderLayout(12, 12));
      JPanel deletingLeftPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      deletingLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      deletingLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      deletingPanel.add(deletingLeftPanel, BorderLayout.WEST);

      JPanel deletingMiddlePanel = new JPanel(new GridLayout(2, 1, 6, 6));
      // The first spinner allows 3 to 999 and the second 1 to 999, both starting at 10 with a step
      // of 1; loadPreferences then sets the stored values.
      firstSpinner = new JSpinner(new SpinnerNumberModel(10, 3, 999, 1));
      deletingMiddlePanel.add(firstSpinner);
      secondSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 999, 1));
      deletingMiddlePanel.add(secondSpinner);
      deletingPanel.add(deletingMiddlePanel, BorderLayout.CENTER);

      deletingPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      SwingUtils.limitToPreferredSize(deletingPanel);
      foldersPanel.add(deletingPanel);

      foldersPanel.add(Box.createRigidArea(new Dimension(0, 12)));

      JPanel padPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      sliderInfoLabel = new JLabel();
      sliderInfoLabel.setVerticalAlignment(JLabel.BOTTOM);
      padPanel.add(sliderInfoLabel);
      // The slider runs from 0 to 60 and snaps to whole values, with labels at 0, 20, 40 and 60.
      sliderControl = new JSlider(0, 60);
      Hashtable labelTable = new Hashtable();
      labelTable.put(new Integer(0), new JLabel(resourceBundle.getString(decode(""))));
      labelTable.put(new Integer(60), new JLabel(resourceBundle.getString(decode(""))));
      labelTable.put(new Integer(20), new JLabel(resourceBundle.getString(decode(""))));
      labelTable.put(new Integer(40), new JLabel(resourceBundle.getString(decode(""))));
      sliderControl.setLabelTable(labelTable);
      sliderControl.setMinorTickSpacing(1);
      sliderControl.setMajorTickSpacing(5);
      sliderControl.setSnapToTicks(true);
      sliderControl.setPaintTicks(true);
      sliderControl.setPaintLabels(true);
      sliderControl.setPaintTrack(true);
      sliderControl.addChangeListener(new ChangeListener() {
               public void stateChanged (ChangeEvent e) {
                  boolean verbose = AppContext.debugEnabled;
                  // Values 0 and 1 have their own texts; any other value is put into a message
                  // pattern as its {0} argument.
                  if (sliderControl.getValue() == 0) {
                     sliderInfoLabel.setText(
                           resourceBundle.getString(decodeText("")));
                     if (!verbose) {
                        return;
                     }
                  }
                  if (sliderControl.getValue() == 1) {

                     sliderInfoLabel.setText(
                           resourceBundle.getString(decodeText("")));
                     if (!verbose) {
                        return;
                     }
                  }
                  Object[] arguments = {new Integer(sliderControl.getValue())};
                  sliderInfoLabel.setText(
                        MessageFormat.format(resourceBundle.getString(decodeText("")),
                                             arguments));
               }

               // XOR-decodes an encoded string constant of this listener.
               private static String decodeText (String s) {
                  char[] chars = s.toCharArray();
                  int i = 0;
                  if (i < chars.length) do {
                     int key;
                     switch (i % 5) {
                        case 0:
                           key = 66;
                           break;
                        case 1:
                           key = 37;
                           break;
                        case 2:
                           key = 121;
                           break;
                        case 3:
                           key = 58;
                           break;
                        default:
                           key = 106;
                           break;
                     }
                     chars[i] = (char)(chars[i] ^ key);
                     i++;
                  } while (i < chars.length);
                  return new String(chars);
               }
            });
      padPanel.add(sliderControl);

      padPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      SwingUtils.fixHeight(padPanel);
      foldersPanel.add(padPanel);

      foldersPanel.add(Box.createVerticalGlue());

      JPanel aboutPanel = new JPanel();
      aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));
      aboutPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));

      JPanel aboutSubPanel = new JPanel(new BorderLayout(12, 12));
      JPanel aboutLeftPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      aboutLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      aboutLeftPanel.add(new JLabel(resourceBundle.getString(decode(""))));
      aboutSubPanel.add(aboutLeftPanel, BorderLayout.WEST);

      // The key text and the license mode label are filled here and refreshed by the "21" command.
      String keyText = LicenseManager.getKeyText();
      JPanel aboutMiddlePanel = new JPanel(new GridLayout(2, 1, 6, 6));
      versionLabel = new JLabel(keyText);
      versionLabel.setFont(new Font(decode(""), Font.PLAIN, 11));
      aboutMiddlePanel.add(versionLabel);
      libraryInfoLabel = new JLabel();
      aboutMiddlePanel.add(libraryInfoLabel);
      aboutSubPanel.add(aboutMiddlePanel, BorderLayout.CENTER);

      JPanel aboutRightPanel = new JPanel(new GridLayout(2, 1, 6, 6));
      JButton changeKeyButton = new JButton(
            resourceBundle.getString(decode("")));
      changeKeyButton.setActionCommand(Integer.toString(21));
      changeKeyButton.addActionListener(this);
      aboutRightPanel.add(changeKeyButton);
      aboutRightPanel.add(new JLabel(""));
      aboutSubPanel.add(aboutRightPanel, BorderLayout.EAST);

      aboutSubPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      SwingUtils.fixHeight(aboutSubPanel);
      aboutPanel.add(aboutSubPanel);

      aboutPanel.add(Box.createVerticalGlue());

      tabbedPane = new JTabbedPane();
      tabbedPane.addTab(
            resourceBundle.getString(decode("")),
            applicationPanel);
      tabbedPane.addTab(
            resourceBundle.getString(decode("")),
            foldersPanel);
      tabbedPane.addTab(
            resourceBundle.getString(decode("")),
            aboutPanel);
  }


   private void loadPreferences () {
      // A stored true selects the second auto-load option and false or a missing value the first;
      // savePreferences writes the same mapping back.
      if (Preferences.userRoot().node(
            Application.getPrefsPath() +
            decode("")).getBoolean(
            decode(""), false)) {
         autoLoadCombo.setSelectedIndex(1);
         if (AppContext.debugEnabled) {
            autoLoadCombo.setSelectedIndex(0);
         }
      }
      else {
         autoLoadCombo.setSelectedIndex(0);
      }
      // Stored indexes are used as they are, with 0 as the default; an index outside the combo's
      // range makes JComboBox throw IllegalArgumentException.
      languageCombo.setSelectedIndex(
            Preferences.userRoot().node(
                  Application.getPrefsPath() +
                  decode("")).getInt(
                  decode(""), 0));
      lookAndFeelCombo.setSelectedIndex(
            Preferences.userRoot().node(
                  Application.getPrefsPath() +
                  decode("")).getInt(
                  decode(""), 0));
      // The path field starts from ProjectManager's current projects path, not from a preference.
      pathField.setText(ProjectManager.getInstance().getProjectsPath());
      Preferences deletePref = Preferences.userRoot().node(Application.getPrefsPath() + decode(""));
      firstSpinner.setValue(new Integer(
            deletePref.getInt(decode(""),
                              10)));
      secondSpinner.setValue(new Integer(
            deletePref.getInt(decode(""),
                              10)));
      sliderControl.setValue(
            deletePref.getInt(
            decode(""), 20));
      // Taken after setValue, which also fires the change listener and so sets the slider's info
      // text on first display.
      savedSliderValue = sliderControl.getValue();
      libraryInfoLabel.setText(LicenseManager.getMode().getLabel());
   }

   private void savePreferences () {
      // The first option stores false and the second stores true.
      if (autoLoadCombo.getSelectedIndex() == 0) {
         Preferences.userRoot().node(
               Application.getPrefsPath() +
               decode("")).putBoolean(
            decode(""), false);
         if (AppContext.debugEnabled) {
            Preferences.userRoot().node(
                  Application.getPrefsPath() +
                  decode("")).putBoolean(
                  decode(""), true);
         }
      }
      else {
         Preferences.userRoot().node(
               Application.getPrefsPath() +
               decode("")).putBoolean(
               decode(""), true);
      }
      Preferences.userRoot().node(
            Application.getPrefsPath() +
            decode("")).putInt(
            decode(""),
            languageCombo.getSelectedIndex());
      // Stores the chosen look-and-feel index and reinitializes the look and feel only when it
      // differs from the stored one.
      applyLookAndFeel();

      // Only a trimmed path that differs from the current one is applied, and only while the
      // license mode is enabled; a failure is shown in a message that receives the exception as
      // its {0} argument.
      if (!pathField.getText().trim().equals(ProjectManager.getInstance().getProjectsPath())) {
            File newPath = new File(pathField.getText().trim());
            if (LicenseManager.getMode().isEnabled()) {
               try {
                  ProjectManager.getInstance().setProjectsPath(newPath);
               } catch (Exception localException) {
                  Object[] arguments2 = {localException};
                  JOptionPane.showMessageDialog(this,
                                                MessageFormat.format(resourceBundle.getString(decode("")),
                                                                     arguments2));
               }
            }

      }
      Preferences deletePref = Preferences.userRoot().node(Application.getPrefsPath() + decode(""));
      deletePref.putInt(decode(""), ((Integer)firstSpinner.getValue()).intValue());
      deletePref.putInt(decode(""), ((Integer)secondSpinner.getValue()).intValue());
      // Projects are reloaded only when the slider differs from its loaded value; the wait cursor
      // covers the reload, and reload exceptions are printed to standard error before the cursor
      // is reset.
      if (savedSliderValue != sliderControl.getValue()) {
         deletePref.putInt(
               decode(""),
               sliderControl.getValue());
         setCursor(new Cursor(Cursor.WAIT_CURSOR));
         try {
            ProjectManager.getInstance().reload();
         } catch (Exception e) {
            e.printStackTrace(System.err);
         }
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      }
   }


   private void applyLookAndFeel () {
      // The old index is read before it is overwritten, so the comparison below sees the previous
      // value.
      int currentLnF = Preferences.userRoot().node(
            Application.getPrefsPath() +
            decode("")).getInt(
            decode(""), 0);
      Preferences.userRoot().node(
            Application.getPrefsPath() +
            decode("")).putInt(
            decode(""),
            lookAndFeelCombo.getSelectedIndex());
      if (currentLnF != lookAndFeelCombo.getSelectedIndex()) {
         Application.initLookAndFeel();
      }
   }

   public void actionPerformed (ActionEvent e) {
      // The string commands are tested before the switch, because Integer.parseInt would throw
      // NumberFormatException on them.
      if (e.getActionCommand().equals(decode(""))) {
         savePreferences();
         hide();
         dispose();
         return;
      }
      if (e.getActionCommand().equals(decode(""))) {
         hide();
         dispose();
         return;
      }

      switch (Integer.parseInt(e.getActionCommand())) {
         case 11:


            // Choosing a folder is refused with a message while the license mode is not enabled.
            if (!LicenseManager.getMode().isEnabled()) {
               JOptionPane.showMessageDialog(
                     this, resourceBundle.getString(decode("")));
               return;
            }
            {
               File initialDir = null;
               // An empty field opens the chooser in ProjectManager's default directory; otherwise
               // it opens at the typed path.
               if (pathField.getText().trim().equals("")) {
                  initialDir = ProjectManager.getInstance().getDefaultDirectory();
               }
               else {
                  try {
                     initialDir = new File(pathField.getText().trim());
                  } catch (Exception localException1) {
                     initialDir = ProjectManager.getInstance().getDefaultDirectory();
                  }
               }
               JFileChooser chooser = new JFileChooser(initialDir);
               chooser.setMultiSelectionEnabled(false);
               chooser.setDialogTitle(
                     resourceBundle.getString(decode("")));
               chooser.setFileSelectionMode(
                     JFileChooser.DIRECTORIES_ONLY);
               int option = chooser.showOpenDialog(this);
               if (option != JFileChooser.APPROVE_OPTION) {
                  return;
               }
               File selectedFolder
                     = chooser.getSelectedFile();


               if (selectedFolder == null) {
                  return;
               }

               // The folder only goes into the text field; it is applied when OK runs
               // savePreferences.
               pathField.setText(selectedFolder.getAbsolutePath());
            }
            break;
         case 21:
            // After the license call the key text and mode label are read again, so the tab shows
            // the current state.
            LicenseManager.applyRestriction(false);
            versionLabel.setText(LicenseManager.getKeyText());
            libraryInfoLabel.setText(LicenseManager.getMode().getLabel());
            break;
         default:
            break;
      }
   }

   // XOR-decodes an encoded string constant.
   private static String decode (String s) {
      char[] chars = s.toCharArray();
      int i = 0;
      if (i < chars.length) do {
         int key;
         switch (i % 5) {
            case 0:
               key = 18;
               break;
            case 1:
               key = 10;
               break;
            case 2:
               key = 42;
               break;
            case 3:
               key = 92;
               break;
            default:
               key = 73;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
         i++;
      } while (i < chars.length);
      return new String(chars);
   }

}
