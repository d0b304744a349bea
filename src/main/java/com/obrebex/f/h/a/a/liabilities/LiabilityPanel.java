/*
 * Builds the split-pane editor for the balance sheet's liability items. The left side lists items
 * from the project's FremdKapital selection table with add, edit and remove buttons. The right
 * side is a tabbed pane with a help page and two tree tables. The constructor creates the
 * FremdKapital on first use and restores the divider position and selected tab from user
 * preferences; save disposes the help viewer and writes those two values back.
 */
package com.obrebex.f.h.a.a.liabilities;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.bilanz.fk.AnlageFinanzItem;
import com.obrebex.fibu.bilanz.fk.FremdKapital;
import com.obrebex.fibu.bilanz.fk.KapitalItem;
import com.obrebex.fibu.bilanz.fk.KreditItem;
import com.obrebex.modules.finplan.bilanz.passiva.fk.DialogAnlageFinanz;
import com.obrebex.modules.finplan.bilanz.passiva.fk.DialogKredit;
import com.obrebex.tools.IconCache;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.HelpPane;
import com.obrebex.ui.view.tree.table.TreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel mit allen Fremdkapital-Posten.
 */
public class LiabilityPanel extends JSplitPane {
	
	private static final int PRIME = 1000003;
	private ResourceBundle bundle;
	private AppContext project;
	private JTable table;
	private final JButton addButton;
	private final JButton editButton;
	private final JButton removeButton;
	private JTabbedPane tabs;
	private HelpPane helpViewer;
	/**
	 * Classes resolved by name through loadClass on first use and then cached here, shared by all
	 * instances.
	 */
	static Class loaderClass;
	static Class cellClass;
	/**
	 * Static flag read by the constructor, the selection listener and save; save flips it only
	 * when AppContext.debugEnabled is set.
	 */
	public static boolean active;
	
	public LiabilityPanel(final AppContext project) {
		super(JSplitPane.VERTICAL_SPLIT);
		
		boolean chk = LiabilityPanel.active;
		
		
		// Button labels, tab titles and confirmation texts come from this bundle, loaded for the
		// application's current locale.
		this.bundle = ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());
		setOneTouchExpandable(true);
		// Save reference to main project.
		this.project = project;
		// Init Fremdkapital.
		if (project.data.balanceSheet.bilFK == null) project.data.balanceSheet.bilFK = new FremdKapital(project);

