/*
 * Builds a Swing menu whose items pass clicks on to an ImageTabPanel controller. The constructor
 * loads a resource bundle for the application's current locale, adds one group of items, a
 * separator and a second group, then sets the menu's own text. Each item is given an integer
 * action command, and actionPerformed parses that command and calls the matching controller
 * method. Labels and tooltips come from the bundle and icons from IconCache, all looked up by
 * strings passed through decrypt.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.tools.IconCache;
import com.obrebex.gui.actions.ImageTabPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class OptionsMenu extends JMenu implements ActionListener
{
    private ResourceBundle bundle;
    private ImageTabPanel controller;

    public OptionsMenu(ImageTabPanel controller)
    {
        // The bundle must be loaded before the item builders run, because they read every label
        // and tooltip from it.
        bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
        this.controller = controller;
        addMenuItems();
        addSeparator();
        addToolItems();
        setText(bundle.getString(decrypt("")));
    }

    private void addMenuItems()
    {
        boolean flag = BaseNode.locked;
        String labels[] = {
            bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt(""))
        };
        String actions[] = {
            decrypt(""), decrypt(""), decrypt("")
        };
        String tips[] = {
            bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt(""))
        };
        // Commands 10 to 12 stay apart from the tool group's 0 to 3, so one switch in
        // actionPerformed can handle both groups.
        int numbers[] = {
            10, 11, 12
        };
        int index = 0;
        // The last entry is not added to the menu
        do
        {
            // With three labels, index reaches 2 and breaks here, so only commands 10 and 11 get
            // items.
            if (index >= labels.length - 1)
            {
                break;
            }
            addMenuItem(labels[index], actions[index], tips[index], numbers[index]);
            index++;
        } while (!flag);
    }

    private void addToolItems()
    {
        boolean flag = BaseNode.locked;
        String labels[] = {
            bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt(""))
        };
        String actions[] = {
            decrypt(""), decrypt(""), decrypt(""), decrypt("")
        };
        String tips[] = {
            bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt(""))
        };
        int numbers[] = {
            0, 1, 2, 3
        };
        int index = 0;
        do
        {
            // All four tool entries, commands 0 to 3, pass this check.
            if (index >= labels.length)
            {
                break;
            }
            addMenuItem(labels[index], actions[index], tips[index], numbers[index]);
            index++;
        } while (!flag);
    }

    private void addMenuItem(String text, String icon, String tooltip, int command)
    {
        // Every item uses this menu as its listener and stores its command as decimal text, which
        // actionPerformed turns back into an int.
        JMenuItem item = new JMenuItem(text, IconCache.getIcon(icon));
        item.setToolTipText(tooltip);
        item.setActionCommand(Integer.toString(command));
        item.addActionListener(this);
        add(item);
    }

    public void actionPerformed(ActionEvent e)
    {
        boolean flag = BaseNode.locked;
        // Every command comes from addMenuItem's Integer.toString, so parseInt gets a valid number
        // for any item built here.
        switch (Integer.parseInt(e.getActionCommand()))
        {
        case 0:
            controller.moveUp();
            // When BaseNode.locked is false, each case breaks after its own controller call; when
            // it is true, control continues into the following cases down to case 12.
            if (!flag)
            {
                break;
            }

        case 1:
            controller.moveDown();
            if (!flag)
            {
                break;
            }

        case 2:
            controller.deleteProgram();
            if (!flag)
            {
                break;
            }

        case 3:
            controller.duplicateProgram();
            if (!flag)
            {
                break;
            }

        case 10:
            controller.loadImage();
            if (!flag)
            {
                break;
            }

        case 11:
            controller.pasteImage();
            if (!flag)
            {
                break;
            }

        case 12:
            JOptionPane.showMessageDialog(this, decrypt(""));
            break;

        default:
            // Command numbers not listed above are ignored.
            return;
        }
    }

    // XORs every character with a five-value cycling key
    private static String decrypt(String s)
    {
        // The key depends only on index % 5. For example, index 7 gives 7 % 5 = 2 and key 102.
        // XOR-ing twice with the same key restores a character, so the function is its own
        // inverse.
        char chars[] = s.toCharArray();
        int index = 0;
        if (index < chars.length) do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 39;
                break;

            case 1:
                key = 15;
                break;

            case 2:
                key = 102;
                break;

            case 3:
                key = 17;
                break;

            default:
                key = 68;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
