/*
 * Builds a grid of year-and-month cells from a few settings fields and keeps the per-row and
 * per-cell texts that describe it. Each row is one span of months. Rows before currentIndex hold
 * twelve months of earlier years. The row at currentIndex runs from month firstWeekday of
 * currentYear to month daysInMonth of endYear. Later rows hold twelve months starting after that
 * end month. buildCalendar fills the parallel arrays and buildCells then turns them into linked
 * CalendarCell objects, so buildCells must run after buildCalendar. save writes the settings into
 * a zip entry, and load reads them back in the same order and rebuilds the grid.
 */
package com.obrebex.calendar;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class CalendarModel {

    /**
     * Per-row titles keyed by each LocaleProfile key; this and the other title and cell arrays are
     * indexed by row first, and the per-cell ones by cell second.
     */
    public StringConfig[] monthLabels;
    public String[] longTitles;
    public String[] shortTitles;
    public StringConfig[][] cellTexts;
    public String[][] cellLabels;

    /**
     * Selects which title lookup the current row uses.
     */
    public boolean useSundayFirst;
    /**
     * Month index (0 to 11) where the current row and every earlier row start.
     */
    public int firstWeekday;
    /**
     * Month index where the current row ends; later rows start one month after it.
     */
    public int daysInMonth;
    /**
     * Year of the current row's first month; earlier rows count back from it.
     */
    public int currentYear;
    /**
     * Year of the current row's last month; later rows count forward from it. When it equals
     * currentYear the current row stays within one year.
     */
    public int endYear;
    /**
     * Row number of the current row, which is also the number of earlier rows.
     */
    private int currentIndex;
    /**
     * Number of rows after the current row.
     */
    public int monthsAfter;
    /**
     * Position of each cell in row-major order across all rows.
     */
    private int[][] cellOrdinals;
    /**
     * Month index 0 to 11 of each cell.
     */
    public int[][] weekdayIndexes;

    /**
     * Row count, set by buildCalendar to currentIndex + monthsAfter + 1.
     */
    public int totalMonths;
    /**
     * Cell count of the current row only; every other row has 12.
     */
    public int cellsPerRow;
    /**
     * Year of each cell.
     */
    public int[][] dayNumbers;

    /**
     * Total cells over all rows, used by buildCells to size its array; it is 0 until buildCalendar
     * runs.
     */
    private int cellCount = 0;

    /**
     * Valid only after buildCalendar has filled shortTitles with at least currentIndex + 1 rows.
     */
    public String currentShortTitle() {
        return shortTitles[currentIndex];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the same value as getCurrentIndex.
     */
    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * Only stores the index. The arrays keep the layout of the last buildCalendar call, so row
     * numbering and the current-row length follow the old value until buildCalendar runs again.
     */
    public void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    /**
     * Rebuilds every array from the settings fields. It first loads a title bundle and twelve
     * month names for each LocaleProfile entry, then walks the rows in order, filling each row's
     * cells and then its titles. A running ordinal numbers the cells across rows, so cellOrdinals
     * gives each cell's position in the row-major order that buildCells uses later.
     */
    public void buildCalendar() {
        // The flag is read once, so changes made to ProjectFile.debugMode during this call do not
        // affect it.
        final boolean debug = ProjectFile.debugMode;
        // The bundle and month names for the application's own locale feed longTitles and
        // cellLabels, while the per-locale arrays below feed monthLabels and cellTexts.
        final ResourceBundle titleBundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        final String[] monthNames = Application.getStrings().getStrings(decodeString(""));
        final ResourceBundle[] titleBundles = new ResourceBundle[LocaleProfile.KEYS.length];
        final ResourceBundle[] monthBundles = new ResourceBundle[LocaleProfile.KEYS.length];
        final String[][] localizedMonthNames = new String[LocaleProfile.KEYS.length][];
        int localeIndex = 0;
        // Loads one title bundle and one month-name bundle per LocaleProfile locale.
        // localizedMonthNames[k][m] is month m (0 to 11) in locale k, matching the month indexes
        // stored later.
        while (true) {
            if (localeIndex < LocaleProfile.KEYS.length) {
                titleBundles[localeIndex] = ResourceBundle.getBundle(decodeString(""), LocaleProfile.locales[localeIndex]);
                monthBundles[localeIndex] = ResourceBundle.getBundle(decodeString(""), LocaleProfile.locales[localeIndex]);
                localizedMonthNames[localeIndex] = new String[]{monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString("")), monthBundles[localeIndex].getString(decodeString(""))};
                ++localeIndex;
                if (debug) {
                    break;
                }
                continue;
            }

            // Rows are the currentIndex earlier rows, the current row and monthsAfter later rows;
            // currentIndex 2 and monthsAfter 1 give 4.
            totalMonths = 1 + monthsAfter + currentIndex;
            break;
        }

        // The current row runs from month firstWeekday through month daysInMonth, adding 12 when
        // the end falls in a later year. Start 3 and end 8 in one year give 6 cells. Start 9 and
        // end 2 across a year boundary give 2 + 1 + 12 - 9 = 6 cells (months 9, 10, 11, 0, 1, 2).
        if (currentYear == endYear) {
            cellsPerRow = daysInMonth - firstWeekday + 1;
            if (debug) {
                cellsPerRow = daysInMonth + 1 + 12 - firstWeekday;
            }
        } else {
            cellsPerRow = daysInMonth + 1 + 12 - firstWeekday;
        }

        dayNumbers = new int[totalMonths][];
        weekdayIndexes = new int[totalMonths][];
        cellOrdinals = new int[totalMonths][];
        monthLabels = new StringConfig[totalMonths];
        longTitles = new String[totalMonths];
        shortTitles = new String[totalMonths];
        cellTexts = new StringConfig[totalMonths][];
        cellLabels = new String[totalMonths][];
        // Reset so that a repeated call does not add to the previous count.
        cellCount = 0;
        // The ordinal runs across all rows and is never reset per row, so with a six-cell current
        // row at index 0 the next row starts at ordinal 6.
        int ordinal = 0;
        int row = 0;

        // Each pass of this outer loop handles one row. compared and limit are reset from row and
        // totalMonths, and once row reaches totalMonths the inner test fails and the method
        // returns.
        while (true) {
            int compared = row;
            int limit = totalMonths;
            rowLoop:
            while (true) {
                if (compared < limit) {
                    cells:
                    {
                        // The current row gets cellsPerRow cells and starts at month firstWeekday
                        // of currentYear.
                        if (row == currentIndex) {
                            cellCount += cellsPerRow;
                            cellTexts[row] = new StringConfig[cellsPerRow];
                            cellLabels[row] = new String[cellsPerRow];
                            dayNumbers[row] = new int[cellsPerRow];
                            weekdayIndexes[row] = new int[cellsPerRow];
                            cellOrdinals[row] = new int[cellsPerRow];
                            int year = currentYear;
                            String yearText;

                            // Year text is the characters after the first two, so 2024 gives 24. A
                            // one-digit year has fewer than two characters, so substring throws
                            // and the full number is used.
                            try {
                                yearText = Integer.toString(year).substring(2);
                            } catch (IndexOutOfBoundsException e) {
                                yearText = Integer.toString(year);
                            }

                            int cell = 0;
                            int month = firstWeekday;

                            while (true) {
                                if (cell < cellsPerRow) {
                                    compared = month;
                                    limit = 12;
                                    if (debug) {
                                        continue rowLoop;
                                    }

                                    // Passing month 11 wraps to month 0 of the next year and
                                    // refreshes the year text, so a row may cross a year boundary.
                                    if (month >= 12) {
                                        month = 0;
                                        ++year;

                                        try {
                                            yearText = Integer.toString(year).substring(2);
                                        } catch (IndexOutOfBoundsException e) {
                                            yearText = Integer.toString(year);
                                        }
                                    }

                                    cellTexts[row][cell] = new StringConfig();
                                    int key = 0;

                                    while (true) {
                                        if (key < LocaleProfile.KEYS.length) {
                                            // Each locale gets its own text: the year text, a
                                            // space and that locale's month name.
                                            cellTexts[row][cell].put(LocaleProfile.KEYS[key], (new StringBuffer()).append(yearText).append(" ").append(localizedMonthNames[key][month]).toString());
                                            ++key;
                                            if (debug) {
                                                break;
                                            }
                                            continue;
                                        }

                                        cellLabels[row][cell] = (new StringBuffer()).append(yearText).append(" ").append(monthNames[month]).toString();
                                        // The year goes into dayNumbers and the month index into
                                        // weekdayIndexes; buildCells passes these as a cell's day
                                        // number and weekday.
                                        dayNumbers[row][cell] = year;
                                        weekdayIndexes[row][cell] = month;
                                        cellOrdinals[row][cell] = ordinal;
                                        ++ordinal;
                                        ++cell;
                                        ++month;
                                        break;
                                    }

                                    if (!debug) {
                                        continue;
                                    }
                                }

                                if (debug) {
                                    break;
                                }
                                // Leaves the cells block, so the twelve-month code below is
                                // skipped for the current row.
                                break cells;
                            }
                        }

                        // Every row other than the current one has exactly twelve cells.
                        cellCount += 12;
                        cellTexts[row] = new StringConfig[12];
                        cellLabels[row] = new String[12];
                        dayNumbers[row] = new int[12];
                        weekdayIndexes[row] = new int[12];
                        cellOrdinals[row] = new int[12];
                        // Earlier rows count back one year per row from currentYear and each
                        // starts at month firstWeekday. With currentIndex 2, row 0 starts in
                        // currentYear - 2 and row 1 in currentYear - 1.
                        if (row < currentIndex) {
                            int year = currentYear - (currentIndex - row);
                            String yearText;

                            try {
                                yearText = Integer.toString(year).substring(2);
                            } catch (IndexOutOfBoundsException e) {
                                yearText = Integer.toString(year);
                            }

                            int cell = 0;
                            int month = firstWeekday;

                            while (true) {
                                if (cell < 12) {
                                    compared = month;
                                    limit = 12;
                                    if (debug) {
                                        continue rowLoop;
                                    }

                                    if (month >= 12) {
                                        month = 0;
                                        ++year;

                                        try {
                                            yearText = Integer.toString(year).substring(2);
                                        } catch (IndexOutOfBoundsException e) {
                                            yearText = Integer.toString(year);
                                        }
                                    }

                                    cellTexts[row][cell] = new StringConfig();
                                    int key = 0;

                                    while (true) {
                                        if (key < LocaleProfile.KEYS.length) {
                                            cellTexts[row][cell].put(LocaleProfile.KEYS[key], (new StringBuffer()).append(yearText).append(" ").append(localizedMonthNames[key][month]).toString());
                                            ++key;
                                            if (debug) {
                                                break;
                                            }
                                            continue;
                                        }

                                        cellLabels[row][cell] = (new StringBuffer()).append(yearText).append(" ").append(monthNames[month]).toString();
                                        dayNumbers[row][cell] = year;
                                        weekdayIndexes[row][cell] = month;
                                        cellOrdinals[row][cell] = ordinal;
                                        ++ordinal;
                                        ++cell;
                                        ++month;
                                        break;
                                    }

                                    if (!debug) {
                                        continue;
                                    }
                                }

                                if (debug) {
                                    break;
                                }
                                break cells;
                            }
                        }

                        // Later rows start the month after daysInMonth, one year per row from
                        // endYear: row currentIndex + 1 starts in endYear, the next in endYear +
                        // 1. With daysInMonth 11 the start month is 12, so the first step wraps at
                        // once to month 0 of the following year.
                        int year = endYear + (row - currentIndex - 1);
                        String yearText;

                        try {
                            yearText = Integer.toString(year).substring(2);
                        } catch (IndexOutOfBoundsException e) {
                            yearText = Integer.toString(year);
                        }

                        int cell = 0;
                        int month = 1 + daysInMonth;

                        while (cell < 12) {
                            compared = month;
                            limit = 12;
                            if (debug) {
                                continue rowLoop;
                            }

                            if (month >= 12) {
                                month = 0;
                                ++year;

                                try {
                                    yearText = Integer.toString(year).substring(2);
                                } catch (IndexOutOfBoundsException e) {
                                    yearText = Integer.toString(year);
                                }
                            }

                            cellTexts[row][cell] = new StringConfig();
                            int key = 0;

                            while (true) {
                                if (key < LocaleProfile.KEYS.length) {
                                    cellTexts[row][cell].put(LocaleProfile.KEYS[key], (new StringBuffer()).append(yearText).append(" ").append(localizedMonthNames[key][month]).toString());
                                    ++key;
                                    if (debug) {
                                        break;
                                    }
                                    continue;
                                }

                                cellLabels[row][cell] = (new StringBuffer()).append(yearText).append(" ").append(monthNames[month]).toString();
                                dayNumbers[row][cell] = year;
                                weekdayIndexes[row][cell] = month;
                                cellOrdinals[row][cell] = ordinal;
                                ++ordinal;
                                ++cell;
                                ++month;
                                break;
                            }

                            if (debug) {
                                break;
                            }
                        }
                    }

                    // The suffix reads dayNumbers[row], so it is computed only after the row's
                    // cells are filled.
                    String suffix = monthSuffix(row);
                    rowTitles:
                    {
                        titles:
                        {
                            // Earlier rows, the current row and later rows each take their title
                            // text from their own getString lookup; the current row's lookup is
                            // chosen by useSundayFirst. Each title is the bundle text, a space,
                            // the row's first year and the suffix.
                            if (row < currentIndex) {
                                monthLabels[row] = new StringConfig();
                                int key = 0;

                                while (true) {
                                    if (key < LocaleProfile.KEYS.length) {
                                        // monthLabels gets one entry per LocaleProfile key from
                                        // that locale's title bundle, while longTitles uses the
                                        // application locale's bundle.
                                        monthLabels[row].put(LocaleProfile.KEYS[key], (new StringBuffer()).append(titleBundles[key].getString(decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString());
                                        ++key;
                                        if (debug) {
                                            break;
                                        }
                                        continue;
                                    }

                                    longTitles[row] = (new StringBuffer()).append(titleBundle.getString(decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString();
                                    break;
                                }
                            } else {
                                int key;
                                StringConfig pendingLabel = null;
                                String pendingKey = null;
                                StringBuffer pendingText = null;
                                ResourceBundle pendingBundle = null;
                                boolean pending;
                                // The current row stores each locale label directly, then jumps
                                // past the later-row loop with break titles.
                                if (row == currentIndex) {
                                    monthLabels[row] = new StringConfig();
                                    key = 0;

                                    while (true) {
                                        if (key < LocaleProfile.KEYS.length) {
                                            pendingLabel = monthLabels[row];
                                            pendingKey = LocaleProfile.KEYS[key];
                                            pendingText = new StringBuffer();
                                            pendingBundle = titleBundles[key];
                                            if (debug) {
                                                pending = true;
                                                break;
                                            }

                                            pendingLabel.put(pendingKey, pendingText.append(pendingBundle.getString(useSundayFirst ? decodeString("") : decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString());
                                            ++key;
                                            if (!debug) {
                                                continue;
                                            }
                                        }

                                        longTitles[row] = (new StringBuffer()).append(titleBundle.getString(useSundayFirst ? decodeString("") : decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString();
                                        break titles;
                                    }
                                } else {
                                    // Later rows start with nothing pending, so the loop below
                                    // first prepares the label for key 0.
                                    monthLabels[row] = new StringConfig();
                                    key = 0;
                                    pending = false;
                                }

                                // Each label is prepared in one pass and stored in the next one.
                                while (true) {
                                    if (pending) {
                                        pendingLabel.put(pendingKey, pendingText.append(pendingBundle.getString(decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString());
                                        ++key;
                                        if (debug) {
                                            break rowTitles;
                                        }
                                        pending = false;
                                        continue;
                                    } else if (key < LocaleProfile.KEYS.length) {
                                        pendingLabel = monthLabels[row];
                                        pendingKey = LocaleProfile.KEYS[key];
                                        pendingText = new StringBuffer();
                                        pendingBundle = titleBundles[key];
                                        pending = true;
                                        continue;
                                    }

                                    longTitles[row] = (new StringBuffer()).append(titleBundle.getString(decodeString(""))).append(" ").append(dayNumbers[row][0]).append(suffix).toString();
                                    break;
                                }
                            }
                        }

                        // Every row reaches this line, and row advances only here.
                        shortTitles[row] = (new StringBuffer()).append("").append(dayNumbers[row][0]).append(suffix).toString();
                        ++row;
                    }

                    if (!debug) {
                        break;
                    }
                }

                // When AppContext.debugEnabled is set, ProjectFile.debugMode becomes the opposite
                // of the value read at the start. This changes the path taken by the next
                // buildCalendar, buildCells or monthSuffix call.
                if (AppContext.debugEnabled) {
                    ProjectFile.debugMode = !debug;
                }
                return;
            }
        }
    }

    // Year of the row's last month when the row spans two years, else empty.
    private String monthSuffix(int row) {
        String suffix;
        // Compares the first and last cell years of the row. A row from month 9 of 2024 to month 2
        // of 2025 gets 25, and a row within one year gets the empty string.
        if (dayNumbers[row][0] != dayNumbers[row][dayNumbers[row].length - 1]) {
            try {
                suffix = (new StringBuffer()).append("").append(Integer.toString(dayNumbers[row][dayNumbers[row].length - 1]).substring(2)).toString();
                return suffix;
            } catch (IndexOutOfBoundsException e) {
                suffix = (new StringBuffer()).append("").append(Integer.toString(dayNumbers[row][dayNumbers[row].length - 1])).toString();
                if (!ProjectFile.debugMode) {
                    return suffix;
                }
            }
        }

        suffix = "";
        return suffix;
    }

    /**
     * Creates cellCount cells in row-major order, so a cell's index equals its ordinal from
     * buildCalendar, and then chains them. Each cell's next is the following cell and each cell's
     * previous is the one before, with the first cell's previous and the last cell's next left
     * null. buildCalendar must run first; an empty grid gives an empty array.
     */
    public CalendarCell[] buildCells() {
        boolean debug = ProjectFile.debugMode;
        CalendarCell[] cells = new CalendarCell[cellCount];
        int row = 0;
        int column = 0;
        int index = 0;
        int position = 0;
        int limit = 0;
        boolean linking;

        while (true) {
            if (index < cellCount) {
                // column walks the current row and, once it reaches that row's length from
                // weekdayIndexes, resets to 0 while row advances. This reads rows of different
                // lengths correctly, for example a six-cell current row followed by twelve-cell
                // rows.
                cells[index] = new CalendarCell(index, column, row, weekdayIndexes[row][column], dayNumbers[row][column]);
                ++column;
                position = column;
                limit = weekdayIndexes[row].length;
                if (debug) {
                    linking = true;
                    break;
                }

                if (position >= limit) {
                    column = 0;
                    ++row;
                }

                ++index;
                continue;
            }

            index = 0;
            linking = false;
            break;
        }

        // Links each cell to its successor, then each cell to its predecessor.
        while (true) {
            // position and limit are reloaded before each link. While index is below cells.length
            // - 1 one next link is set, then index restarts at 1 for the previous links. With
            // three cells, next links 0 to 1 and 1 to 2 are set, then previous links 1 to 0 and 2
            // to 1.
            if (linking) {
                if (position < limit) {
                    cells[index].setNext(cells[index + 1]);
                    ++index;
                    if (!debug) {
                        linking = false;
                        continue;
                    }
                } else {
                    // Reached when index is the last cell; previous links start at 1 because cell
                    // 0 has no predecessor.
                    index = 1;
                }

                while (index < cells.length) {
                    if (debug) {
                        return cells;
                    }
                    cells[index].setPrevious(cells[index - 1]);
                    ++index;
                    if (debug) {
                        break;
                    }
                }

                return cells;
            }

            position = index;
            limit = cells.length - 1;
            linking = true;
        }
    }

    /**
     * Takes column first and row second, but indexes the array by row, then column. It is valid
     * only for positions built by the last buildCalendar call.
     */
    public int getCellOrdinal(int column, int row) {
        return cellOrdinals[row][column];
    }

    /**
     * Writes the seven settings fields, not the built arrays, into one new zip entry; load
     * restores them and rebuilds everything else.
     */
    public void save(ZipOutputStream stream) {
        try {
            stream.putNextEntry(new ZipEntry(decodeString("")));
            // The writer is flushed but not closed, because closing a PrintWriter closes the
            // underlying zip stream, which the caller may still need for further entries or to
            // finish the archive.
            PrintWriter writer = new PrintWriter(stream);
            writer.println(decodeString(""));
            writer.println(decodeString(""));
            // Each value sits between a fixed prefix and suffix on its own line, in the same order
            // that load reads them back.
            writer.println((new StringBuffer()).append(decodeString("")).append(Boolean.toString(useSundayFirst)).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(firstWeekday).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(daysInMonth).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(currentYear).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(endYear).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(currentIndex).append(decodeString("")).toString());
            writer.println((new StringBuffer()).append(decodeString("")).append(monthsAfter).append(decodeString("")).toString());
            writer.println(decodeString(""));
            writer.flush();
        } catch (Exception e) {
            System.err.println(decodeString(""));
            e.printStackTrace(System.err);
        }

    }

    /**
     * Reads the settings by position among the root element's children, so the child order must
     * match the order save writes them: flag, start month, end month, current year, end year,
     * current index, months after. It ends by calling buildCalendar, after which buildCells can be
     * called again.
     */
    public void load(ZipFile file) {
        try {
            ZipEntry entry = file.getEntry(decodeString(""));
            InputStreamReader reader = new InputStreamReader(file.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            // The reader is closed as soon as parsing has consumed the entry.
            reader.close();
            Vector children = root.getChildren();
            int child = 0;
            useSundayFirst = ((XmlElement)children.elementAt(child++)).getBoolean(decodeString(""), decodeString(""), decodeString(""), true);
            firstWeekday = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            daysInMonth = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            currentYear = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            endYear = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            currentIndex = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            monthsAfter = ((XmlElement)children.elementAt(child++)).getInt(decodeString(""), 0);
            buildCalendar();
        } catch (Exception e) {
            System.err.println(decodeString(""));
            e.printStackTrace(System.err);
        }

    }

    // Reverses the XOR encoding of the string literals.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;

        // Each character is XORed with one of five fixed values chosen by its position modulo 5,
        // so applying the method twice gives back the input.
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 6;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while (i < length);

        return new String(chars);
    }
}
