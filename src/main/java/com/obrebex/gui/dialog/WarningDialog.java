/*
 * Shows one DialogInfo as a non-modal dialog: a heading with its title and icon, its message, a
 * "don't show again" checkbox and a single button in the bottom-right corner. Pressing the button
 * unchecks the id in trackList if the box is ticked, asks the host's content view to remove the
 * entry, and closes the dialog. The constructor builds, sizes, centres and shows the window, so
 * creating the object is enough to display it.
 */
package com.obrebex.gui.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningDialog extends JDialog {

    /**
     * Button text, tooltip and checkbox label are read from this bundle in the application's
     * string locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    private AppContext owner;
    /**
     * These package-level fields are read by the button's anonymous listener when it is pressed.
     */
    DialogInfo info;
    JCheckBox dontShowAgain;

    public WarningDialog(AppContext owner, DialogInfo i)
    {
		// Passing false makes the dialog non-modal, so the host window stays usable while it is
		// open.
		super(owner.getHost(), i.title, false);
		int flag = DialogInfo.flowFlag;
		this.owner = owner;

		info = i;

		JPanel node = new JPanel(new BorderLayout(0, 10));

		// 2 is SwingConstants.LEFT, so the heading's icon and text align left.
		JLabel nodeLabel = new JLabel(i.title, IconCache.getIcon(decryptString("")), 2);
		nodeLabel.setFont(Fonts.headingFont);
		node.add(nodeLabel, BorderLayout.NORTH);

		JPanel node1 = new JPanel(new BorderLayout(0, 5));

		JLabel nodeLabel1 = new JLabel(i.message);
		nodeLabel1.setFont(Fonts.regularFont);
		node1.add(nodeLabel1, BorderLayout.CENTER);

		// Starts unticked, so closing without ticking it keeps the id checked in trackList, and a
		// later addItem lists it again.
		dontShowAgain = new JCheckBox(bundle.getString(decryptString("")), false);
		dontShowAgain.setFont(Fonts.regularFont);
		node1.add(dontShowAgain, BorderLayout.SOUTH);

		node.add(node1, BorderLayout.CENTER);

		// Three empty labels fill the first three of four equal cells, which pushes the button
		// into the rightmost quarter.
		JPanel node2 = new JPanel(new GridLayout(1, 4, 5, 5));

		JButton nodeButton = new JButton(bundle.getString(decryptString("")), IconCache.getIcon(decryptString("")));
		nodeButton.setToolTipText(bundle.getString(decryptString("")));
		nodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Unchecking the id in trackList makes later addItem calls for it skip the button.
				if ((dontShowAgain.isSelected()) != false)
				{
					owner.data.trackList.setChecked(info.id, false);
				}
				// The entry leaves the content view whether or not the box was ticked.
				owner.getHost().getContentView().removeItem(info.id);
				hide();
				dispose();
			}
		});

		node2.add(new JLabel(""));
		node2.add(new JLabel(""));
		node2.add(new JLabel(""));

		node2.add(nodeButton);

		node.add(node2, BorderLayout.SOUTH);

		node.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		this.setContentPane(node);

		// Fixed 600x400 size, then centred on the screen; on a 1920x1080 screen the origin is
		// (960-300, 540-200) = (660, 340).
		this.setSize(new Dimension(600, 400));
		this.setLocation((this.getToolkit().getScreenSize().width / 2) - (this.getSize().width / 2), (this.getToolkit().getScreenSize().height / 2) - (this.getSize().height / 2));

		// show() on a non-modal dialog returns at once, so the code below runs while the dialog is
		// visible.
		this.show();

		// When the flowFlag read at the start is nonzero, the shared debugEnabled switch is
		// toggled each time a dialog opens.
		if (flag != 0)
		{
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
    }

    // Undoes the XOR obfuscation of string constants
    private static String decryptString(String string)
    {
        // Same five-value cycle by index mod 5 as in DialogButtonPanel, but with its own key; an
        // empty input returns empty.
        char[] array1 = string.toCharArray();

        for (int i = 0; i < array1.length; i++)
        {
            int newChar;

            switch (i % 5)
            {
                case 0:
                    newChar = 68;
                    break;
                case 1:
                    newChar = 74;
                    break;
                case 2:
                    newChar = 100;
                    break;
                case 3:
                    newChar = 14;
                    break;
                default:
                    newChar = 94;
                    break;
            }

            array1[i] = (char)(array1[i] ^ newChar);
        }

        return new String(array1);
    }
}
