package com.obrebex.bilanz.table;

import com.obrebex.modules.tables.bilanz.av.DialogInvestition;

import javax.swing.table.DefaultTableModel;

/**
 * modellierung fuer tabelle investition in class DialogInvestition
 */
  class InvestitionTableModel extends DefaultTableModel
  {
    private       String          [] periods;
    private       double          [] amounts;
    private       boolean         [] flags;
    private final DialogInvestition dialog;
    private       String          [] columnNames;

    /**
     *  instantiiert und lokalisiert Columnnames
     *  @param    double[] amounts = zahlen zugeordnet zu den zeitraeumen
     *  @param    boolean[] flags = flags fuer belegte zeilen
     */
    public InvestitionTableModel(DialogInvestition dialog, double[] amounts, boolean[] flags)
    {
      super();
      this.dialog      = dialog;
      this.columnNames = new String[] { this.dialog.res.getString(decrypt("")), this.dialog.res.getString(decrypt("")) };
      this.periods     = dialog.plan.memory.zeitraum.labels;
      this.amounts     = amounts;
      this.flags       = flags;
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
      return DialogInvestition.class$java$lang$String == null ? (DialogInvestition.class$java$lang$String = DialogInvestition.class$(decrypt(""))) : DialogInvestition.class$java$lang$String;
    }

    /**
     *  override methode von DefaultTableModel. returns Columnnames
     */
    public String getColumnName(int column)
    {
      return this.columnNames[column];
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
      if(columnIndex == 0) result = this.periods[rowIndex];
      else if(!this.flags[rowIndex]) result = "";
      else result = dialog.plan.memory.formatter.format(this.amounts[rowIndex]);
      return result;
    }

    /**
     *  setzt betrag zeile rowIndex
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      if(value == null || value.toString().trim().equals("")) { flags[rowIndex] = false; amounts[rowIndex] = 0.0; if(!BilanzTableModel.inverted) return; }
      flags[rowIndex] = true;
      try
      {
        amounts[rowIndex] = dialog.plan.memory.formatter.parse(value.toString());
      }
      catch(Exception ex)
      {
        ex.printStackTrace(System.err);
      }
    }

    /**
     *  anzahl zeilen = anzahl betraege
     */
    public int getRowCount()
    {
      int rowCount = 0;
      if(this.amounts != null) rowCount = this.amounts.length;
      return rowCount;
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
            ckey = 44;
            break;
          case 1:
            ckey = 87;
            break;
          case 2:
            ckey = 1;
            break;
          case 3:
            ckey = 71;
            break;
          default:
            ckey = 54;
            break;
        }
        cstring[i] = (char)(cstring[i] ^ ckey);
        i++;
      }
      while(i < cstring.length);
      return new String(cstring);
    }

  }
