/*
 * Builds and maintains a tree model of option entries grouped under six section nodes, with the
 * entries linked into one ordered chain that drives both selection and what the tree shows. The
 * constructor creates the sections, then the fixed entries, restores saved expansion and
 * selection, splices entries for the project's nodes into the chain, and fills the tree. The tree
 * shows a chain entry only while it and every entry before it are expanded. Calls to setValue
 * through ShiftTarget rebuild the sample entries and the tree.
 */
package com.obrebex.nav;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.ui.Section2;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Entries are found by their getKind value, which acts as their id; selectedId holds that id
 * rather than a node reference, so it still resolves after updateSampleNodes rebuilds the sample
 * entries.
 */
public class OptionsTreeModel extends DefaultTreeModel implements ShiftTarget {

    private AppContext screen;
    private ResourceBundle bundle;
    private DefaultMutableTreeNode root;

    private DefaultMutableTreeNode samplesNode;
    // Items between which the dynamic sample entries are spliced into the chain.
    private BrowserNode lastSecondaryItem;
    private BrowserNode lastItem;

    /**
     * Fixed entries in chain order; sample entries are only linked into the chain, never stored
     * here, so saveState and loadState do not cover them.
     */
    private Vector items = new Vector(50);
    /**
     * Index 4 is samplesNode; buildItems refers to sections only by these indices.
     */
    private Vector sectionNodes = new Vector(10);
    private int selectedId;

    /**
     * Returned as is by getValues; its span of 500 values matches getCount.
     */
    private int[] range = new int[] { 0, 499 };

    public OptionsTreeModel(final AppContext c) {
        // The placeholder root passed to super is replaced at once with the real root.
        super(new DefaultMutableTreeNode(), false);

        root = new DefaultMutableTreeNode(unscramble(""));
        this.setRoot(root);
        // With asksAllowsChildren false, DefaultTreeModel treats a node as a leaf whenever it has
        // no children.
        this.setAsksAllowsChildren(false);
        this.screen = c;
        bundle = ResourceBundle.getBundle(unscramble(""), Application.getStrings().getLocale());
        // Sections must exist before buildItems, which attaches entries to them, and loadState
        // must run before refreshTree, which reads the expanded flags.
        buildSections();
        buildItems();
        loadState();
        updateSampleNodes();
        refreshTree();
        // Registration comes last, so setValue can only arrive once the tree is fully built.
        c.engineState.add(this);
    }

    /**
     * Walks forward from the first entry through getPrevSibling, which in this chain points to the
     * following entry; an unknown id falls back to the first entry.
     */
    private BrowserNode findItem(final int id) {
        BrowserNode item = (BrowserNode) items.elementAt(0);
        while (item != null) {
            if (item.getKind() == id) return item;
            item = item.getPrevSibling();
        }
        return (BrowserNode) items.elementAt(0);
    }

    public BrowserNode selectedItem() {
        return findItem(selectedId);
    }

    public void setSelectedId(final int id) {
        selectedId = id;
    }

    /**
     * Steps through getNextSibling, which points to the preceding entry; at the start of the chain
     * the selection stays put.
     */
    public void selectPrevious() {
        BrowserNode browserNode = selectedItem();
        if (browserNode.getNextSibling() != null) {
            selectedId = browserNode.getNextSibling().getKind();
        }
    }

    /**
     * Steps through getPrevSibling, toward the following entry; at the end of the chain nothing
     * changes.
     */
    public void selectNext() {
        BrowserNode browserNode = selectedItem();
        if (browserNode.getPrevSibling() != null) {
            selectedId = browserNode.getPrevSibling().getKind();
        }
    }

    private void buildSections() {
        sectionNodes.clear();
        samplesNode = new DefaultMutableTreeNode(bundle.getString(unscramble("")));
        sectionNodes.add(new DefaultMutableTreeNode(bundle.getString(unscramble(""))));
        sectionNodes.add(new DefaultMutableTreeNode(bundle.getString(unscramble(""))));
        sectionNodes.add(new DefaultMutableTreeNode(bundle.getString(unscramble(""))));
        sectionNodes.add(new DefaultMutableTreeNode(bundle.getString(unscramble(""))));
        sectionNodes.add(samplesNode);
        sectionNodes.add(new DefaultMutableTreeNode(bundle.getString(unscramble(""))));
    }

