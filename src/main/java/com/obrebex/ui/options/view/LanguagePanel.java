/*
 * Edits the per-locale text stored in a StringConfig under the current project file's name,
 * through a text field plus a drop-down table covering every locale. Typing in the field writes
 * the entry for the project file's name back into the translator, while the button toggles a
 * TranslationPopup whose TranslationTableModel reads and writes the same translator by
 * LocaleProfile.KEYS and mirrors matching edits into the field. The popup's checkbox switches the
 * translator into override mode, which collapses the table to a single row and re-reads the field.
 * The static debugFlag, which LocaleTableModel's constructor increments, flips several of these
 * choices when nonzero.
 */
package com.obrebex.ui.options.view;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

public class LanguagePanel extends JPanel implements TextChangeListener
{
    /**
     * Strings for labels and tooltips, loaded in the constructor for the locale that
     * Application.getStrings() reports.
     */
    private ResourceBundle resources;
    private AppContext settings;
    /**
     * Shows and edits the translator entry stored under the project file's name.
     */
    private BaseTextField textField;
    private JDialog dialog;
    /**
     * Shared store of translations; the field, the popup table and the override checkbox all read
     * and write it, and setTranslator swaps it without refreshing the field.
     */
    private StringConfig translator;
    private TranslationPopup popup;
    /**
     * Lazily set to String.class and used as the class key when installing the popup table's
     * default editor.
     */
    static Class editorClass;
    /**
     * Raised by LocaleTableModel's constructor while AppContext.debugEnabled is set; any nonzero
     * value changes the button toggle, popup invoker, placement and label text below.
     */
    public static int debugFlag;
    
    public BaseTextField getTextField() {
        return this.textField;
    }
    
