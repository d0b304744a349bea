/*
 * A Swing panel that walks the user through entering and activating a license key, shown either in
 * a non-modal frame or a modal dialog. buildUi stacks four cards in a CardLayout (authorization,
 * option, online activation, license key) above three buttons that all report to actionPerformed.
 * actionPerformed sends two commands to goNext and goBack, which swap cards and keep currentStep
 * in step with the visible card; the other two commands validate and store the key, then hide the
 * window. The static windowCount, raised only by ActivationFrame, changes branches in showWizard,
 * goNext, goBack, actionPerformed and CodeSegmentDocument.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.activation.LicenseManager;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.obrebex.swing.SwingUtils;

public class ActivationWizard extends JPanel implements ActionListener
{
	private LicenseKeyPanel keyPanel;
	private AuthorizationPanel authPanel;
	private OptionPanel emailPanel;
	private OnlineActivationPanel serialPanel;
	/**
	 * Loaded once at class initialisation in the application's locale; every button text, tooltip
	 * and message here and in both nested window classes comes from this bundle.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	private CardLayout cards;
	private JPanel cardPanel;
	/**
	 * Name of the card now shown; goNext, goBack and actionPerformed compare it with card names to
	 * pick the next step, so it must change together with every cards.show call.
	 */
	private String currentStep = "";
	private JButton nextButton;
	private JButton finishButton;
	/**
	 * Starts at zero and is raised only by ActivationFrame when AppContext.debugEnabled is set;
	 * every reader takes different branches once it is non-zero.
	 */
	public static int windowCount;

	/**
	 * Shows the wizard either in a frame, waiting until it is hidden, or in a
	 * modal dialog.
	 */
	public static void showWizard(boolean multi)
	{
		// Snapshot taken before the frame is built, so the frame constructor's increment does not
		// alter this call's branching.
		int j = windowCount;
		ActivationWizard localActivationPanel = new ActivationWizard();
		if (multi)
		{
			com.obrebex.activation2.ActivationFrame frame = new com.obrebex.activation2.ActivationFrame(localActivationPanel);
			boolean disposeFrame = true;
			// ActivationFrame is not modal, so this polls every 500 ms until the frame is hidden
			// by actionPerformed or its close listener; when j is zero an interrupted sleep just
			// resumes polling.
			while (frame.isVisible())
			{
				try
				{
					Thread.sleep(500L);
				}
				catch (Exception e)
				{
					if (j != 0)
					{
						break;
					}
					continue;
				}
				if (j != 0)
				{
					disposeFrame = false;
					break;
				}
			}
			if (disposeFrame)
			{
				frame.dispose();
			}
			// With j zero the frame path ends here; otherwise it falls through and the same panel
			// is also shown in the modal dialog.
			if (j == 0)
			{
				return;
			}
		}
		// The dialog constructor calls show() on a modal dialog, so this blocks until the dialog
		// is hidden, and dispose then frees it.
		new com.obrebex.activation2.ActivationDialog(localActivationPanel).dispose();
	}

	private ActivationWizard()
	{
		// The first card must be shown and its name stored in currentStep before any button fires,
		// or goNext would match no step.
		this.buildUi();
		this.cards.show(this.cardPanel, decode(""));
		this.currentStep = decode("");
	}

	private void buildUi()
	{
		JLabel headerLabel = new JLabel(IconCache.getIcon(decode("")));
		headerLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.black));
		headerLabel.setPreferredSize(new Dimension(headerLabel.getPreferredSize().width, 100));
		this.cardPanel = new JPanel();
		this.cards = new CardLayout();
		this.cardPanel.setLayout(this.cards);
		this.cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));
		this.authPanel = new AuthorizationPanel();
		this.cardPanel.add(this.authPanel, decode(""));
		this.emailPanel = new OptionPanel();
		// Apart from the authorization card, which is added under a decoded name, the cards are
		// named "1", "2" and "3".
		this.cardPanel.add(this.emailPanel, Integer.toString(1));
		this.serialPanel = new OnlineActivationPanel();
		this.cardPanel.add(this.serialPanel, Integer.toString(2));
		this.keyPanel = new LicenseKeyPanel();
		this.cardPanel.add(this.keyPanel, Integer.toString(3));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black), BorderFactory.createEmptyBorder(10, 0, 0, 0)));
		// GridLayout(1, 0) makes one row of equal cells, one per child, so these two empty labels
		// fill the first two of five cells and push the three buttons to the right.
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));
		this.nextButton = new JButton(messages.getString(decode("")), IconCache.getIcon(decode("")));
		this.nextButton.setEnabled(false);
		this.nextButton.setToolTipText(messages.getString(decode("")));
		this.nextButton.setActionCommand(decode(""));
		this.nextButton.addActionListener(this);
		buttonPanel.add(this.nextButton);
		this.finishButton = new JButton(messages.getString(decode("")), IconCache.getIcon(decode("")));
		// 2 is SwingConstants.LEFT, putting the text left of the icon; goNext and goBack later
		// switch it to 4, RIGHT, when they repurpose this button.
		this.finishButton.setHorizontalTextPosition(2);
		this.finishButton.setToolTipText(messages.getString(decode("")));
		this.finishButton.setActionCommand(decode(""));
		this.finishButton.addActionListener(this);
		buttonPanel.add(this.finishButton);
		JButton cancelButton = new JButton(messages.getString(decode("")), IconCache.getIcon(decode("")));
		cancelButton.setToolTipText(messages.getString(decode("")));
		cancelButton.setActionCommand(decode(""));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.add(headerLabel, BorderLayout.NORTH);
		this.add(this.cardPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals(decode("")))
		{
			goNext();
		}
		else if (evt.getActionCommand().equals(decode("")))
		{
			goBack();
		}
		else
		{
			boolean valid;
			String serial;
			// The serial check depends on the step: on the online activation card serialPanel
			// validates the code, elsewhere keyPanel does; when windowCount is non-zero keyPanel's
			// result replaces serialPanel's.
			if (evt.getActionCommand().equals(decode("")))
			{
				if (currentStep.equals(decode("")))
				{
					valid = this.serialPanel.checkSerial(this.authPanel.getCode());
					serial = this.serialPanel.getSerial();
					if (windowCount != 0)
					{
						valid = this.keyPanel.checkSerial(this.authPanel.getCode());
						serial = this.keyPanel.getSerial();
					}
				}
				else
				{
					valid = this.keyPanel.checkSerial(this.authPanel.getCode());
					serial = this.keyPanel.getSerial();
				}
				// On a failed check the window stays open and nothing is stored.
				if (!valid)
				{
					return;
				}
				LicenseManager.storeKeyPair(this.authPanel.getCode(), serial);
				// Hiding the top-level window ends showWizard's polling loop or returns from the
				// modal dialog's show().
				getTopLevelAncestor().setVisible(false);
			}
			else if (evt.getActionCommand().equals(decode("")))
			{
				if (canFinish())
				{
					// The bare key is stored only if it is well formed and no verified key exists
					// yet; closing proceeds either way once canFinish agrees.
					if ((LicenseManager.is(this.authPanel.getCode())) && (!LicenseManager.isVerified()))
					{
						LicenseManager.storeKey(this.authPanel.getCode());
					}
					getTopLevelAncestor().setVisible(false);
				}
			}
		}
	}

	private void goNext()
	{
		int i = windowCount;
		if (currentStep.equals(decode("")))
		{
			// A well-formed code that LicenseManager accepts with the fixed decoded serial is
			// stored and closes the wizard at once; any other well-formed code moves on to the
			// option card.
			if (this.authPanel.isCodeValid())
			{
				if (LicenseManager.isValidKeyPair(this.authPanel.getCode(), decode("")))
				{
					JOptionPane.showMessageDialog(this, decode(""));
					LicenseManager.storeKeyPair(this.authPanel.getCode(), decode(""));
					getTopLevelAncestor().setVisible(false);
					return;
				}
				this.cards.show(this.cardPanel, decode(""));
				this.currentStep = decode("");
				this.emailPanel.reset();
				this.nextButton.setEnabled(true);
				if (i == 0)
				{
					return;
				}
			}
			// Reached when the code is not well formed: the code fills placeholder {0} of the
			// localized text, and message type 0 is JOptionPane.ERROR_MESSAGE.
			String[] args = { this.authPanel.getCode() };
			String message = MessageFormat.format(messages.getString(decode("")), args);
			JOptionPane.showMessageDialog(null, message, messages.getString(decode("")), 0);
			if (i == 0)
			{
				return;
			}
		}
		if (currentStep.equals(decode("")))
		{
			// From the option card, the first option leads to online activation and the other to
			// manual key entry; with i non-zero the first branch continues on to the key card too.
			// In both cases the finish button is then repurposed for the last step.
			if (this.emailPanel.isFirstOptionSelected())
			{
				this.cards.show(this.cardPanel, decode(""));
				this.currentStep = decode("");
				this.serialPanel.reset();
				if (i != 0)
				{
					this.cards.show(this.cardPanel, decode(""));
					this.currentStep = decode("");
					this.keyPanel.reset();
				}
			}
			else
			{
				this.cards.show(this.cardPanel, decode(""));
				this.currentStep = decode("");
				this.keyPanel.reset();
			}
			this.finishButton.setIcon(IconCache.getIcon(decode("")));
			this.finishButton.setHorizontalTextPosition(4);
			this.finishButton.setActionCommand(decode(""));
			this.finishButton.setText(messages.getString(decode("")));
			this.finishButton.setToolTipText(messages.getString(decode("")));
		}
	}

	private void goBack()
	{
		// From the option card, goBack returns to the authorization card and disables the next
		// button again; from any other card it returns to the option card and restores the finish
		// button.
		if (currentStep.equals(decode("")))
		{
			this.currentStep = decode("");
			this.cards.show(this.cardPanel, this.currentStep);
			this.authPanel.reset();
			this.nextButton.setEnabled(false);
			if (windowCount == 0)
			{
				return;
			}
		}
		this.currentStep = decode("");
		this.cards.show(this.cardPanel, this.currentStep);
		this.emailPanel.reset();
		this.finishButton.setIcon(IconCache.getIcon(decode("")));
		this.finishButton.setHorizontalTextPosition(4);
		this.finishButton.setActionCommand(decode(""));
		this.finishButton.setText(messages.getString(decode("")));
		this.finishButton.setToolTipText(messages.getString(decode("")));
	}

	/**
	 * Returns true at once when a verified key is stored; otherwise it asks the user and returns
	 * their answer. The finish command and both window-close listeners use this gate.
	 */
	public boolean canFinish()
	{
		if ((LicenseManager.hasKey()) && (LicenseManager.isVerified()))
		{
			return true;
		}
		String message = messages.getString(decode(""));
		String title = messages.getString(decode(""));
		if (SwingUtils.confirm((JFrame) null, message, title))
		{
			return true;
		}
		return false;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String str)
	{
		// Each character is XORed with one of five key characters chosen by its index modulo 5, so
		// index 7 uses the third; XOR undoes itself, so the same routine encodes and decodes.
		char[] chars = str.toCharArray();
		int i = 0;
		if (i < chars.length) do
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 'W';
				break;
			case 1:
				chars[i] ^= 'e';
				break;
			case 2:
				chars[i] ^= ' ';
				break;
			case 3:
				chars[i] ^= '\f';
				break;
			default:
				chars[i] ^= ':';
			}
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}

	/**
	 * Modal dialog with no owner; close operation 0 (DO_NOTHING_ON_CLOSE) leaves closing to the
	 * listener, which closes only when canFinish agrees.
	 */
	static class ActivationDialog extends JDialog
	{
		public ActivationDialog(ActivationWizard activationPanel, boolean prompt)
		{
			super((JFrame) null, "", true);
			setTitle(messages.getString(decode("")));
			setDefaultCloseOperation(0);
			setContentPane(activationPanel);
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					if (activationPanel.canFinish())
					{
						hide();
						dispose();
					}
				}
			});
			setSize(new Dimension(640, 480));
			// Centres the window: on a 1920×1080 screen the 640×480 dialog lands at (640, 300).
			setLocation(getToolkit().getScreenSize().width / 2 - getSize().width / 2, getToolkit().getScreenSize().height / 2 - getSize().height / 2);
			show();
		}

		/**
		 * Decodes an obfuscated string constant.
		 */
		private static String decode(String str)
		{
			// Same five-key XOR scheme as the outer decode, with this class's own key characters.
			char[] chars = str.toCharArray();
			int i = 0;
			if (i < chars.length) do
			{
				switch (i % 5)
				{
				case 0:
					chars[i] ^= '=';
					break;
				case 1:
					chars[i] ^= '_';
					break;
				case 2:
					chars[i] ^= '{';
					break;
				case 3:
					chars[i] ^= '-';
					break;
				default:
					chars[i] ^= '`';
				}
				i++;
			}
			while (i < chars.length);
			return new String(chars);
		}
	}

	/**
	 * Non-modal frame, so show() returns at once and showWizard has to poll for it to close;
	 * closing works as in ActivationDialog.
	 */
	static class ActivationFrame extends JFrame
	{
		public ActivationFrame(ActivationWizard activationPanel, boolean prompt)
		{
			super("");

			int i = windowCount;
			setTitle(messages.getString(decode("")));
			setIconImage(IconCache.getIcon(decode("")).getImage());
			setDefaultCloseOperation(0);
			setContentPane(activationPanel);
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					if (activationPanel.canFinish())
					{
						hide();
						dispose();
					}
				}
			});
			setSize(new Dimension(640, 480));
			setLocation(getToolkit().getScreenSize().width / 2 - getSize().width / 2, getToolkit().getScreenSize().height / 2 - getSize().height / 2);
			show();
			// The only place windowCount is raised, and only when debugging is enabled.
			if (AppContext.debugEnabled)
			{
				windowCount = i + 1;
			}
		}

		/**
		 * Decodes an obfuscated string constant.
		 */
		private static String decode(String str)
		{
			// Same five-key XOR scheme, with this class's own key characters.
			char[] chars = str.toCharArray();
			int i = 0;
			if (i < chars.length) do
			{
				switch (i % 5)
				{
				case 0:
					chars[i] ^= ']';
					break;
				case 1:
					chars[i] ^= '\027';
					break;
				case 2:
					chars[i] ^= ':';
					break;
				case 3:
					chars[i] ^= 'N';
					break;
				default:
					chars[i] ^= '(';
				}
				i++;
			}
			while (i < chars.length);
			return new String(chars);
		}
	}
}
