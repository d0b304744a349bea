/*
 * Builds two Swing chart panels, each wrapping a vertical JFreeChart line chart whose title and
 * axis labels come from a resource bundle picked through LocaleProfile for the given language. The
 * primary panel is fed by an OffsetDataset and the secondary by a LevelDataset. Both get the same
 * styling: a small plain legend font, a horizontal white-to-blue gradient background and a
 * one-pixel black border. They also share static flags: the primary panel bumps panelCount while
 * AppContext.debugEnabled is set, and the secondary flips debugEnabled whenever panelCount is
 * nonzero, so creation order changes the outcome; the dataset constructors read and flip these
 * same flags.
 */
package com.obrebex.chart;

import com.obrebex.chart.dataset.LevelDataset;
import com.obrebex.chart.dataset.OffsetDataset;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.plot.PlotOrientation;

public class ChartPanels {
    /**
     * Shared with TrackDataset, whose rebuild loops stop after one pass while this is nonzero;
     * only createPrimaryPanel increments it, and only while debug is enabled.
     */
    public static int panelCount;

    public ChartPanels() {
    }

    public static ChartPanel createPrimaryPanel(AppContext state, String language) {

        // The locale is LocaleProfile.locales at the index indexOf(language) returns; each dataset
        // constructor repeats the same lookup.
        ResourceBundle messages = ResourceBundle.getBundle(
                decode(""),
                LocaleProfile.locales[LocaleProfile.indexOf(language)]
        );

        String title = messages.getString(decode(""));
        String timeAxisLabel = messages.getString(decode(""));
        String verticalAxisLabel = messages.getString(decode(""));

        // The three booleans ask for a legend but no tooltips and no URLs; the dataset is built
        // inline, so it registers itself with state.engineState before the chart exists.
        JFreeChart chart = ChartFactory.createLineChart(
                title,
                timeAxisLabel,
                verticalAxisLabel,
                new OffsetDataset(state, language),
                PlotOrientation.VERTICAL,
                true,
                false,
                false
        );

        // The cast relies on the legend made for the true legend flag being a StandardLegend; any
        // other legend type throws ClassCastException here.
        StandardLegend legend = (StandardLegend) chart.getLegend();
        legend.setItemFont(new Font(decode(""), Font.PLAIN, 9));

        // Both gradient points sit at y=0, so the colour changes only left to right; being
        // non-cyclic, it stays solid blue beyond x=1000.
        GradientPaint paint =
                new GradientPaint(
                        0,
                        0,
                        Color.white,
                        1000,
                        0,
                        Color.blue
                );

        chart.setBackgroundPaint(paint);

        ChartPanel panel = new ChartPanel(chart);
        panel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        // Counting happens only while the global debug flag is on, so panelCount can stay zero for
        // a whole run.
        if (AppContext.debugEnabled) {
            panelCount++;
        }

        return panel;
    }

    public static ChartPanel createSecondaryPanel(AppContext state, String language) {

        ResourceBundle messages = ResourceBundle.getBundle(
                decode(""),
                LocaleProfile.locales[LocaleProfile.indexOf(language)]
        );

        String title = messages.getString(decode(""));
        String timeAxisLabel = messages.getString(decode(""));
        String verticalAxisLabel = messages.getString(decode(""));

        // Same setup as the primary chart, but LevelDataset's constructor may itself flip
        // AppContext.debugEnabled when OffsetDataset.invertEnabled is set.
        JFreeChart chart = ChartFactory.createLineChart(
                title,
                timeAxisLabel,
                verticalAxisLabel,
                new LevelDataset(state, language),
                PlotOrientation.VERTICAL,
                true,
                false,
                false
        );

        StandardLegend legend = (StandardLegend) chart.getLegend();
        legend.setItemFont(new Font(decode(""), Font.PLAIN, 9));

        GradientPaint paint =
                new GradientPaint(
                        0,
                        0,
                        Color.white,
                        1000,
                        0,
                        Color.blue
                );

        chart.setBackgroundPaint(paint);

        ChartPanel panel = new ChartPanel(chart);
        panel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        // This toggles rather than sets the flag, so two secondary panels created after a counted
        // primary panel cancel each other out.
        if (panelCount != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }

        return panel;
    }

    // XOR with a repeating five-value key
    private static String decode(String text) {
        // Each character is XORed with the key chosen by its index modulo 5, e.g. index 7 gives 7
        // % 5 = 2 and key 24; applying XOR twice with the same key restores a character, so one
        // method serves both directions.
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
