package com.obrebex.engine.factory;

import com.obrebex.engine.AppContext;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.table.view.ProportionalTable;
import com.obrebex.table.view.WrappingTable;

public class ChartSourceFactory {

	private static String[] chartNames = {
		decrypt( "" ),decrypt( "" )
	};

	private static String[] chartLabels = {
		decrypt( "" ),decrypt( "" )
	};

	public static String[] getChartNames() {
		return ChartSourceFactory.chartNames;
	}
	public static String getChartLabel(final int chartIndex) {
		return ChartSourceFactory.chartLabels[ chartIndex ];
	}

	public static ViewItem createSource(final AppContext appContext, final String sourceKind, final String sourceKey, final String sourceId) {
		if( sourceKind.equals( decrypt( "" ) ) ) {
			return createFileSource( appContext, sourceKey, sourceId );
		}
		if( sourceKind.equals( decrypt( "" ) ) ) {
			return createDataSource( appContext, sourceKey, sourceId );
		}
		System.out.println( new StringBuffer().append( decrypt( "" ) ).append( sourceKind )
			.append( "" ).toString() );
		return null;
	}
	private static ViewItem createFileSource(final AppContext appContext, final String sourceKey, final String sourceId) {
		try {
			final WrappingTable fileTable = new WrappingTable( appContext, sourceId );
			return new TableItem( fileTable, new StringBuffer().append( decrypt( "" ) )
				.append( sourceKey ).append( "" ).append( sourceId ).toString(), false );
		}
		catch( Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	private static ViewItem createDataSource(final AppContext appContext, final String sourceKey, final String sourceId) {
		try {
			final ProportionalTable dataTable = new ProportionalTable( appContext, sourceId );
			return new TableItem( dataTable, new StringBuffer().append( decrypt( "" ) ).append( sourceKey
				).append( "" ).append( sourceId ).toString(), false );
		}
		catch( Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	// Decodes a string constant by XOR with a rolling five-value key
	private static String decrypt(final String encrypted) {
		final char[] chars = encrypted.toCharArray();
		final int length = chars.length;
		int counter = 0;
		if( counter < length ) do {
			final int key;
			switch( counter % 5 ) {
				case 0: {
					key = 51;
					break;
				}
				case 1: {
					key = 72;
					break;
				}
				case 2: {
					key = 43;
					break;
				}
				case 3: {
					key = 97;
					break;
				}
				default: {
					key = 25;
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
