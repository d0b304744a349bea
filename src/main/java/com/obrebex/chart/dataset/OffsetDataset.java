/*
 * Fills a category dataset with one column per month title from shortTitles and two values per
 * column read from engineStore.first(): leftValue minus leftAux, and rightValue. The constructor
 * loads the bundle, rebuilds, registers with engineState and flips the public static invertEnabled
 * when AppContext.debugEnabled is on. LevelDataset also reads that flag, and while it is true
 * every loop here ends after its first pass. Unlike LevelDataset, rebuild fires no change event,
 * and setValue calls only rebuild.
 */
package com.obrebex.chart.dataset;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;

import java.util.ResourceBundle;

import org.jfree.data.category.DefaultCategoryDataset;

public class OffsetDataset extends DefaultCategoryDataset
        implements ShiftTarget {

    public OffsetDataset(AppContext state, String language) {
        super();

        bundle = ResourceBundle.getBundle(
                decode(""),
                LocaleProfile.locales[LocaleProfile.indexOf(language)]
        );

        // The fields are declared at the end of the class but are set here before rebuild reads
        // session and bundle.
        session = state;
        trackName = language;
        rebuild();
        state.engineState.add(this);

        // The flip comes after the first rebuild, so this instance's data was built under the
        // previous flag value.
        if (AppContext.debugEnabled)
            invertEnabled = !invertEnabled;
    }

    private void rebuild() {
        // Clearing always takes row 0; with invertEnabled set one row goes and no columns are
        // removed.
        while (getRowCount() > 0) {
            removeRow(0);

            if (invertEnabled) break;
            if (!invertEnabled) continue;
        }

        while (getColumnCount() > 0) {
            if (invertEnabled) break;

            removeColumn(0);
        }

        // Uses the same totalMonths and shortTitles as TrackDataset, so shortTitles needs at least
        // totalMonths entries.
        String[] plotNames = new String[session.data.tempo.totalMonths];

        for (int x = 0; x < session.data.tempo.totalMonths; x++) {
            plotNames[x] = session.data.tempo.shortTitles[x];
            if (invertEnabled) break;
        }

        double[] level = new double[session.data.tempo.totalMonths];

        for (int x = 0; x < session.data.tempo.totalMonths; x++) {
            // The negated leftAux is added to leftValue, e.g. leftValue 10 and leftAux 4 plot as
            // 6.
            level[x] =
                    (-1.0D) *
                            session.data.effects.engineStore.first().leftAux(x);

            addValue(
                    level[x] +
                            session.data.effects.engineStore.first().leftValue(x),
                    bundle.getString(decode("")),
                    plotNames[x]
            );

            addValue(
                    session.data.effects.engineStore.first().rightValue(x),
                    bundle.getString(decode("")),
                    plotNames[x]
            );

            if (invertEnabled) break;
        }


    }

    public int[] getValues() {
        return null;
    }

    public int getCount() {
        return 240 * 40;
    }

    /**
     * Arguments are ignored, and since rebuild fires nothing, charts see the new values only once
     * something else notifies them.
     */
    public void setValue(int i, Object value) {
        rebuild();
    }

    // XOR with a repeating five-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 49;
                    break;
            }
            // Same XOR scheme with its own keys, e.g. index 2 uses key 18.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    private AppContext session;
    private String trackName;
    private ResourceBundle bundle;
    /**
     * Starts false and is toggled by each OffsetDataset built while debug is on.
     */
    public static boolean invertEnabled = false;
}
