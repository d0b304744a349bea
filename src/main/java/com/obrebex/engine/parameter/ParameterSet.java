/*
 * Holds per-locale labels and an ordered list of Parameter cells for one entry in a table. Each
 * constructor builds one label per entry of LocaleProfile.KEYS. A label starts with an indent from
 * buildPrefix(depth), followed by text from the resource bundle, a BaseTreeNode or a StringConfig,
 * and the constructor records the slot count that getSize reports. fillParameters then asks a
 * prototype Parameter to derive cells per column or per month and appends them through addItem.
 * The indexed getters and setter forward to those cells by position and fall back to defaults past
 * the end.
 */
package com.obrebex.engine.parameter;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.util.ResourceBundle;
import java.util.Vector;

public class ParameterSet {

    /**
     * Loaded once when the class initializes, using the application's locale at that moment;
     * nothing in this class reassigns it.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int MODE_FOURTH = 3;
    public static final int MODE_FIFTH = 4;

    private StringConfig labels;
    /**
     * Cells in insertion order; a cell's position here is the slot number taken by getValue,
     * setValue, isFixed, getIndex and isEditable.
     */
    private Vector items;
    /**
     * Reported by getSize; it comes from the constructor and does not depend on how many items
     * fillParameters adds.
     */
    private int slots;

    /**
     * Each key's label is the indent, then the bundle text for prefix plus a space when that text
     * is non-empty, then the node's localized string for that key. With bundle text "Send" and
     * node text "Bass", the label is the indent followed by "Send Bass".
     */
    public ParameterSet(int depth, String prefix,
            BaseTreeNode node, int activeSlots) {
        boolean stopFlag = Parameter.stopFlag;
        labels = new StringConfig();
        items = new Vector(10, 10);
        String indent = buildPrefix(depth);

        int i = 0;
        while (i < LocaleProfile.KEYS.length) {
            StringBuffer sb = new StringBuffer(20);
            sb.append(indent);
            // A key missing from the bundle makes ResourceBundle.getString throw
            // MissingResourceException, and the constructor fails.
            String labelTemplate = bundle.getString(prefix);

            // If the shared stop flag was set at entry, the constructor returns before writing any
            // label, and slots keeps its default of 0.
            if (stopFlag) {
                return;
            }

            if (!labelTemplate.equals("")) {
                sb.append(labelTemplate + " ");
            }

            String standardLabel = node.getLocalizedString(LocaleProfile.KEYS[i]);

            sb.append(standardLabel);
            labels.put(LocaleProfile.KEYS[i], sb.toString());
            i++;

            if (stopFlag) {
                break;
            }
        }

        slots = activeSlots;
    }

    /**
     * Each key's label is the indent followed only by the bundle text for prefix, with no node
     * name; an empty bundle text leaves just the indent.
     */
    public ParameterSet(int depth, String prefix, int slots) {
        boolean stopFlag = Parameter.stopFlag;
        labels = new StringConfig();
        items = new Vector(10, 10);
        String indent = buildPrefix(depth);

        int p = 0;

        while (true) {
            if (p < LocaleProfile.KEYS.length) {
                StringBuffer sb = new StringBuffer(20);
                sb.append(indent);
                String labelTemplate = bundle.getString(prefix);

                if (stopFlag) {
                    return;
                }

                if (labelTemplate.equals("")) {
                    labels.put(LocaleProfile.KEYS[p], sb.toString());
                } else {
                    sb.append(labelTemplate);
                    labels.put(LocaleProfile.KEYS[p], sb.toString());
                }

                p++;
            } else {
                // slots is assigned only after every key has a label, so an early return leaves it
                // at 0.
                this.slots = slots;
                break;
            }

            if (stopFlag) {
                break;
            }
        }

    }

    /**
     * Each key's label is the indent followed by the text the given StringConfig holds for that
     * key.
     */
    public ParameterSet(int depth, StringConfig stringConfig, int slots) {
        boolean stop = Parameter.stopFlag;
        labels = new StringConfig();
        items = new Vector(10, 10);
        String indent = buildPrefix(depth);

        int i = 0;
        while (i < LocaleProfile.KEYS.length) {
            StringBuffer sb = new StringBuffer(20);
            sb.append(indent);
            sb.append(stringConfig.lookup(LocaleProfile.KEYS[i]));
            labels.put(LocaleProfile.KEYS[i], sb.toString());
            i++;
            if (stop) {
                break;
            }
        }

        this.slots = slots;

        if (AppContext.debugEnabled) {
            Parameter.stopFlag = !stop;
        }
    }

    /**
     * Like the first constructor without the bundle prefix: each label is the indent plus the
     * node's localized string for that key.
     */
    public ParameterSet(int depth, BaseTreeNode node, int slots) {
        boolean stop = Parameter.stopFlag;
        labels = new StringConfig();
        items = new Vector(10, 10);
        String indent = buildPrefix(depth);

        int i = 0;
        while (i < LocaleProfile.KEYS.length) {
            StringBuffer sb = new StringBuffer(20);
            sb.append(indent);
            String label = node.getLocalizedString(LocaleProfile.KEYS[i]);

            sb.append(label);
            labels.put(LocaleProfile.KEYS[i], sb.toString());
            ++i;

            if (stop) {
                return;
            }

            if (stop) {
                AppContext.debugEnabled = !AppContext.debugEnabled;
                break;
            }

        }

        this.slots = slots;
    }

