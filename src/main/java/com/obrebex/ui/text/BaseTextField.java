/*
 * Text field that runs its verifiers on Enter or focus loss and then notifies TextChangeListeners,
 * but only if the text differs from the last value seen. setText records its text as that last
 * value, so changes made in code send no notification. Gaining focus selects all text. Subclasses
 * put their own verifier in the protected verifier field.
 */
package com.obrebex.ui.text;

import com.obrebex.engine.AppContext;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class BaseTextField extends JTextField implements ActionListener, FocusListener {

	/**
	 * Listeners in registration order; duplicates are kept and each copy is called.
	 */
	private Vector listeners = new Vector(2, 2);
	/**
	 * Text last passed to listeners or set in code; null before either happens, so the first
	 * commit always notifies.
	 */
	private String lastValue = null;
	protected InputVerifier verifier = null;
	public static boolean stopEarly;

	public BaseTextField() {
		super();
		boolean flag = stopEarly;
		this.setMargin(new Insets(2, 3, 2, 3));
		addActionListener(this);
		addFocusListener(this);
		if (AppContext.debugEnabled)
			stopEarly = !flag;
	}

	public BaseTextField(int i) {
		super(i);
		boolean flag = stopEarly;
		this.setMargin(new Insets(2, 3, 2, 3));
		addActionListener(this);
		addFocusListener(this);
		if (flag)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	public void addListener(TextChangeListener changelistener) {
		listeners.add(changelistener);
	}

	public void removeListener(TextChangeListener changelistener) {
		listeners.remove(changelistener);
	}

	/**
	 * The background is set from a UIManager color both when enabling and when disabling.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		if (!flag) {
			setBackground(UIManager.getColor(decode("")));
			if (!stopEarly)
				return;
		}
		setBackground(UIManager.getColor(decode("")));
	}

	public void focusGained(FocusEvent focusevent) {
		selectAll();
	}

	public void focusLost(FocusEvent focusevent) {
		runVerifiers();
		notifyListeners();
	}

	/**
	 * Runs Swing's installed InputVerifier and then the subclass verifier, ignoring their results;
	 * either may rewrite the text. lastValue is saved and restored because a verifier's setText
	 * would record the rewritten text and hide the change from notifyListeners.
	 */
	private void runVerifiers() {
		String s = lastValue;
		if (getInputVerifier() != null)
			getInputVerifier().verify(this);
		if (verifier != null)
			verifier.verify(this);
		lastValue = s;
	}

	/**
	 * Returns early when the text equals lastValue, so pressing Enter again with unchanged text
	 * notifies no one; otherwise records the text first, then calls listeners.
	 */
	private void notifyListeners() {
		if (lastValue != null && lastValue.equals(getText()))
			return;
		lastValue = getText();
		int i = 0;
		do {
			if (i >= listeners.size())
				return;
			((TextChangeListener) listeners.elementAt(i))
					.onTextChanged(this);
			i++;
		} while (!stopEarly);
	}

	public void actionPerformed(ActionEvent actionevent) {
		runVerifiers();
		notifyListeners();
	}

	public void setText(String s) {
		lastValue = s;
		super.setText(s);
	}

	// XORs each character with a key that cycles through five values
	private static String decode(String s) {
		char c[] = s.toCharArray();
		int i = 0;
		if (i < c.length) do {
			int k;
			switch (i % 5) {
			case 0: // '\0'
				k = 79;
				break;

			case 1: // '\001'
				k = 40;
				break;

			case 2: // '\002'
				k = 23;
				break;

			case 3: // '\003'
				k = 53;
				break;

			default:
				k = 95;
				break;
			}
			c[i] ^= k;
			++i;
		} while (i < c.length);
		return new String(c);
	}

}
