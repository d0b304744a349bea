package com.obrebex.ui.options.view;

import com.obrebex.locale.LocaleBundles;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
Dialog for editing a text in two languages side by side. Opened from TextPanel.
TextEditDialog shows two JTextAreas, stacked vertically.
To select the language, JComboBoxes are used. There is one combo box below each text area.
The selected languages are applied to the application immediately, the edited text is not.
Instead, when the user presses one of the buttons, either the original or the modified StringConfig is returned.
*/
class TextEditDialog extends JDialog implements ActionListener, ItemListener {
	
	private AppContext application;
	private StringConfig original, modified, result;
	private JComboBox[] combos = new JComboBox[2];
	private JTextArea[] areas = new JTextArea[2];
	private boolean updating = false;
	private String shownFirst = "", shownSecond = "";
	
	public static StringConfig showDialog(AppContext application, StringConfig original) {
		TextEditDialog d = new TextEditDialog(application, original);
		return d.result != null ? d.result : original;
	}
	
	private TextEditDialog(AppContext application, StringConfig original) {
		super(application.getHost(), xorDecode(""), true);
		this.application = application;
		this.original = original;
		modified = this.original.copy();
		
		// Build GUI
		buildLayout();
		
		// Select languages in the combo boxes
		updating = true;
		combos[0].setSelectedIndex(LocaleProfile.indexOf(application.data.projectFile.getName()));
		combos[1].setSelectedIndex(LocaleProfile.indexOf(application.data.projectFile.getAltName()));
		loadFields();
		updating = false;
		
		// Configure dialog size
		pack();

		// Centre dialog and show
		setLocation((getToolkit().getScreenSize().width - getSize().width) / 2, (getToolkit().getScreenSize().height - getSize().height) / 2);
		super.show();
	}
	
	private void buildLayout() {
		int enabled = LocaleBundles.checkState;
		JPanel p;
		JButton b;
		
		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
		JPanel ctrls = new JPanel(new GridLayout(2, 1, 24, 24));
		for (int n = 0; n < 2; n++) {
			p = new JPanel(new BorderLayout(6, 6));
			areas[n] = new JTextArea(10, 80);
			areas[n].setLineWrap(true);
			areas[n].setWrapStyleWord(true);
			areas[n].setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			p.add(new JScrollPane(areas[n]), BorderLayout.CENTER);
			
			JPanel cp = new JPanel(new BorderLayout(6, 6));
			cp.add(new JLabel(xorDecode("")), BorderLayout.WEST);
			combos[n] = new JComboBox(LocaleProfile.NAMES);
			combos[n].addItemListener(this);
			cp.add(combos[n], BorderLayout.CENTER);
			p.add(cp, BorderLayout.NORTH);
			
			ctrls.add(p);
			if (enabled != 0) {
				break;
			}
		}
		
		if (enabled == 0) {
			content.add(ctrls);
		}

		JPanel cmds = new JPanel(new GridLayout(1, 2, 6, 6));
		b = new JButton(xorDecode(""));
		b.setActionCommand("2");
		b.addActionListener(this);
		cmds.add(b);
		b = new JButton(xorDecode(""));
		b.setActionCommand("1");
		b.addActionListener(this);
		cmds.add(b);
		p = new JPanel(new BorderLayout());
		p.add(cmds, BorderLayout.EAST);
		
		content.add(p, BorderLayout.SOUTH);
		setContentPane(content);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Save contents of visible fields
		modified.put(application.data.projectFile.getName(), areas[0].getText());
		modified.put(application.data.projectFile.getAltName(), areas[1].getText());
		
		switch(Integer.parseInt(e.getActionCommand())) {
			case 1:
				result = original;
				
				if(LocaleBundles.checkState != 0) {
				result = modified;
				
				}
				break;
			case 2:
				result = modified;
				break;
		}
		
		hide();
	}
	
	public void itemStateChanged(ItemEvent e) {
		if (updating) {
			return;
		}
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		
		// Zero-index combo box has been changed?
		if (e.getSource() == combos[0]) {
			// Save contents of visible fields
			modified.put(application.data.projectFile.getAltName(), areas[1].getText());
			String oldLang = application.data.projectFile.getName();
			modified.put(oldLang, areas[0].getText());
			
			// Select the new language for the first text area
			String newLang = LocaleProfile.KEYS[combos[0].getSelectedIndex()];
			application.data.projectFile.setName(newLang);
			
			// If the newly selected language is the same as the second one, then
			// give the second one the old language of the first one
			if (newLang.equals(application.data.projectFile.getAltName())) {
				application.data.projectFile.setAltName(oldLang);
			}
			
			if(LocaleBundles.checkState == 0) {
				loadFields();
				return;

			}
			

		}
		// Otherwise the second combo box has been changed; repeat the same for that one
		String oldLang = application.data.projectFile.getAltName();
		modified.put(application.data.projectFile.getName(), areas[0].getText());
		modified.put(application.data.projectFile.getAltName(), areas[1].getText());
		String newLang = LocaleProfile.KEYS[combos[1].getSelectedIndex()];
		application.data.projectFile.setAltName(newLang);
		if (newLang.equals(application.data.projectFile.getName())) {
			application.data.projectFile.setName(oldLang);
		}
		
		// Show the texts of the selected languages in the visible fields
		loadFields();
	}
	
	// Load the texts of the selected languages into the visible form fields,
	// but only where the language has changed
	private void loadFields() {
		if (!shownFirst.equals(application.data.projectFile.getName())) {
			shownFirst = application.data.projectFile.getName();
			areas[0].setText(modified.lookup(shownFirst));
		}
		if (!shownSecond.equals(application.data.projectFile.getAltName())) {
			shownSecond = application.data.projectFile.getAltName();
			areas[1].setText(modified.lookup(shownSecond));
		}
	}

	// XORs each character with a repeating five-value key
	private static String xorDecode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			switch (i % 5) {
		        case 0: {
		            key = 86;
		            break;
		        }
		        case 1: {
		            key = 32;
		            break;
		        }
		        case 2: {
		            key = 70;
		            break;
		        }
		        case 3: {
		            key = 114;
		            break;
		        }
		        default: {
		            key = 48;
		            break;
		        }
			}
			chars[i] ^= key;
			i++;
		} while (i < length);
		return new String(chars);
	}

}
