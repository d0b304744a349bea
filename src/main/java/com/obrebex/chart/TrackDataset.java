/*
 * Fills a category dataset with one column per short title from session.data.tempo, each value
 * parsed by midiConfig from the bank store's last row. The constructor loads the bundle, fills the
 * data through rebuild and then adds the dataset to state.engineState. setValue ignores its
 * arguments and runs rebuild followed by fireDatasetChanged. Every loop in rebuild ends after at
 * most one pass while ChartPanels.panelCount is nonzero.
 */
package com.obrebex.chart;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;

import java.util.ResourceBundle;

import org.jfree.data.category.DefaultCategoryDataset;

public class TrackDataset extends DefaultCategoryDataset implements ShiftTarget {

    private AppContext session;
    private String trackName;
    private ResourceBundle bundle;

    public TrackDataset(AppContext state, String language) {
        super();

        bundle = ResourceBundle.getBundle(
                decode(""),
                LocaleProfile.locales[LocaleProfile.indexOf(language)]
        );

        session = state;
        trackName = language;
        rebuild();
        // Registration comes after rebuild, so the dataset already holds data when it joins
        // engineState.
        state.engineState.add(this);
    }

    private void rebuild() {
        // Always removing index 0 empties the rows front to back; with panelCount nonzero only one
        // row goes, and the column loop below removes none.
        while (getRowCount() > 0) {
            removeRow(0);

            if (ChartPanels.panelCount != 0) break;
        }

        while (getColumnCount() > 0) {
            if (ChartPanels.panelCount != 0) break;

            removeColumn(0);
        }

        // The length is totalMonths but names are read from shortTitles by the same index, so
        // shortTitles needs at least totalMonths entries.
        String[] plotNames = new String[session.data.tempo.totalMonths];

        int x = 0;
        while (x < plotNames.length) {
            plotNames[x] = session.data.tempo.shortTitles[x];
            x++;

            if (ChartPanels.panelCount != 0) break;
        }

        // the value loop reuses the index, which is only reset when the name loop was not cut short
        if (ChartPanels.panelCount == 0) {
            x = 0;
        }

        while (x < plotNames.length) {
            double num = 0.0D;

            try {
                // Column x * 3 + 2 of the last row is read for each x, e.g. x = 0 reads column 2
                // and x = 1 reads column 5.
                int row = session.data.effects.bankStore.getRowCount() - 1;
                String tempNum = session.data.effects.bankStore.getCellValue(row, x * 3 + 2).toString();
                num = session.data.midiConfig.parseValue(tempNum);
            } catch (Exception e) {
                // a missing or unreadable cell plots as zero
            }

            // Every value uses the same row key, and equal short titles share one column, so a
            // later value replaces an earlier one.
            addValue(
                    num,
                    bundle.getString(decode("")),
                    plotNames[x]
            );

            x++;

            if (ChartPanels.panelCount != 0) break;
        }
    }

    public int[] getValues() {
        return null;
    }

    public int getCount() {
        // Returns the constant 9600 however many values the dataset holds.
        return 240 * 40;
    }

    /**
     * Both arguments are ignored; the change event after rebuild lets listening charts redraw.
     */
    public void setValue(int i, Object value) {
        rebuild();
        fireDatasetChanged();
    }

    // XOR with a repeating five-value key
    private static String decode(String text) {
        // Same scheme as the other decode methods with its own keys, e.g. index 3 uses key 119.
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

}