		// Left panel:_____________________________________________________________________________
		JPanel lP = new JPanel(new BorderLayout(12, 12));
		lP.setBorder( BorderFactory.createEmptyBorder(24, 24, 24, 24));
		// Table:
		table = new JTable();
		// The table shows bilFK's selection model, so its row indices are the same indices
		// getKapitalItemAt takes in the listeners below.
		table.setModel(project.data.balanceSheet.bilFK.getSelectionTable());
		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				private final AppContext context = project;
				public void valueChanged (ListSelectionEvent e) {
					// The listener is registered before the buttons are assigned, so a selection
					// event during construction would otherwise hit null fields.
					if (editButton == null || removeButton == null) return;
					boolean chk = LiabilityPanel.active;
					// With no selection, both actions are disabled. A selected AnlageFinanzItem
					// can be edited but not removed, and any other item enables both. When active
					// is set, the early returns are skipped and both buttons end up enabled.
					if (table.getSelectedRow() == -1) {
						editButton.setEnabled(false);
						removeButton.setEnabled(false);
						if (!chk) return;
					}
					editButton.setEnabled(true);
					if (context.data.balanceSheet.bilFK.getKapitalItemAt(table.getSelectedRow()) instanceof AnlageFinanzItem) {
						removeButton.setEnabled(false);
						if (!chk) return;
					}
					removeButton.setEnabled(true);

				}
			}
		); 
		table.setRowHeight( SwingUtils.getRowHeight());
		lP.add( new JScrollPane(table));
		// Buttons:
		JPanel btnP = new JPanel(new GridLayout(4, 1, 12, 12));
		// New Button:
		addButton = new JButton(bundle.getString(decodeText("")), IconCache.getIcon(decodeText("")));
		addButton.setHorizontalAlignment(SwingConstants.LEFT);
		// New items always come from the credit dialog, so only KreditItem entries are added here;
		// a null result adds nothing.
		addButton.addActionListener(
			new ActionListener() {
				private final AppContext context = project;
				public void actionPerformed(ActionEvent event) {
					// Add new item.
					KreditItem item = DialogKredit.showNewKreditDialog(context);
					if (item != null) context.data.balanceSheet.bilFK.addKapitalItem(item);
				}
			}
		);
		btnP.add(addButton);
		// Spacer:
		btnP.add(new JLabel());
		// Edit Button:
		editButton = new JButton(bundle.getString(decodeText("")), IconCache.getIcon(decodeText("")));
		editButton.setHorizontalAlignment(SwingConstants.LEFT);
		editButton.setEnabled(false);
		editButton.addActionListener(
			new ActionListener() {
				private final AppContext context = project;
				public void actionPerformed(ActionEvent e) {
					// Edit selected item.
					int idx = table.getSelectedRow();
					if (idx == -1) return;
					// Picks the dialog by item type, and other KapitalItem types leave neu null.
					// Getting back the same instance counts as no change, so only a new object
					// replaces the entry at idx.
					KapitalItem item = context.data.balanceSheet.bilFK.getKapitalItemAt(idx);
					KapitalItem neu = null;
					if (item instanceof KreditItem) {
						neu = DialogKredit.showEditKreditDialog(context, (KreditItem)item);
					} else if (item instanceof AnlageFinanzItem) {
						neu = DialogAnlageFinanz.showEditAnlageFinanzDialog(context, (AnlageFinanzItem)item);
					}
					if (neu == null || neu == item) return;
					context.data.balanceSheet.bilFK.edit(neu, idx);
				}
			}
		);
		btnP.add(editButton);
		// Remove Button:
		removeButton = new JButton(bundle.getString(decodeText("")), IconCache.getIcon(decodeText("")));
		removeButton.setHorizontalAlignment(SwingConstants.LEFT);
		removeButton.setEnabled(false);
		removeButton.addActionListener(
			new ActionListener() {
				private final AppContext context = project;
				public void actionPerformed (ActionEvent e) {
					// Remove selected item.
					int idx = table.getSelectedRow();
					if (idx == -1) return;
					KapitalItem item = context.data.balanceSheet.bilFK.getKapitalItemAt(idx);
					// Removal needs confirmation; MessageFormat places the item's Bezeichnung into
					// the message's first placeholder.
					if (!SwingUtils.confirm(
							context.hostContext,
							MessageFormat.format(
								bundle.getString(decodeName("")),
								new Object[] {item.getBezeichnung()}),
							bundle.getString(decodeName("")))
						) return;
					context.data.balanceSheet.bilFK.remove(idx);
				}
				
				// Reverses the XOR encoding of an embedded string.
				private static String decodeName(String input) {
					// Uses the same per-character XOR loop as decodeText but with its own five-key
					// cycle chosen by position modulo 5.
					char[] cipher = input.toCharArray();
					int i = 0;
					if (i < cipher.length) do {
						int key;
						switch(i % 5) {
						case 0:
							key = 125;
							break;
						case 1:
							key = 71;
							break;
						case 2:
							key = 46;
							break;
						case 3:
							key = 64;
							break;
						default:
							key = 16;
						}
						cipher[i] ^= key;
						i++;
					} while (i < cipher.length);
					return new String(cipher);
				}
			}
		);
		btnP.add(removeButton);
		SwingUtils.fixHeight(btnP);
		// Group Box:
		JPanel gBtnP = new JPanel();
		gBtnP.setLayout( new BoxLayout( gBtnP, BoxLayout.Y_AXIS));
		gBtnP.add( btnP);
		gBtnP.add( Box.createVerticalGlue());
		// The button column sits above vertical glue, so the buttons stay at the top of their area
		// instead of stretching.
		lP.add( gBtnP, decodeText(""));
		// Set as left panel content:
		setLeftComponent( lP);

		// Right panel:____________________________________________________________________________
		tabs = new JTabbedPane();
		tabs.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
		setRightComponent(tabs);
		
		// The help tab is optional: any exception while loading it leaves the tab out while the
		// rest of the panel still builds.
		try {
			// Help Tab:
			String fname = Application.getStrings().getString(decodeText(""));
			helpViewer = new HelpPane();
			// The class loader of a class resolved by name locates the help page, whose resource
			// path is built around the file name from the application strings.
			ClassLoader cL = (loaderClass == null ? (loaderClass = loadClass(decodeText(""))) : loaderClass).getClassLoader();
			helpViewer.setPage(cL.getResource(decodeText("") + fname + decodeText("")));
			tabs.addTab(bundle.getString(decodeText("")), new JScrollPane( helpViewer));
		} catch (Exception e) { }
		
		// Tree table:
		JPanel treeP = new JPanel( new BorderLayout(24, 24));
		treeP.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		TreeTable tree = new TreeTable(project.data.balanceSheet.bilFK.getTreeTableModel());
		tree.setRowHeight( SwingUtils.getRowHeight());
		// Cells of this class are drawn right-aligned by the renderer below; the second tree
		// reuses the same cached class.
		Class clazz = cellClass == null ? (cellClass = loadClass(decodeText(""))) : cellClass;
		tree.setDefaultRenderer(
				clazz,
				new DefaultTableCellRenderer() {
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if (comp instanceof JLabel) {
							((JLabel)comp).setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
						}
						return comp;
					}
				}
		);
		treeP.add( new JScrollPane(tree), decodeText(""));
		JPanel treeBtns = new JPanel(new GridLayout(1, 4, 12, 12));
		treeBtns.add(new JLabel(""));
		treeBtns.add(new JLabel(""));
		JButton btn = new JButton(bundle.getString(decodeText("")));
		btn.addActionListener(new ActionListener() {
			private final TreeTable treeTable = tree;
			public void actionPerformed(ActionEvent e) { treeTable.expandAll(); }
		});
		btn.setToolTipText(bundle.getString(decodeText("")));
		treeBtns.add(btn);
		btn = new JButton(bundle.getString(decodeText("")));
		btn.addActionListener(new ActionListener() {
			private final TreeTable treeTable = tree;
			public void actionPerformed(ActionEvent e) { treeTable.collapseAll(); }
		});
		btn.setToolTipText(bundle.getString(decodeText("")));
		treeBtns.add(btn);
		treeP.add( treeBtns, decodeText(""));
		tabs.addTab(bundle.getString(decodeText("")), treeP);
		
		// BW tree table:
		JPanel bwTreeP = new JPanel( new BorderLayout(24, 24));
		bwTreeP.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// The second tree shows bilFK's BW model with the same row height and alignment but no
		// expand or collapse buttons.
		TreeTable bwTree = new TreeTable(project.data.balanceSheet.bilFK.getBWTreeTableModel());
		bwTree.setRowHeight( SwingUtils.getRowHeight());
		clazz = cellClass == null ? (cellClass = loadClass(decodeText(""))) : cellClass;
		bwTree.setDefaultRenderer(
			clazz,
			new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					if (comp instanceof JLabel) { 
						((JLabel)comp).setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
					}
					return comp;
				}
			}
		);
		bwTreeP.add( new JScrollPane(bwTree), decodeText(""));
		tabs.addTab( bundle.getString(decodeText("")), bwTreeP);
		
		// Set divider location.
		Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
		setDividerLocation(prefs.getInt(decodeText(""), 300));
		// Clamps the stored tab index to the last tab, since the help tab may be missing; a saved
		// index of 2 with only two tabs selects index 1.
		tabs.setSelectedIndex(Math.min(prefs.getInt(decodeText(""), 0), tabs.getTabCount() - 1));
		
		if (chk) AppContext.debugEnabled = !AppContext.debugEnabled;
	}
	
	/**
	 * Writes to the same preferences node the constructor reads, so the next panel reopens with
	 * this divider position and tab.
	 */
	public void save () {
		boolean chk = active;
		
		// Cleanup help viewer.
		helpViewer.dispose();
		// Save divider positions.
		Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
		prefs.putInt( decodeText(""), getDividerLocation());
		prefs.putInt(decodeText(""), tabs.getSelectedIndex());
		
		if (AppContext.debugEnabled) active = !chk;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class fails
	 * construction with an Error.
	 */
	static Class loadClass( String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Reverses the XOR encoding of an embedded string.
	private static String decodeText(String input) {
		// Each key is chosen by position modulo 5, so index 6 uses the case 1 key; since XOR is
		// its own inverse, applying this twice returns the input.
		char[] cipher = input.toCharArray();
		int i = 0;
		if (i < cipher.length) do {
			int key;
			switch(i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 105;
			}
			cipher[i] ^= key;
			i++;
		} while (i < cipher.length);
		return new String(cipher);
	}
}
