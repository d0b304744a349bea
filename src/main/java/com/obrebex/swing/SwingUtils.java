/*
 * Static helpers shared by the Swing screens. They center windows, show yes/no confirmations with
 * localized button captions, build titled borders, clamp component sizes, and lazily create a
 * shared text field and table renderer. Two table factories bind Ctrl+A to an EditCellAction.
 * Several labels and the renderer take their colors, font and border from UIManager entries looked
 * up under keys built by decode. tooltipFlag is read by the renderer here and in LabelCellRenderer
 * and StatusPanel, so one assignment changes their behavior together.
 */
package com.obrebex.swing;

import com.obrebex.Application;
import com.obrebex.swing.table.ColumnNameProvider;
import com.obrebex.swing.table.EditCellAction;
import com.obrebex.swing.table.MouseAwareCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SwingUtils {
    /**
     * Created on the first call to getSharedTextField; every caller then gets this same instance,
     * and as a Swing component it can sit in only one container at a time.
     */
    private static JTextField sharedTextField = null;
    /**
     * Pixel height applied by createTable when optimizeGrid is true and by createDefaultTable;
     * nothing here changes it.
     */
    private static int rowHeight = 24;
    
    /**
     * Null until getDefaultRenderer builds it; being protected, it can also be set from the
     * package or a subclass before that first call.
     */
    protected static TableCellRenderer defaultRenderer = null;
    /**
     * Zero keeps the column-name tooltips in the renderers; any other value clears them.
     */
    public static int tooltipFlag;
    
    public static void centerWindow(Window window) {
        // Example: a 1920 by 1080 screen and an 800 by 600 window give the location (560, 240).
        window.setLocation(
            (window.getToolkit().getScreenSize().width - window.getSize().width) / 2,
            (window.getToolkit().getScreenSize().height - window.getSize().height) / 2);
    }
    
    public static void playSuccessSound() {
        Toolkit.getDefaultToolkit().beep();
    }

    public static boolean confirm(JFrame frame, String text, String title) {
        // The two button captions come from the application's string bundle; index 0 is the
        // affirmative choice and also the default.
        String [] buttons = {
            Application.getStrings().getString(decode("")),
            Application.getStrings().getString(decode(""))
        };
        int result = JOptionPane.showOptionDialog(frame, 
            text, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
            null, buttons, buttons[0]);
        // Only the first button returns true; choosing the second or closing the dialog, which
        // yields CLOSED_OPTION (-1), returns false.
        if (result == 0) {
            return true;
        }
        return false;
    }
    
    public static boolean confirm(JFrame frame, String text) {
        // Delegates with a title built by decode.
        return confirm(frame, text, decode(""));
    }
    
    public static boolean confirm(JDialog dialog, String text, String title) {
        String [] buttons = {
            Application.getStrings().getString(decode("")),
            Application.getStrings().getString(decode(""))
        };
        int result = JOptionPane.showOptionDialog(dialog, 
            text, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
            null, buttons, buttons[0]);
        // YES_OPTION is 0, so this matches the JFrame variant: true only for the first button.
        return (result == JOptionPane.YES_OPTION);
    }
    
    public static boolean confirm(JDialog dialog, String text) {
        return confirm(dialog, text, decode(""));
    }
    
    public static Border createTitledBorder(String label) {
        // The label is placed between a decoded prefix and a decoded suffix to form the title.
        TitledBorder titledBorder = new TitledBorder(
                new StringBuffer(decode(""))
                        .append(label).append(decode("")).toString());
        titledBorder.setTitleFont(Fonts.boldFont);
        titledBorder.setTitleColor(Color.black);
        titledBorder.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        // The compound border adds 7 pixels above and 12 on each other side, inside the titled
        // line.
        return BorderFactory.createCompoundBorder(
                titledBorder,
                BorderFactory.createEmptyBorder(7, 12, 12, 12));
    }
    
    public static Border createPlainTitledBorder(String label) {
        TitledBorder titledBorder = new TitledBorder(
                new StringBuffer(decode(""))
                        .append(label).append(decode("")).toString());
        titledBorder.setTitleFont(Fonts.boldFont);
        titledBorder.setTitleColor(Color.black);
        // Differs from createTitledBorder only in using a 1-pixel empty border instead of a gray
        // line, so the title shows without a frame.
        titledBorder.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return BorderFactory.createCompoundBorder(
                titledBorder,
                BorderFactory.createEmptyBorder(7, 12, 12, 12));
    }
    
    public static void fixHeight(JComponent component) {
        // Only the height is clamped, to the preferred value; the maximum width is kept, so a
        // BoxLayout can still stretch the component horizontally.
        component.setMaximumSize(new Dimension(component.getMaximumSize().width, component.getPreferredSize().height));
    }
    
    public static void fixWidth(JComponent component) {
        // The mirror of fixHeight: the width is clamped to the preferred value and the maximum
        // height is kept.
        component.setMaximumSize(new Dimension(component.getPreferredSize().width, component.getMaximumSize().height));
    }    
    
    public static void limitToPreferredSize(JComponent component) {
        // The preferred size is read once, so later changes to the content do not update this
        // maximum.
        component.setMaximumSize(component.getPreferredSize());
    }
    
    public static void fixToMinimumSize(JComponent component) {
        // Maximum and preferred sizes both become the minimum, so layouts that honor them give the
        // component no more than its minimum.
        component.setMaximumSize(component.getMinimumSize());
        component.setPreferredSize(component.getMinimumSize());
    }
    
    public static JTextField getSharedTextField() {
        if (sharedTextField == null) {
            sharedTextField = new JTextField();
            sharedTextField.setMargin(new Insets(1, 3, 1, 3));
            // Selecting all on focus means that typing replaces the whole content rather than
            // adding to it.
            sharedTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    ((JTextField) e.getSource()).selectAll();
                }
            });
        }
        return sharedTextField;
    }
    
    public static int getRowHeight() {
        return rowHeight;
    }
    
    public static TableCellEditor createCellEditor() {
        return new MouseAwareCellEditor();
    }
    
    public static void fitScrollPane(JTable table, JScrollPane scrollPane, boolean autoCreateColumns) {
        // Height = table's preferred height + header height when autoCreateColumns is true + the
        // scroll pane border's top and bottom insets; the width is kept. Example: 5 rows of 24 px
        // give 120, plus a 20 px header and 1 px insets top and bottom, for 142. The scroll pane
        // must have a border, because its insets are read from it.
        scrollPane.setPreferredSize(new Dimension(
            scrollPane.getPreferredSize().width, 
            table.getPreferredSize().height + 
                (autoCreateColumns ? table.getTableHeader().getPreferredSize().height : 0) + 
                scrollPane.getBorder().getBorderInsets(scrollPane).top + 
                scrollPane.getBorder().getBorderInsets(scrollPane).bottom
        ));
        
        // Capping the maximum height at this value stops layouts from growing the pane beyond its
        // content.
        scrollPane.setMaximumSize(new Dimension(
            scrollPane.getMaximumSize().width, 
            scrollPane.getPreferredSize().height
        ));
    }
    
    public static JTable createTable(boolean optimizeGrid) {
        JTable table = new JTable();
        
        // Ctrl+A goes into the table's focused input map under a decoded action key, and the
        // action map below must use the same key, or the keystroke finds no action.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        table.getInputMap().put(copy, decode(""));
        EditCellAction copyAction = new EditCellAction(table);
        table.getActionMap().put(decode(""), 
                copyAction);
        
        // With optimizeGrid false, the Ctrl+A binding is the only difference from a plain JTable.
        if (optimizeGrid) {
            table.getTableHeader().setReorderingAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // With auto-resize off, column widths stay as set, so a wide table scrolls
            // horizontally instead of squeezing its columns.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setGridColor(Color.BLACK);
            // One-pixel spacing in both directions lets the black grid lines show.
            table.setIntercellSpacing(new Dimension(1, 1));
            table.setRowHeight(getRowHeight());
        }
        
        return table;
    }
    
    /**
     * Same as createTable(true), except that the auto-resize mode stays at the JTable default.
     */
    public static JTable createDefaultTable() {
        JTable table = new JTable();
        
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        table.getInputMap().put(copy, decode(""));
        EditCellAction copyAction = new EditCellAction(table);
        table.getActionMap().put(decode(""), 
                copyAction);
        
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setGridColor(Color.BLACK);
        table.setIntercellSpacing(new Dimension(1, 1));
        table.setRowHeight(getRowHeight());
        
        return table;
    }
    
    public static TableCellRenderer getDefaultRenderer() {
        // Built once and returned to every caller, so all tables using it share one renderer; each
        // render call still creates a new JLabel.
        if (defaultRenderer == null) {
            defaultRenderer = new TableCellRenderer() {
                public Component getTableCellRendererComponent(
                        JTable table, Object value,
                        boolean isSelected, boolean hasFocus,
                        int row, int column) {
                    // Null values render as empty text.
                    JLabel label = new JLabel(value != null ? value.toString() : "");
                    label.setOpaque(true);
                    label.setHorizontalAlignment(JLabel.CENTER);
                    label.setBackground(UIManager.getColor(decode("")));
                    label.setForeground(UIManager.getColor(decode("")));
                    label.setFont(UIManager.getFont(decode("")));
                    label.setBorder(UIManager.getBorder(decode("")));
                    
                    if (table.getModel() instanceof ColumnNameProvider) {
                        label.setToolTipText(((ColumnNameProvider) table.getModel()).getColumnName(column));
                        
                        // As in LabelCellRenderer, a nonzero tooltipFlag lets control fall
                        // through, and the tooltip is then cleared.
                        if (tooltipFlag == 0) {
                            return label;
                        }
                    }
                    
                    label.setToolTipText("");
                    return label;
                }
                
                // The anonymous class's own decode and getKey, with keys separate from the outer
                // ones; the decode calls in the renderer above resolve to these.
                private static String decode(String value) {
                    char[] chars = value.toCharArray();
                    int length = chars.length;
                    int i = 0;
                    
                    boolean firstPass = length == 1 ? false : true;
                    
                    while (true) {
                        if (firstPass) {
                            if (i >= length) {
                                return new String(chars);
                            }
                            firstPass = false;
                            continue;
                        }
                        
                        chars[i] = (char) (chars[i] ^ getKey(i));
                        i++;
                        if (length != 0) {
                            firstPass = true;
                        } else {
                            chars = value.toCharArray();
                            length = chars.length;
                        }
                    }
                }
                
                private static int getKey(int index) {
                    switch (index % 5) {
                        case 0: return 65;
                        case 1: return 4;
                        case 2: return 30;
                        case 3: return 28;
                        default: return 18;
                    }
                }
            };
        }
        return defaultRenderer;
    }
    
    public static JComponent createLabel(String value) {
        JLabel label = new JLabel(value);
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        // Gives the same look as the default renderer's labels, for a fixed value and without the
        // tooltip logic.
        label.setBackground(UIManager.getColor(decode("")));
        label.setForeground(UIManager.getColor(decode("")));
        label.setFont(UIManager.getFont(decode("")));
        label.setBorder(UIManager.getBorder(decode("")));
        return label;
    }
    
    public static JComponent createEmptyLabel() {
        // Identical to createLabel with an empty string.
        JLabel label = new JLabel("");
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setBackground(UIManager.getColor(decode("")));
        label.setForeground(UIManager.getColor(decode("")));
        label.setFont(UIManager.getFont(decode("")));
        label.setBorder(UIManager.getBorder(decode("")));
        return label;
    }
    
    /**
     * Decodes obfuscated strings at runtime.
     *
     * @param value the string to decode
     * @return the decoded string
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = 0;
        
        // A one-character input goes straight to transforming index 0; any other length checks the
        // bound first, so an empty input returns unchanged.
        boolean firstPass = length == 1 ? false : true;
        
        while (true) {
            if (firstPass) {
                if (i >= length) {
                    return new String(chars);
                }
                firstPass = false;
                continue;
            }
            
            // The key repeats every five positions, since getKey switches on index % 5.
            chars[i] = (char) (chars[i] ^ getKey(i));
            i++;
            if (length != 0) {
                firstPass = true;
            } else {
                chars = value.toCharArray();
                length = chars.length;
            }
        }
    }
    
    /**
     * Gets the XOR key based on character position.
     *
     * @param index the character index
     * @return the XOR key for this position
     */
    private static int getKey(int index) {
        switch (index % 5) {
            case 0: return 102;
            case 1: return 6;
            case 2: return 69;
            case 3: return 25;
            default: return 88;
        }
    }
}
