/*
 * Shows a padded panel holding one scrollable table whose rows come from the TrackStats model's
 * table model, with String cells drawn right-aligned. The constructor stores both arguments and
 * builds the UI at once, so the model must be non-null and able to supply its table model when the
 * panel is created.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class TablePanel extends JPanel
{
    private AppContext context;
    private TrackStats model;

    public TablePanel(final AppContext context, final TrackStats model)
    {
        this.context = context;
        this.model = model;
        buildTable();
    }

    private void buildTable()
    {
        setLayout(new BorderLayout());
        // Leaves 12 pixels of empty space on every side between the panel edge and the scroll
        // pane.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        final JTable table = SwingUtils.createDefaultTable();
        table.setModel(model.getTableModel());
        // The renderer is registered for String.class, which is cached in the static rendererClass
        // on first use; columns whose model reports another class keep the table's own renderers.
        table.setDefaultRenderer(rendererClass == null ? (rendererClass = String.class) : rendererClass, new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable aTable, Object value, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn)
            {
                final Component component = super.getTableCellRendererComponent(aTable, value, aIsSelected, aHasFocus, aRow, aColumn);
                // DefaultTableCellRenderer returns itself, a JLabel, so in practice every cell it
                // draws gets right alignment and a 3-pixel right inset that keeps text off the
                // grid line.
                if (component instanceof JLabel)
                {
                    ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
                    ((JLabel) component).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                }
                return component;
            }
        });
        // Putting the table in a JScrollPane at CENTER lets it fill the panel and shows its column
        // header.
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Shared by all instances; null until the first panel is built, String.class afterwards.
     */
    static Class rendererClass;

    /**
     * Keeps the ClassNotFoundException as the cause of the NoClassDefFoundError it throws, so the
     * original stack trace is not lost.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
        }
    }

    /**
     * Works on the copy returned by toCharArray, so the input is left unchanged; since XOR with
     * the same key undoes itself, running a result through again gives back the input.
     */
    private static String decode(String string)
    {
        final char[] charArray = string.toCharArray();
        int charArrayLength = charArray.length;
        // XOR with a repeating five-value key
        for (int i = 0; i < charArrayLength; ++i)
        {
            final char[] arrayOfChar = charArray;
            final int j = i;
            arrayOfChar[j] ^= (char) (i % 5 == 0 ? 4 : i % 5 == 1 ? 31 : i % 5 == 2 ? 110 : i % 5 == 3 ? 44 : 71);
        }
        return new String(charArray);
    }

}
