/*
 * Builds five pre-styled labels, one per row style index, and for each cell picks the label at
 * styleSource.getRowSpan(row), sets its text, background and foreground, and returns it. The same
 * five labels are reused for every cell this instance paints, so each call must set every property
 * it depends on. The background depends on focus and editability, and the foreground is chosen in
 * styleCell, which the subclasses reuse. The static parityFlag is shared by all renderers and
 * changes how several branches finish.
 */
package com.obrebex.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import com.obrebex.engine.AppContext;
import com.obrebex.table.model.CellSource;

/**
 * Renders cells as labels whose font and border follow the row's style index.
 */
public
class BaseCellRenderer
  implements TableCellRenderer
{
  protected Color selectedColor = Color.green;

  protected Color warningColor = Color.red;

  protected Color backgroundColor = Color.white;

  protected CellSource styleSource;

  protected JLabel[] labels;

  protected Border[] borders;

  public
  BaseCellRenderer( CellSource styleSource )
  {
    this.styleSource = styleSource;

    // If the look and feel has no font under this key, a plain JLabel's default font is used
    // instead, so baseFont is never null below.
    Font baseFont = UIManager.getFont(xorString(""));
    if (baseFont == null) baseFont = new JLabel().getFont();

    Font Bold = baseFont.deriveFont(Font.BOLD);

    Font Italic = baseFont.deriveFont(Font.ITALIC);

    labels = new JLabel[5];

    borders = new Border[5];

    // Adds 3 pixels on the right only (the arguments are top, left, bottom, right), and every
    // style keeps this padding inside its compound border.
    Border pad = BorderFactory.createEmptyBorder(0,0,0,3);

    // left aligned with horizonal spacing
	
    labels[0] = new JLabel();
    labels[0].setFont(Italic);
    borders[0] = pad;

    // left aligned with horizonal spacing
	
    labels[1] = new JLabel();
    labels[1].setFont(baseFont);
    borders[1] = pad;

    // left aligned with horizonal spacing
	
    labels[2] = new JLabel();
    labels[2].setFont(Bold);
    borders[2] = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.black),pad);

    // left aligned with horizonal spacing
	
    labels[3] = new JLabel();
    labels[3].setFont(Bold);
    // Style 3 draws a 1-pixel rule above the text and a 2-pixel rule below it.
    borders[3] = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,2,0,Color.black),pad);

    labels[4] = new JLabel();
    labels[4].setFont(Bold);
    // Style 4 uses 2-pixel rules both above and below, in color 0x990000.
    borders[4] = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2,0,2,0,new Color(0x990000)),pad);

    for(int i=0; i<labels.length; i++)
      {
	labels[i].setBorder(borders[i]);
	labels[i].setOpaque(true);
	labels[i].setBackground(backgroundColor);

	// With parityFlag set, only label 0 gets this setup and AppContext.debugEnabled is flipped
	// once.
	if( parityFlag )
	  {
	    AppContext.debugEnabled = ! AppContext.debugEnabled;
	    break;
	  }
      }
  }

  public static boolean parityFlag = false;

  public
  Component getTableCellRendererComponent(JTable table,
					  Object value,
					  boolean isSelected,
					  boolean hasFocus,
					  int row,
					  int column)
  {
    // getRowSpan must return 0 to 4 or the array index throws, and value must be non-null because
    // toString is called on it.
    JLabel label = labels[styleSource.getRowSpan(row)];

    label.setText(" " + value.toString());

    // A focused editable cell gets selectedColor, a focused read-only cell gets warningColor and
    // every other cell gets backgroundColor; isSelected is not used.
    if(hasFocus)
      {
	if(table.isCellEditable(row,column))
	  {
	    label.setBackground(selectedColor);
	    if( parityFlag )
	      {
		label.setBackground(warningColor);
		label.setBackground(backgroundColor);
	      }
	  }
	else
	  {
	    label.setBackground(warningColor);
	    if( parityFlag )
	      {
		label.setBackground(backgroundColor);
	      }
	  }
      }
    else
      {
	label.setBackground(backgroundColor);
      }

    styleCell(table, row, column, label);

    // While debugging is on, every paint toggles the shared parityFlag, so consecutive cells
    // alternate between the two branch behaviours.
    if(AppContext.debugEnabled)
      {
	parityFlag = ! parityFlag;
      }

    return(label);
  }

  /**
   * Non-editable table cells turn black, entries that styleSource marks editable turn 0x009900,
   * and the rest turn 0x000099; when parityFlag is true the early returns are skipped, so the last
   * assignment, 0x000099, always wins.
   */
  protected
  void styleCell(JTable table, int row, int column, JLabel label)
  {
    if(! table.isCellEditable(row,column))
      {
	label.setForeground(Color.black);
	if( ! parityFlag )
	  {
	    return;
	  }
      }

    if(styleSource.isEntryEditable(row, column))
      {
	label.setForeground(new Color(0x009900));
	if( ! parityFlag )
	  {
	    return;
	  }
      }

    label.setForeground(new Color(0x000099));
  }

  /**
   * The key cycles by index modulo 5, so index 5 reuses key 89; an empty input skips the guarded
   * loop and comes back empty.
   */
  private static
  String xorString(String s)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int index = 0;

    // every character is xored with a five-step key
    if (index < length) do
      {
	int key;
	switch(index % 5)
	  {
	  case 0:
	    key = 89;
	    break;
	  case 1:
	    key = 57;
	    break;
	  case 2:
	    key = 95;
	    break;
	  case 3:
	    key = 40;
	    break;
	  default:
	    key = 85;
	    break;
	  }
	chars[index] = (char)(chars[index] ^ key);
	index++;
      }
    while(index < length);

    return(new String(chars));
  }
}
