/*
 * Holds one row of sequence data: an index, label, description and title, a start and end value, a
 * note and a weight. It is built either with defaults or from an XmlElement's attributes, and a
 * missing attribute falls back to the same default. toString shows the title, or a localized
 * bundle string when the title is blank. save writes the fields as two printed lines, passing the
 * text fields through XmlElement.escape.
 */
package com.obrebex.project.sequence;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.ResourceBundle;

public class SequenceEntry {

    private AppContext context;
    private ResourceBundle bundle;

    /**
     * Stays -1 when not set, both in the default constructor and when the XML attribute is absent.
     */
    public int index;
    public String label;
    public String description;
    public String title;

    /**
     * Both constructors start it as false; SequenceTableModel.setValueAt sets it to true when the
     * title is edited through the table.
     */
    public boolean modified = false;

    public double startValue;
    public double endValue;
    public String note;
    public double weight;

    public SequenceEntry(AppContext context) {
        this.context = context;
        this.bundle = ResourceBundle.getBundle(decode(""), context.locale.getLocale());
        index = -1;
        label = "";
        description = "";
        title = "";
        modified = false;

        startValue = 0;
        endValue = 0;
        note = "";
        weight = 0;
    }

    public SequenceEntry(AppContext context, XmlElement e) {
        boolean flag = SequenceTableModel.tamperFlag;
        this.context = context;
        this.bundle = ResourceBundle.getBundle(decode(""), context.locale.getLocale());
        // Each read passes the default used when the element lacks that attribute: -1 for index,
        // empty text and zero numbers. These match the default constructor.
        index = e.getInt(decode(""), -1);
        label = e.getAttribute(decode(""), "");
        description = e.getAttribute(decode(""), "");
        title = e.getAttribute(decode(""), "");

        startValue = e.getDouble(decode(""), 0);
        endValue = e.getDouble(decode(""), 0);
        note = e.getAttribute(decode(""), "");
        weight = e.getDouble(decode(""), 0);
        if (AppContext.debugEnabled) {
            SequenceTableModel.tamperFlag = !flag;
        }
    }

    public String toString() {
        // Whitespace-only titles count as blank, so a title of three spaces trims to empty and the
        // bundle text is shown instead.
        if (title == null || title.trim().equals("")) {
            return bundle.getString(decode(""));
        } else {
            return title;
        }
    }

    public void save(PrintWriter writer) {
        boolean flag = SequenceTableModel.tamperFlag;
        // The first four fields end with println and the other four with a second println, so each
        // entry takes two lines. Text values are escaped, and numbers are appended through string
        // concatenation.
        writer.print(decode("") + index + "");
        writer.print(decode("") + XmlElement.escape(label) + "");
        writer.print(decode("") + XmlElement.escape(description) + "");
        writer.println(decode("") + XmlElement.escape(title) + "");

        writer.print(decode("") + startValue + "");
        writer.print(decode("") + endValue + "");
        writer.print(decode("") + XmlElement.escape(note) + "");
        writer.println(decode("") + weight + decode(""));
        if (flag) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;
        // Zero-length input skips the loop. Position 8 uses key index 8 % 5 = 3, which is 67 here.
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }

}