    /**
     * Appends cells in a fixed order that callers index into. With skipSubSlots, it first adds a
     * deriveSimple cell when skip is true. It then adds, for each of tempo.cellsPerRow columns, a
     * kind-2 cell from firstLevels, plus a kind-3 cell when secondLevels is non-null. Last comes
     * one more such group for the engine's current position, with skip forced true. Otherwise it
     * adds one group per month up to tempo.totalMonths. Example: cellsPerRow 4 with both levels
     * and skip true gives 1 + 8 + 2 = 11 items.
     */
    public void fillParameters(AppContext engine, Parameter prototype,
            com.obrebex.levels.Levels firstLevels, com.obrebex.levels.Levels secondLevels,
            boolean skipSubSlots, boolean skip) {
        boolean stop = Parameter.stopFlag;

        if (skipSubSlots) {
            if (skip) {
                addItem(prototype.deriveSimple(firstLevels, skip));
            }

            int q = 0;

            while (q < engine.data.tempo.cellsPerRow) {
                addItem(prototype.derive(firstLevels, 2, true, q, skip));

                if (secondLevels != null) {
                    addItem(prototype.derive(secondLevels, 3, true, q, skip));
                }

                ++q;

                if (stop) {
                    break;
                }
            }

            addItem(prototype.derive(firstLevels, 2, false, engine.getPosition(), true));

            if (secondLevels != null) {
                addItem(prototype.derive(secondLevels, 3, false, engine.getPosition(), true));
            }
        } else {
            int i = 0;

            while (i < engine.data.tempo.totalMonths) {
                boolean skipMain = skip;
                // The month at the engine's current position gets skip false, so its cells are
                // derived without skipping even when the other months are skipped.
                if (i == engine.getPosition()) {
                    skipMain = false;
                }
                addItem(prototype.derive(firstLevels, 2, false, i, skipMain));

                if (secondLevels != null) {
                    addItem(prototype.derive(secondLevels, 3, false, i, skipMain));
                }

                i++;

                if (stop) {
                    break;
                }
            }
        }

    }

    public StringConfig getLabels() {
        return labels;
    }

    public void addItem(Parameter item) {
        items.add(item);
    }

    /**
     * Appends the decoded unit once per level of depth; a depth of 0 or less gives an empty
     * result. With the shared stop flag set, it stops after the first unit.
     */
    private String buildPrefix(int depth) {
        boolean stopFlag = Parameter.stopFlag;
        StringBuffer sb;
        sb = new StringBuffer(10);

        int i = 0;
        while (true) {
            if (i < depth) {
                sb.append(decode(""));

                if (stopFlag) {
                    break;
                }

                ++i;
                if (!stopFlag) {
                    continue;
                }
            }

            return sb.toString();
        }

        return sb.toString();
    }

    /**
     * Returns the slot count given to the constructor, not items.size().
     */
    public int getSize() {
        return slots;
    }

    /**
     * An index past the end returns an empty string instead of throwing; a negative index still
     * reaches Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
     */
    public Object getValue(int i) {
        return i >= items.size() ? "" : ((Parameter) items.elementAt(i)).getValue();
    }

    /**
     * Writes beyond the last item do nothing; whether an in-range write has any effect depends on
     * the cell's own setValue.
     */
    public void setValue(Object value, int i) {
        if (i >= items.size()) {
            return;
        }

        ((Parameter) items.elementAt(i)).setValue(value);
    }

    /**
     * Out-of-range answers here and in the next two accessors are not fixed, index 0 and editable,
     * the same answers a NullParameter gives.
     */
    public boolean isFixed(int i) {
        return i >= items.size() ? false : ((Parameter) items.elementAt(i)).isFixed();
    }

    public int getIndex(int i) {
        return i >= items.size() ? 0 : ((Parameter) items.elementAt(i)).getIndex();
    }

    public boolean isEditable(int i) {
        return i >= items.size() ? true : ((Parameter) items.elementAt(i)).isEditable();
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int l = cs.length;
        int i = 0;
        // Input of length 0 or 1 takes the first branch, which handles at most one character;
        // longer input loops until every character is processed. Key positions cycle every five
        // characters, so the sixth character uses the same key value as the first.
        boolean b = l <= 1;

        if (b) {
            i = 0;

            if (l > 0) do {
                char c = cs[i];
                int y = 0;

                switch (i % 5) {
                    case 0:
                        y = 28;
                        break;
                    case 1:
                        y = 119;
                        break;
                    case 2:
                        y = 121;
                        break;
                    case 3:
                        y = 116;
                        break;
                    default:
                        y = 123;
                        break;
                }

                cs[i] = (char) (c ^ y);
                ++i;
            } while (l == 0);

            return new String(cs);
        } else {
            while (true) {
                char c = cs[i];
                int y = 0;

                switch (i % 5) {
                    case 0:
                        y = 28;
                        break;
                    case 1:
                        y = 119;
                        break;
                    case 2:
                        y = 121;
                        break;
                    case 3:
                        y = 116;
                        break;
                    default:
                        y = 123;
                        break;
                }

                cs[i] = (char) (c ^ y);
                ++i;

                if (l == 0) {
                    break;
                }

                if (i >= l) {
                    break;
                }
            }

            return new String(cs);
        }
    }
}
