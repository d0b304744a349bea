/*
 * Renders JTable cells with a few shared JLabels whose colors and font depend on the row's mode
 * from MixerTableModel and on selection and focus. The labels are built on the first render call,
 * because their fonts come from the table. When the table's model is this renderer's model,
 * selected cells take the table's selection colors, and unselected ones are white, striped white
 * and grey by column, or dark, with tooltips from describeCell. Any other table goes through
 * renderPlain instead. Because the labels are shared, every call resets text, tooltip, font and
 * alignment.
 */
package com.obrebex.table;

import com.obrebex.engine.AppContext;
import com.obrebex.table.model.BaseTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class ColorizedCellRenderer implements TableCellRenderer {

    /**
     * Supplies the per-row mode and cell descriptions, and is compared with the table's model to
     * choose between full and plain rendering.
     */
    protected MixerTableModel model = null;

    protected Font boldFont = null;
    protected Font plainFont = null;

    /**
     * Reused for every cell, so a returned label reflects only the latest render call.
     */
    protected JLabel selectedLabel = null;
    protected JLabel headerLabel = null;
    protected JLabel focusedLabel = null;

    /**
     * whiteLabel stays null until initLabels runs, and the render method tests it to know whether
     * the labels exist.
     */
    protected JLabel whiteLabel = null;
    protected JLabel greyLabel = null;
    protected JLabel blueLabel = null;
    protected JLabel darkLabel = null;

    /**
     * No labels are built here because their font is taken from the table, which is only known
     * when rendering.
     */
    public ColorizedCellRenderer(MixerTableModel model) {
        this.model = model;

    }

    // lazy create / init labels used for rendering        
    protected void initLabels(JTable table) {
        final int se = BaseTableModel.revision;
        // Plain and bold fonts keep the table's font family and size, so cells match the table's
        // own text.
        Font f = table.getFont();
        plainFont = new Font(f.getName(), Font.PLAIN, f.getSize());
        boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
        whiteLabel = new JLabel();
        whiteLabel.setOpaque(true);
        whiteLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
        whiteLabel.setFont(plainFont);
        whiteLabel.setBackground(Color.white);
        whiteLabel.setForeground(Color.black);
        greyLabel = new JLabel();
        greyLabel.setOpaque(true);
        greyLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
        greyLabel.setFont(plainFont);
        // greyLabel differs from whiteLabel only in its light grey background and is used for odd
        // columns of mode-0 rows.
        greyLabel.setBackground(new Color(0xEEEEEE));
        greyLabel.setForeground(Color.black);
        blueLabel = new JLabel();
        blueLabel.setOpaque(true);
        blueLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
        // blueLabel is used only by renderPlain for mode 0; it is bold on a mid-grey background.
        blueLabel.setFont(boldFont);

        blueLabel.setBackground(new Color(0xBBBBBB));
        blueLabel.setForeground(Color.black);
        darkLabel = new JLabel();
        darkLabel.setOpaque(true);
        darkLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
        darkLabel.setFont(boldFont);
        darkLabel.setBackground(Color.black);
        darkLabel.setForeground(Color.white);
        // selectedLabel and focusedLabel get no colors here, because the render method sets them
        // from the table's selection colors on each call.
        selectedLabel = new JLabel();
        selectedLabel.setOpaque(true);
        selectedLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
        selectedLabel.setFont(plainFont);
        headerLabel = new JLabel();
        headerLabel.setOpaque(true);
        headerLabel.setFont(plainFont);
        // The header and focused labels wrap a UIManager border around 2-pixel padding, instead of
        // the plain 3-pixel empty border of the others.
        headerLabel.setBorder(new CompoundBorder(
                UIManager.getBorder(decodeString("")), new EmptyBorder(2, 2, 2, 2)));
        headerLabel.setForeground(UIManager.getColor(decodeString("")));
        headerLabel.setBackground(UIManager.getColor(decodeString("")));
        focusedLabel = new JLabel();
        focusedLabel.setOpaque(true);
        focusedLabel.setFont(plainFont);
        focusedLabel.setBorder(new CompoundBorder(
                UIManager.getBorder(decodeString("")), new EmptyBorder(2, 2, 2, 2)));
        if (se != 0)
            AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final int se = BaseTableModel.revision;
        // The labels are built on the first call only.
        if (whiteLabel == null)
            initLabels(table);

        // The mode is read before the model check because both rendering paths need it.
        int mode = model.getMode(row);
        // A table backed by another model gets the simpler renderPlain style, with no selection
        // colors or tooltips.
        if (table.getModel() != model)
            return renderPlain(value, mode, column);

        Object label = null;

        // Selection overrides the mode colors: a selected cell with focus uses focusedLabel and
        // its border, any other selected cell uses selectedLabel.
        if (isSelected) {
            if (hasFocus) {
                this.focusedLabel.setForeground(table.getSelectionForeground());
                this.focusedLabel.setBackground(table.getSelectionBackground());
                label = this.focusedLabel;
            } else {
                selectedLabel.setForeground(table.getSelectionForeground());
                selectedLabel.setBackground(table.getSelectionBackground());
                label = selectedLabel;
            }
        } else {
            // Mode -1 is white, mode 0 stripes by column (column 2 white, column 3 grey), and any
            // other mode, including values below -1, is dark.
            switch (mode) {
                case -1:
                    label = whiteLabel;
                    break;
                case 0:
                    if (column % 2 == 0) {
                        label = whiteLabel;
                    } else {
                        label = greyLabel;
                    }
                    break;
                default:
                    label = darkLabel;
            }
        }

        ((JLabel) label).setText(value.toString());
        // Every mode except -1 gets its tooltip from describeCell; mode -1 gets an empty tooltip.
        if (mode != -1) {
            ((JLabel) label).setToolTipText(this.model.describeCell(row, column));
            if (se != 0) {
                ((JLabel) label).setToolTipText("");
            }
        } else {
            ((JLabel) label).setToolTipText("");
        }

        // Positive modes are bold and all others plain; the font is set each time because the same
        // label may have been bold for an earlier cell.
        if (mode > 0) {
            ((JLabel) label).setFont(boldFont);
            if (se != 0) {
                ((JLabel) label).setFont(plainFont);
            }
        } else {
            ((JLabel) label).setFont(plainFont);
        }

        ((JLabel) label).setHorizontalAlignment(4);

        // The alignment 4 set just above is SwingConstants.RIGHT, so every cell on this path is
        // right-aligned; value must be non-null, since toString is called on it.
        return (Component) label;
    }

    /**
     * Ignores selection and tooltips and always uses the bold font; mode -1 is white, mode 0 blue
     * and any other mode dark.
     */
    protected Component renderPlain(Object value, int mode, int column) {
        Object label = null;
        switch (mode) {
            case -1:
                label = whiteLabel;
                break;
            case 0:
                label = blueLabel;
                break;
            default:
                label = darkLabel;
        }

        ((JLabel) label).setFont(boldFont);
        ((JLabel) label).setText(value.toString());
        // Column 0 gets alignment 2, SwingConstants.LEFT, and is returned at once while
        // BaseTableModel.revision is 0; otherwise alignment 0, SwingConstants.CENTER, is applied.
        if (column == 0) {
            ((JLabel) label).setHorizontalAlignment(2);
            if (BaseTableModel.revision == 0)
                return (Component) label;
        }

        ((JLabel) label).setHorizontalAlignment(0);
        return (Component) label;
    }

    /**
     * Uses the same position-based XOR steps as AudioBuffer's helper but with its own five keys;
     * the results feed the UIManager lookups in initLabels.
     */
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decoded;
        if (length == 1)
            decoded = false;
        else {
            decoded = true;
        }
        while (true) {
            if (decoded == false) {
                char[] tempChars = chars;
                int charPosition = index;
                while (true) {
                    char current = tempChars[charPosition];
                    char xorKey;
                    switch (index % 5) {
                        case 0:
                            xorKey = 'D';
                            break;
                        case 1:
                            xorKey = 8;
                            break;
                        case 2:
                            xorKey = 1;
                            break;
                        case 3:
                            xorKey = '&';
                            break;
                        default:
                            xorKey = 23;
                    }
                    tempChars[charPosition] = (char) (current ^ xorKey);
                    ++index;
                    if (length == 0) {
                        tempChars = chars;
                        charPosition = length;
                    } else {
                        decoded = true;
                        break;
                    }
                }
            } else {
                if (index >= length) {
                    break;
                }

                decoded = false;
            }
        }
        return new String(chars);
    }

}
