/*
 * Holds a plain table model whose CellStyleSource methods build a new CellStyle for every call.
 * Row 0 is drawn as a light gray header in the small bold font and the other rows on white in the
 * small font. Every cell draws its bottom and right borders, row 0 adds a top border and column 0
 * a left one, so neighbouring cells share single grid lines. All column widths are 100.
 */
package com.obrebex.ui.common;

import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class StyledTableModel extends DefaultTableModel implements CellStyleSource {

    @Override
    public CellStyle getCellStyle(int row, int column) {
        CellStyle cs = new CellStyle();
        cs.selectable = true;
        cs.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        cs.horizontalAlignment = 2;
        cs.setForeground(Color.black);
        cs.type = 3;

        // The same row-0 test is used twice, once for colours and fonts and once for borders.
        if(row == 0) {
            cs.setBackground(Color.lightGray);
            cs.font = Fonts.smallBoldFont;
        } else {
            cs.setBackground(Color.white);
            cs.font = Fonts.smallFont;
        }

        if(row == 0) {
            if(column == 0) {
                cs.borderTop = 1;
                cs.borderLeft = 1;
                cs.borderBottom = 1;
                cs.borderRight = 1;
                return cs;
            }
            cs.borderTop = 1;
            cs.borderBottom = 1;
            cs.borderRight = 1;
            return cs;
        }

        if(column == 0) {
            cs.borderLeft = 1;
            cs.borderBottom = 1;
            cs.borderRight = 1;
            return cs;
        }

        cs.borderBottom = 1;
        cs.borderRight = 1;
        return cs;
    }

    @Override
    public int[] getColumnIndices() {
        int[] values = new int[getColumnCount()];
        for(int index = 0; index < values.length; index++) {
            values[index] = 100;
        }
        return values;
    }

    @Override
    public TableModel getTableModel() {
        return this;
    }

    @Override
    public int getRowCount2() {
        return 2;
    }
}
