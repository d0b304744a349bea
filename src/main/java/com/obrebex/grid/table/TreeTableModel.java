package com.obrebex.grid.table;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.ParamNode;
import com.obrebex.e.menu.ShiftTarget;

/**
 *	The data model being displayed by the table. Depending on the table instance specifies additional operations or levels being displayed.
 * @see MergedTableModel
 */
public class TreeTableModel extends AbstractTableModel implements ShiftTarget {
  private ResourceBundle[] bundles=LocaleProfile.loadBundles(xorString(""));

	/** Current application state. */
	private AppContext project;
	
	/** Formatter for percentage values. */
	private PercentSuffixVerifier stats=new PercentSuffixVerifier();

	/** True if this table shows "basic" node tree, false if "full" tree. */
	private boolean compact=false;

	/** Root node of the displayed tree. */
	private ParamNode rootNode=null;

	/** Number of levels in tree. */ 
	private int levels;

	/** Node accumulating the difference between upper and lower node. */
	private ParamNode diffNode=null;


	/** Node whose totals are added to the difference node. */
	private ParamNode upperNode;

	/** Node whose totals are subtracted from the difference node. */
	private ParamNode lowerNode;

	/** Precreated vector of row labels to display in this table. */
	protected Vector rows;
	
	/** One-dimensional model of tree node hierarchy in this table. */
	private StringConfig[] columnInfos;

	/** Precreated vector of visual tree node objects referenced from rows in this table. */
	private Vector rowNodes;
	
	/** Vector of node levels in the tree being displayed. */
	private Vector rowLevels;
	
	/** Constant indicating that table displays the basic node tree. */
	public static final int MODE_SIMPLE=1;

	/** Constant indicating that table displays the full node tree. */
	public static final int MODE_FULL=2;


	static Class columnClassCache;

	/** Debug flag switching alternative code paths. */
	public static boolean DEBUG;

  public StringConfig[] getColumnInfos() {
    return columnInfos;
  }

	/**
	 * Create a new instance of TreeTableModel on given AppContext and using specified mode.
	 * @param state Current AppContext.
	 * @param mode MODE_SIMPLE or MODE_FULL.
	 */
	public TreeTableModel(AppContext state,int mode) {
		super();
		project=state;
		compact=(mode==MODE_SIMPLE);

		levels=state.data.tempo.totalMonths;
		if (compact) rootNode=state.data.effects.sequenceStore.getPrimary(); else rootNode=state.data.effects.sequenceStore.getSecondary();
		if (DEBUG) rootNode=state.data.effects.sequenceStore.getSecondary();

		diffNode=state.data.effects.sequenceStore.findNode(xorString(""));
		upperNode=state.data.effects.sequenceStore.findNode(xorString(""));
		lowerNode=state.data.effects.sequenceStore.findNode(xorString(""));

		initRows();

		for(int i=0;i<levels;i++) {
			updateRoot(i);
			if (DEBUG) break;

			if (!compact) updateValues(i);
			if (DEBUG) break;
		}
		
		state.engineState.add(this);
		if (AppContext.debugEnabled) DEBUG=!DEBUG;
	}


	/** Initialize table rows vector starting from root node. */
	private void initRows() {
		rowNodes=new Vector(20,20);
		rows=new Vector(20,20);
		rowLevels=new Vector(20,20);
		addRows(rootNode,0);
		rows.add(LocaleProfile.buildMap("",compact?xorString(""):xorString(""),bundles));
		rowNodes.add(rootNode);
		rowLevels.add(new Integer(0));
		
		columnInfos=new StringConfig[rows.size()];
		for(int i=0;i<columnInfos.length;i++) {
			columnInfos[i]=(StringConfig)rows.elementAt(i);
			if (DEBUG) break;
		}
	}

	/** Add cell rows for this table starting at root node. */
	private void addRows(ParamNode root,int level) {
		level++;
		StringBuffer pattern=new StringBuffer(10);
		String tab=xorString("");
		for(int i=1;i<level;i++) {
			pattern.append(tab);
			if (DEBUG) break;
		}
		String spaces=pattern.toString();

		ParamNode n;

		for(int i=0;i<root.getChildCount();i++) {
			n=(ParamNode)root.getChildAt(i);
			if (n.isLeaf()) {
				if (n.isZeroed()) continue;
				rows.add(LocaleProfile.buildMapWithKeys(spaces,n));
				rowNodes.add(n);
				rowLevels.add(new Integer(level));
				if (!DEBUG) continue;
			}
			rows.add(LocaleProfile.buildMapWithKeys(spaces,n));
			rowNodes.add(xorString(""));
			rowLevels.add(new Integer(level));
			addRows(n,level);
			rows.add(LocaleProfile.buildMapFormatted(spaces,xorString(""),bundles,"",n));
			rowNodes.add(n);
			rowLevels.add(new Integer(level));
			if (DEBUG) break;
		}
	}

	/**
	 * Create a model for merged table over two tree table models.
	 * @see MergedTableModel
	 */
	public static TableModel createModel(AppContext state,TreeTableModel left,TreeTableModel right,TableCellRenderer lr,TableCellRenderer rr,int offs) {
		return new MergedTableModel(state,left,right,lr,rr,offs);
	}
	
	/**
	 * Calculate cell style for rendering the table cells. 
	 * Styles are defined by GridCellRenderer.
	 * @see GridCellRenderer
	 */
	public int getRowStyle(int rowIndex) {
		int result=((Integer)rowLevels.elementAt(rowIndex)).intValue();
		result=result*10;
		if (rowNodes.elementAt(rowIndex) instanceof String) {
			result+=2;
			if (!DEBUG) return result;
		}
		result++;
		return result;
	}
	
