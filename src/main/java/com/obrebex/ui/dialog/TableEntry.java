/*
 * Holds one table entry: selection and lock flags, path and file strings, parallel key and value
 * arrays, plain text fields and a set of StringConfig labels. write prints them to a PrintWriter,
 * escaping plain strings with XmlElement.escape and letting each StringConfig dump itself. read
 * fills them back from the child elements of an XmlElement, matching each child by a name that
 * comes from unscramble. The static EntryTableModel.earlyExit flag, read once at the start of
 * write and of read, changes how far each goes, and write may flip it when AppContext.debugEnabled
 * is set.
 */
package com.obrebex.ui.dialog;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

public class TableEntry {

   /**
    * Used only by toString, which needs app.data.projectFile to resolve the title and description.
    */
   private AppContext app;
   public boolean selected;
   public boolean locked;
   public String path;
   public String file;
   /**
    * Paired by index with values, so keys[k] goes with values[k]. read gives both arrays the same
    * length, write expects values to be at least as long as keys, and both stay null until read
    * finds the pair element.
    */
   public Object[] keys;
   public String[] values;
   public String name;
   public String category;
   public StringConfig title;
   public StringConfig description;
   public StringConfig subtitle;
   public StringConfig dateLabel;
   public StringConfig timeLabel;
   public StringConfig sizeLabel;
   public StringConfig typeLabel;
   public StringConfig sourceLabel;
   public StringConfig targetLabel;
   public StringConfig noteLabel;
   public StringConfig tagLabel;
   public String url;
   public String author;
   public String version;
   public StringConfig hintLabel;
   public StringConfig errorLabel;
   public StringConfig warningLabel;
   public StringConfig infoLabel;
   public StringConfig helpLabel;
   public StringConfig footerLabel;


    /**
     * These defaults are selected true, locked false, empty strings, fresh StringConfig objects
     * and null arrays. read overwrites only the fields whose elements it finds, so a missing
     * element keeps its default.
     */
    public TableEntry(AppContext app) {
        this.selected = true;
        this.locked = false;
        this.name = unscramble("");
        this.description = new StringConfig();
        this.title = new StringConfig();
        this.subtitle = new StringConfig();
        this.path = "";
        this.file = "";
        this.keys = null;
        this.values = null;
        this.category = "";
        this.dateLabel = new StringConfig();
        this.timeLabel = new StringConfig();
        this.sizeLabel = new StringConfig();
        this.typeLabel = new StringConfig();
        this.sourceLabel = new StringConfig();
        this.targetLabel = new StringConfig();
        this.noteLabel = new StringConfig();
        this.tagLabel = new StringConfig();
        this.url = "";
        this.author = "";
        this.version = "";
        this.hintLabel = new StringConfig();
        this.errorLabel = new StringConfig();
        this.warningLabel = new StringConfig();
        this.infoLabel = new StringConfig();
        this.helpLabel = new StringConfig();
        this.footerLabel = new StringConfig();
        this.app = app;
    }

    /**
     * Gives "title description" on the first line and the path on the second, with both labels
     * looked up by the project file's name; app, app.data and its projectFile must be set.
     */
    public String toString() {
        return this.title.lookup(this.app.data.projectFile.getName()) + " " + this.description.lookup(this.app.data.projectFile.getName()) + "\n" + this.path;
    }

