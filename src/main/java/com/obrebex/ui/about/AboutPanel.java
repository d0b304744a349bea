/*
 * Builds a form with name, author, category and version inputs, a description area, reset and
 * start buttons, and an info pane whose clicked links open in a browser. The widgets are created
 * on the first ensureBuilt call, not in the constructor, so the widget fields stay null until
 * then. Building starts a FeedLoader thread that fills nameItems and valueItems at matching
 * indexes and refills the version box from nameItems, so a box index picks the matching entry of
 * valueItems. The static accessors let the reset listener and FeedLoader reach the private state,
 * and pressing start hands the form contents and the selected value to a SendSampleDialog.
 */
package com.obrebex.ui.about;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.dialog2.SendSampleDialog;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.text.BaseTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutPanel extends JPanel implements ActionListener, HyperlinkListener {

  private ResourceBundle bundle;
  private AppContext app;
  /**
   * Guards buildUi so repeated ensureBuilt calls build the widgets only once.
   */
  private boolean built = false;

  private JButton startButton;
  private BaseTextField nameField;
  private BaseTextField authorField;
  private JComboBox categoryBox;
  private JComboBox versionBox;
  private JTextArea descriptionArea;
  /**
   * Parallel lists written by FeedLoader: index i of nameItems is the label shown in the version
   * box and index i of valueItems is the value sent for it.
   */
  private Vector nameItems = new Vector(0, 0);
  private Vector valueItems = new Vector(0, 0);

  public AboutPanel(AppContext app) {
    this.app = app;
    // The bundle follows the locale of Application.getStrings(), so every label and message below
    // uses that locale.
    bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
  }

  public void ensureBuilt() {
    if (!built) {
      buildUi();
      built = true;
    }
  }

  private void buildUi() {
    setLayout(new BorderLayout(24,24));
    setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
    JPanel properties = new JPanel(new BorderLayout(6, 6));
    JPanel row = new JPanel(new BorderLayout(12, 12));

// Create the left-hand side label column
    JPanel labels = new JPanel(new GridLayout(5, 1, 6, 6));
    labels.add(new JLabel(bundle.getString(decodeString(""))));
    labels.add(new JLabel(bundle.getString(decodeString(""))));
    labels.add(new JLabel(bundle.getString(decodeString(""))));
    labels.add(new JLabel(bundle.getString(decodeString(""))));
    labels.add(new JLabel(bundle.getString(decodeString(""))));
    row.add(labels, BorderLayout.WEST);

    // Create teh column for data entry
    JPanel fields = new JPanel(new GridLayout(5, 1, 6, 6));
    nameField = new BaseTextField();
    fields.add(nameField);
    authorField = new BaseTextField();
    fields.add(authorField);
    String[] categories = new String[] {bundle.getString(decodeString(""))};
    categoryBox = new JComboBox(categories);
    fields.add(categoryBox);
    // Each combo box starts with a single bundle entry; for the version box, FeedLoader later
    // replaces that entry.
    String[] versions = new String[] {bundle.getString(decodeString(""))};
    versionBox = new JComboBox(versions);
    fields.add(versionBox);
    // A blank fifth cell keeps the four inputs lined up with the first four of the five labels in
    // the left column.
    fields.add(new JLabel(""));
    row.add(fields, BorderLayout.CENTER);

    // Add the input rows
    properties.add(row, BorderLayout.NORTH);

    // Add the description field
    descriptionArea = new JTextArea();
    descriptionArea.setMargin(new Insets(6, 6, 6, 6));
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    properties.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);

    // Create the buttons;
    JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 6, 6));
    // Three blank cells fill the first three of the five grid columns, so the reset and start
    // buttons sit in the two rightmost cells.
    buttonPanel.add(new JLabel(""));
    buttonPanel.add(new JLabel(""));
    buttonPanel.add(new JLabel(""));
    JButton resetButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
    resetButton.setToolTipText(bundle.getString(decodeString("")));
    resetButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent actionEvent) {
        String[] options = new String[]{Application.getStrings().getString(decodeString("")), Application.getStrings().getString(decodeString(""))};
        int result = JOptionPane.showOptionDialog(null, bundleOf(AboutPanel.this).getString(decodeString("")), bundleOf(AboutPanel.this).getString(decodeString("")), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // showOptionDialog returns 0 only for the first option; the second option gives 1 and
        // closing the dialog gives -1, and both leave the form unchanged.
        if(result != 0) return;

        nameFieldOf(AboutPanel.this).setText("");
        authorFieldOf(AboutPanel.this).setText("");
        categoryBoxOf(AboutPanel.this).setSelectedIndex(0);
        // Index 0 is the first entry of each box; for the version box that is the first feed entry
        // once FeedLoader has filled it.
        versionBoxOf(AboutPanel.this).setSelectedIndex(0);
        descriptionAreaOf(AboutPanel.this).setText("");
      }

      // Decodes an obfuscated string literal used by this listener
      private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0, l = chars.length; i < l; i++) {
          // Each character is XORed with the key value for its index modulo 5, e.g. index 7 uses
          // the case 2 value; this key differs from the enclosing class's one.
          chars[i] ^= switch (i % 5) {
            case 0 -> 59;
            case 1 -> 100;
            case 2 -> 122;
            case 3 -> 116;
            default -> 75;
          };
        }
        return new String(chars);
      }
    });
    buttonPanel.add(resetButton);
    startButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
    startButton.setToolTipText(bundle.getString(decodeString("")));
    startButton.addActionListener(this);
    buttonPanel.add(startButton);

    // Add an info pane whose links open in the browser
    String infoText = bundle.getString(decodeString(""));
    JEditorPane textPanel = new JEditorPane(decodeString(""), infoText);
    // Not opaque, so the parent's background shows through, and read-only, so it acts as a static
    // text area.
    textPanel.setOpaque(false);
    textPanel.setEditable(false);
    textPanel.addHyperlinkListener(this);

    add(textPanel, BorderLayout.NORTH);
    add(properties, BorderLayout.CENTER);
    // FeedLoader writes to versionBox and the vectors, so it is started only after all of them
    // exist.
    add(buttonPanel, BorderLayout.SOUTH);

    // Fill the version list in the background
    new FeedLoader(this).start();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // The version value is looked up in valueItems at the box's selected index, relying on
    // FeedLoader having filled both in the same order.
    new SendSampleDialog(app.hostContext, app,
      nameField.getText(),
      authorField.getText(),
      descriptionArea.getText(),
      decodeString(""),
      valueItems.elementAt(versionBox.getSelectedIndex()).toString());
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent evt) {
    // Hover events (ENTERED, EXITED) are ignored; only a click opens the link.
    if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;

    try {
      BrowserLauncher2.openUrl(evt.getURL().toString());
    } catch (Exception e) {
      // Any failure to open the link, including a null URL, ends in this message dialog instead of
      // propagating to Swing.
      JOptionPane.showMessageDialog(null, decodeString(""));
    }
  }

  /**
   * These accessors return the live objects, so callers change the panel's own widgets and
   * vectors.
   */
  static ResourceBundle bundleOf(AboutPanel panel) {
    return panel.bundle;
  }

  static BaseTextField nameFieldOf(AboutPanel panel) {
    return panel.nameField;
  }

  static BaseTextField authorFieldOf(AboutPanel panel) {
    return panel.authorField;
  }

  static JComboBox categoryBoxOf(AboutPanel panel) {
    return panel.categoryBox;
  }

  static JComboBox versionBoxOf(AboutPanel panel) {
    return panel.versionBox;
  }

  static JTextArea descriptionAreaOf(AboutPanel panel) {
    return panel.descriptionArea;
  }

  static Vector nameItemsOf(AboutPanel panel) {
    return panel.nameItems;
  }

  static Vector valueItemsOf(AboutPanel panel) {
    return panel.valueItems;
  }

  // Decodes an obfuscated string literal
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for(int i = 0, l = chars.length; i < l; i++) {
      // Uses the same XOR scheme with this class's key; applying it twice returns the input.
      chars[i] ^= switch (i % 5) {
        case 0 -> 80;
        case 1 -> 2;
        case 2 -> 50;
        case 3 -> 38;
        default -> 116;
      };
    }
    return new String(chars);
  }
}
