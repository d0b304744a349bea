package com.obrebex.engine.factory;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.chart.TrackDataset;
import com.obrebex.h.display.ChartItem;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.ui.common.PageTable;
import com.obrebex.g.config.ConfigTableModel;
import com.obrebex.g.tables.ListenerTableModel;
import com.obrebex.g.tables.WideTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.plot.PlotOrientation;

public class ChartSetup {

	private static String[] chartNames = {
		decrypt( "" ),decrypt( "" ),decrypt( "" ),decrypt(
		"" ),decrypt( "" )
	};

	public static String[] chartLabels = {
		decrypt( "" ),decrypt( "" ),decrypt( "" ),decrypt(
		"" ),decrypt( "" )
	};

	public static String[] getChartNames() {
		return ChartSetup.chartNames;
	}
	public static String getChartLabel(final int chartIndex) {
		return ChartSetup.chartLabels[ chartIndex ];
	}

	public static String[] getChartNamesFor(final String chartKey) {
		if( chartKey.equals( decrypt( "" ) ) ) {
			return JobFactory.getNames();
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return ProcessFactory.getNames();
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return LoaderFactory.getNames();
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return StepFactory.getNames();
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return ChartSourceFactory.getChartNames();
		}
		return null;
	}

	public static String getChartLabelFor(final String chartKey, final int labelIndex) {
		if( chartKey.equals( decrypt( "" ) ) ) {
			return JobFactory.lookup( labelIndex );
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return ProcessFactory.lookup( labelIndex );
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return LoaderFactory.lookup( labelIndex );
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return StepFactory.lookup( labelIndex );
		}
		if( chartKey.equals( decrypt( "" ) ) ) {
			return ChartSourceFactory.getChartLabel( labelIndex );
		}
		return null;
	}

	public static
	boolean toggled;

	public static ViewItem createSource(final AppContext appContext, final String sourceKey) {
		final boolean skip = ChartSetup.toggled;
		final String bracketContent = sourceKey.substring( 8, sourceKey.indexOf( 35 ) );
		final String sourceName = sourceKey.substring( sourceKey.indexOf( 35 ) + 1 );
		final StringTokenizer toks = new StringTokenizer( bracketContent, "" );
		final String sourceType = toks.nextToken();
		final String categoryLabel = toks.nextToken();
		String sourceLabel = "";
		if( toks.hasMoreTokens() ) {
			sourceLabel = toks.nextToken();
		}
		if( sourceType.equals( decrypt( "" ) ) ) {
			return JobFactory.createTask( appContext, categoryLabel, sourceLabel, sourceName );
		}
		if( sourceType.equals( decrypt( "" ) ) ) {
			return ProcessFactory.createTask( appContext, categoryLabel, sourceLabel, sourceName );
		}
		if( sourceType.equals( decrypt( "" ) ) ) {
			return LoaderFactory.createTask( appContext, categoryLabel, sourceLabel, sourceName );
		}
		if( sourceType.equals( decrypt( "" ) ) ) {
			return StepFactory.createTask( appContext, categoryLabel, sourceLabel, sourceName );
		}
		if( sourceType.equals( decrypt( "" ) ) ) {
			return ChartSourceFactory.createSource( appContext, categoryLabel, sourceLabel, sourceName );
		}
		System.out.println( new StringBuffer().append( decrypt( "" ) ).append( sourceType )
			.append( "" ).toString() );
		if( skip ) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
		return null;
	}

	public static void registerAll(final AppContext appContext) {
		int localeIndex = 0;
		while( localeIndex < LocaleProfile.KEYS.length ) {
			registerLines( appContext, LocaleProfile.KEYS[ localeIndex ] );
			registerBars( appContext, LocaleProfile.KEYS[ localeIndex ] );
			registerChart( appContext, LocaleProfile.KEYS[ localeIndex ] );
			++localeIndex;
			if( ChartSetup.toggled ) {
				break;
			}
		}
	}
	private static void registerLines(final AppContext appContext, final String localeKey) {
		try {
			final PageTable wrappingTable = new PageTable();
			final PageTable proportionalTable = new PageTable();
			final WideTableModel wrappingModel = new WideTableModel( appContext, wrappingTable, localeKey );
			final ListenerTableModel proportionalModel = new ListenerTableModel( appContext, proportionalTable, wrappingModel, localeKey );
			wrappingTable.setData( wrappingModel );
			proportionalTable.setData( proportionalModel );
			appContext.data.patternOffsets.put( new StringBuffer().append( decrypt(
				"" ) ).append( localeKey ).toString(), new TableItem( wrappingTable, new StringBuffer
				().append( decrypt( "" ) ).append( localeKey ).toString(), false ) );
			appContext.data.patternOffsets.put( new StringBuffer().append( decrypt(
				"" ) ).append( localeKey ).toString(), new TableItem( proportionalTable, new
				StringBuffer().append( decrypt( "" ) ).append( localeKey ).toString(), false ) );
		}
		catch( Exception exception ) {
			exception.printStackTrace();
		}
	}
	private static void registerBars(final AppContext appContext, final String localeKey) {
		try {
			final PageTable gridTable = new PageTable();
			gridTable.setData( new ConfigTableModel( appContext, gridTable, localeKey ) );
			appContext.data.patternOffsets.put( new StringBuffer().append( decrypt(
				"" ) ).append( localeKey ).toString(), new TableItem( gridTable, new StringBuffer
				().append( decrypt( "" ) ).append( localeKey ).toString(), false ) );
		}
		catch( Exception exception ) {
			exception.printStackTrace();
		}
	}
	private static void registerChart(final AppContext appContext, final String localeKey) {
		final ResourceBundle chartBundle = ResourceBundle.getBundle( decrypt( "" )
			, LocaleProfile.locales[ LocaleProfile.indexOf( localeKey ) ] );
		try {
			final JFreeChart trackChart = ChartFactory.createLineChart( chartBundle.getString(
				decrypt( "" ) ), chartBundle.getString( decrypt( "" ) ), chartBundle.getString(
				decrypt( "" ) ), new TrackDataset( appContext, localeKey ), PlotOrientation.VERTICAL
				, true, false, false );
			final StandardLegend chartLegend = ( StandardLegend )trackChart.getLegend();
			chartLegend.setItemFont( new Font( decrypt( "" ), 0, 9 ) );
			final GradientPaint gradient = new GradientPaint( 0.0f, 0.0f, Color.white, 1000.0f, 0.0f, Color.yellow );
			trackChart.setBackgroundPaint( gradient );
			final ChartPanel chartPanel = new ChartPanel( trackChart );
			chartPanel.setDoubleBuffered( false );
			final Dimension panelDimension = new Dimension( 250, 150 );
			chartPanel.setMinimumSize( panelDimension );
			chartPanel.setPreferredSize( panelDimension );
			chartPanel.setMaximumSize( panelDimension );
			chartPanel.setBackground( Color.white );
			chartPanel.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );
			appContext.data.patternOffsets.put( new StringBuffer().append( decrypt(
				"" ) ).append( localeKey ).toString(), new ChartItem( chartPanel, new StringBuffer
				().append( decrypt( "" ) ).append( localeKey ).toString() ) );
		}
		catch( Exception exception ) {
			exception.printStackTrace();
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
					key = 54;
					break;
				}
				case 1: {
					key = 39;
					break;
				}
				case 2: {
					key = 25;
					break;
				}
				case 3: {
					key = 73;
					break;
				}
				default: {
					key = 36;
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
