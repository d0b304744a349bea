/*
 * Lays out fieldCount text fields in a row with a label between neighbours, then a button that
 * clears every field and focuses the first. Each field is backed by a CodeSegmentDocument that
 * receives the whole field array and its own index. getSerial joins the trimmed field texts with
 * '-', and setSerial splits a string of exactly that shape back into the fields, so the two
 * methods use one format.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SerialFieldPanel extends JPanel {

	/**
	 * An instance field, so the bundle is looked up again for each new panel.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(
		readText(""), Application.getStrings().getLocale());

	private JTextField[] fields;
	private int fieldCount, fieldLength;

	SerialFieldPanel (int fieldCount, int fieldLength) {
	
		this.fieldCount = fieldCount;
		this.fieldLength = fieldLength;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		fields = new JTextField[fieldCount];

		Font font = new Font(
			readText(""), Font.BOLD, 12);

		for (int i = 0; i < fieldCount; i++) {
			fields[i] = new JTextField();
			// Each document gets the shared array while later slots are still null. By the time
			// the user types, the loop has filled every slot.
			fields[i].setDocument(new CodeSegmentDocument(
									  fields, i, fieldLength));
			fields[i].setFont(font);
			fields[i].setMargin(new Insets(1, 3, 1, 3));
			fields[i].setHorizontalAlignment(JTextField.CENTER);
			
			SwingUtils.fixHeight(fields[i]);
			
			add(fields[i]);
			
			// Separators only go between fields, so four fields get three labels.
			if (i < fieldCount - 1) {
				JLabel dash = new JLabel("");
				dash.setFont (Fonts.regularFont);
				add(dash);
			}
		}
		
		add(Box.createRigidArea(new Dimension(5, 0)));
		
		JButton clearButton = new JButton(
			IconCache.getIcon(readText("")));
		clearButton.setToolTipText(bundle.getString(
			readText("")));
		clearButton.setRolloverEnabled(true);
		SwingUtils.fixWidth(clearButton);

		clearButton.addActionListener(new ActionListener() {

				public void actionPerformed (ActionEvent evt) {
				
					for (int i = 0; i < fields.length; i++) {
						fields [i].setText("");
					}
					focusFirst();
				}
			});
		
		add(clearButton);
	}

	public void focusFirst () {

		fields [0].requestFocus();
	}

	public String getSerial () {

		// The capacity matches the full dashed length: for 4 fields of 4 characters, 16 + 3 = 19.
		StringBuffer serial = new StringBuffer(
			fieldCount * fieldLength + fieldCount - 1);

		for (int i = 0; i < fieldCount; i++) {
			// A field that is trimmed or short makes its segment shorter, so the result can be
			// shorter than 19 characters.
			serial = serial.append(fields [i].getText().trim());
			if (i < fieldCount - 1) {
				serial.append('-');
			}
		}

		return serial.toString();
	}

	public void setSerial (String serial) {

		int length = serial.length();
		// For example, 4 fields of 4 require 19 characters. Any other length prints a message with
		// that length and leaves every field unchanged.
		if (length != fieldLength * fieldCount + (fieldCount - 1)) {
			System.out.println(
				readText("") + length);
			return;
		}

		for (int i = 0; i < fieldCount; i++) {
			// Segment i starts at i*(fieldLength+1), which skips the separator characters. For
			// fieldLength 4, segment 2 is characters 10 to 13, and those separators are never
			// checked.
			fields [i].setText(serial.substring(i * (fieldLength + 1),
				i * (fieldLength + 1) + fieldLength));
		}
	}

	// Decodes an obfuscated string constant.
	private static String readText (String text) {
	    
		// XORs each character with a key picked by its index mod 5 from the five constants below.
		char[] buf = text.toCharArray();
		boolean done = false;
		int off = 0;
	    
		while ( !done ) {
			if (off >= buf.length) {
				done = true;
				continue;
			}
			int code = (int) buf [off];
			char c = (char) code;
			switch (off % 5) {
			case 0: c ^= 0x02; break;
			case 1: c ^= 0x71; break;
			case 2: c ^= 0x39; break;
			case 3: c ^= 0x1c; break;
			default: c ^= 0x4b; break;
			}
			buf [off++] = c;
		}
	    
		return new String (buf);
	}
}
