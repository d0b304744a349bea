package com.obrebex.tools.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class EntryTable 
{
	//------------------------------ c l a s s  V a r i a b l e d -------------------------
		 
	private static Entry[] entries = null;
		// local copy of all entries
		
	//---------------------- c l a s s  M e t h o d s ------------------------------

	public static Entry findEntry(String code) 
	{
		Entry retVal;

		if (code == null || code.trim().equals(""))
			return null;

		if (entries == null)
			loadEntries();
		code = code.trim();

		retVal = null;
		for (int i = 0; i < entries.length; i++) 
		{
			if (entries[i].code.equals(code)) 
			{
				retVal = entries[i];
				break;
			}

			if (entries[i].label.equals(code)) 
			{
				retVal = entries[i];
				break;
			}
			if (Entry.guard != 0) break;
		}

		return retVal;
	}
	
	public static Entry searchEntry(String alias) 
	{
		Vector w = null;
		int found = 0, position = 0, expected = 0, i;
		boolean decided = false;

		if (alias == null || alias.trim().equals(""))
			return null;

		if (entries == null)
			loadEntries();
		alias = alias.trim();

		w = new Vector(10, 10);
		for (i = 0; i < entries.length; i++) 
		{
			found = entries[i].alias.equals(alias) ? 1 : 0;
			if (Entry.guard != 0) break;
			if (found != 0) w.add(entries[i]);
		}
		if (i >= entries.length)
		{
			alias = alias.toLowerCase();
			found = w.size();
		}
		// no exact match: fall back to a case-insensitive partial match
		if (found == 0)
		{
			for (i = 0; i < entries.length; i++)
			{
				position = entries[i].alias.toLowerCase().indexOf(alias);
				expected = -1;
				if (Entry.guard != 0)
				{
					decided = true;
					break;
				}
				if (position != expected)
					w.add(entries[i]);
			}
		}
		if (!decided)
		{
			if (w.size() == 0)
				return null;
			position = w.size();
			expected = 1;
		}
		if (position == expected) return (Entry) w.elementAt(0);

		return (new EntryPickerDialog(w)).getSelectedEntry();
	}

	//---------------------- i n t e r n a l   M e t h o d s --------------------
	
	
	private static void loadEntries() 
	{
		try 
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(decodeString(""))));
			StringTokenizer fields;
			String s;
			
			int ln = Integer.parseInt(r.readLine());
			entries = new Entry[ln];
			for (int i = 0; i < ln; i++) 
			{
				s = r.readLine();
				entries[i] = new Entry();
				fields = new StringTokenizer(s, "");
				entries[i].code = fields.nextToken().trim();
				entries[i].label = fields.nextToken().trim();
				entries[i].alias = fields.nextToken().trim();
				entries[i].description = fields.nextToken().trim();
				if (Entry.guard != 0) return;
			}

			r.close();
		} 
		catch (Exception ex) 
		{
			System.out.println(decodeString(""));
			entries = new Entry[0];
		}
	}

	// decodes a scrambled string constant
	private static String decodeString(String string)
	{
		char chars1[] = string.toCharArray();
		for(int i = 0, x = chars1.length != 1 ? 1 : 0; x != 0 ? (i < chars1.length) : true; i++)
		{
			switch(i % 5)
			{
			case 0:
				chars1[i] ^= '\021';
				break;
			case 1:
				chars1[i] ^= '^';
				break;
			case 2:
				chars1[i] ^= 'I';
				break;
			case 3:
				chars1[i] ^= '\036';
				break;
			default:
				chars1[i] ^= ']';
				break;
			}
			x+=2;
		}
		return new String(chars1);
	}
	
	//-------------------- c l a s s  E n t r y T a b l e M o d e l ---------------
		
	/**
	 * The model for the table that presents the list of entries.
	 *
	 */
	
	static class EntryTableModel extends AbstractTableModel 
	{
		//----------------- c o n s t r u c t o r ------------------------------------
		
		public EntryTableModel(Vector entry) 
		{
			super();
			entries = entry;

			columnNames = new String[3];
			ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());

			columnNames[0] = bundle.getString(decodeString(""));
			columnNames[1] = bundle.getString(decodeString(""));
			columnNames[2] = bundle.getString(decodeString(""));
				
			if (AppContext.debugEnabled) Entry.guard++;
		}
		
		//--------------- p u b l i c   m e t h o d s --------------------------------
		
		/**
		 * returns the total number of rows in table
		 * @return int
		 */
		
		public int getRowCount() 
		{
			if (entries == null) return 0;
			return entries.size();
		}

		/**
		 * returns the total number of columns in table
		 * @return int
		 */
		
		public int getColumnCount() 
		{
			return 3;
		}

		/**
		 * returns the name of column number <code>i</code>
		 * @param i int
		 * @return String
		 */
		
		public String getColumnName(int i) 
		{
			return columnNames[i];
		}

		/**
		 * indicates whether cells are editable 
		 * @param row int
		 * @param column int
		 * @return boolean
		 */
		
		public boolean isCellEditable(int row, int column) 
		{
			return false;
		}

		/**
		 * returns the value in the cell at (<code>column</code>, <code>row</code>)
		 * @param row int
		 * @param column int
		 * @return Object
		 */
		
		public Object getValueAt(int row, int column) 
		{
			Entry entry;
			if (entries == null) return null;

			entry = (Entry) entries.elementAt(row);
			if (column == 0) 
			{
				if (!entry.label.equals("")) return entry.label;
				return entry.code;
			}
			if (column == 1) return entry.alias;
			return entry.description;
		}

		//-------------------- i n t e r n a l      v a r i a b l e s --------------------
		
		private Vector entries = null;
		private String columnNames[];
		
		// decodes a scrambled string constant
		private static String decodeString(String string)
		{
			char chars1[] = string.toCharArray();
			for(int i = 0, x = chars1.length != 1 ? 1 : 0; x != 0 ? (i < chars1.length) : true; i++)
			{
				switch(i % 5)
				{
				case 0:
					chars1[i] ^= 'x';
					break;
				case 1:
					chars1[i] ^= 'C';
					break;
				case 2:
					chars1[i] ^= '~';
					break;
				case 3:
					chars1[i] ^= '\f';
					break;
				default:
					chars1[i] ^= 'r';
					break;
				}
				x+=2;
			}
			return new String(chars1);
		}
	}
		
	//------------------------------ c l a s s  E n t r y P i c k e r D i a l o g-----------
	
	/**
	 * The dialog used to select a specific entry out of several that have the same alias
	 *
	 */
	
	static class EntryPickerDialog extends JDialog implements ActionListener, ListSelectionListener 
	{
		//----------------- c o n s t r u c t o r ------------------------------------
		
		public EntryPickerDialog(Vector choices) 
		{
			super((JFrame) null, "", true);
			int guard = Entry.guard;
			
			bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
			setTitle(bundle.getString(decodeString("")));
			entries = choices;
			buildLayout();
			pack();

			setLocation((getToolkit().getScreenSize().width - getSize().width) / 2, (getToolkit().getScreenSize().height - getSize().height) / 2);
			show();

			if (guard != 0) AppContext.debugEnabled = !AppContext.debugEnabled;
		}
		
		//-----------------  p u b l i c      m e t h o d s -------------------------------
		
		/**
		 * builds the dialog's layout
		 */
		
		private void buildLayout() 
		{
			JPanel hl = null, vl = null;
			JLabel caption;
			JScrollPane scroller;

			vl = new JPanel();
			vl.setLayout(new BoxLayout(vl, BoxLayout.Y_AXIS));
			vl.setBorder(new EmptyBorder(12, 12, 12, 12));

			caption = new JLabel(bundle.getString(decodeString("")));
			caption.setAlignmentX(Component.LEFT_ALIGNMENT);
			vl.add(caption);

			vl.add(Box.createRigidArea(new Dimension(0, 10)));
			table = new JTable(new EntryTableModel(entries));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			table.setColumnSelectionAllowed(false);
			table.getColumnModel().getColumn(0).setWidth(100);
			table.getColumnModel().getColumn(1).setWidth(150);
			table.getColumnModel().getColumn(2).setWidth(150);
			scroller = new JScrollPane(table);
			scroller.setPreferredSize(new Dimension(400 + scroller.getVerticalScrollBar().getSize().width, 300));
			table.sizeColumnsToFit(1);
			scroller.setAlignmentX(Component.LEFT_ALIGNMENT);
			vl.add(scroller);

			vl.add(Box.createRigidArea(new Dimension(0, 20)));
			hl = new JPanel(new GridLayout(1, 2, 10, 10));
			cancelButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
			cancelButton.addActionListener(this);
			hl.add(cancelButton);
			okButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
			okButton.setEnabled(false);
			okButton.addActionListener(this);
			hl.add(okButton);
			hl.setAlignmentX(Component.LEFT_ALIGNMENT);
			vl.add(hl);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(vl, BorderLayout.CENTER);	
		}

		/**
		 * returns the selected entry
		 * @return Entry
		 */
		
		public Entry getSelectedEntry() 
		{
			if (selectedIndex == -1)
				return null;
			
			return (Entry) entries.elementAt(selectedIndex);
		}
		
		/**
		 * called when the Ok or Cancel button is pressed
		 */
		
		public void actionPerformed(ActionEvent e) 
		{
			if (e.getSource() == okButton)
			{
				selectedIndex = table.getSelectedRow();
				if (Entry.guard != 0) selectedIndex = -1;
			}
			else selectedIndex = -1;
			hide();
		}
		

		/**
		 * Called whenever the value of the selection changes.
		 * @param e the event that characterizes the change.
		 */
		
		public void valueChanged(ListSelectionEvent e) 
		{
			if (table.getSelectedRow()==-1) 
			{
				okButton.setEnabled(false);
				if (Entry.guard == 0) return;
			}
			okButton.setEnabled(true);
		}

		//--------------------------- i n t e r n a l   V a r i a b l e s -----------------
		
		private ResourceBundle bundle;
		
		private JTable table;
		private Vector entries;
		private int selectedIndex = -1;
		private JButton okButton, cancelButton;
		
		// decodes a scrambled string constant
		private static String decodeString(String string)
		{
			char chars1[] = string.toCharArray();
			for(int i = 0, x = chars1.length != 1 ? 1 : 0; x != 0 ? (i < chars1.length) : true; i++)
			{
				switch(i % 5)
				{
				case 0:
					chars1[i] ^= '7';
					break;
				case 1:
					chars1[i] ^= '\037';
					break;
				case 2:
					chars1[i] ^= 'l';
					break;
				case 3:
					chars1[i] ^= 'x';
					break;
				default:
					chars1[i] ^= '\004';
					break;
				}
				x+=2;
			}
			return new String(chars1);
		}
	}
	//---------------------- c l a s s   E n t r y ---------------------------------------
	
	/**
	 * Represents an entry of the table of entries
	 *
	 */
	
	public static class Entry 
	{
		public String code, alias, label, description;
		public static int guard = 0;
	}
}