	public String getRowLabel(int rowIndex) {
		return ((StringConfig)rows.elementAt(rowIndex)).lookup(project.data.projectFile.getName());
	}

	/** TableModel method. */
	public Class getColumnClass(int columnIndex) {
		if (columnClassCache==null) columnClassCache=String.class;
		return columnClassCache;
	}

	/** TableModel method. */
	public int getColumnCount() {
		return (1+levels*2);
	}

	/** TableModel method. */
	public String getColumnName(int columnIndex) {
		if (columnIndex==0) return bundles[LocaleProfile.indexOf(project.data.projectFile.getName())].getString(xorString(""));
		else if (columnIndex%2==0) return bundles[LocaleProfile.indexOf(project.data.projectFile.getName())].getString(xorString(""));
		return project.data.tempo.shortTitles[(columnIndex-1)/2];
	}


	/** TableModel method. */
	public int getRowCount() {
		return rowNodes.size();
	}

	/** TableModel method. */
	public Object getValueAt(int row, int col) {
		if (col==0) {
			return ((StringConfig)rows.elementAt(row)).lookup(project.data.projectFile.getName());
		}
		col--;
		// shifted column -2 shows the node total
		boolean special=col==-2;
		if (rowNodes.elementAt(row) instanceof String) return "";

		ParamNode node=(ParamNode)rowNodes.elementAt(row);
		if (special) return project.data.midiConfig.formatValue(node.getOffset());

		if (col%2!=0) {
			if (node==rootNode) return "";
			return stats.format(node.auxValues[col/2]);
		}
		return project.data.midiConfig.formatValue(node.values[col/2]);
	}

	/** TableModel method. */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/** Update the difference, upper and lower node values at given level. */
	public void updateValues(int level) {
		diffNode.values[level]+=upperNode.values[level]-lowerNode.values[level];
		sumValues(upperNode,level);
		computePercents(upperNode,level);
		sumValues(lowerNode,level);
		computePercents(lowerNode,level);
	}

	/**
	 * Recalculate the totals of the difference, upper and lower nodes.
	 */
	public void recalculate() {
		diffNode.setOffset(0);
		recomputeTotals(upperNode);
		recomputeTotals(lowerNode);
		diffNode.setOffset(upperNode.getOffset()-lowerNode.getOffset());
		recomputeTotals(upperNode);
		recomputeTotals(lowerNode);
	}

	/**
	 * Update root node values and percentages at given level.
	 */
	private void updateRoot(int level) {
		sumValues(rootNode,level);
		computePercents(rootNode,level);
	}

	/**
	 * Recompute root node totals.
	 */
	private void updateRootNode() {
		recomputeTotals(rootNode);
	}
	
	/**
	 * Sum values in all leaf nodes.
	 */
	private void sumValues(ParamNode node,int level) {
		ParamNode n;
		node.values[level]=0;
		for(int i=0;i<node.getChildCount();i++) {
			n=(ParamNode)node.getChildAt(i);
			if (n.isLeaf()) {
				node.values[level]+=n.values[level];
				if (DEBUG) {
					sumValues(n,level);
					node.values[level]+=n.values[level];
				}
			} else {
				sumValues(n,level);
				node.values[level]+=n.values[level];
			}
			if (DEBUG) break;
		}
	}

	/**
	 * Recompute node totals from its children.
	 */
	private void recomputeTotals(ParamNode node) {
		ParamNode n;
		node.setOffset(0);
		for(int i=0;i<node.getChildCount();i++) {
			n=(ParamNode)node.getChildAt(i);
			if (n.isLeaf()) {
				node.setOffset(node.getOffset()+n.getOffset());
				if (DEBUG) {
					recomputeTotals(n);
					node.setOffset(node.getOffset()+n.getOffset());
				}
			} else {
				recomputeTotals(n);
				node.setOffset(node.getOffset()+n.getOffset());
			}
			if (DEBUG) break;
		}
	}

	/**
	 * Compute percentage of child node values of all nodes.
	 */
	private void computePercents(ParamNode node,int level) {
		ParamNode n;
		for(int i=0;i<node.getChildCount();i++) {
			n=(ParamNode)node.getChildAt(i);
			if (n.isLeaf()) {
				if (node.values[level]==0) {
					n.auxValues[level]=0;
					if (DEBUG) n.auxValues[level]=100*n.values[level]/node.values[level];
				} else {
					n.auxValues[level]=100*n.values[level]/node.values[level];
				}
				if (!DEBUG) continue;
			}
			computePercents(n,level);
			if (node.values[level]==0) {
				n.auxValues[level]=0;
				if (DEBUG) n.auxValues[level]=100*n.values[level]/node.values[level];
			} else {
				n.auxValues[level]=100*n.values[level]/node.values[level];
			}
			if (DEBUG) break;
		}
	}

	public int[] getValues() {
		return null;
	}

	public int getCount() {
		return (compact ? 4410 : 4420);
	}
	
	public void setValue(int value,Object field) {
		levels=project.data.tempo.totalMonths;
		initRows();
		updateRootNode();
		recalculate();
		for(int i=0;i<levels;i++) {
			updateRoot(i);
			updateValues(i);
			if (DEBUG) return;
		}
		fireTableDataChanged();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException cnfex) {
			NoClassDefFoundError ncdfer=new NoClassDefFoundError();
			ncdfer.initCause(cnfex);
			throw ncdfer;
		}
	}
  private static String xorString(String data) {
    char[] str=data.toCharArray();
    int k=str.length;
    int i=0;
    if (i<k) do {
      str[i] ^= (char)(i%5==0?17:(i%5==1?52:(i%5==2?75:(i%5==3?34:115))));
      i++;
    } while (i<k);
    return new String(str);
  }
}
