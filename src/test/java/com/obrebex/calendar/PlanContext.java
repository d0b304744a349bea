package com.obrebex.calendar;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.TreeDocument;
import com.obrebex.node.UndoableTreeDocument;
import com.obrebex.node.VolumeNode;
import com.obrebex.ui.UiTestContext;

import java.io.ByteArrayInputStream;

/**
 * An open project planned from January 2024 to December 2024 with one following year,
 * with the balance-sheet and result node trees the financial models write into.
 */
public class PlanContext {

	public static AppContext create() throws Exception {
		AppContext context = UiTestContext.create();
		CalendarModel calendar = context.data.tempo;
		calendar.currentYear = 2024;
		calendar.endYear = 2024;
		calendar.firstWeekday = 0;
		calendar.daysInMonth = 11;
		calendar.monthsAfter = 1;
		calendar.setCurrentIndex(0);
		calendar.buildCalendar();
		context.data.effects.sequenceStore = new TreeDocument(context, new ByteArrayInputStream("<a><b/><c/></a>".getBytes()));
		context.data.effects.sequenceStore.getPrimary().setLocale(new StringConfig());
		context.data.effects.sequenceStore.getSecondary().setLocale(new StringConfig());
		context.data.effects.songStore = new UndoableTreeDocument(context, new ByteArrayInputStream("<a><b/><c/></a>".getBytes()));
		// the result nodes the models look up by their (hidden, so empty) names are below the root
		VolumeNode results = context.data.effects.songStore.getRoot();
		results.setName("results");
		results.addChild(new VolumeNode(context, new StringConfig(), 0));
		return context;
	}

	/** A number as the project's number format shows it. */
	public static String shown(AppContext context, double value) {
		return context.data.midiConfig.formatValue(value);
	}
}
