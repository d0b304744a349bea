/*
 * A read-only, five-column Swing table model over a Vector of TableEntry rows: title and
 * description looked up by the project file's name, a path, and two Boolean flags. Headers come
 * from a resource bundle for the application's locale. save writes all rows as one zip entry
 * between fixed lines, each row writing itself, and load parses that entry as XML, appending one
 * TableEntry per child element. Failures in either are printed and swallowed.
 */
package com.obrebex.ui.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.table.DefaultTableModel;

public class EntryTableModel extends DefaultTableModel {

    private AppContext app;
    private Vector rows;
    private String[] columnNames;
    private Class[] columnClasses;
    private static final String placeholder = "";
    static Class stringClass;
    static Class booleanClass;
   public static boolean earlyExit;

    public EntryTableModel(AppContext app) {
        // Starts with room for 10 rows and grows by 10.
        this.rows = new Vector(10, 10);
        this.columnNames = new String[]{"", "", "", "", ""};
        Class[] classes = new Class[5];
        Class columnClass;
        // Each column class is cached in a static field on first use: columns 0 to 2 String, 3 and
        // 4 Boolean, matching getValueAt so a JTable draws the flags with its Boolean renderer.
        if(stringClass != null) {
            columnClass = stringClass;
        } else {
            stringClass = columnClass = String.class;
        }

        classes[0] = columnClass;
        if(stringClass != null) {
            columnClass = stringClass;
        } else {
            stringClass = columnClass = String.class;
        }

        classes[1] = columnClass;
        if(stringClass != null) {
            columnClass = stringClass;
        } else {
            stringClass = columnClass = String.class;
        }

        classes[2] = columnClass;
        if(booleanClass != null) {
            columnClass = booleanClass;
        } else {
            booleanClass = columnClass = Boolean.class;
        }

        classes[3] = columnClass;
        if(booleanClass != null) {
            columnClass = booleanClass;
        } else {
            booleanClass = columnClass = Boolean.class;
        }

        classes[4] = columnClass;
        this.columnClasses = classes;
        this.app = app;
        // getBundle and getString throw MissingResourceException for a missing bundle or key, and
        // the constructor does not catch it.
        ResourceBundle bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
        this.columnNames[0] = bundle.getString(unscramble(""));
        this.columnNames[1] = bundle.getString(unscramble(""));
        this.columnNames[2] = bundle.getString(unscramble(""));
        this.columnNames[3] = bundle.getString(unscramble(""));
        this.columnNames[4] = bundle.getString(unscramble(""));
    }

    public int size() {
        return this.rows.size();
    }

    public void add(TableEntry entry) {
        this.rows.add(entry);
        // Fires a full structure change rather than a row insert, so each add makes listening
        // tables rebuild, once per row during load.
        this.fireTableStructureChanged();
    }

    public TableEntry getEntry(int index) {
        return (TableEntry)this.rows.elementAt(index);
    }

    public void setEntry(TableEntry entry, int index) {
        // index must lie in 0..size()-1, or Vector throws ArrayIndexOutOfBoundsException.
        this.rows.setElementAt(entry, index);
        this.fireTableDataChanged();
    }

    public void removeEntry(int index) {
        this.rows.removeElementAt(index);
        this.fireTableDataChanged();
    }

    public int getRowCount() {
        // The superclass constructor calls this override before rows is assigned, which is why
        // null counts as zero rows.
        return this.rows == null?0:this.rows.size();
    }

    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int c) {
        return this.columnNames[c];
    }

    public Class getColumnClass(int c) {
        return this.columnClasses[c];
    }

    public Object getValueAt(int r, int c) {
        TableEntry entry = (TableEntry)this.rows.elementAt(r);
        switch(c) {
        case 0:
            // Text columns resolve through lookup with the project file's name; the default branch
            // serves column 4 and any larger index.
            return entry.title.lookup(this.app.data.projectFile.getName());
        case 1:
            return entry.description.lookup(this.app.data.projectFile.getName());
        case 2:
            return entry.path;
        case 3:
            return new Boolean(entry.selected);
        default:
            return new Boolean(entry.locked);
        }
    }

    public boolean isCellEditable(int row, int col) {
        // No cell is editable here; rows change only through add, setEntry and removeEntry.
        return false;
    }

    /**
     * The caller owns zos: the entry is not closed here and the PrintWriter is only flushed,
     * because closing it would close the zip stream.
     */
    public void save(ZipOutputStream zos) {
        boolean exitFlag = earlyExit;

        try {
            // The entry must be opened before anything is written, or the lines would land in no
            // entry.
            zos.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter out = new PrintWriter(zos);
            out.println(unscramble(""));
            out.println(unscramble(""));

            int p = 0;


            while(p < this.rows.size()) {
                TableEntry entry = this.getEntry(p);
                entry.write(out);
                ++p;
                if(exitFlag) {
                    return;
                }

                if(exitFlag) {
                    break;
                }
            }

            out.println(unscramble(""));
            // PrintWriter buffers its output; without the flush, rows and the closing line may
            // never reach the entry.
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    public void load(ZipFile zipFile) {
        boolean exitFlag = earlyExit;
        // If the entry is missing this is null, getInputStream then throws, and the catch leaves
        // the model unchanged.
        ZipEntry zipEntry = zipFile.getEntry(unscramble(""));

        try {
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(zipEntry));
            XmlElement xml = new XmlElement();
            xml.parse(reader);
            int count = xml.getChildCount();

            // Rows are appended to the existing ones, so loading twice without clearing duplicates
            // every entry.
            for(int p = 0; p < count; ++p) {
                TableEntry entry = new TableEntry(this.app);
                entry.read((XmlElement)xml.getChildren().elementAt(p));
                this.add(entry);
                if(exitFlag) {
                    break;
                }

                if(exitFlag) {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

   /**
    * Resolves a class by name and turns ClassNotFoundException into a NoClassDefFoundError
    * carrying it as cause, rethrown unchecked.
    */
   static Class classFor(String className) {
      try {
         try {
            return Class.forName(className);
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError().initCause(ex);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Same five-key XOR cycle as the other helpers; n starts at 1 unless the input has one char,
    * and each pass through the else branch XORs one char and sets n back to 1, so the end check
    * runs before every further char.
    */
   private static String unscramble(String inn) {
      char[] message = inn.toCharArray();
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
                  key = 24;
                  break;
               case 1:
                  key = 56;
                  break;
               case 2:
                  key = 41;
                  break;
               case 3:
                  key = 109;
                  break;
               default:
                  key = 46;
            }

            chars[index] = (char)(oldChar ^ key);
            ++index;
            if(0 < chars.length) {
               n = 1;
            } else {
               chars = message;
               n = 0;
            }
         }
      }
   }

   /**
    * The cast to the erased type T lets a checked throwable leave without a throws clause, and the
    * RuntimeException return type lets callers write throw sneakyThrow(t).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
