/*
 * Builds an options panel that shows the root song-store settings as an editable table with a
 * check box below it, and writes both back when save is called. The constructor loads the resource
 * bundle first, because buildTablePanel takes its labels from it. It then stacks the table panel
 * above fixed spacing and glue. The table model starts from the settings' values, and the check
 * box starts as the inverse of the settings' enabled flag; save copies the model's values and the
 * inverted box back to the same settings object. The static mode field is also read by
 * OptionsTreeCellRenderer and changes how the check box listener acts.
 */
package com.obrebex.gui.options;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tuning.CenteredCellRenderer;
import com.obrebex.ui.tuning.ProjectionTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OptionsPanel extends JPanel {

    private ResourceBundle bundle;
    private ProjectionTableModel tableModel;
    private AppContext owner;
    private JCheckBox toggleBox;
    /**
     * Filled with String.class the first time a table is built and reused after that as the column
     * class that gets the centered renderer.
     */
    static Class<?> rendererClass;
    /**
     * Read by the check box listener here and by OptionsTreeCellRenderer on every render call.
     */
    public static int mode = 0;

    public OptionsPanel(AppContext owner) {
        // The bundle must be loaded before buildTablePanel runs, since every label there comes
        // from it; its locale follows the application's strings.
        this.bundle = ResourceBundle.getBundle(decrypt(""),
                Application.getStrings().getLocale());
        this.owner = owner;

        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(buildTablePanel());
        // The rigid area keeps 24 pixels below the table panel, and the glue takes any extra
        // height so the panel stays at the top.
        add(Box.createRigidArea(new Dimension(0, 24)));
        add(Box.createVerticalGlue());
    }

    private JPanel buildTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decrypt(""))));

        // The model is seeded from the current values of the root settings; saveSettings later
        // reads the edited values back from this same model.
        ProjectionTableModel tableModel = new ProjectionTableModel(owner,
                owner.data.effects.songStore.getRoot().getSettings().getValues());
        // Kept in a field so saveSettings can reach the model after this method returns.
        this.tableModel = tableModel;
        JTable table = SwingUtils.createTable(false);
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // Selection mode 0 is single selection, so at most one row is selected at a time.
        table.setSelectionMode(0);
        table.setRowHeight(SwingUtils.getRowHeight());
        table.setDefaultRenderer(rendererClass == null ? (rendererClass = String.class) : rendererClass,
                new CenteredCellRenderer());
        // Column 1 gets the editor from SwingUtils; the model must have at least two columns or
        // getColumn fails here.
        table.getColumnModel().getColumn(1).setCellEditor(SwingUtils.createCellEditor());

        JScrollPane scroll = new JScrollPane(table);
        SwingUtils.fitScrollPane(table, scroll, true);
        panel.add(scroll, BorderLayout.CENTER);

        toggleBox = new JCheckBox(bundle.getString(decrypt("")));
        toggleBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // With mode 0, selecting the box disables the table and clearing it re-enables it;
                // with any other mode the code falls through and leaves the table enabled.
                if (OptionsPanel.this.toggleBox.isSelected()) {
                    table.setEnabled(false);
                    if (mode == 0) {
                        return;
                    }
                }

                table.setEnabled(true);
            }
        });

        // The listener is attached before this call, so a box that starts checked fires it and
        // disables the table; a box that stays clear fires no event, and the table keeps its
        // default enabled state.
        toggleBox.setSelected(!owner.data.effects.songStore.getRoot().getSettings().getEnabled());
        panel.add(toggleBox, BorderLayout.SOUTH);

        SwingUtils.limitToPreferredSize(panel);
        // Alignment 0 keeps the panel left-aligned inside the vertical BoxLayout.
        panel.setAlignmentX(0.0F);
        return panel;
    }

    private void saveSettings() {
        // Stores the inverse of the box, matching how it was initialised, then the table's values;
        // both go to the same root settings object.
        owner.data.effects.songStore.getRoot().getSettings().setEnabled(!toggleBox.isSelected());
        owner.data.effects.songStore.getRoot().getSettings().setValues(tableModel.getValues());
    }

    /**
     * Nothing is written back to the settings until this is called.
     */
    public void save() {
        saveSettings();
    }

    /**
     * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the original exception as its cause.
     */
    static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores an encoded string constant.
    private static String decrypt(String text) {
        // Each character is XORed in place with one of five fixed keys chosen by its index modulo
        // 5, and the result is built from the same array.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        // A one-character input skips the first bounds check and goes straight to the transform.
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                // The key repeats every five characters; for example, index 7 uses the case-2 key,
                // the same as index 2.
                switch (index % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 107;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                // Advancing index before the outer bounds check is what ends the loop once every
                // character has been transformed.
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }
}