    /**
     * Writes one tag line per field group: plain values sit between an opening and a closing
     * string on one line, and StringConfig dumps sit between two tag lines.
     */
    public void write(PrintWriter pw) {
        boolean exitFlag = EntryTableModel.earlyExit;
        pw.println(unscramble(""));
        pw.println(unscramble("") + String.valueOf(this.selected) + unscramble(""));
        pw.println(unscramble("") + String.valueOf(this.locked) + unscramble(""));
        pw.println(unscramble(""));
        this.description.dump(pw);
        pw.println(unscramble(""));
        pw.println(unscramble(""));
        this.title.dump(pw);
        pw.println(unscramble(""));
        pw.println(unscramble(""));
        this.subtitle.dump(pw);
        pw.println(unscramble(""));
        pw.println(unscramble("") + XmlElement.escape(this.path) + unscramble(""));
        pw.println(unscramble("") + XmlElement.escape(this.file) + unscramble(""));
        pw.println(unscramble(""));
        body: {
            // A null or empty keys array writes no pairs, only the tag lines around the block.
            if(this.keys != null && this.keys.length != 0) {
                int p = 0;


                while(true) {
                    if(p >= this.keys.length) {
                        break;
                    }

                    // Each pair takes two lines, key then value. keys[p] goes through toString
                    // because keys is declared Object[], and values needs an element for each key,
                    // so three keys write six lines here.
                    pw.println(unscramble("") + XmlElement.escape(this.keys[p].toString()) + unscramble(""));
                    pw.println(unscramble("") + XmlElement.escape(this.values[p]) + unscramble(""));
                    ++p;
                    if(exitFlag) {
                        // a set flag skips the rest of the entry
                        break body;
                    }
                }
            }

            // Reached when the loop ends without the break, including when there are no keys.
            pw.println(unscramble(""));
            pw.println(unscramble("") + XmlElement.escape(this.name) + unscramble(""));
            pw.println(unscramble("") + XmlElement.escape(this.category) + unscramble(""));
            pw.println(unscramble(""));
            this.dateLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.timeLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.sizeLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.typeLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.sourceLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.targetLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.noteLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.tagLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble("") + XmlElement.escape(this.url) + unscramble(""));
            pw.println(unscramble("") + XmlElement.escape(this.author) + unscramble(""));
            pw.println(unscramble("") + XmlElement.escape(this.version) + unscramble(""));
            pw.println(unscramble(""));
            this.hintLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.errorLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.warningLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.infoLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.helpLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
            this.footerLabel.dump(pw);
            pw.println(unscramble(""));
            pw.println(unscramble(""));
        }
        // Runs after every write, even a shortened one, and sets the shared flag to the opposite
        // of the value read at the start. With debugging on, and nothing else changing the flag,
        // successive writes alternate between full and shortened output.
        if(AppContext.debugEnabled) {
            EntryTableModel.earlyExit = !exitFlag;
        }

    }

    /**
     * Walks the children in order and tests every name against each field, so a later child with
     * the same name replaces what an earlier one set.
     */
    public void read(XmlElement xml) {
        boolean exitFlag = EntryTableModel.earlyExit;
        Vector nodes = xml.getChildren();

        for(int i = 0; i < nodes.size(); ++i) {
            XmlElement node = (XmlElement)nodes.elementAt(i);
            if(node.getName().equals(unscramble(""))) {
                // A missing value counts as true. Otherwise Boolean.valueOf gives true only for
                // "true" in any letter case, so "yes" or "1" read as false.
                this.selected = node.getValue() == null || Boolean.valueOf(node.getValue()).booleanValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.locked = node.getValue() == null || Boolean.valueOf(node.getValue()).booleanValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.description = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.title = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.subtitle = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                // A missing value becomes the empty string rather than null, so later escaping and
                // string concatenation see an empty string.
                this.path = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.file = node.getValue() == null?"":node.getValue();
            }

            int k;
            if(node.getName().equals(unscramble(""))) {
                Vector children = node.getChildren();
                // Children alternate key, value, key, value, and integer division drops an
                // unpaired last child: 5 children give 2 pairs from indexes 0 to 3, and index 4 is
                // ignored. An element with no children gives empty arrays, not null.
                this.keys = new String[children.size() / 2];
                this.values = new String[children.size() / 2];

                for(k = 0; k < children.size() / 2; ++k) {
                    XmlElement keyNode = (XmlElement)children.elementAt(k * 2);
                    if(exitFlag) {
                        // a set flag makes this cast fail with a ClassCastException
                        node = (XmlElement)(Object)this.keys;
                    }

                    this.keys[k] = keyNode.getValue() == null?"":keyNode.getValue();
                    XmlElement valueNode = (XmlElement)children.elementAt(k * 2 + 1);
                    this.values[k] = valueNode.getValue() == null?"":valueNode.getValue();
                }
            }

            if(node.getName().equals(unscramble(""))) {
                this.name = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.category = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.dateLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.timeLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.sizeLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.typeLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.sourceLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.targetLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.noteLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.tagLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.url = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.author = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.version = node.getValue() == null?"":node.getValue();
            }

            if(node.getName().equals(unscramble(""))) {
                this.hintLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.errorLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.warningLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.infoLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.helpLabel = StringConfig.fromXml(node);
            }

            if(node.getName().equals(unscramble(""))) {
                this.footerLabel = StringConfig.fromXml(node);
            }

            // With the flag set, only the first child is examined, so every later field keeps its
            // earlier value.
            if(exitFlag) {
                break;
            }
        }

    }

   /**
    * Uses the same scheme as in CellRenderer with its own five keys: each character is XORed once
    * with the key for its position mod 5. Position 3 uses 121, and position 5 wraps back to 103.
    */
   private static String unscramble(String inn) {
      char[] message = inn.toCharArray();
      // For one-character input n starts at 0, so the XOR runs before any bound check. Any other
      // length, empty included, checks first, and empty input returns at once.
      int n = message.length == 1?0:1;
      int index = 0;
      char[] chars = message;

      while(true) {
         if(n != 0) {
            if(index >= message.length) {
               return new String(message);
            }

            n = 0;
         } else {
            char oldChar = chars[index];
            char key;
            switch(index % 5) {
               case 0:
                  key = 103;
                  break;
               case 1:
                  key = 40;
                  break;
               case 2:
                  key = 87;
                  break;
               case 3:
                  key = 121;
                  break;
               default:
                  key = 51;
            }

            chars[index] = (char)(oldChar ^ key);
            ++index;
            // chars was just indexed, so its length is above 0 here and n goes back to 1, making
            // the next pass check whether every character is done.
            if(0 < chars.length) {
               n = 1;
            } else {
               chars = message;
               n = 0;
            }
         }
      }
   }
}
