/*
 * Renders rows whose style index is 1 as a centred checkbox and all other rows as the inherited
 * label for that style, changing only its background. The checkbox is ticked when the cell value's
 * text equals the string from xorString2, and isSelected is not used.
 */
package com.obrebex.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import com.obrebex.table.model.CellSource;

class CheckBoxCellRenderer
  extends BaseCellRenderer
{
  private JCheckBox checkBox = new JCheckBox();

  public
  CheckBoxCellRenderer( CellSource styleSource )
  {
    super( styleSource );

    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    checkBox.setOpaque(true);
  }

  public
  Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
  {
    // Indexes 0, 2, 3 and 4 fall through to the labels, and an index outside 0 to 4 throws.
    int labelsX = styleSource.getRowSpan(row);

    if(labelsX == 1)
      {
	checkBox.setSelected(value.toString().equals(xorString2("")));

	// With parityFlag set, a focused checkbox still ends up white.
	if(hasFocus)
	  {
	    checkBox.setBackground(selectedColor);
	    if( parityFlag )
	      {
		checkBox.setBackground(Color.white);
	      }
	  }
	else
	  {
	    checkBox.setBackground(Color.white);
	  }

	return(checkBox);
      }

    // No text or foreground is set on this path; only the background changes.
    JLabel label = labels[labelsX];

    if(hasFocus)
      {
	label.setBackground(warningColor);
	if( parityFlag )
	  {
	    label.setBackground(Color.white);
	    return(label);
	  }
      }
    else
      {
	label.setBackground(Color.white);
      }

    return(label);
  }

  /**
   * Uses the same scheme as the base class's helper with its own five keys, and an empty input
   * returns empty.
   */
  private static
  String xorString2(String s)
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
	    key = 59;
	    break;
	  case 1:
	    key = 100;
	    break;
	  case 2:
	    key = 15;
	    break;
	  case 3:
	    key = 61;
	    break;
	  default:
	    key = 33;
	    break;
	  }
	chars[index] = (char)(chars[index] ^ key);
	index++;
      }
    while(index < length);

    return(new String(chars));
  }
}
