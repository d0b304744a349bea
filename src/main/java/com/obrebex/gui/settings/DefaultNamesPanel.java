/*
 * Builds a settings tab for editing default names, each bound through a LanguagePanel to an entry
 * of mainFrame.data.defaultNames, and keeps the first and second name fields paired by looking
 * each one up from the other through CodeLookup. The constructor runs buildUi once, which
 * registers this panel as text listener on those two fields only; onTextChanged then routes to one
 * of the two generate methods, which read and write the value stored under
 * mainFrame.data.currentKey. applyChanges fills empty program, first and second names for each key
 * in LocaleProfile.KEYS with bundle strings and then sends a message to the engine state. A static
 * branchFlag read from SamplePropertiesPanel changes what both buildUi and applyChanges do.
 */
package com.obrebex.gui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.tools.tables.CodeLookup;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.RightLabel;
import com.obrebex.ui.text.TextChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DefaultNamesPanel extends BaseTabbedPane implements TextChangeListener {                          

	/**
	 * Initialised before the constructor body runs, so buildUi can already read strings from it;
	 * the bundle base name and every key used below come from decodeString and are resolved for
	 * the locale of the application strings.
	 */
	private ResourceBundle bundle =
	  ResourceBundle.getBundle(
	  decodeString(""),
	    Application.getStrings().getLocale());

	 protected JPanel mainPanel = null;                       

	 private LanguagePanel programNameField;
	 private LanguagePanel firstNameField;
	 private LanguagePanel secondNameField;
	 private LanguagePanel sampleNameField;
	 private LanguagePanel sampleNameField2;
	 private LanguagePanel trackNameField;
		private LanguagePanel drumNameField;
		private LanguagePanel drumNameField2;

	 private LanguagePanel bankNameField;
	 private LanguagePanel bankNameField2;
	 private LanguagePanel padNameField;

public DefaultNamesPanel(AppContext mainFrame) {
		super(mainFrame,6);
		this.mainFrame = mainFrame;
		buildUi();
	}


protected void buildUi() {
		// Read once per build; when it is set, the end of this method flips
		// AppContext.debugEnabled, so each build with the flag on toggles it again.
		boolean branchFlag = SamplePropertiesPanel.branchFlag;
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new EmptyBorder(24, 24, 24, 24));

		JPanel namePanel = new JPanel(new BorderLayout(20, 20));

		// Labels and fields are two single-column GridLayouts with equal row heights, so the
		// eleven entries added here must stay in the same order as the eleven added to fields; the
		// rows without a label line up with the spacer rows in fields.
		JPanel labels = new JPanel(new GridLayout(0, 1, 10, 10));
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel());
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel());
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		labels.add(new RightLabel());
		labels.add(new RightLabel(bundle.getString(decodeString(""))));
		namePanel.add(labels, decodeString(""));

		JPanel fields = new JPanel(new GridLayout(0, 1, 10, 10));

		programNameField = new LanguagePanel(mainFrame, mainFrame.data.defaultNames.programName);
		fields.add(programNameField);

		sampleNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.sampleName);
		fields.add(sampleNameField);
		
		fields.add(new RightLabel(""));

		sampleNameField2 = new LanguagePanel(mainFrame,mainFrame.data.defaultNames.sampleName2);
		fields.add(sampleNameField2);

		trackNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.trackName);
		fields.add(trackNameField);

		// Name exchange fields
		JPanel exchangeNamePanel = new JPanel(new GridLayout(1, 0, 10, 10));
		// Only this field and secondNameField get this panel as listener, so edits in the other
		// name fields never reach onTextChanged.
		firstNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.firstName);
		firstNameField.addListener(this);
		
		exchangeNamePanel.add (firstNameField);		
		exchangeNamePanel.add(new RightLabel(bundle.getString(
			decodeString(""))));
		
		secondNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.secondName);
		secondNameField.addListener(this);
			 
		exchangeNamePanel.add (secondNameField);
		
		fields.add(exchangeNamePanel);
		fields.add(new RightLabel());
		
		
		
		// The drum and bank pairs are laid out like the first/second pair but have no listener, so
		// nothing fills one of them from the other.
		JPanel exchangeDrumNamePanel = new JPanel(new GridLayout(1, 0, 10, 10));
		drumNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.drumName);
		exchangeDrumNamePanel.add(drumNameField);
		
		exchangeDrumNamePanel.add(new RightLabel(bundle.getString(
			decodeString(""))));
		
		drumNameField2 = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.drumName2);
		exchangeDrumNamePanel.add(drumNameField2);
		
		fields.add(exchangeDrumNamePanel);
		
		JPanel exchangeBankNamePanel = new JPanel(new GridLayout(1, 0, 10, 10));
		bankNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.bankName);
		exchangeBankNamePanel.add(bankNameField);
		
		exchangeBankNamePanel.add(new RightLabel(bundle.getString(
				decodeString(""))));
		
		bankNameField2 = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.bankName2);
		exchangeBankNamePanel.add(bankNameField2);
		fields.add(exchangeBankNamePanel);
		
		fields.add(new RightLabel(""));

		padNameField = new LanguagePanel(mainFrame,
				mainFrame.data.defaultNames.padName);
		fields.add(padNameField);

		namePanel.add(fields, decodeString(""));
		// Capping the maximum height at the preferred height stops the vertical BoxLayout from
		// stretching the grid rows; the glue added next takes the leftover space instead.
		namePanel.setMaximumSize(new Dimension(
			namePanel.getMaximumSize().width,
			namePanel.getPreferredSize().height));
		mainPanel.add(namePanel);
		mainPanel.add(Box.createVerticalGlue());
		
		String name = 
		bundle.getString(decodeString(""));
		addTab(name, mainPanel);
		if (branchFlag) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}


