/*
 * Swing panel that shows a RateTableModel in a scrolling JTable, with add and clear buttons below
 * it. The constructor builds the model over the caller's rows Vector and then registers editors
 * and renderers by column class. Period gets an editable combo box of preset periods, the String
 * rate column gets a text editor and a right-aligned renderer, and AbstractAction gets an action
 * editor and renderer so the delete column behaves like a button. Both buttons delegate to the
 * model's addRow and clearRows, which notify the listener. Period.counter is sampled first, and a
 * non-zero value toggles AppContext.debugEnabled at the end.
 */
package com.obrebex.interest.table;

import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.Task;
import com.obrebex.sequencer.table.ActionCellEditor;
import com.obrebex.sequencer.table.ActionCellRenderer;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RateTablePanel extends JPanel
{

    /**
     * The counter is read before the model is built, and the model constructor may increment
     * Period.counter. The final toggle therefore uses the value from before that increment.
     */
    public RateTablePanel(AppContext settings, Task listener, Vector rows){super();int counter=Period.counter;model = new RateTableModel(settings, listener, (new String[] {
                    xorText(""), xorText(""), xorText("")
                }), rows);table = SwingUtils.createDefaultTable();table.setModel(model);
        // The presets are 1, 3, 6 and 12 months plus -1. Because the box is editable, the user can
        // type other text, which setValueAt filters and parses.
        JComboBox periodEditor = new JComboBox(new Period[] {
                    new Period(1), new Period(3), new Period(6), new Period(12), new Period(-1)
                });
        periodEditor.setEditable(true);
        // JTable picks editors by getColumnClass, so these classes must be the model's column
        // classes. This panel has its own static cache fields, but they resolve to the same Class
        // objects.
        table.setDefaultEditor(periodClass != null ? periodClass : (periodClass = Period.class), new DefaultCellEditor(periodEditor));
        table.setDefaultEditor(numberClass != null ? numberClass : (numberClass = String.class), SwingUtils.createCellEditor());
        table.setDefaultEditor(valueClass != null ? valueClass : (valueClass = javax.swing.AbstractAction.class), new ActionCellEditor());
        table.setDefaultRenderer(valueClass != null ? valueClass : (valueClass = javax.swing.AbstractAction.class), new ActionCellRenderer());
        // The constant 4 is SwingConstants.RIGHT. The rate text is right-aligned with a 3-pixel
        // empty border on its right side.
        table.setDefaultRenderer(numberClass != null ? numberClass : (numberClass = String.class), new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if((comp instanceof JLabel))
                {
                    ((JLabel)comp).setHorizontalAlignment(4);
                    ((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                }
                return comp;
            }

        }
);
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel buttonPanel = createButtonPanel();
        // 6-pixel gaps separate the scroll pane from the button row.
        setLayout(new BorderLayout(6, 6));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // The toggle flips the global flag, so two panels built while the counter is non-zero
        // restore its original value.
        if(counter != 0)AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    private JPanel createButtonPanel()
    {
        // One row with any number of equal-width columns, so the two buttons share the width
        // evenly.
        JPanel panel = new JPanel(new GridLayout(1, 0, 6, 6));
        addButton = new JButton(xorText(""));
        addButton.setMargin(new Insets(1, 1, 1, 1));
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                // Uses the static accessor to reach the private model from the anonymous listener.
                RateTablePanel.getModel(RateTablePanel.this).addRow();
            }

        });
        panel.add(addButton);
        clearButton = new JButton(xorText(""));
        clearButton.setMargin(new Insets(1, 1, 1, 1));
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                RateTablePanel.getModel(RateTablePanel.this).clearRows();
            }

        });
        panel.add(clearButton);
        return panel;
    }

    /**
     * The preferred size is fixed at 500 by 250 pixels, whatever the number of rows.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(500, 250);
    }

    /**
     * Disabling the panel also disables the table and both buttons, so no edit, add or clear can
     * run; the buttons exist by the time the constructor returns.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        addButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    /**
     * The same position-keyed XOR transform as in the other table classes, with this class's own
     * keys.
     */
    private static String xorText(String s)
    {
        char[] chars = s.toCharArray();
        int index = 0;
        // Each character is XORed with a key byte chosen by its position.
        if (index < chars.length) do
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 0xf;
                break;
            case 1:
                key = 0x1c;
                break;
            case 2:
                key = 0x43;
                break;
            case 3:
                key = 0x9;
                break;
            default:
                key = 0x54;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while(index < chars.length);
        return new String(chars);
    }
    
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * A static bridge for the anonymous button listeners to read the private model field.
     */
    static RateTableModel getModel(RateTablePanel panel)
    {
        return panel.model;
    }

    static Class periodClass = null;
    static Class numberClass = null;
    static Class valueClass = null;
    private JTable table;
    private RateTableModel model;
    private JButton addButton;
    private JButton clearButton;
}
