/*
 * Shows three per-month series (levels, rates, sustains) as the three rows of a Swing table, with
 * column 0 holding row labels and one further column per month of the context's tempo. Cell edits
 * parse text through midiConfig, store the number in the matching array and call recalculate,
 * which writes a running balance into the values of the envelope ParamNode, starting from that
 * node's offset. save writes the arrays as text, and load reads them back from child elements by
 * position and then recalculates. The constructor registers the model with engineState, so
 * setValue can later grow the arrays when the month count expands.
 */
package com.obrebex.grid.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.node.ParamNode;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

public class EnvelopeTableModel extends DefaultTableModel implements ShiftTarget {

    private ResourceBundle bundle;
    private AppContext sequence;
    /**
     * Located by name in the sequence store, and written by recalculate; its offset is the
     * starting balance.
     */
    ParamNode envelope = null;
    /**
     * The three arrays are indexed by month (table column minus one) and are sized to totalMonths
     * at construction.
     */
    private double[] levels;
    private double[] rates;
    private double[] sustains;

    public EnvelopeTableModel(AppContext context) {
        this.bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
        this.sequence = context;
        this.envelope = context.data.effects.sequenceStore.findNode(decrypt(""));
        this.levels = new double[context.data.tempo.totalMonths];
        this.rates = new double[context.data.tempo.totalMonths];
        this.sustains = new double[context.data.tempo.totalMonths];
        // Registered as a ShiftTarget so setValue can receive ArrayResizer changes.
        context.engineState.add(this);
    }

    // Rebuilds the running totals of the envelope, one entry per column.
    private void recalculate() {
        // For example, offset 100, level 10, rate 3 and sustain 2 give values[0] = 105; a next
        // month with level 5 and nothing else gives 110.
        this.envelope.values[0] = getLength() + getLevel(0) - getRate(0) - getSustain(0);

        // The loop runs to the node's length, so each of the three arrays must be at least that
        // long or indexing throws.
        for(int index = 1; index < this.envelope.values.length; ++index) {
            this.envelope.values[index] = this.envelope.values[index - 1] + getLevel(index) - getRate(index) - getSustain(index);

            if (TreeTableModel.DEBUG) {
                break;
            }
        }

    }

    public double getLevel(int index) {
        return this.levels[index];
    }

    public double getRate(int index) {
        return this.rates[index];
    }

    public double getSustain(int index) {
        return this.sustains[index];
    }

    /**
     * The balance that recalculate starts from is read from the node each time, not cached.
     */
    public double getLength() {
        return this.envelope.getOffset();
    }

    public void save(PrintWriter writer) {
        boolean debug = TreeTableModel.DEBUG;
        // Writes an opening line, then one entry per month with its level, rate and sustain, then
        // a closing line.
        writer.println(decrypt(""));
        int index = 0;

        while(index < this.levels.length) {
            writer.println(decrypt(""));
            writer.print(decrypt("") + this.levels[index] + decrypt(""));
            writer.print(decrypt("") + this.rates[index] + decrypt(""));
            writer.println(decrypt("") + this.sustains[index] + decrypt(""));
            ++index;
            if(debug) {
                return;
            }

            if(debug) {
                break;
            }
        }

        writer.println(decrypt(""));
    }

    public void load(XmlElement element) {
        boolean debug = TreeTableModel.DEBUG;
        // A missing attribute defaults to 0.0, and only a non-zero value replaces the offset, so a
        // stored zero leaves the current offset in place.
        double offset = element.getDouble(decrypt(""), 0.0D);
        if(offset != 0.0D) {
            this.envelope.setOffset(offset);
        }

        int index = 0;

        // Child i supplies month i, so the element needs at least one child per month; missing
        // attributes read as 0.0.
        while(index < this.levels.length) {
            XmlElement child = (XmlElement)element.getChildren().elementAt(index);
            this.levels[index] = child.getDouble(decrypt(""), 0.0D);
            this.rates[index] = child.getDouble(decrypt(""), 0.0D);
            this.sustains[index] = child.getDouble(decrypt(""), 0.0D);
            ++index;
            if(debug) {
                return;
            }

            if(debug) {
                break;
            }
        }

        // Recomputes the balances once after every month has been loaded, rather than once per
        // month.
        this.recalculate();
    }