/**
 * Matches by identity against the inner text fields of the two paired panels: a change in the
 * first name fills the second with its code, a change in the second fills the first with the name
 * for that code, and any other source is ignored.
 */
public void onTextChanged(BaseTextField textField) {
		if (textField == firstNameField.getTextField()) {
			generateNameFromProgram();
		} else if (textField == secondNameField.getTextField()) {
			generateNameFromSample();
		}
	}


/**
 * Treats the second name as a code: it returns early when that code is blank, when the current
 * first name already maps to the same code, or when CodeLookup.findName gives null; otherwise it
 * writes the found name into the stored first name for currentKey and into the first field.
 */
private void generateNameFromSample() {
		String sampleName, field1Name, nameCode;
		
		if (mainFrame.data.defaultNames.secondName.get(mainFrame.data.currentKey.get()).trim().equals("")) {
			return;
		}
		
		field1Name = mainFrame.data.defaultNames.firstName.get(mainFrame.data.currentKey.get()).trim();
		
		// An empty first name skips the match test, so a blank first field is filled whenever the
		// code resolves to a name.
		if (!field1Name.equals("")) {
			nameCode = CodeLookup.findCode(field1Name,mainFrame);
			if (nameCode != null 
			&& nameCode.equals(mainFrame.data.defaultNames.secondName.get(mainFrame.data.currentKey.get().trim()))) {
				return;
			}
		} 
		
		sampleName = CodeLookup.findName(mainFrame.data.defaultNames.secondName.get(mainFrame.data.currentKey.get()).trim(),mainFrame);
		
		if (sampleName == null)
			return;
		mainFrame.data.defaultNames.firstName.set(mainFrame.data.currentKey.get(),sampleName);
		
		firstNameField.getTextField().setText (sampleName);

	}

/**
 * Mirror of generateNameFromSample: a blank first name or a null result from CodeLookup.findCode
 * leaves the second name untouched; otherwise the code is stored for currentKey and shown in the
 * second field, with no check against the value already there.
 */
protected void generateNameFromProgram() {
		String field2Name;

		if (mainFrame.data.defaultNames.firstName.get(mainFrame.data.currentKey.get()).trim().equals("")) {
			return;
		}
		
		field2Name = CodeLookup.findCode(mainFrame.data.defaultNames.firstName.get(mainFrame.data.currentKey.get()).trim(),
				                         mainFrame);
		
		if (field2Name == null)
			return;

		mainFrame.data.defaultNames.secondName.set(mainFrame.data.currentKey.get(), field2Name);
		
		secondNameField.getTextField().setText (field2Name);
		
		
	}

/**
 * Walks every locale key and replaces an empty programName, firstName or secondName with a bundle
 * default; only exactly empty strings qualify, so a value made of spaces is kept. When branchFlag
 * is set the loop breaks on its first pass and no defaults are written, but the engine message is
 * still sent.
 */
public void applyChanges() {			
		boolean branchFlag = SamplePropertiesPanel.branchFlag;
		for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
			
			if (branchFlag) {
				 break;
			}
			
			if (mainFrame.data.defaultNames.programName.get(LocaleProfile.KEYS[i]).equals("")) {
				mainFrame.data.defaultNames.programName.set(LocaleProfile.KEYS[i],bundle.getString(
						decodeString("")));
			}
			
			if (mainFrame.data.defaultNames.firstName.get(LocaleProfile.KEYS[i]).equals("")) {
				mainFrame.data.defaultNames.firstName.set(LocaleProfile.KEYS[i],bundle.getString(
						decodeString("")));
			}

			if (mainFrame.data.defaultNames.secondName.get(LocaleProfile.KEYS[i]).equals("")) {
				mainFrame.data.defaultNames.secondName.set(LocaleProfile.KEYS[i],bundle.getString(
						decodeString("")));
			}
		}
		mainFrame.engineState.sendMessage(799,decodeString(""));
	}

public boolean canClose() {
    return true;
  }

// XORs every character with a repeating five-value key
private static String decodeString(String str) {
		// XOR with the same key restores the input, so this one routine both encodes and decodes;
		// the if in front of the do-while keeps an input with no characters from indexing
		// charArray.
		char[] charArray = str.toCharArray();
		int length = charArray.length;
		int i = 0;
		if (i < length) do {
			int key;
			// i % 5 cycles through the five cases, so the sixth character reuses the first key.
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 58;
					break;
			}
			charArray[i] = (char) (charArray[i] ^ key);
			i++;
		} while (i < length);
		return new String(charArray);
	}
}
