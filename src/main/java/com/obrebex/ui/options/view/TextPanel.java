/*
 * Panel showing one StringConfig's text for the project's current language, with a button that
 * opens TextEditDialog for side-by-side editing. Text typed in the area is written back into the
 * StringConfig under the current language before the dialog opens and again in saveAndGet. After
 * the modal dialog closes, the panel adopts whichever StringConfig it returns and reloads the
 * text, because the dialog can change the project's language.
 */
package com.obrebex.ui.options.view;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/*
Panel containing a text area and an edit button.
The panel is filled with the contents of a StringConfig.
*/
public class TextPanel extends JPanel implements ActionListener {
	
	private AppContext program;
	private JTextArea textArea;
	/**
	 * Replaced by the dialog's result, so callers should take the final config from saveAndGet
	 * rather than the one they passed in.
	 */
	private StringConfig locale;
	
	public TextPanel(AppContext program, StringConfig locale) {
		this.program = program;
		this.locale = locale;
		
		buildUi();
		textArea.setText(locale.lookup(program.data.projectFile.getName()));
	}
	
	private void buildUi() {
		JPanel p;
		JButton btn;
		
		setLayout(new BorderLayout(3, 3));
		setAlignmentX(JToolBar.LEFT_ALIGNMENT);
		
		textArea = new JTextArea(); 
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        add(new JScrollPane(textArea), BorderLayout.CENTER);

		// One column with any number of rows; wrapping it NORTH in outer keeps the button at its
		// preferred height instead of stretching along the text area.
		p = new JPanel(new GridLayout(0, 1, 3, 3));
		btn = new JButton(IconCache.getIcon(xorDecode("")));
		// Keeps focus in the text area when the button is clicked.
		btn.setFocusable(false);
        btn.setToolTipText(xorDecode(""));
		btn.setMargin(new Insets(2, 2, 2, 2));
		btn.addActionListener(this);
		p.add(btn);
		JPanel outer = new JPanel(new BorderLayout());
		outer.add(p, BorderLayout.NORTH);
        add(outer, BorderLayout.EAST);
	}
	
	public StringConfig saveAndGet() {
		locale.put(program.data.projectFile.getName(), textArea.getText());
		return locale;
	}
	
	public void actionPerformed(ActionEvent event) {
		// Save current string
		locale.put(program.data.projectFile.getName(), textArea.getText());
		
		// Show dialog
		locale = TextEditDialog.showDialog(program, locale);
		
		// Update text
		textArea.setText(locale.lookup(program.data.projectFile.getName()));
	}

	// XORs each character with a repeating five-value key
	private static String xorDecode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			// The key cycles through five values by index, and a second pass undoes the first.
			switch (i % 5) {
		        case 0: {
		            key = 63;
		            break;
		        }
		        case 1: {
		            key = 35;
		            break;
		        }
		        case 2: {
		            key = 38;
		            break;
		        }
		        case 3: {
		            key = 67;
		            break;
		        }
		        default: {
		            key = 87;
		            break;
		        }
			}
			chars[i] ^= key;
			i++;
		} while (i < length);
		return new String(chars);
	}
}
