/*
 * Builds a four-column summary table from the project's track store. It has a header row read from
 * a resource bundle, then one row per non-correction item showing two values and their difference,
 * then a totals row, and, when totalLabel is set, one extra label row after those. buildRows fills
 * the cells and rowTypes arrays, and it must run before any getter reads them; the constructor
 * runs it before registering the model with engineState. setValue reruns buildRows and tells
 * listeners the structure changed. getCellStyle and the row-metric methods read rowTypes to format
 * each row kind.
 */
package com.obrebex.ui.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.mixer.table.LoanSchedule;
import com.obrebex.mixer.table.Row;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.mixer.table.TimingCorrection;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SummaryTableModel extends DefaultTableModel implements ShiftTarget,RowMetrics,RowFlags,CellStyleSource {

	/**
	 * Holds every row except the trailing label row, whose text is served from totalLabel instead.
	 */
	private String[][] cells;
	// Row kinds: 0 = header, 1 = data row, 2 = totals row
	private int[] rowTypes;
	private String totalLabel = null;
	private AppContext project;
	private String localeKey;
	/**
	 * Returned unchanged by getValues; 800 + -1 and 2700 + -1 evaluate to 799 and 2699.
	 */
	protected int[] columnThresholds = {
		0,(800 + -1),(2700 + -1)
	};

	public SummaryTableModel(final AppContext project, final String localeKey) {
		super();
		this.project = project;
		this.localeKey = localeKey;
		// buildRows runs before registration, so the arrays already exist when the model is handed
		// to engineState.
		this.buildRows();
		project.engineState.add(this);
	}

	protected void buildRows() {
		final boolean skip = com.obrebex.ui.BaseNode.locked;
		final ResourceBundle tableBundle = ResourceBundle.getBundle(
			SummaryTableModel.decrypt( "" ),
			LocaleProfile.locales[ LocaleProfile.indexOf( this.localeKey ) ] );
		// Setting totalLabel here also decides whether getRowCount reports one extra final row;
		// null means no label row.
		this.totalLabel = this.project.data.midiConfig.formatString( this.localeKey );
		// countDataRows skips the same TimingCorrection items that the loop below skips, so rows 1
		// to rowCount are filled exactly and row rowCount + 1 holds the totals. For example, five
		// items including two corrections give rowCount 3 and arrays of 5 rows.
		final int rowCount = this.countDataRows();
		this.cells = new String[ rowCount + 2 ][ 4 ];
		this.rowTypes = new int[ rowCount + 2 ];
		this.cells[ 0 ][ 0 ] = tableBundle.getString( SummaryTableModel.decrypt( "" ) );
		this.cells[ 0 ][ 1 ] = tableBundle.getString( SummaryTableModel.decrypt( "" ) );
		this.cells[ 0 ][ 2 ] = tableBundle.getString( SummaryTableModel.decrypt( "" ) );
		this.cells[ 0 ][ 3 ] = tableBundle.getString( SummaryTableModel.decrypt( "" ) );
		this.rowTypes[ 0 ] = 0;
		// rowValues holds the current item's two values and their difference; rowTotals sums each
		// of the three columns over all data rows.
		final double[] rowValues = { 0, 0, 0 };
		final double[] rowTotals = { 0.0, 0.0, 0.0 };
		int row = 1;
		for( int rowObjCount = this.project.data.effects.trackStore.getItemCount(), rIndex = 0; rIndex < rowObjCount; ++rIndex ) {
			final Row sourceRow = this.project.data.effects.trackStore.getItem( rIndex );
			if( skip ) {
				return;
			}
			// Correction items produce no row, matching countDataRows.
			if( sourceRow instanceof TimingCorrection == true && !skip ) {
				continue;
			}
			if( sourceRow instanceof SequenceTree == true || skip ) {
				// A SequenceTree contributes noteLevel and decayLevel, so noteLevel 5 and
				// decayLevel 3 show a difference of 2.
				rowValues[ 0 ] = ( ( SequenceTree )sourceRow ).noteLevel;
				rowValues[ 1 ] = ( ( SequenceTree )sourceRow ).decayLevel;
			}
			else if( sourceRow instanceof LoanSchedule == true || skip ) {
				// A LoanSchedule puts its amount in both columns, so its difference comes out as
				// 0.
				rowValues[ 0 ] = ( ( LoanSchedule )sourceRow ).amount;
				rowValues[ 1 ] = ( ( LoanSchedule )sourceRow ).amount;
			}
			rowValues[ 2 ] = rowValues[ 0 ] - rowValues[ 1 ];
			rowTotals[ 0 ] += rowValues[ 0 ];
			rowTotals[ 1 ] += rowValues[ 1 ];
			rowTotals[ 2 ] += rowValues[ 2 ];
			this.cells[ row ][ 0 ] = sourceRow.getName();
			// All three figures go through midiConfig.formatValue, the same formatter used for the
			// totals.
			this.cells[ row ][ 1 ] = this.project.data.midiConfig.formatValue( rowValues[ 0 ] );
			this.cells[ row ][ 2 ] = this.project.data.midiConfig.formatValue( rowValues[ 1 ] );
			this.cells[ row ][ 3 ] = this.project.data.midiConfig.formatValue( rowValues[ 2 ] );
			this.rowTypes[ row ] = 1;
			++row;
		}
		// When every counted item was written, row equals rowCount + 1 after the loop, so the
		// label cell and the three total cells all land in the last allocated row.
		this.cells[ rowCount + 1 ][ 0 ] = tableBundle.getString( SummaryTableModel.decrypt
			( "" ) );
		this.cells[ row ][ 1 ] = this.project.data.midiConfig.formatValue( rowTotals[ 0 ] );
		this.cells[ row ][ 2 ] = this.project.data.midiConfig.formatValue( rowTotals[ 1 ] );
		this.cells[ row ][ 3 ] = this.project.data.midiConfig.formatValue( rowTotals[ 2 ] );
		this.rowTypes[ rowCount + 1 ] = 2;
	}
	/**
	 * Counts the track-store items that are not TimingCorrection instances; an empty store gives
	 * 0, leaving only the header and totals rows.
	 */
	protected int countDataRows() {
		final boolean skip = com.obrebex.ui.BaseNode.locked;
		int count = 0;
		for( int rowObjCount = this.project.data.effects.trackStore.getItemCount(), rIndex = 0; rIndex < rowObjCount; ++rIndex ) {
			final boolean isCorrection = this.project.data.effects.trackStore.getItem( rIndex ) instanceof TimingCorrection;
			if( skip ) {
				return isCorrection ? 1 : 0;
			}
			if( isCorrection == false || skip ) {
				++count;
			}
			if( skip ) {
				break;
			}
		}
		return count;
	}

	static
	Class columnClass;

	@Override public Class getColumnClass(final int colIndex) {
		// Every column reports String, with the class cached in the static field on the first
		// call.
		return SummaryTableModel.columnClass == null ? SummaryTableModel.columnClass = String.class : SummaryTableModel.columnClass;
	}
	public int getColumnCount() {
		return 4;
	}
	@Override public String getColumnName(final int colIndex) {
		return "";
	}
	public int getRowCount() {
		// DefaultTableModel's no-argument constructor calls this override before project and
		// rowTypes are assigned, and the null check returns 0 at that point. Afterwards the count
		// is rowTypes.length, plus one when totalLabel is set; for example, 3 data rows give 5
		// array rows and 6 table rows.
		return this.project == null ? 0 : this.rowTypes.length + ( ( this.totalLabel != null ) ?
		1 : 0 );
	}
	public boolean isCellEditable(final int rowIndex, final int colIndex) {
		return false;
	}
	public Object getValueAt(final int rowIndex, final int colIndex) {
		// The row just past the arrays returns totalLabel in every column; all other rows index
		// cells directly.
		return ( this.totalLabel != null && rowIndex == this.getRowCount() - 1 ) ? this.totalLabel :
			this.cells[ rowIndex ][ colIndex ];
	}

	public int getRowKind(final int rowIndex) {
		// Returns -1 for the label row, otherwise the stored kind (0, 1 or 2).
		return ( this.totalLabel != null && rowIndex == this.getRowCount() - 1 ) ? -1 : this.rowTypes[ rowIndex ];
	}
	public int getLeadingColumns() {
		return -1;
	}
	public int getRowSpan(final int rowIndex) {
		return 0;
	}
	public int getIndent(final int rowIndex) {
		// Only the totals row (kind 2) gets -1; every other row, including the label row, gives 0.
		return ( this.getRowKind( rowIndex ) == 2 ) ? -1 : 0;
	}
	public int getRowHeight2(final int rowIndex) {
		// The totals row returns 0 and every other row returns 1.
		return ( this.getRowKind( rowIndex ) == 2 ) ? 0 : 1;
	}

	public int[] getValues() {
		return this.columnThresholds;
	}
	public int getCount() {
		return 9500;
	}
	/**
	 * Both arguments are ignored; each call rebuilds all rows from the current store and fires a
	 * structure change, so views re-read the row count and the cells.
	 */
	public void setValue(final int rowIndex, final Object newText) {
		this.buildRows();
		this.fireTableStructureChanged();
	}

	public CellStyle getCellStyle(final int rowIndex, final int colIndex) {
		final boolean skip = com.obrebex.ui.BaseNode.locked;
		// The label row is styled as a span starting at column 0 with spanCount -1, in the small
		// font, and cannot be selected.
		if( rowIndex == this.getRowCount() - 1 && this.totalLabel != null ) {
			final CellStyle topStyle = new CellStyle( Color.black, Color.white, 4 );
			topStyle.selectable = false;
			topStyle.font = Fonts.smallFont;
			topStyle.spans = true;
			topStyle.spanStart = 0;
			topStyle.spanCount = -1;
			return topStyle;
		}
		final CellStyle style = new CellStyle();
		style.selectable = false;
		style.cellBorder = BorderFactory.createEmptyBorder( 1, 3, 1, 3 );
		// Column 0 gets alignment 2 and the three figure columns get 4.
		style.horizontalAlignment = ( ( colIndex == 0 ) ? 2 : 4 );
		style.setForeground( Color.black );
		// Header rows are bold on light grey (0xD9D9D9), data rows plain on white, and the totals
		// row bold on white with a top border of 2 and a bottom border of 1.
		switch( this.rowTypes[ rowIndex ] ) {
			case 0: {
				style.font = Fonts.smallBoldFont;
				style.borderTop = 1;
				style.borderRight = 1;
				style.setBackground( new Color( 14277081 ) );
				if( !skip ) {
					break;
				}
			}
			case 1: {
				style.font = Fonts.smallFont;
				style.borderTop = 1;
				style.borderRight = 1;
				style.setBackground( Color.white );
				if( !skip ) {
					break;
				}
			}
			case 2: {
				style.font = Fonts.smallBoldFont;
				style.borderTop = 2;
				style.borderBottom = 1;
				style.borderRight = 1;
				style.setBackground( Color.white );
				break;
			}
		}
		return style;
	}

	/**
	 * Returns a fixed value per column: 300 for the name column and 150 for each of the three
	 * figure columns.
	 */
	public int[] getColumnIndices() {
		final boolean skip = com.obrebex.ui.BaseNode.locked;
		final int[] widths = new int[ this.getColumnCount() ];
		widths[ 0 ] = 300;
		int colIndex = 1;
		while( colIndex < widths.length ) {
			if( skip ) {
				break;
			}
			widths[ colIndex ] = 150;
			++colIndex;
			if( skip ) {
				break;
			}
		}
		return widths;
	}

	public TableModel getTableModel() {
		return this;
	}

	public int getRowCount2() {
		return 2;
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
	 * its cause, so callers need not handle the checked exception.
	 */
	static
	Class loadClass(final String s) {
		try {
			return Class.forName( s );
		}
		catch( ClassNotFoundException e ) {
			throw ( NoClassDefFoundError )new NoClassDefFoundError().initCause( e );
		}
	}

	// Decodes a string constant by XOR with a rolling five-value key
	private static
	String decrypt(final String encrypted) {
		// The key is picked by position modulo 5 from 103, 36, 43, 94 and 116, so index 5 is XORed
		// with 103 again; applying the method twice returns the input.
		final char[] chars = encrypted.toCharArray();
		final int length = chars.length;
		// An empty string is returned at once, since the do-while body would otherwise index
		// chars[0].
		int counter = 0; if (length == 0) return encrypted;
		do {
			final int key;
			switch( counter % 5 ) {
				case 0: {
					key = 103;
					break;
				}
				case 1: {
					key = 36;
					break;
				}
				case 2: {
					key = 43;
					break;
				}
				case 3: {
					key = 94;
					break;
				}
				default: {
					key = 116;
					break;
				}
			}
			chars[ counter ] = (char)( chars[ counter ] ^ key );
			++counter;
		}
		while( counter < length );
		return new String( chars );
	}
}
