/*
 * Holds one double per month of the project's tempo data, plus a mode and an enabled flag, and
 * tells a ChangeListener2 when any of these change through the setters. The array is sized from
 * project.data.tempo.totalMonths at construction and is brought back to that length by
 * syncWithProject, which grows it with zeros or cuts off its tail. save writes mode, enabled and
 * the joined values as lines to a PrintWriter, and load reads the same three fields back from an
 * XmlElement.
 */
package com.obrebex.audio.buffer;

import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public class AudioBuffer {

    /**
     * Mode values; the constructor picks MODE_SINGLE when totalBS is true, otherwise the field
     * keeps MODE_DOUBLE, which is also the default used by load.
     */
    static public final int MODE_SINGLE = 1;
    static public final int MODE_DOUBLE = 2;
    static public final int MODE_TRIPLE = 3;

    private AppContext project;
    private ChangeListener2 listener;

    private int mode = MODE_DOUBLE;
    private boolean enabled = true;
    /**
     * Holds one entry per month; parseValues writes into it in place without resizing, so its
     * length must already match before load.
     */
    private double[] values = null;

    public static boolean debugMode = false;

    /**
     * project.data.tempo must already be set, because the array length is taken from totalMonths
     * here; every entry starts at 0.0.
     */
    public AudioBuffer(AppContext project, ChangeListener2 listener, boolean totalBS) {
        this.project = project;
        this.listener = listener;
        values = new double[project.data.tempo.totalMonths];
        if (totalBS) {
            mode = MODE_SINGLE;
        }
        if (AppContext.debugEnabled)
            debugMode = !debugMode;
    }

    /**
     * Equal lengths return at once, a shorter array grows by the difference and a longer one
     * shrinks by it. For example, 12 values with 15 months calls grow(3), giving 15 entries whose
     * last three are 0.0. The ArrayResizer argument is not read.
     */
    public void syncWithProject(ArrayResizer p) {
        if (values.length == project.data.tempo.totalMonths)
            return;

        else if (values.length < project.data.tempo.totalMonths) {
            grow(project.data.tempo.totalMonths - values.length);
            if (!debugMode)
                return;
        }

        shrink(values.length - project.data.tempo.totalMonths);
    }

    /**
     * Copies the existing values into a larger array; the added slots stay 0.0 because new Java
     * double arrays are zero-filled.
     */
    private void grow(int amount) {
        final boolean se = debugMode;
        double[] buf = new double[values.length + amount];

        for (int index = 0; index < values.length; ++index) {
            buf[index] = values[index];
            if (se) {
                return;
            }
        }

        values = buf;
    }

    /**
     * Keeps the first values.length - amount entries and drops the rest; an amount larger than the
     * current length makes the allocation throw NegativeArraySizeException.
     */
    private void shrink(int amount) {
        final boolean se = debugMode;
        double[] buf = new double[values.length - amount];

        for (int index = 0; index < buf.length; ++index) {
            buf[index] = values[index];
            if (se) {
                return;
            }
        }

        values = buf;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The listener fires only when the mode really changes; the value is not checked against the
     * MODE constants.
     */
    public void setMode(int mode) {
        boolean changed = (mode != this.mode);
        this.mode = mode;
        if (changed)
            listener.onChanged();
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * As with setMode, setting the same value again does not notify the listener.
     */
    public void setEnabled(boolean enabled) {
        boolean changed = (this.enabled != enabled);
        this.enabled = enabled;
        if (changed)
            listener.onChanged();
    }

    /**
     * Returns the field itself, so writes into the returned array change this buffer without any
     * listener call.
     */
    public double[] getValues() {
        return values;
    }

    /**
     * Always notifies, even when the same array is passed; its length is not checked against
     * totalMonths until the next syncWithProject.
     */
    public void setValues(double[] values) {
        this.values = values;
        listener.onChanged();
    }

    /**
     * Writes a leading line, then one line each for mode, enabled and the joined values, then a
     * trailing line, in that order; load reads back the same three fields.
     */
    public void save(PrintWriter writer) {
        final boolean se = debugMode;
        writer.println(decodeString(""));
        writer.println(decodeString("") + mode + "");

        writer.println(decodeString("") + enabled + "");

        writer.println(decodeString("") + this.formatValues() + "");

        writer.println(decodeString(""));
        if (se) AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    /**
     * Joins the values with Double.toString, adding the separator between entries but not after
     * the last; an empty array gives an empty string.
     */
    private String formatValues() {
        final boolean se = debugMode;
        StringBuffer buffer = new StringBuffer();

        for (int index = 0; index < this.values.length; ++index) {
            buffer.append(Double.toString(this.values[index]));
            if (se) return buffer.toString();

            if (index != this.values.length - 1) {
                buffer.append("");
            }

            if (se) {
                break;
            }
        }

        return buffer.toString();
    }

    /**
     * Mode and enabled are assigned directly rather than through the setters, so loading never
     * notifies the listener.
     */
    public void load(XmlElement e) {
        this.mode = e.getInt(decodeString(""), MODE_DOUBLE);
        this.enabled = e.getBoolean(decodeString(""), decodeString(""), decodeString(""), true);
        this.parseValues(e.getAttribute(decodeString(""), ""));
    }

    /**
     * Stops when either the array or the tokens run out: extra tokens are ignored and missing ones
     * leave the later entries unchanged. A token that fails to parse is printed to standard error,
     * its slot keeps its old value, and parsing goes on with the next token.
     */
    private void parseValues(String text) {
        StringTokenizer tokenizer = new StringTokenizer(text, "");

        for (int index = 0; index < this.values.length && tokenizer.hasMoreTokens(); ++index) {
            String token = tokenizer.nextToken();
            try {
                this.values[index] = Double.parseDouble(token);
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
            if (debugMode) {
                break;
            }
        }

    }

    /**
     * Returns the input with each character XORed against a key chosen by its position modulo 5,
     * alternating between a step that checks whether any characters remain and a step that
     * converts one character.
     */
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int index = 0;
        byte state;
        if (length == 1)
            state = 0;
        else {

            state = 1;

        }
        while (true) {
            if (state == 0) {
                char[] tempChars = chars;
                int charPosition = index;
                while (true) {
                    char current = tempChars[charPosition];
                    char secondXorKey;
                    switch (index % 5) {
                        case 0:
                            secondXorKey = '&';
                            break;
                        case 1:
                            secondXorKey = '6';
                            break;
                        case 2:
                            secondXorKey = '-';
                            break;
                        case 3:
                            secondXorKey = 'W';
                            break;
                        default:
                            secondXorKey = 'K';
                    }
                    tempChars[charPosition] = (char) (current ^ secondXorKey);
                    ++index;
                    if (length == 0) {
                        tempChars = chars;
                        charPosition = length;
                    } else {
                        state = 1;
                        break;
                    }
                }
            } else {
                if (index >= length) {
                    break;
                }

                state = 0;
            }
        }
        return new String(chars);
    }
}
