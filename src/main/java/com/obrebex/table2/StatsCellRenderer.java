/*
 * Renders stats-table cells as right-aligned plain labels whose colours follow the row type the
 * model reports. Cells of any other table model get left-aligned bold labels instead. Fonts and
 * labels are built once from the table's font on the first render call and then reused for every
 * cell, so each later call only resets text, alignment, font and tooltip. Selected cells go
 * through the default renderer instead.
 */
package com.obrebex.table2;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer extends DefaultTableCellRenderer {
    /**
     * Supplies row types and row names; when the rendered table's model is a different object,
     * cells are drawn with the header labels instead.
     */
    protected StatsTableModel model = null;
    protected Font boldFont=null, plainFont=null;
    /**
     * Indexed by row type 0..2; a type outside that range would throw
     * ArrayIndexOutOfBoundsException in the lookups below.
     */
    protected JLabel[] headerLabels = new JLabel[3];
    protected JLabel[] cellLabels = new JLabel[3];

    public StatsCellRenderer(StatsTableModel model) {
        this.model = model;
    }

    /**
     * Builds plain and bold copies of the table font at the same size, then three header labels on
     * black, grey and white backgrounds. Cell types 0 and 2 reuse the header label objects, so
     * only type 1 has its own look: light grey and plain.
     */
    protected void initLabels(JTable table) {
        Font font = table.getFont();
        plainFont = new Font(font.getName(), Font.PLAIN, font.getSize());
        boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        headerLabels[0] = new JLabel();
        headerLabels[0].setOpaque(true);
        headerLabels[0].setBorder(new EmptyBorder(3, 3, 3, 3));
        headerLabels[0].setFont(boldFont);
        headerLabels[0].setBackground(Color.black);
        headerLabels[0].setForeground(Color.white);

        headerLabels[1] = new JLabel();
        headerLabels[1].setOpaque(true);
        headerLabels[1].setBorder(new EmptyBorder(3, 3, 3, 3));
        headerLabels[1].setFont(boldFont);
        headerLabels[1].setBackground(new Color(0x999999));
        headerLabels[1].setForeground(Color.black);

        headerLabels[2] = new JLabel();
        headerLabels[2].setOpaque(true);
        headerLabels[2].setBorder(new EmptyBorder(3, 3, 3, 3));
	headerLabels[2].setFont(plainFont);
        headerLabels[2].setBackground(Color.white);
        headerLabels[2].setForeground(Color.black);

        // Same instance as the header label, so setting text on one also changes the other; this
        // works because Swing paints a renderer component right after it is returned, before the
        // next cell is configured.
        cellLabels[0] = headerLabels[0];
        cellLabels[1] = new JLabel();
        cellLabels[1].setOpaque(true);
        cellLabels[1].setBorder(new EmptyBorder(3, 3, 3, 3));
        cellLabels[1].setFont(plainFont);
        cellLabels[1].setBackground(new Color(0xdddddd));
        cellLabels[1].setForeground(Color.black);

		// NOTE using the plain rather than bold for
        // the line label !!
        cellLabels[2] = headerLabels[2];
        if (StatsTableModel.updateCount != 0) AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // Initialisation waits until here because the table font is only known once a table is
        // passed in.
        if (headerLabels[0] == null)
         	initLabels(table);

        // get type of row
        int type = model.getRowType( row, column );

        if ( table.getModel() != model )
         	return renderLabel( value, type );


        // Selected cells keep DefaultTableCellRenderer's selection colours, but the font is forced
        // plain and the text is right-aligned.
        if ( isSelected )   {
            // rendering of selected cell/s
            Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            // force font
	    component.setFont( plainFont );

            if (component instanceof JLabel)	{
                JLabel label = (JLabel)component;
                label.setHorizontalAlignment( SwingConstants.RIGHT );
                // The existing focus border is wrapped with 2-pixel inner padding. It is kept only
                // while updateCount is zero; otherwise the plain 3-pixel padding below replaces
                // it.
                if (hasFocus == true)	{
                    label.setBorder( new CompoundBorder(
                                    label.getBorder(),
                                    new EmptyBorder(2,2,2,2) ) );  // with focus
                    if (StatsTableModel.updateCount == 0) return component;
                }

                label.setBorder( new EmptyBorder(3,3,3,3) );  // plain
            }
            return component;
        }   else    {
            // rendering of normal cell
            JLabel label = cellLabels[ type ];
            // value must be non-null; the stats model returns "" rather than null for rows without
            // numbers.
            label.setText( value.toString() );
            label.setHorizontalAlignment( SwingConstants.RIGHT );
            label.setFont( plainFont );
            // The tooltip is the row's name from the model; the column argument is ignored by the
            // model.
            label.setToolTipText( model.getRowName( row, column ) );
            return label;
        }
    }

    /**
     * Used for cells of a model other than the stats model: the same colours by type, but bold and
     * left-aligned.
     */
    protected Component renderLabel( Object value, int type ) {
        JLabel label = headerLabels[ type ];
        label.setFont( boldFont );
        label.setText( value.toString() );
        label.setHorizontalAlignment( SwingConstants.LEFT );
        return label;
    }
}