    public int getColumnCount() {
        // Without a context only the label column exists; with 12 months there are 13 columns.
        if(this.sequence == null) {
            return 1;
        } else {
            int size = this.sequence.data.tempo.totalMonths;

            return size + 1;
        }
    }

    public int getRowCount() {
        return 3;
    }

    public String getColumnName(int column) {
        // Column 1 maps to shortTitles[0]; the pre-decrement shifts past the label column.
        return column == 0?this.bundle.getString(decrypt("")):this.sequence.data.tempo.shortTitles[--column];
    }

    static Class columnClass;
    /**
     * Caches String.class in a static field on first call and returns it for every column.
     */
    public Class getColumnClass(int column) {
        if (columnClass==null) {
            columnClass = String.class;
            return columnClass;
        }
       else
        {
            return columnClass;
        }
    }

    public boolean isCellEditable(int row, int column) {
        // Only the label column is read-only.
        return column != 0;
    }

    public Object getValueAt(int row, int column) {
        if(column == 0) {
            switch(row) {
            case 0:
                return this.bundle.getString(decrypt(""));
            case 1:
                return this.bundle.getString(decrypt(""));
            case 2:
                return this.bundle.getString(decrypt(""));
            default:
                return "";
            }
        } else {
            // Shifts past the label column so column 1 reads month 0.
            --column;
            switch(row) {
            case 0:
                return this.sequence.data.midiConfig.formatValue(this.levels[column]);
            case 1:
                return this.sequence.data.midiConfig.formatValue(this.rates[column]);
            case 2:
                return this.sequence.data.midiConfig.formatValue(this.sustains[column]);
            default:
                return "";
            }
        }
    }

    public void setValueAt(Object value, int row, int column) {
        boolean debug = TreeTableModel.DEBUG;
        double number = 0.0D;
        // A null or blank cell stores 0.0, so clearing a cell zeroes that month.
        if(value != null && !value.toString().trim().equals("")) {
            try {
                number = this.sequence.data.midiConfig.parseValue(value.toString());
            } catch (Exception exception) {
                // Text that fails to parse leaves the arrays and balances unchanged.
                return;
            }
        }

        --column;
        switch(row) {
        case 0:
            this.levels[column] = number;
            if(debug) {
                break;
            }

            this.recalculate();
            return;
        case 1:
            // Leaves the switch so the rates assignment after it handles row 1.
            break;
        case 2:
            this.sustains[column] = number;
            this.recalculate();
            return;
        default:
            this.recalculate();
            return;
        }

        this.rates[column] = number;
        if(!debug) {
            this.recalculate();
            return;
        }

        this.sustains[column] = number;
        this.recalculate();
    }

    public int[] getValues() {
        return null;
    }

    public int getCount() {
        return 2930;
    }

    /**
     * The index is ignored; only an expanding ArrayResizer resizes the arrays, while any other
     * change just recomputes and refreshes.
     */
    public void setValue(int index, Object change) {
        if(change instanceof ArrayResizer) {
            ArrayResizer resizer = (ArrayResizer)change;
            if(resizer.isExpanding()) {
                this.levels = resizer.resizeDouble(this.levels);
                this.rates = resizer.resizeDouble(this.rates);
                this.sustains = resizer.resizeDouble(this.sustains);
            }
        }

        this.recalculate();
        // Tells listeners that every cell value may have changed.
        this.fireTableDataChanged();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    // Decodes an obfuscated string constant with a five-value XOR key.
    private static String decrypt(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
