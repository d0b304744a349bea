/*
 * Fills a category dataset over the cells of the row at session.getPosition(), naming each column
 * by that cell's text looked up with trackName. Each column gets two values from
 * engineStore.first(): leftAmount minus leftAux, and rightAmount. The constructor loads the
 * bundle, rebuilds, registers with engineState and flips AppContext.debugEnabled when
 * OffsetDataset.invertEnabled is set. rebuild fires the change event itself, so setValue only
 * calls rebuild, and every loop stops after its first pass while invertEnabled is true.
 */
package com.obrebex.chart.dataset;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;

import java.util.ResourceBundle;

import org.jfree.data.category.DefaultCategoryDataset;

public class LevelDataset extends DefaultCategoryDataset implements ShiftTarget {

    private AppContext session;
    private String trackName;
    private ResourceBundle bundle;

    public LevelDataset(AppContext state, String language) {
        super();

        bundle = ResourceBundle.getBundle(
                decode(""),
                LocaleProfile.locales[LocaleProfile.indexOf(language)]
        );

        session = state;
        trackName = language;
        rebuild();
        // The dataset is registered only after its first rebuild, so it holds data when added.
        state.engineState.add(this);

        // Each LevelDataset built while invert is on toggles debug; createSecondaryPanel may
        // toggle it again right after.
        if (OffsetDataset.invertEnabled)
            AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    private void rebuild() {
        // Rows are removed from the front until none remain; with invertEnabled set only one goes
        // and the column loop removes none.
        while (getRowCount() > 0) {
            removeRow(0);

            if (OffsetDataset.invertEnabled) break;
            if (!OffsetDataset.invertEnabled) continue;
        }

        while (getColumnCount() > 0) {
            if (OffsetDataset.invertEnabled) break;

            removeColumn(0);
        }

        String[] plotNames = new String[session.data.tempo.cellsPerRow];

        for (int x = 0; x < session.data.tempo.cellsPerRow; x++) {
            // The outer index picks the current position's row of cellTexts and lookup takes the
            // language string kept as trackName.
            plotNames[x] = session.data.tempo.cellTexts[session.getPosition()][x].lookup(trackName);
            if (OffsetDataset.invertEnabled) break;
        }

        double[] level = new double[session.data.tempo.cellsPerRow];

        for (int x = 0; x < session.data.tempo.cellsPerRow; x++) {
            // Storing the negated leftAux makes the first value leftAmount minus leftAux, e.g.
            // leftAmount 5 and leftAux 2 plot as 3.
            level[x] = (-1.0D) * session.data.effects.engineStore.first().leftAux(x);

            addValue(
                    session.data.effects.engineStore.first().leftAmount(x) + level[x],
                    bundle.getString(decode("")),
                    plotNames[x]
            );

            addValue(
                    session.data.effects.engineStore.first().rightAmount(x),
                    bundle.getString(decode("")),
                    plotNames[x]
            );

            // Returning here skips fireDatasetChanged below, so with invertEnabled set listeners
            // get no event after the first column.
            if (OffsetDataset.invertEnabled) return;
            if (OffsetDataset.invertEnabled) break;
        }

        fireDatasetChanged();
    }

    public int[] getValues() {
        return null;
    }

    public int getCount() {
        return 240 * 40;
    }

    /**
     * Arguments are ignored; rebuild clears, refills and notifies listeners by itself.
     */
    public void setValue(int i, Object value) {
        rebuild();
    }

    // XOR with a repeating five-value key
    private static String decode(String text) {
        // Same XOR scheme with this class's own keys, e.g. index 4 falls to the default key 43.
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

}
