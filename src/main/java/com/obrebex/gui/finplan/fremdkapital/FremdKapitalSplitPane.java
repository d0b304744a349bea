/*
 * Builds a vertical split pane around the FremdKapital object at context.data.finplan.bilFK,
 * creating it first if it is absent. The upper part lists its items in a table whose selection
 * listener enables or disables the edit and remove buttons; add, edit and remove run the Kredit or
 * AnlageFinanz dialogs and write results back through addKapitalItem, edit and remove. The lower
 * part is a tabbed pane with an optional help page and two TreeTables built from that object's two
 * tree models. Divider position and selected tab are read from Preferences in the constructor and
 * written back by saveState under the same node and keys.
 */
package com.obrebex.gui.finplan.fremdkapital;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.bilanz.fk.AnlageFinanzItem;
import com.obrebex.fibu.bilanz.fk.FremdKapital;
import com.obrebex.fibu.bilanz.fk.KapitalItem;
import com.obrebex.fibu.bilanz.fk.KreditItem;
import com.obrebex.modules.finplan.bilanz.passiva.darlehen.DialogAnlageFinanz;
import com.obrebex.modules.finplan.bilanz.passiva.darlehen.DialogKredit;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.HelpPane;
import com.obrebex.swing.view.table.tree.TreeTable;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FremdKapitalSplitPane extends JSplitPane {

	private static final int PRIME = 1000003;

	private ResourceBundle bundle;
	private AppContext context;
	/**
	 * Holds the optional help tab and the two tree tabs; saveState stores its selected index and
	 * the constructor restores it.
	 */
	private JTabbedPane tabbedPane;


	private final JButton addButton;
	private final JButton editButton;
	private final JButton removeButton;

	private JTable table;
	private HelpPane htmlPane;

	public FremdKapitalSplitPane(AppContext con) {
		super(VERTICAL_SPLIT);
		bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());

		setOneTouchExpandable(true);
		context = con;
		// Must run before any model is taken from bilFK below; the new object goes into the shared
		// context, so later readers of the context see this same instance.
		if(context.data.finplan.bilFK == null) context.data.finplan.bilFK = new FremdKapital(context);

		JPanel tablePanel = new JPanel(new BorderLayout(12, 12));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
		table = new JTable();
		table.setModel(con.data.finplan.bilFK.getSelectionTable());
		// Keeps the buttons in step with the selection: no row disables both, an AnlageFinanzItem
		// row enables only edit, and any other row enables both.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			private final AppContext appContext;
			{
				appContext = con;
			}

			@Override
			public void valueChanged(ListSelectionEvent e) {

				
				// The listener is attached before the button fields are assigned further down, so
				// selection events arriving in that window are ignored.
				if(editButton == null || removeButton == null ) {
				
					
					return;
				}


				if(table.getSelectedRow() == -1) {
					editButton.setEnabled(false);
					removeButton.setEnabled(false);
				
					
					return;
				}
				
				editButton.setEnabled(true);

				
				
				// The selected view row goes straight to getKapitalItemAt, so table row order and
				// the item order of bilFK must match.
				KapitalItem i = appContext.data.finplan.bilFK.getKapitalItemAt(table.getSelectedRow());

				if(i instanceof AnlageFinanzItem) {
					removeButton.setEnabled(false);
				
					
					return;
				}
				
				removeButton.setEnabled(true);
			
				

			}
		});
		table.setRowHeight(SwingUtils.getRowHeight());
		tablePanel.add(new JScrollPane(table));
		// Four grid rows: add, an empty label as spacer, edit and remove.
		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 12, 12));
		addButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
		addButton.setHorizontalAlignment(SwingConstants.LEFT);
		addButton.addActionListener(new ActionListener() {
			private final AppContext appContext;
			{
				appContext = con;
			}

			public void actionPerformed(ActionEvent e) {
				// Only new KreditItem objects can be created here; a null result from the dialog
				// adds nothing.
				KreditItem i = DialogKredit.showNewKreditDialog(appContext);
				if(i == null) return;
				appContext.data.finplan.bilFK.addKapitalItem(i);
			}

		});
		buttonPanel.add(addButton);
		buttonPanel.add(new JLabel());
		editButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
		editButton.setHorizontalAlignment(SwingConstants.LEFT);
		// Edit and remove start disabled and stay so until the listener sees a selected row.
		editButton.setEnabled(false);
		editButton.addActionListener(new ActionListener() {
			private final AppContext appContext;
			{
				appContext = con;
			}

			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if(row == -1) return;

				KapitalItem item = appContext.data.finplan.bilFK.getKapitalItemAt(row);

				KapitalItem edited = null;

				// Items of any other KapitalItem type leave edited null, so the click then does
				// nothing.
				if(item instanceof KreditItem) edited = DialogKredit.showEditKreditDialog(appContext, (KreditItem) item);
				else if(item instanceof AnlageFinanzItem) edited = DialogAnlageFinanz.showEditAnlageFinanzDialog(appContext, (AnlageFinanzItem) item);

				// Writes back only when the dialog returned an object other than the selected
				// item; null or the very same instance skips the call to edit.
				if(edited == null || edited == item) return;

				appContext.data.finplan.bilFK.edit(edited, row);
				
			}

		});
		buttonPanel.add(editButton);
		removeButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
		removeButton.setHorizontalAlignment(SwingConstants.LEFT);
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			private final AppContext appContext;
			{
				appContext = con;
			}

			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if(row == -1) return;

				KapitalItem item = appContext.data.finplan.bilFK.getKapitalItemAt(row);

				String[] arg = { item.getBezeichnung() };
				// The item's Bezeichnung fills placeholder {0} of the message pattern; these two
				// texts go through decryptMessage rather than decrypt, and the row is removed only
				// when confirm returns true.
				boolean really = SwingUtils.confirm(appContext.hostContext, MessageFormat.format(bundle.getString(decryptMessage("")), arg), bundle.getString(decryptMessage("")));
				if(!really) return;

				appContext.data.finplan.bilFK.remove(row);
			}
		});
		buttonPanel.add(removeButton);
		SwingUtils.fixHeight(buttonPanel);

		JPanel pi = new JPanel();
		pi.setLayout(new BoxLayout(pi, BoxLayout.Y_AXIS));
		pi.add(buttonPanel);
		// Glue below the button grid keeps the buttons at the top of their column beside the
		// table.
		pi.add(Box.createVerticalGlue());
		tablePanel.add(pi, decrypt(""));
		setLeftComponent(tablePanel);

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
		setRightComponent(tabbedPane);

		// The help tab is optional: any exception while building it skips the tab, so the tree
		// tabs then sit at indices 0 and 1 instead of 1 and 2.
		try {
			String lang = Application.getStrings().localize(decrypt(""));
			htmlPane = new HelpPane();
			// The class is loaded once and cached in htmlLoaderClass; its class loader resolves
			// the page, whose path joins a prefix, the localized language string and a suffix.
			ClassLoader loader = (htmlLoaderClass == null ? (htmlLoaderClass = loadClass(decrypt(""))) : htmlLoaderClass).getClassLoader();
			htmlPane.setPage(loader.getResource(decrypt("") + lang + decrypt("")));
			tabbedPane.addTab(bundle.getString(decrypt("")), new JScrollPane(htmlPane));
		} catch (Exception e) {
			// without a loadable help page the tab is left out
		}

		JPanel treePanel = new JPanel(new BorderLayout(24, 24));
		treePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		TreeTable t = new TreeTable(con.data.finplan.bilFK.getTreeTableModel());
		t.setRowHeight(SwingUtils.getRowHeight());
		// The column class is looked up once and cached in the static rendererClass, which the
		// second tree table reuses; cells of that class are right-aligned.
		t.setDefaultRenderer(rendererClass == null ? (rendererClass = loadClass(decrypt(""))) : rendererClass, new RightAlignedRenderer1(this));
		treePanel.add(new JScrollPane(t), decrypt(""));

		// Two empty labels fill the first two of four equal cells, placing expand and collapse in
		// the right half of the row.
		JPanel bp = new JPanel(new GridLayout(1, 4, 12, 12));
		bp.add(new JLabel());
		bp.add(new JLabel());
		JButton btn = new JButton(bundle.getString(decrypt("")));
		btn.addActionListener(new ActionListener() {
			private final TreeTable treeTable;
			{
				treeTable = t;
			}

			public void actionPerformed(ActionEvent e) {
				treeTable.expandAll();
			}

		});
		btn.setToolTipText(bundle.getString(decrypt("")));
		bp.add(btn);
		JButton btn2 = new JButton(bundle.getString(decrypt("")));
		btn2.addActionListener(new ActionListener() {
			private final TreeTable treeTable;

			{
				treeTable = t;
			}

			public void actionPerformed(ActionEvent e) {
				treeTable.collapseAll();
			}
		});

		btn2.setToolTipText(bundle.getString(decrypt("")));
		bp.add(btn2);
		treePanel.add(bp, decrypt(""));


		tabbedPane.addTab(bundle.getString(decrypt("")), treePanel);

		
		JPanel treePanel2 = new JPanel(new BorderLayout(24, 24));
		treePanel2.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		TreeTable t2 = new TreeTable(con.data.finplan.bilFK.getBWTreeTableModel());
		t2.setRowHeight(SwingUtils.getRowHeight());
		t2.setDefaultRenderer(rendererClass == null ? (rendererClass = loadClass(decrypt(""))) : rendererClass, new RightAlignedRenderer2(this));
		treePanel2.add(new JScrollPane(t2), decrypt(""));

		tabbedPane.addTab(bundle.getString(decrypt("")), treePanel2);




		Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decrypt(""));
		setDividerLocation(prefs.getInt(decrypt(""), 300));
		// The divider falls back to 300 when nothing is stored. The saved tab index is capped at
		// the last tab because the help tab may be missing: a stored 2 with only two tabs selects
		// tab 1.
		tabbedPane.setSelectedIndex(Math.min(prefs.getInt(decrypt(""), 0), tabbedPane.getTabCount() - 1));
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries its
	 * message, so the lookup can sit inside a conditional expression without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}

	
	/**
	 * Writes divider location and selected tab under the node and keys the constructor reads, so a
	 * new pane reopens in the same state; it also disposes the help pane.
	 */
	public void saveState() {
		htmlPane.dispose();
		Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decrypt(""));
		prefs.putInt(decrypt(""), getDividerLocation());
		prefs.putInt(decrypt(""), tabbedPane.getSelectedIndex());
	}

	// reverses the XOR scrambling of the stored strings
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			int key;
			// The key cycles through five values by position, so index 7 takes the key of case 2;
			// XOR with the same key twice restores a character, so this routine both scrambles and
			// unscrambles.
			switch(i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 93;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while(i < chars.length);
		return new String(chars);
	}

	// same scrambling as decrypt, with the key used for the remove confirmation texts
	private static String decryptMessage(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			int key;
			// Same cycle as decrypt but with five other keys, so each string must go through the
			// routine it was scrambled for.
			switch(i % 5) {
			case 0:
				key = 34;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 24;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while(i < chars.length);
		return new String(chars);
	}

	/**
	 * Static caches filled on first use and then shared by every instance.
	 */
	static Class rendererClass;
	static Class htmlLoaderClass;
	
}
