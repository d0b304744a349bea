/*
 * Builds a settings tab for project details: a titled block with the project name and the creator
 * and version fields, and a second block with a note and a tag, all bound to
 * mainFrame.data.projectInfo. The constructor loads the bundle, builds the widgets and then copies
 * creator and version into their text fields; applyChanges copies those two back, stores the tag
 * from tagField.saveAndGet and sends a message to the engine state. The panel is also the
 * FieldCheck for both text fields, so their text is cleared unless it parses with dateFormat, and
 * rewritten in that format when it does.
 */
package com.obrebex.gui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.swing.SwingUtils;
import com.obrebex.gui.field.CheckedBorderVerifier;
import com.obrebex.gui.field.FieldCheck;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.ui.options.view.TextPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.BorderLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ProjectInfoPanel extends BaseTabbedPane implements FieldCheck {

    /**
     * Assigned in the constructor before buildUi, which reads every title, label and tooltip from
     * it.
     */
    private ResourceBundle bundle;
    
    /**
     * The pattern comes from decodeString; isValid uses this same instance both to parse input and
     * to rewrite it, so accepted text always ends up in this pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
        decodeString(""));

    private LanguagePanel projectNameField;
    private LanguagePanel projectNoteField;
    /**
     * Created at field initialisation, so they already exist when buildUi configures them and
     * loadValues fills them.
     */
    protected JTextField creatorField     = new JTextField(10);
    protected JTextField versionField     = new JTextField(10);
	private TextPanel tagField;

    public ProjectInfoPanel(AppContext mainFrame) {
    super(mainFrame,9);
    bundle = ResourceBundle.getBundle(
	  decodeString(""),
	    Application.getStrings().getLocale());
    // Order matters: buildUi needs bundle to be set, and loadValues writes into fields that
    // buildUi has just configured.
    buildUi();
    loadValues();
  }

    private void buildUi() {

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        JPanel namePanel = new JPanel(new BorderLayout(10,10));

        namePanel.setBorder(SwingUtils.createPlainTitledBorder(
        	bundle.getString(decodeString(""))));
        namePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Label column and field column are matching single-column grids: the first label pairs
        // with the project name panel, the second with the creator/version row.
        JPanel labels = new JPanel(new GridLayout(0,1,0,3));
        labels.add(new JLabel(bundle.getString(
        	decodeString(""))));
        labels.add(new JLabel(bundle.getString(
        	decodeString(""))));
        namePanel.add(labels,decodeString(""));

        JPanel fields = new JPanel(new GridLayout(0,1,0,3));
        projectNameField = new LanguagePanel(mainFrame,
                                             mainFrame.data.projectInfo.projectName);
        fields.add(projectNameField);

        JPanel fields1 = new JPanel(new GridLayout(1,0,15,0));
        		
        creatorField.setMargin(new Insets(1, 3, 1, 3));
        creatorField.setToolTipText(
        		bundle.getString(decodeString("")));
        // This panel is handed to the verifier as its FieldCheck, so the check in isValid applies
        // to the creator text as well as the version text.
        creatorField.setInputVerifier(new CheckedBorderVerifier(null,null,this));
        fields1.add(creatorField);
        
        
        // In a one-row GridLayout the creator field, this label and the version field get equal
        // widths.
        fields1.add(new JLabel(bundle.getString(decodeString(""))
        		,SwingConstants.RIGHT));

        versionField.setMargin(new Insets(1, 3, 1, 3));
        versionField.setToolTipText(
        		bundle.getString(decodeString("")));
        versionField.setInputVerifier(new CheckedBorderVerifier(null, null,
                                                                this));
        fields1.add(versionField);

        fields.add(fields1);

        namePanel.add(fields, decodeString(""));
        
        SwingUtils.fixHeight(namePanel);
        contentPanel.add(namePanel);
        contentPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        /* Note and tag */
        JPanel notePanel = new JPanel();
        notePanel.setBorder(SwingUtils.createPlainTitledBorder(
        		bundle.getString(decodeString(""))));
        notePanel.setLayout(new BoxLayout(notePanel, BoxLayout.Y_AXIS));
        notePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel noteLabel =
                new JLabel(bundle.getString(decodeString("")));
        noteLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notePanel.add(noteLabel);
        notePanel.add(Box.createRigidArea(new Dimension(0, 3)));

        projectNoteField = new LanguagePanel(mainFrame,
                                             mainFrame.data.projectInfo.projectNote);

        SwingUtils.fixHeight(projectNoteField);
        projectNoteField.setAlignmentX(Component.LEFT_ALIGNMENT);

        notePanel.add(projectNoteField);


        notePanel.add (Box.createRigidArea(new Dimension(0, 5)));

        JLabel tagLabel =
            new JLabel(bundle.getString(decodeString("")));
        tagLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notePanel.add(tagLabel);
        notePanel.add(Box.createRigidArea(new Dimension(0, 3)));

        // Unlike the name and note panels, the tag panel's value is written back explicitly in
        // applyChanges through saveAndGet.
        tagField = new TextPanel(mainFrame,
        							mainFrame.data.projectInfo.tag);
        tagField.setAlignmentX(Component.LEFT_ALIGNMENT);
        notePanel.add(tagField);

        contentPanel.add(notePanel);
        contentPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        addTab(bundle.getString(decodeString("")),
               contentPanel);
    }

    /**
     * Only creator and version are loaded here; the LanguagePanel and TextPanel instances receive
     * their projectInfo values through their constructors.
     */
    private void loadValues() {
        creatorField.setText(mainFrame.data.projectInfo.creator);
        versionField.setText(mainFrame.data.projectInfo.version);
    }

    /**
     * A blank or all-space value is cleared and accepted; a parsable value is rewritten through
     * dateFormat.format, which also drops any trailing text that parse ignored; an unparsable
     * value makes a beep and is cleared. Every path returns true, so a bad entry is emptied rather
     * than kept.
     */
    public boolean isValid(JComponent input) {
        Date date;
        // The cast relies on the verifier passing only JTextField inputs, as both registrations in
        // buildUi do.
        JTextField tf = (JTextField)input;
        String value = tf.getText().trim();
        if (value.equals("")) { // Clear timestamp field if empty
            tf.setText("");
            return true;
        }
        try {
            date = dateFormat.parse(value);
            tf.setText(dateFormat.format(date));
        }
        catch (ParseException ex) {
            tf.getToolkit().beep();
            tf.setText("");
        }

        return true;
    }

    /**
     * Writes the raw text of creator and version, which isValid may already have cleared or
     * reformatted, then stores the tag and sends message 1099 to the engine state.
     */
    public void applyChanges() {
        mainFrame.data.projectInfo.creator = creatorField.getText();
        mainFrame.data.projectInfo.version = versionField.getText();
		mainFrame.data.projectInfo.tag = tagField.saveAndGet();
        mainFrame.engineState.sendMessage(1099, decodeString(""));
    }

    public boolean canApply() {
    return true;
  }

  // XORs every character with a repeating five-value key
  private static String decodeString(String str) {
    // Same scheme as in DefaultNamesPanel but with its own five keys, which differ at every
    // position, so the same input gives different results in the two classes.
    char[] charArray = str.toCharArray();
    int length = charArray.length;
    int i = 0;
    if (i < length) do {
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 27;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 122;
          break;
      }
      charArray[i] = (char) (charArray[i] ^ key);
      i++;
    } while (i < length);
    return new String(charArray);
  }
}
