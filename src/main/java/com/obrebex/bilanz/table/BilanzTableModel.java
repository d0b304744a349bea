package com.obrebex.bilanz.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 *  tabellenmodell mit zeitraum- und betragsspalte
 */
public class BilanzTableModel extends DefaultTableModel
{
  protected ResourceBundle bundle = ResourceBundle.getBundle( decrypt(""), Application.getStrings().getLocale() );
  private AppContext plan;
  private String[] periods;
  private double[] amounts;
  private boolean[] flags;
  private String[] columnNames = new String[] { bundle.getString( decrypt("") ), bundle.getString( decrypt("") ) };

/**
 *  instantiiert und lokalisiert Columnnames
 *  @param    double[] amounts = zahlen zugeordnet zu den zeitraeumen
 *  @param    boolean[] flags = flags fuer belegte zeilen
 */
  public BilanzTableModel(AppContext plan, double[] amounts, boolean[] flags)
  {
    super();
    boolean previousInverted = BilanzTableModel.inverted;
    this.plan    = plan;
    this.periods = plan.data.tempo.longTitles;
    this.amounts = amounts;
    this.flags   = flags;
    if(previousInverted) AppContext.debugEnabled = !AppContext.debugEnabled;
  }

  /**
   *  override methode von DefaultTableModel. columnCount is 2
   */
  public int getColumnCount()
  {
    return 2;
  }
  
  /**
   *  override methode von DefaultTableModel. liefert die spaltenklasse (einmal geladen, dann gecacht)
   */
  public Class getColumnClass(int columnIndex)
  {
    return BilanzTableModel.columnClass == null ? (BilanzTableModel.columnClass = BilanzTableModel.loadClass(decrypt(""))) : BilanzTableModel.columnClass;
  }
  
  /**
   *  override methode von DefaultTableModel. returns Columnnames
   */
  public String getColumnName(int column)
  {
    return columnNames[column];
  }

  /**
   *  override methode von DefaultTableModel. Betrags-Spalte editierbar, zeitraum-Spalte fest
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    boolean result = true;
    if(columnIndex == 0) result = false;
    return result;
  }

  /**
   *  returned fuer spalte1 zeitraumangabe, fuer spalte 2 betrag
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object result;
    if(columnIndex == 0) result = periods[rowIndex];
    else if(!flags[rowIndex]) result = "";
    else result = plan.data.midiConfig.formatValue(amounts[rowIndex]);
    return result;
  }

  /**
   *  setzt betrag zeile rowIndex
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    if(value == null || value.toString().trim().equals("")) { flags[rowIndex] = false; amounts[rowIndex] = 0.0; if(!inverted) return; }
    flags[rowIndex] = true;
    try 
    {
      amounts[rowIndex] = plan.data.midiConfig.parseValue(value.toString());
    } 
    catch(Exception ex) 
    {
      System.err.println(ex);
    }
  }
  
  /**
   *  anzahl zeilen = anzahl betraege
   */
  public int getRowCount()
  {
    int rowCount = 0;
    if(amounts != null) rowCount = amounts.length;
    return rowCount;
  }
  
  static Class columnClass;
  public static boolean inverted;

  static Class loadClass(String className)
  {
    try 
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e) 
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   *  entschluesselt string-konstanten (XOR je zeichen)
   */
  private static String decrypt(String string)
  {
    char[] cstring = string.toCharArray();
    int i = 0;
    if (i < cstring.length) do
    {
      char ckey;
      switch(i % 5)
      {
        case 0:
          ckey = 55;
          break;
        case 1:
          ckey = 108;
          break;
        case 2:
          ckey = 64;
          break;
        case 3:
          ckey = 48;
          break;
        default:
          ckey = 17;
          break;
      }
      cstring[i] = (char)(cstring[i] ^ ckey);
      i++;
    }
    while(i < cstring.length);
    return new String(cstring);
  }
  
}