    private void buildItems() {
        items.add(new BrowserNode(screen, this, getSectionNode(0), 0, bundle.getString(unscramble("")), 0));
        items.add(new BrowserNode(screen, this, getSectionNode(0), 2, bundle.getString(unscramble("")), 0));
        // The entries added under these license checks change the list length, so the positions of
        // later entries, and of their saved flags, depend on the license mode.
        if (LicenseManager.getMode().isEnabled()) {
            items.add(new BrowserNode(screen, this, getSectionNode(0), 3, bundle.getString(unscramble("")), 0));
            items.add(new BrowserNode(screen, this, getSectionNode(0), 4, bundle.getString(unscramble("")), 0));
        }
        items.add(new BrowserNode(screen, this, getSectionNode(1), 22, unscramble(""), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(1), 9, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(1), 19, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(1), 10, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(1), 11, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 5, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 7, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 6, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 8, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 20, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(2), 13, bundle.getString(unscramble("")), 1));
        if (LicenseManager.getMode().isActive()) {
            items.add(new BrowserNode(screen, this, getSectionNode(2), 21, bundle.getString(unscramble("")), 1));
        }
        items.add(new BrowserNode(screen, this, getSectionNode(3), 14, bundle.getString(unscramble("")), 1));
        items.add(new BrowserNode(screen, this, getSectionNode(3), 12, bundle.getString(unscramble("")), 1));
        if (LicenseManager.getMode().isEnabled()) {
            items.add(new BrowserNode(screen, this, getSectionNode(3), 15, bundle.getString(unscramble("")), 1));
            items.add(new BrowserNode(screen, this, getSectionNode(3), 16, bundle.getString(unscramble("")), 1));
        }
        items.add(new BrowserNode(screen, this, getSectionNode(4), 1, bundle.getString(unscramble("")), 2));
        // Kept as a field because updateSampleNodes splices sample entries in right after it.
        lastSecondaryItem = new BrowserNode(screen, this, getSectionNode(4), 17, bundle.getString(unscramble("")), 2);
        items.add(lastSecondaryItem);
        // The last fixed entry; sample entries are linked in just before it.
        lastItem = new BrowserNode(screen, this, getSectionNode(5), 18, bundle.getString(unscramble("")), 3);
        items.add(lastItem);

        // Chain the items in list order.
        for (int i = 1; i < items.size(); i++) {
            ((BrowserNode) items.elementAt(i - 1)).setPrevSibling((BrowserNode) items.elementAt(i));
            ((BrowserNode) items.elementAt(i)).setNextSibling((BrowserNode) items.elementAt(i - 1));
        }
    }

    private MutableTreeNode getSectionNode(final int i) {
        return (MutableTreeNode) sectionNodes.elementAt(i);
    }

    private void updateSampleNodes() {
        // Keeps the first child of the samples section and drops every later one.
        while (samplesNode.getChildCount() > 1) {
            samplesNode.remove(samplesNode.getChildCount() - 1);
        }
        // Without a project file it returns here, before any relinking of the chain.
        if (screen.data.projectFile == null) return;
        ItemNode[] itemNodes = new ItemNode[screen.data.projectFile.getNodeCount()];
        for (int i = 0; i < itemNodes.length; i++) {
            itemNodes[i] = new ItemNode(screen, this, samplesNode, screen.data.projectFile.getNode(i));
        }
        // For three samples, a0 to a1 to a2 are linked the same way as the fixed entries.
        for (int i = 1; i < itemNodes.length; i++) {
            itemNodes[i - 1].setPrevSibling(itemNodes[i]);
            itemNodes[i].setNextSibling(itemNodes[i - 1]);
        }
        // With no samples, the two anchor entries are linked straight to each other again.
        if (itemNodes.length == 0) {
            lastSecondaryItem.setPrevSibling(lastItem);
            lastItem.setNextSibling(lastSecondaryItem);
            return;
        }
        // Splice the sample entries into the chain between the two anchor items.
        lastSecondaryItem.setPrevSibling(itemNodes[0]);
        itemNodes[0].setNextSibling(lastSecondaryItem);
        lastItem.setNextSibling(itemNodes[itemNodes.length - 1]);
        itemNodes[itemNodes.length - 1].setPrevSibling(lastItem);
        // This check follows the splice, so selectedItem() searches the updated chain; a sample
        // entry that shows the same object keeps the selection, and otherwise the first sample is
        // selected.
        if (selectedItem() instanceof ItemNode) {
            Section2 selectedItem = ((ItemNode) selectedItem()).getItem();
            for (int i = 0; i < itemNodes.length; i++) {
                if (itemNodes[i].getItem() == selectedItem) {
                    setSelectedId(itemNodes[i].getKind());
                    return;
                }
            }
            setSelectedId(itemNodes[0].getKind());
        }
    }

