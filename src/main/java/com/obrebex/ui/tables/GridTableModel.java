/*
 * Presents the key store as a read-only grid. Row 0 repeats the column names, each following row
 * shows one key-store row, and a footer row holding formatted text is added whenever footerText is
 * non-null. Data rows are shifted down by one before they reach the store. The store's per-row
 * mode drives the row kind, spans, heights and cell styles. setValue refreshes the footer text and
 * fires a structure change, because both counts are read live from the store.
 */
package com.obrebex.ui.tables;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;
import com.obrebex.table4.BaseTableModel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class GridTableModel extends DefaultTableModel implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {
	
		private AppContext owner;
		private String title;
		/**
		 * Set from midiConfig.formatString(title) in the constructor and in setValue; while it is
		 * non-null, it adds the footer row.
		 */
		private String footerText = null;
		static Class columnClass;

		public GridTableModel(AppContext owner, String title) {
			this.owner = owner;
			this.title = title;
			footerText = owner.data.midiConfig.formatString(title);
			owner.engineState.add(this);
		}

		@Override
		public String getColumnName(int column) {
			if(column == 0) {
				return "";
			}
			else if(column == 1) {
				return "";
			}
			else {
				// Columns from 2 onward take their heading from tempo.cellTexts for the current
				// clock value, looked up by title; column 2 reads index 0.
				return owner.data.tempo.cellTexts[owner.getClock()][column - 2].lookup(title);
			}
		
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public Object getValueAt(int row, int column) {
			if(row == 0) {
				return getColumnName(column);
			}	

			if((row == (getRowCount() - 1)) && footerText != null) {
				return footerText;
			}
			
			// Shifts past the header row, so table row 1 reads store row 0.
			row--;
			
			if(column == 0) {
				// Column 0 shows element 1 of the store's row data, column 1 shows the row
				// object's lookup for title, and the remaining columns show the store's values
				// offset by two.
				return owner.data.effects.keyStore.getRowData()[row][1];
			}
			else if(column == 1) {
				return owner.data.effects.keyStore.getRowObjects()[row].lookup(title);
			}
			else {
				return owner.data.effects.keyStore.getValueAt(row, column - 2);
			}

		}

		public int getRowCount() {
			// This check covers DefaultTableModel's constructor, which calls getRowCount before
			// owner is assigned. For example, 4 store rows plus a footer give 6 table rows.
			if(owner == null) {
				return 0;
			}
			int count = owner.data.effects.keyStore.getRowCount() + 1;
			if(footerText != null) {
				count++;
			}
			return count;
		}

		public int getColumnCount() {
			// Two leading text columns come before one column per store column.
			return 2 + owner.data.effects.keyStore.getColumnCount();
		}

		public Class getColumnClass(int column) {
			return columnClass == null?(columnClass = String.class):columnClass;
		}

		// -2 for the header row, -1 for the footer row
		public int getRowKind(int row) {
			if(row == 0) {
				return -2;
			} else if(row == getRowCount() - 1 && footerText != null) {
				return -1;
			} else {
				--row;
				// Data rows report the store's mode for the shifted row; getCellStyle styles modes
				// 0 to 3.
				return owner.data.effects.keyStore.getMode(row);
			}
		}

		public int getLeadingColumns() {
			return 3;
		}

		public int getRowSpan(int row) {
			// A mode-3 row returns 2 and the row directly after it returns 1. If table row 3 has
			// mode 3, table row 4 returns 1. For table row 1, the lookback reaches the header's -2
			// and yields 0.
			if(row == 0) {
				return 1;
			} else if(this.getRowKind(row) == 3) {
				return 2;
			} else {
				return this.getRowKind(row - 1) == 3?1:0;
			}
		}

		public int getIndent(int row) {
			return 0;
		}

		public int getRowHeight2(int row) {
			// Only mode-2 rows return 1.
			return this.getRowKind(row) == 2?1:0;
		}

		public CellStyle getCellStyle(int row, int column) {
			int level = BaseTableModel.checkLevel;
			int alignment;
			Color foreground;
			if(row == 0) {
				foreground = Color.black;
				Color background = Color.white;
				Font font = Fonts.smallBoldFont;
				if(column == 0) {
					alignment = 2;
				} else {
					alignment = 4;
				}

				int topWidth;
				// In the header, only the value columns (2 and up) get top and bottom lines, and
				// every column except 0 gets a right line.
				if(column > 1) {
					topWidth = 1;
				} else {
					topWidth = 0;
				}

				byte leftWidth = 0;
				int bottomWidth;
				if(column > 1) {
					bottomWidth = 1;
				} else {
					bottomWidth = 0;
				}

				int rightWidth;
				if(column == 0) {
					rightWidth = 0;
				} else {
					rightWidth = 1;
				}

				Color lineColor = Color.black;
				Border padding = BorderFactory.createEmptyBorder(2, 2, 2, 2);
				return new CellStyle(foreground, background, false, font, alignment, topWidth, leftWidth, bottomWidth, rightWidth, lineColor, padding, "");
			} else if(row == this.getRowCount() - 1 && footerText != null) {
				foreground = Color.black;
				Color background = Color.white;
				// The footer is styled as a span from column 0 with spanCount -1, in the small
				// font, and is not selectable.
				CellStyle footer = new CellStyle(foreground, background, 4);
				footer.selectable = false;
				footer.font = Fonts.smallFont;
				footer.spans = true;
				footer.spanStart = 0;
				footer.spanCount = -1;
				return footer;
			} else {
				--row;
				CellStyle style = new CellStyle();
				style.selectable = false;
				style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
				// Data cells use alignment 0, 2 and 4 for column 0, column 1 and the value columns
				// respectively.
				if(column == 0) {
					alignment = 0;
				} else if(column == 1) {
					alignment = 2;
				} else {
					alignment = 4;
				}

				style.horizontalAlignment = alignment;
				style.setForeground(Color.black);
				// With checkLevel 0, mode 0 gets a light grey (0xD9D9D9) background with top,
				// bottom and right lines, and mode 1 gets the same lines on the default
				// background. Mode 2 gets only top and right lines in the small font, and mode 3
				// gets no lines. Column 0 takes no lines in any mode.
				switch(owner.data.effects.keyStore.getMode(row)) {
				case 0:
					if(column != 0) {
						style.borderTop = 1;
						style.borderBottom = 1;
						style.borderRight = 1;
						style.setBackground(new Color(14277081));
					}

					style.font = Fonts.smallBoldFont;
					if(level == 0) {
						break;
					}
				case 1:
					if(column != 0) {
						style.borderTop = 1;
						style.borderBottom = 1;
						style.borderRight = 1;
					}

					style.font = Fonts.smallBoldFont;
					if(level == 0) {
						break;
					}
				case 2:
					if(column != 0) {
						style.borderTop = 1;
						style.borderRight = 1;
					}

					style.font = Fonts.smallFont;
					if(level == 0) {
						break;
					}
				case 3:
					style.font = Fonts.smallFont;
				}

				return style;
			}
		}

		public int[] getValues() {
			return null;
		}

		public int getCount() {
			return 9500;
		}

		public void setValue(int id, Object value) {
			// Only the footer text is recomputed, because store data is read on demand; the
			// structure event makes views pick up changed row and column counts.
			footerText = owner.data.midiConfig.formatString(title);
			this.fireTableStructureChanged();
		}

		public int[] getColumnIndices() {
			int level = BaseTableModel.checkLevel;
			// With checkLevel 0, the values are 1, 15, then 6 for each value column; a store with
			// 3 columns yields {1, 15, 6, 6, 6}.
			int[] values = new int[this.getColumnCount()];
			values[0] = 1;
			values[1] = 15;

			for(int i = 2; i < values.length; ++i) {
				if(level != 0) {
					break;
				}
				values[i] = 6;
			}

			return values;
		}

		public int getRowCount2() {
			return 1;
		}

		public TableModel getTableModel() {
			return this;
		}

		/**
		 * Rethrows a missing class as a NoClassDefFoundError that carries the
		 * ClassNotFoundException as its cause.
		 */
		static Class loadClass(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
			}
		}

		// XOR-decodes the text with a repeating five-value key
		private static String xorString(String text) {
			// Keys cycle by index modulo 5 through 58, 46, 18, 91 and 95; the guard skips the
			// do-while entirely for an empty string.
			char[] chars = text.toCharArray();
			int length = chars.length;
			int i = 0;
			if (i < length) do {
				int key;
				switch(i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 18;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 95;
					break;
				}
				chars[i] = (char)(chars[i] ^ key);
				i++;
			} while(i < length);

			return new String(chars);
		}
	}