    /**
     * The text field is filled before this panel registers as its listener, so that first setText
     * does not reach onTextChanged here. The popup is created last; the button's listener only
     * reads it at click time.
     */
    public LanguagePanel(final AppContext settings, final StringConfig translator) {
        super(new BorderLayout(3, 3));
        this.resources = ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());
        this.settings = settings;
        this.translator = translator;
        (this.textField = new BaseTextField()).setText(translator.lookup(settings.data.projectFile.getName()));
        this.textField.addListener(this);
        final JButton button = new JButton(IconCache.getIcon(decodeText("")));
        button.setToolTipText(this.resources.getString(decodeText("")));
        button.setFocusable(false);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // A second click while the popup is showing closes it; only with a nonzero
                // debugFlag does it fall through and reopen it at once.
                if (getPopup(LanguagePanel.this).isVisible()) {
                    getPopup(LanguagePanel.this).setVisible(false);
                    if (LanguagePanel.debugFlag == 0) {
                        return;
                    }
                }
                getPopup(LanguagePanel.this).open();
            }
        });
        this.add(this.textField, BorderLayout.CENTER);
        this.add(button, BorderLayout.EAST);
        this.popup = new TranslationPopup();
        // With a nonzero debugFlag each new panel inverts the global AppContext.debugEnabled, so
        // two such panels cancel each other out.
        if (LanguagePanel.debugFlag != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }
    
    public void setDialog(final JDialog dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Listeners go straight onto the inner text field, so they hear the same edits that
     * onTextChanged stores.
     */
    public void addListener(final TextChangeListener textChangeListener) {
        this.textField.addListener(textChangeListener);
    }
    
    public void removeListener(final TextChangeListener textChangeListener) {
        this.textField.removeListener(textChangeListener);
    }
    
    /**
     * Keeps the translator in step with every edit, storing the field's current text under the
     * project file's name, the same key the constructor read it from.
     */
    @Override
    public void onTextChanged(final BaseTextField textField) {
        this.getTranslator().put(this.settings.data.projectFile.getName(), this.textField.getText());
    }
    
    public StringConfig getTranslator() {
        return this.translator;
    }
    
    public void setTranslator(final StringConfig translator) {
        this.translator = translator;
    }
    
    /**
     * Static accessors that let the nested popup and table model reach this panel's private state.
     */
    static TranslationPopup getPopup(final LanguagePanel languagePanel) {
        return languagePanel.popup;
    }
    
    static JDialog getDialog(final LanguagePanel languagePanel) {
        return languagePanel.dialog;
    }
    
    static AppContext getSettings(final LanguagePanel languagePanel) {
        return languagePanel.settings;
    }
    
    static BaseTextField getTextField(final LanguagePanel languagePanel) {
        return languagePanel.textField;
    }
    
    /**
     * Converts a missing class into an unchecked NoClassDefFoundError, keeping the
     * ClassNotFoundException as its cause.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    static ResourceBundle getResources(final LanguagePanel languagePanel) {
        return languagePanel.resources;
    }
    
    static StringConfig getTranslator(final LanguagePanel languagePanel) {
        return languagePanel.translator;
    }
    
    // Decodes an obfuscated string constant by XOR with a repeating five-value key.
    private static String decodeText(final String s) {
        final char[] charArray = s.toCharArray();
        int n = 0;
        if (n < charArray.length) do {
            int key;
            // The key cycles through five values by position, so the sixth character reuses the
            // first key; since XOR is its own inverse, running a result through again restores the
            // input.
            switch (n % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 45;
                    break;
                }
                case 2: {
                    key = 12;
                    break;
                }
                case 3: {
                    key = 72;
                    break;
                }
                default: {
                    key = 20;
                    break;
                }
            }
            charArray[n] = (char)(charArray[n] ^ key);
            ++n;
        } while (n < charArray.length);
        return new String(charArray);
    }
    
    /**
     * Drop-down holding the translation table, a close button and the override checkbox. It
     * listens to itself so a pending cell edit is committed when it hides, and to the checkbox so
     * toggling override rebuilds the table.
     */
    class TranslationPopup extends JPopupMenu implements PopupMenuListener, ChangeListener
    {
        private TranslationTableModel tableModel;
        private JTable table;
        private JScrollPane scrollPane;
        private JCheckBox checkBox;
        
        /**
         * pack runs after buildUi so the popup has a real size before positionPopup reads getWidth
         * and getHeight.
         */
        public TranslationPopup() {
            this.setBorder(null);
            this.addPopupMenuListener(this);
            this.buildUi();
            this.pack();
        }
        
        /**
         * When the panel has a dialog, that dialog is made non-modal while the popup is shown and
         * placed, then made modal again; with no dialog the application host becomes the invoker.
         */
        public void open() {
            if (getDialog(LanguagePanel.this) == null) {
                this.setInvoker(getSettings(LanguagePanel.this).getHost());
                if (LanguagePanel.debugFlag != 0) {
                    getDialog(LanguagePanel.this).setModal(false);
                    this.setInvoker(getDialog(LanguagePanel.this));
                }
            }
            else {
                getDialog(LanguagePanel.this).setModal(false);
                this.setInvoker(getDialog(LanguagePanel.this));
            }
            this.setVisible(true);
            // The popup is shown first and then moved to the spot computed from the text field's
            // on-screen location and the popup's packed size.
            this.positionPopup();
            if (getDialog(LanguagePanel.this) != null) {
                getDialog(LanguagePanel.this).setModal(true);
            }
        }
        
        // Places the popup below the text field, or above it if it would leave the screen.
        private void positionPopup() {
            int n = 0;
            int n2 = 0;
            final Point locationOnScreen = getTextField(LanguagePanel.this).getLocationOnScreen();
            final int width = getTextField(LanguagePanel.this).getWidth();
            final int height = getTextField(LanguagePanel.this).getHeight();
            final int width2 = this.getWidth();
            final int height2 = this.getHeight();
            final int width3 = this.getToolkit().getScreenSize().width;
            final int height3 = this.getToolkit().getScreenSize().height;
            int n3 = 0;
            // Vertical choice: below the field if its bottom plus the popup height fits on screen,
            // else above. For a field at y 500 and height 20, a 300-high popup on a 768-high
            // screen needs 820, so it goes above at y 200. A nonzero debugFlag puts it above even
            // when it fits below.
            if (locationOnScreen.y + height + height2 <= height3) {
                n3 = locationOnScreen.y + height;
                if (LanguagePanel.debugFlag != 0) {
                    n3 = locationOnScreen.y - height2;
                }
            }
            else {
                n3 = locationOnScreen.y - height2;
            }
            // Horizontal choice: left edges aligned if the popup fits, else right edges aligned. A
            // field at x 900 and width 150 with a 250-wide popup on a 1024-wide screen needs 1150,
            // so x becomes 900 + 150 - 250 = 800. A nonzero debugFlag right-aligns even when it
            // fits.
            if (locationOnScreen.x + width2 <= width3) {
                n2 = locationOnScreen.x;
                if (LanguagePanel.debugFlag != 0) {
                    n2 = locationOnScreen.x + width - width2;
                }
            }
            else {
                n2 = locationOnScreen.x + width - width2;
            }
            this.setLocation(n2, n3);
        }
        
        private void buildUi() {
            this.table = SwingUtils.createTable(false);
            final int[] array = {200};
            final int[] widthMin = {100};
            final ColumnWidthModel columnModel = new ColumnWidthModel(array, widthMin);
            this.table.setColumnModel(columnModel);
            this.tableModel = new TranslationTableModel();
            this.table.setModel(this.tableModel);
            this.table.getTableHeader().setReorderingAllowed(false);
            // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so only one row can be selected at a
            // time.
            this.table.setSelectionMode(0);
            this.table.setGridColor(Color.black);
            this.table.setIntercellSpacing(new Dimension(1, 1));
            this.table.setRowHeight(SwingUtils.getRowHeight());
            // The cell editor from SwingUtils becomes the default for String.class, which
            // editorClass caches on first use.
            this.table.setDefaultEditor((LanguagePanel.editorClass == null) ? (LanguagePanel.editorClass = String.class) : LanguagePanel.editorClass, SwingUtils.createCellEditor());
            this.scrollPane = new JScrollPane(this.table);
            SwingUtils.fitScrollPane(this.table, this.scrollPane, true);
            this.checkBox = new JCheckBox(getResources(LanguagePanel.this).getString(decodeText("")));
            // The checkbox starts from the translator's current override state; stateChanged
            // compares against that state to tell real toggles from other change events.
            this.checkBox.setSelected(getTranslator(LanguagePanel.this).hasOverride());
            this.checkBox.addChangeListener(this);
            this.checkBox.setOpaque(false);
            final JButton button = new JButton(IconCache.getIcon(decodeText("")));
            button.setMargin(new Insets(1, 1, 1, 1));
            button.setToolTipText(getResources(LanguagePanel.this).getString(decodeText("")));
            button.setOpaque(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    TranslationPopup.this.setVisible(false);
                }
            });
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.add(button, BorderLayout.EAST);
            final JPanel panel2 = new JPanel(new BorderLayout(3, 3));
            panel2.setOpaque(true);
            panel2.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            panel2.add(panel, BorderLayout.NORTH);
            panel2.add(this.scrollPane, BorderLayout.CENTER);
            panel2.add(this.checkBox, BorderLayout.SOUTH);
            this.setLayout(new BorderLayout());
            this.add(panel2, BorderLayout.CENTER);
            // Packed RGB value for red 153, green 153, blue 255.
            this.setBackground(new Color(10066431));
            this.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        }
        
        @Override
        public void popupMenuWillBecomeVisible(final PopupMenuEvent popupMenuEvent) {
        }
        
        @Override
        public void popupMenuCanceled(final PopupMenuEvent popupMenuEvent) {
        }
        
        /**
         * Commits any cell still being edited before the popup hides, so a value typed but not
         * confirmed still reaches setValueAt and the translator. A failure is printed to standard
         * error and the popup closes anyway.
         */
        @Override
        public void popupMenuWillBecomeInvisible(final PopupMenuEvent popupMenuEvent) {
            if (this.table == null) {
                return;
            }
            if (this.table.getCellEditor() == null) {
                return;
            }
            try {
                this.table.getCellEditor().stopCellEditing();
            }
            catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
        }
        
        @Override
        public void stateChanged(final ChangeEvent changeEvent) {
            // A JCheckBox ChangeListener also fires on rollover and press; returning when the box
            // already matches the translator's override state limits the work below to real
            // toggles.
            if (this.checkBox.isSelected() == getTranslator(LanguagePanel.this).hasOverride()) {
                return;
            }
            // Turning override on records the project file's name as the override; a nonzero
            // debugFlag clears it again straight away.
            if (this.checkBox.isSelected()) {
                getTranslator(LanguagePanel.this).setOverride(getSettings(LanguagePanel.this).data.projectFile.getName());
                if (LanguagePanel.debugFlag != 0) {
                    getTranslator(LanguagePanel.this).clearOverride();
                }
            }
            else {
                getTranslator(LanguagePanel.this).clearOverride();
            }
            // The row count switches between one and LocaleProfile.NAMES.length, so after the
            // field is refreshed the table structure is rebuilt, the scroll pane refitted and the
            // popup repacked and repositioned for its new size.
            getTextField(LanguagePanel.this).setText(getTranslator(LanguagePanel.this).lookup(getSettings(LanguagePanel.this).data.projectFile.getName()));
            this.tableModel.fireTableStructureChanged();
            SwingUtils.fitScrollPane(this.table, this.scrollPane, true);
            getPopup(LanguagePanel.this).pack();
            getPopup(LanguagePanel.this).positionPopup();
        }
        
        /**
         * Gives nested code the panel that owns this popup.
         */
        static LanguagePanel getOwner(final TranslationPopup translationPopup) {
            return translationPopup.outerPanel();
        }
        
        // Decodes an obfuscated string constant by XOR with a repeating five-value key.
        private static String decodeText(final String s) {
            final char[] charArray = s.toCharArray();
            int n = 0;
            if (n < charArray.length) do {
                int key;
                // Same cyclic XOR scheme as the panel's decoder, with a different five-value key.
                switch (n % 5) {
                    case 0: {
                        key = 48;
                        break;
                    }
                    case 1: {
                        key = 51;
                        break;
                    }
                    case 2: {
                        key = 34;
                        break;
                    }
                    case 3: {
                        key = 41;
                        break;
                    }
                    default: {
                        key = 92;
                        break;
                    }
                }
                charArray[n] = (char)(charArray[n] ^ key);
                ++n;
            } while (n < charArray.length);
            return new String(charArray);
        }
        
        private LanguagePanel outerPanel() {
            return LanguagePanel.this;
        }
        
        /**
         * Table model for the popup: column 0 is a read-only label per locale and column 1 the
         * editable translation keyed by LocaleProfile.KEYS. Each row indexes KEYS and NAMES at the
         * same position.
         */
        class TranslationTableModel extends AbstractTableModel
        {
            String[] columnNames;
            
            TranslationTableModel() {
                this.columnNames = new String[] { getResources(TranslationPopup.this.getOwner(TranslationPopup.this)).getString(decodeText("")), getResources(TranslationPopup.this.getOwner(TranslationPopup.this)).getString(decodeText("")) };
            }
            
            @Override
            public int getRowCount() {
                // Override mode shows only row 0, so LocaleProfile.KEYS[0] is then the only key
                // read and written.
                if (getTranslator(TranslationPopup.this.getOwner(TranslationPopup.this)).hasOverride()) {
                    return 1;
                }
                return LocaleProfile.NAMES.length;
            }
            
            @Override
            public int getColumnCount() {
                return 2;
            }
            
            public Class getEditorClass() {
                return (LanguagePanel.editorClass == null) ? (LanguagePanel.editorClass = String.class) : LanguagePanel.editorClass;
            }
            
            @Override
            public String getColumnName(final int n) {
                return this.columnNames[n];
            }
            
            @Override
            public boolean isCellEditable(final int n, final int n2) {
                if (n2 == 0) {
                    return false;
                }
                return true;
            }
            
            @Override
            public Object getValueAt(final int n, final int n2) {
                // Builds the label from decoded constants: a prefix, an extra opening piece when
                // the row's key equals the project file's name, then either the override caption
                // from the resources or the locale's display name, the matching closing piece, and
                // a final suffix. A nonzero debugFlag appends the display name after the override
                // caption too.
                if (n2 == 0) {
                    String string = decodeText("");
                    if (LocaleProfile.KEYS[n].equals(getSettings(TranslationPopup.this.getOwner(TranslationPopup.this)).data.projectFile.getName())) {
                        string = string + decodeText("");
                    }
                    if (getTranslator(TranslationPopup.this.getOwner(TranslationPopup.this)).hasOverride()) {
                        string += getResources(TranslationPopup.this.getOwner(TranslationPopup.this)).getString(decodeText(""));
                        if (LanguagePanel.debugFlag != 0) {
                            string += LocaleProfile.NAMES[n];
                        }
                    }
                    else {
                        string += LocaleProfile.NAMES[n];
                    }
                    if (LocaleProfile.KEYS[n].equals(getSettings(TranslationPopup.this.getOwner(TranslationPopup.this)).data.projectFile.getName())) {
                        string += decodeText("");
                    }
                    return string + decodeText("");
                }
                // Column 1 shows the translator's stored text for the row's key; any other column
                // index yields an empty string.
                if (n2 == 1) {
                    return getTranslator(TranslationPopup.this.getOwner(TranslationPopup.this)).lookup(LocaleProfile.KEYS[n]);
                }
                return "";
            }
            
            @Override
            public void setValueAt(Object o, final int n, final int n2) {
                // A null edit is stored as an empty string, so this method never passes null to
                // the translator.
                if (o == null) {
                    o = "";
                }
                getTranslator(TranslationPopup.this.getOwner(TranslationPopup.this)).put(LocaleProfile.KEYS[n], o.toString());
                // The panel's field shows the project file's entry, or row 0 in override mode, so
                // it is updated only when the edited row is the one it displays.
                if (getTranslator(TranslationPopup.this.getOwner(TranslationPopup.this)).hasOverride() || LocaleProfile.KEYS[n].equals(getSettings(TranslationPopup.this.getOwner(TranslationPopup.this)).data.projectFile.getName())) {
                    getTextField(TranslationPopup.this.getOwner(TranslationPopup.this)).setText(o.toString());
                }
                // Fires a whole-table change rather than a single-cell update.
                this.fireTableDataChanged();
            }
            
            // Decodes an obfuscated string constant by XOR with a repeating five-value key.
            private static String decodeText(final String s) {
                final char[] charArray = s.toCharArray();
                int n = 0;
                if (n < charArray.length) do {
                    int key;
                    switch (n % 5) {
                        case 0: {
                            key = 107;
                            break;
                        }
                        case 1: {
                            key = 17;
                            break;
                        }
                        case 2: {
                            key = 93;
                            break;
                        }
                        case 3: {
                            key = 115;
                            break;
                        }
                        default: {
                            key = 91;
                            break;
                        }
                    }
                    charArray[n] = (char)(charArray[n] ^ key);
                    ++n;
                } while (n < charArray.length);
                return new String(charArray);
            }
        }
    }
}