    /**
     * Detaches every section and fixed entry first, so each can be inserted again without an old
     * parent.
     */
    private void refreshTree() {
        int i;
        root.removeAllChildren();
        for (i = 0; i < sectionNodes.size(); i++) {
            ((MutableTreeNode) sectionNodes.elementAt(i)).setParent(null);
            ((DefaultMutableTreeNode) sectionNodes.elementAt(i)).removeAllChildren();
        }
        for (i = 0; i < items.size(); i++) {
            ((BrowserNode) items.elementAt(i)).setParent(null);
        }
        BrowserNode node = (BrowserNode) items.elementAt(0);
        while (node != null) {
            // The first entry that is not expanded, and every entry after it, are marked unloaded
            // and left out of the tree; for example, if only the first three entries are expanded,
            // only those three are shown.
            if (!node.isExpanded()) {
                while (node != null) {
                    node.setLoaded(false);
                    node = node.getPrevSibling();
                }
                nodeStructureChanged(root);
                return;
            }
            // A section is added under the root the first time one of its entries is placed, so
            // sections with no shown entry stay out of the tree.
            if (node.getParentNode().getParent() == null) {
                root.add(node.getParentNode());
            }
            node.getParentNode().insert(node, node.getParentNode().getChildCount());
            node.setLoaded(true);
            node = node.getPrevSibling();
        }
        nodeStructureChanged(root);
    }

    /**
     * Expands one entry and appends it to the end of its section, without walking the chain; the
     * root is announced as changed only when the section had to be attached.
     */
    public void showItem(final BrowserNode node) {
        node.setExpanded(true);
        if (node.getParentNode().getParent() == null) {
            root.add(node.getParentNode());
            nodeStructureChanged(root);
        }
        node.setParent(null);
        node.getParentNode().insert(node, node.getParentNode().getChildCount());
        node.setLoaded(true);
        nodeStructureChanged(node.getParentNode());
    }

    public void saveState() {
        // Flags are stored by position in items, 1 for expanded and 0 otherwise, so they line up
        // only with an item list built in the same order.
        screen.data.state.selectedId = selectedItem().getKind();
        screen.data.state.sectionFlags.clear();
        for (int i = 0; i < items.size(); i++) {
            screen.data.state.sectionFlags.add(new Integer(((BrowserNode) items.elementAt(i)).isExpanded() ? 1 : 0));
        }
    }

    public void loadState() {
        ((BrowserNode) items.elementAt(0)).setExpanded(true);
        setSelectedId(((BrowserNode) items.elementAt(0)).getKind());
        if (screen.data.state.sectionFlags.size() == 0) return;
        // Stops at the shorter of the two lists; entries beyond the saved flags keep their current
        // state.
        for (int i = 0; i < items.size() && i < screen.data.state.sectionFlags.size(); i++) {
            if (((Integer) screen.data.state.sectionFlags.elementAt(i)).intValue() == 1) {
                ((BrowserNode) items.elementAt(i)).setExpanded(true);
            }
            else {
                ((BrowserNode) items.elementAt(i)).setExpanded(false);
            }
        }
        setSelectedId(screen.data.state.selectedId);
    }

    public int[] getValues() {
        return range;
    }

    public int getCount() {
        return 500;
    }

    /**
     * The index and parameter are ignored; each call rebuilds the sample entries and the whole
     * tree.
     */
    public void setValue(final int i, final Object parameter) {
        updateSampleNodes();
        refreshTree();
    }

    // Decodes a string literal scrambled with a repeating five-value XOR key.
    private static String unscramble(String arg) {
        // Each character is XORed with the key chosen by its position modulo 5, so applying the
        // method twice returns the input.
        char[] chars = arg.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
        }
        return new String(chars);
    }
}
