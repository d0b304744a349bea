/*
 * Renders JTable cells from a fixed set of pre-styled opaque JLabels built once in the
 * constructor, so label paths restyle the same shared objects on every call. For the table given
 * at construction, a cell's look comes from the CellModel's row kind together with selection,
 * focus, editability and the column. The kind is split into a tens digit (type) and a units digit
 * (data position). In checkable tables column 0 holds Boolean values, and some of its cells come
 * back as a new centered JCheckBox instead of a label. Calls for any other table go through
 * renderCell, which ignores selection and uses a simpler mapping.
 */
package com.obrebex.table3;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class SequenceCellRenderer implements TableCellRenderer {


    /**
     * Supplies the row kind, the tooltip text and whether a cell is highlighted.
     */
    protected CellModel model = null;

    /**
     * When true, column 0 is drawn as check boxes or blank text, and the last column gets its own
     * label choice.
     */
    boolean checkable;
    /**
     * The table this renderer was built for; fonts come from it, and calls for any other table go
     * through renderCell.
     */
    JTable table;

 
    /**
     * Both fonts copy the name and size of the table font as it was at construction, so later font
     * changes on the table are not picked up.
     */
    protected Font boldFont = null;


    protected Font plainFont = null;

 
    /**
     * Takes the table's selection colors on each call, since they are not set when it is built.
     */
    protected JLabel unselectedLabel = null;


    protected JLabel selectedLabel = null;


    /**
     * Only its border is fixed; its colors are copied from the table's selection colors on each
     * call.
     */
    protected JLabel selectedReadOnlyLabel = null;

 
    /**
     * Black background with bold white text. Used for type 0 rows, and also for type 1 in the last
     * column of checkable tables.
     */
    protected JLabel titleLabel = null;

  
    /**
     * Mid-gray with black text. Used for type 1 rows, and for type 2 in the last column of
     * checkable tables.
     */
    protected JLabel sectionLabel = null;

 
    /**
     * Lighter gray than the section label; type 3 uses it in the main path and type 2 uses it in
     * renderCell.
     */
    protected JLabel highlightLabel = null;

   
    protected JLabel valueLabel = null;


    /**
     * Its foreground is not set in the constructor; both rendering paths set it to black before
     * returning this label.
     */
    protected JLabel shadedLabel = null;

  
    /**
     * Gray text on white, chosen for highlighted odd columns from 3 upward in checkable type-2
     * rows.
     */
    protected JLabel mutedLabel = null;

    public SequenceCellRenderer(CellModel model, JTable table, boolean checkable) {
        final int updateCount = NodeTableModel.updateCount;

        this.model = model;
        this.table = table;
        this.checkable = checkable;

        //
        // Make the plain and bold fonts from the one used in the table.
        //
        Font font = this.table.getFont();
        this.plainFont = new Font(font.getName(), Font.PLAIN, font.getSize());
        this.boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        //
        // Title text label renderer.
        //
        titleLabel = new JLabel();
        titleLabel.setOpaque(true);
        // Padding is 5 pixels top and bottom and 4 left and right. Every label uses the same
        // padding, so text lines up whichever label a cell gets.
        titleLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        titleLabel.setFont(boldFont);
        titleLabel.setBackground(Color.black);
        titleLabel.setForeground(Color.white);

        //
        // Section text label renderer.
        //
        sectionLabel = new JLabel();
        sectionLabel.setOpaque(true);
        sectionLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        sectionLabel.setFont(plainFont);
        sectionLabel.setBackground(new Color(0x999999));
        sectionLabel.setForeground(Color.black);

        //
        // Highlight text label renderer.
        //
        highlightLabel = new JLabel();
        highlightLabel.setOpaque(true);
        highlightLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        highlightLabel.setFont(plainFont);
        highlightLabel.setBackground(new Color(0xBBBBbb));
        highlightLabel.setForeground(Color.black);

        //
        // Value text label renderer.
        //
        valueLabel = new JLabel();
        valueLabel.setOpaque(true);
        valueLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        valueLabel.setFont(plainFont);
        valueLabel.setBackground(Color.white);
        valueLabel.setForeground(Color.black);

        //
        // Shaded value text label renderer.
        //
        shadedLabel = new JLabel();
        shadedLabel.setOpaque(true);
        shadedLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        shadedLabel.setFont(plainFont);
        shadedLabel.setBackground(new Color(0xeeeeee));

        //
        // Muted value text label renderer.
        //
        mutedLabel = new JLabel();
        mutedLabel.setOpaque(true);
        mutedLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        mutedLabel.setFont(plainFont);
        mutedLabel.setBackground(Color.white);
        mutedLabel.setForeground(Color.gray);

        //
        // Used on selected cells without focus.
        //
        unselectedLabel = new JLabel();
        unselectedLabel.setOpaque(true);
        unselectedLabel.setBorder(new EmptyBorder(5, 4, 5, 4));
        unselectedLabel.setFont(plainFont);

        //
        // Used on focused, editable rows.
        //
        selectedLabel = new JLabel();
        selectedLabel.setOpaque(true);
        selectedLabel.setFont(plainFont);
        // The outer border comes from a UIManager key, and the inner one repeats the shared
        // padding inside it.
        selectedLabel.setBorder(
            new CompoundBorder(
                    UIManager.getBorder(decode("")),
                    new EmptyBorder(5, 4, 5, 4)));
        // Colors are read from UIManager keys once, not from the table, so this label keeps the
        // look-and-feel colors.
        selectedLabel.setForeground(
                UIManager.getColor(decode("")));
        selectedLabel.setBackground(
                UIManager.getColor(decode("")));

        //
        // Used on focused, read-only rows.
        //
        selectedReadOnlyLabel = new JLabel();
        selectedReadOnlyLabel.setOpaque(true);
        selectedReadOnlyLabel.setFont(this.plainFont);
        selectedReadOnlyLabel.setBorder(
            new CompoundBorder(
                    UIManager.getBorder(decode("")),
                    new EmptyBorder(5, 4, 5, 4)));
        if (updateCount != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)

    {
        final int updateCount = NodeTableModel.updateCount;

        // The kind packs two digits: kind 23 gives type 2 and data position 3. Kind 12 gives type
        // 1 and data position 2, so an unselected cell of that row uses valueLabel.
        final int kind = model.getCellKind(row);		
        final int type = kind / 10;		
        final int dataPosition = kind % 10;

        // A call from any table other than the constructor's one skips all selection, focus and
        // check box handling.
        if (table != this.table) {
            return this.renderCell(value, type, dataPosition, column);
        }

        JLabel label = null;
        int selectedColumn = column;

        if (isSelected) {

            if (hasFocus) {

                if (table.isCellEditable(row, column)) {

                    // Here the value must be a non-null Boolean, since it is cast and unboxed. A
                    // fresh check box is returned on every such call.
                    if (checkable && column == 0) {
                        JCheckBox checkBox = new JCheckBox();
                        checkBox.setSelected((Boolean)value);
                        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                        checkBox.setBackground(Color.white);
                        return checkBox;
                    }

                    label = selectedLabel;
                } else {
                    // Read-only focused cells take the table's current selection colors, set on
                    // each call so a change to those colors shows up.
                    selectedReadOnlyLabel.setForeground(
                        table.getSelectionForeground());

                    selectedReadOnlyLabel.setBackground(
                        table.getSelectionBackground());

                    label = selectedReadOnlyLabel;
                }

            } else {
                if (table.isCellEditable(row, column)) {

                    // Without focus, only type-2 rows get a check box, drawn in the selection
                    // colors so it matches the selected row.
                    if (checkable && column == 0 && type == 2) {
                        JCheckBox checkBox = new JCheckBox();
                        checkBox.setSelected((Boolean)value);
                        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                        checkBox.setBackground(table.getSelectionBackground());
                        checkBox.setForeground(table.getSelectionForeground());
                        return checkBox;
                    }
                }

                unselectedLabel.setForeground(
                    table.getSelectionForeground());

                unselectedLabel.setBackground(
                    table.getSelectionBackground());

                label = unselectedLabel;
            }
        } else {
            //
            // Value cell.
            //
            if (dataPosition == 2) {

                label = valueLabel;

                //
                // Check for rightmost cell.
                //
            } else if (checkable && column == table.getColumnCount()-1) {
                // Types 0 and 1 both map to the title label here; 2 maps to section and 3 to
                // highlight.
                switch (type) {
                    case 0:
                    case 1:
                        label = titleLabel;
                        break;
                    case 2:
                        label = sectionLabel;
                        break;		
                    case 3:		
                        label = highlightLabel;
                        break;		
                }

                //
                // Other cells on a row.
                //
            } else {

                switch (type) {
                    case 0:

                        label = titleLabel;
                        break;

                    case 1:

                        label = sectionLabel;
                        break;

                    case 2:

                        shadedLabel.setForeground(Color.black);

                        // In checkable tables an editable column-0 Boolean becomes a check box. A
                        // highlighted odd column from 3 upward uses mutedLabel, and break leaves
                        // the switch with that label.
                        if (checkable) {

                            //
                            // For an editable check box cell.
                            //
                            if (table.isCellEditable(row, column) &&
                                column == 0 &&
                                value instanceof Boolean) {
                                JCheckBox checkBox = new JCheckBox();
                                checkBox.setSelected((Boolean)value);
                                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                                checkBox.setBackground(Color.white);
                                return checkBox;
                            }

                            if (model.isHighlighted(row, column)) {

                                if (column > 1 && column % 2 == 1) {
                                    label = mutedLabel;
                                    break;
                                }
                            }
                        }

                        // Alternate columns are shaded, with the parity set by checkable. With
                        // check boxes, column 2 is shaded and column 3 is not; without them,
                        // column 3 is shaded and column 2 is not.
                        int c = checkable ? 0 : 1;
                        if ((column % 2) == c) {
                            label = shadedLabel;
                        } else {
                            label = valueLabel;
                        }

                        break;

                    case 3:

                        label = highlightLabel;
                        break;
                }
            }
        }

        // Column 0 of a checkable table shows no text because it carries a Boolean. A null value
        // also blanks the text, which matters because the shared label still holds the previous
        // cell's text.
        if (value == null || (checkable && selectedColumn == 0)) {
            label.setText("");
        } else {
            label.setText(value.toString());
            if (updateCount != 0) label.setText("");
        }

        // Tooltips stay empty for data position 2, the first column and the last column; other
        // cells take the row's tooltip from the model. Setting it every time clears a tooltip left
        // by an earlier cell.
        if (dataPosition == 2 || selectedColumn <= 0 ||
            selectedColumn == table.getColumnCount()-1) {
            label.setToolTipText("");
        } else {
            label.setToolTipText(model.getTooltip(row));
            if (updateCount != 0) label.setToolTipText("");
        }

        // Fonts are set on each call because renderCell puts the bold font on these same labels.
        if (type == 0) {
            label.setFont(boldFont);
            if (updateCount != 0) label.setFont(plainFont);
        } else {
            label.setFont(plainFont);
        }

        // Right alignment is reapplied for the same reason: renderCell leaves these labels left-
        // or center-aligned.
        if (label instanceof JLabel)  {
            label.setHorizontalAlignment(SwingConstants.RIGHT);
        }


        return label;
    }

    /**
     * Picks a label from the data position and type alone, sets bold text, and aligns column 0
     * left and other columns center. Unlike the main path, type 2 maps to highlightLabel and type
     * 3 to shadedLabel.
     */
    protected Component renderCell(Object value, int type, int dataPosition, int column) {
        JLabel label = null;

        if (dataPosition == 2) {

            label = valueLabel;
            //
            // Other cells on a row.
            //
        } else {

            switch (type) {
                case 0:

                    label = titleLabel;
                    break;

                case 1:

                    label = sectionLabel;
                    break;

                case 2:

                    label = highlightLabel;
                    break;

                case 3:

                    label = shadedLabel;
                    label.setForeground(Color.black);
                    break;
            }
        }

        label.setFont(boldFont);
        label.setText(value != null ? value.toString() : "");

        if (column == 0) {
            label.setHorizontalAlignment(JLabel.LEFT);
            if (NodeTableModel.updateCount != 0) label.setHorizontalAlignment(JLabel.CENTER);
        } else {
            label.setHorizontalAlignment(JLabel.CENTER);
        }
        return label;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(String input) {
        char[] inputChars = input.toCharArray();
        int length = inputChars.length;
        int i = 0;
        // Zero-length input skips the loop. Position 9 takes key index 9 % 5 = 4, the default
        // branch, which is 20 here.
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 20;
                    break;
            }
            inputChars[i] = (char) (inputChars[i] ^ key);
            i++;
        } while (i < length);
        return new String(inputChars);
    }
}
