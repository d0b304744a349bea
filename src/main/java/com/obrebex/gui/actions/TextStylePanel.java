/*
 * Builds a settings tab with three rows of text-style controls, one row per entry of the project's
 * parts array, and keeps each row's controls, its sample pane and that part's fields in step. The
 * constructor lays out the controls, records a TextStyle for each part, then loads each part into
 * its row and paints its sample. Combo and check box events write straight into the part and
 * repaint the sample. The alignment combos are read only in applyChanges, which compares the parts
 * with the recorded styles and dispatches an engine message if any differ. The updating flag keeps
 * programmatic loads from being written back as user edits.
 */
package com.obrebex.gui.actions;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.FontFamilies;
import com.obrebex.ui.TextStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextStylePanel extends BaseTabbedPane implements ItemListener,
        ActionListener {

	/**
	 * Looked up with the locale of the application's strings. It is declared before styleNames
	 * because field initializers run in declaration order and styleNames reads from it.
	 */
	private ResourceBundle bundle = java.util.ResourceBundle.getBundle(decode(""),
		Application.getStrings().getLocale());    
    
    //ui elements
    protected JTextPane[] descriptions = new JTextPane[3];
    /**
     * Each control array holds one entry per row, and that row index is also the index into parts,
     * textStyles and the row digit of each action command.
     */
    protected JComboBox[] fontBoxes = new JComboBox[3];
    protected JComboBox[] sizeBoxes = new JComboBox[3];
    protected JComboBox[] colorBoxes = new JComboBox[3];
    protected JComboBox[] styleBoxes = new JComboBox[3];
    protected JCheckBox[] boldBoxes = new JCheckBox[3];
    protected JCheckBox[] italicBoxes = new JCheckBox[3];
    protected JCheckBox[] underlineBoxes = new JCheckBox[3];
    /**
     * Four alignment labels whose positions 0 to 3 stand for left, center, right and justified in
     * both loadRow and applyChanges.
     */
    String[] styleNames = {bundle.getString(decode("")), bundle.getString(decode("")),
    		bundle.getString(decode("")), bundle.getString(decode(""))};
    /**
     * Built from the parts in the constructor and used by applyChanges as the reference for
     * deciding whether anything changed.
     */
    TextStyle[] textStyles = new TextStyle[3];
    /**
     * Set only while loadRow pushes values into the controls. setSelected and setSelectedItem fire
     * listener events, and the listeners return early on this flag so those events don't write
     * back to the parts.
     */
    private boolean updating = false;

    public TextStylePanel(AppContext appContext) {
        super(appContext,18);

        // The layout must exist before the loop below, since loadRow and applyFontStyle index into
        // the control arrays it fills.
        buildLayout();

        textStyles[0] = new TextStyle(appContext.data.projectFile.parts[0]);
        textStyles[1] = new TextStyle(appContext.data.projectFile.parts[1]);
        textStyles[2] = new TextStyle(appContext.data.projectFile.parts[2]);
        
        // loadRow ends with updating cleared, so applyFontStyle, which returns early while
        // updating is set, does paint each sample here.
        for (int row = 0; row < 3; row++) {
            loadRow(row);
            applyFontStyle(row);
        }

    }

    /**
     * Creates the intro text and a grid of three row panels, then adds the whole as one tab. Each
     * row panel holds a label, a read-only sample pane, a line of four combos and a line of three
     * check boxes.
     */
    private void buildLayout() {
        
        JPanel p = new JPanel(new BorderLayout(12,24));
        p.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

        // add a static text panel
        JTextArea introduction = new JTextArea(bundle.getString(decode("")));
        // Styled to behave like a wrapped label: transparent, borderless and read-only.
        introduction.setWrapStyleWord(true);
        introduction.setBorder(BorderFactory.createEmptyBorder());
        introduction.setOpaque(false);
        introduction.setLineWrap(true);
        introduction.setEditable(false);
        introduction.setAlignmentX(JTextArea.LEFT_ALIGNMENT);

        p.add(introduction,BorderLayout.NORTH);

        //add the controls
        JPanel boxes = new JPanel(new GridLayout(3, 1, 0, 24));

        String[] rowDescriptions = {bundle.getString(decode("")),
                                     bundle.getString(decode("")),
                                     bundle.getString(decode(""))};

        for (int row = 0; row < 3; row++) {
                // create control panel
            JPanel rowPanel = new JPanel(new BorderLayout(0, 5));
            rowPanel.add(new JLabel(rowDescriptions[row]), BorderLayout.NORTH);

            descriptions[row] = new JTextPane();
            descriptions[row].setText(bundle.getString(decode("")));
            descriptions[row].setToolTipText(bundle.getString(decode("")));
            descriptions[row].setEditable(false);
            descriptions[row].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), 
            		BorderFactory.createEmptyBorder(2,5,2,5)));
            rowPanel.add(descriptions[row],BorderLayout.CENTER);
            
            JPanel controlsPanel = new JPanel(new GridLayout(2,1,10,0));
            JPanel combos = new JPanel();
            combos.setLayout(new BoxLayout(combos, BoxLayout.X_AXIS));
            
            fontBoxes[row] = new JComboBox(FontFamilies.getFontNames());
            fontBoxes[row].setToolTipText(bundle.getString(decode("")));
            // Each list entry is drawn in its own font by FontCellRenderer.
            fontBoxes[row].setRenderer(new FontCellRenderer());
            // Every control except the alignment combo gets an action command of the form
            // row,type, e.g. "1,0" for row 1's font box, and the listeners split it back apart.
            // Type codes: 0 font, 1 size, 2 color, 3 bold, 4 italic, 5 underline.
            fontBoxes[row].setActionCommand(row + ",0");
            fontBoxes[row].addItemListener(this);
            combos.add(fontBoxes[row]);
            
            combos.add(Box.createRigidArea(new Dimension(10, 0)));

            // add the font size
            sizeBoxes[row] = new JComboBox(TextStyle.FONT_NAMES);
            // The items come from TextStyle.FONT_NAMES, while itemStateChanged reads
            // TextStyle.FONT_SIZES at the selected index, so both arrays are addressed by the same
            // position.
            sizeBoxes[row].setToolTipText(bundle.getString(decode("")));
            sizeBoxes[row].setActionCommand(row + ",1");
            sizeBoxes[row].addItemListener(this);
            SwingUtils.limitToPreferredSize(sizeBoxes[row]);
            combos.add(sizeBoxes[row]);
            
            combos.add(Box.createRigidArea(new Dimension(10, 0)));

            // add the text color
            colorBoxes[row] = new JComboBox(TextStyle.COLORS);
            colorBoxes[row].setFocusable(false);
            colorBoxes[row].setToolTipText(bundle.getString(decode("")));
            colorBoxes[row].setRenderer(new ColorCellRenderer());
            colorBoxes[row].setActionCommand(row + ",2");
            // The color box reports through actionPerformed, not itemStateChanged, so type 2 is
            // handled only there.
            colorBoxes[row].addActionListener(this);
            SwingUtils.limitToPreferredSize(colorBoxes[row]);
            combos.add(colorBoxes[row]);
            
            combos.add(Box.createRigidArea(new Dimension(10, 0)));

            // add the justification
            styleBoxes[row] = new JComboBox(styleNames);
            // No listener is attached, so a change here affects the parts only when applyChanges
            // runs.
            styleBoxes[row].setEditable(false);
            styleBoxes[row].setFocusable(false);
            styleBoxes[row].setToolTipText(bundle.getString(decode("")));
            SwingUtils.limitToPreferredSize(styleBoxes[row]);
            combos.add(styleBoxes[row]);
            
            controlsPanel.add(combos);

            JPanel checks = new JPanel(new GridLayout(1,4,0,0));
            
            // The check boxes start unchecked; loadRow sets their real state after layout.
            boldBoxes[row] = new JCheckBox(bundle.getString(decode("")), false);
            boldBoxes[row].setToolTipText(bundle.getString(decode("")));
            boldBoxes[row].setActionCommand(row + ",3");
            boldBoxes[row].addItemListener(this);
            checks.add(boldBoxes[row]);

            italicBoxes[row] = new JCheckBox(bundle.getString(decode("")), false);
            italicBoxes[row].setToolTipText(bundle.getString(decode("")));
            italicBoxes[row].setActionCommand(row + ",4");
            italicBoxes[row].addItemListener(this);
            checks.add(italicBoxes[row]);

            underlineBoxes[row] = new JCheckBox(bundle.getString(decode("")), false);
            underlineBoxes[row].setToolTipText(bundle.getString(decode("")));
            underlineBoxes[row].setActionCommand(row + ",5");
            underlineBoxes[row].addItemListener(this);
            checks.add(underlineBoxes[row]);
            
            
            controlsPanel.add(checks);

            rowPanel.add(controlsPanel,BorderLayout.SOUTH);
            
            boxes.add(rowPanel);

        }
        
        p.add(boxes,BorderLayout.CENTER);
        
        // add everything to the tab
        addTab(bundle.getString(decode("")), p);
    }

    /**
     * Applies the font style at the given index row.
     *
     * @param row row index 0-2
     */
    private void applyFontStyle(int row) {
        
        // Returns early while loadRow is filling the controls; the constructor paints every row
        // after loading it.
        if (updating) return;
        
        // The attributes come from the part's family, size, color and the three flags; alignment
        // isn't applied to the sample.
        SimpleAttributeSet fontAttributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily(fontAttributes, mainFrame.data.projectFile.parts[row].fontFamily);
        StyleConstants.setFontSize(fontAttributes, mainFrame.data.projectFile.parts[row].fontSize);
        StyleConstants.setForeground(fontAttributes, mainFrame.data.projectFile.parts[row].color);
        StyleConstants.setBold(fontAttributes, mainFrame.data.projectFile.parts[row].bold);
        StyleConstants.setItalic(fontAttributes, mainFrame.data.projectFile.parts[row].italic);
        StyleConstants.setUnderline(fontAttributes, mainFrame.data.projectFile.parts[row].underline);

        // Selecting all text and passing true replaces the attributes of every character of the
        // sample. select(0, 0) then clears the selection so the text isn't left highlighted.
        descriptions[row].selectAll();
        descriptions[row].setCharacterAttributes(fontAttributes, true);
        descriptions[row].select(0, 0);
    }


    /**
     * Loads the text style at the given row into the UI components.
     *
     * @param row row index 0-2
     */
    private void loadRow(int row) {

        // Raised for the whole load so every event fired by the setters below is ignored by the
        // listeners.
        updating = true;
        
            // load the font family
        fontBoxes[row].setSelectedItem(mainFrame.data.projectFile.parts[row].fontFamily);

            // load the font size
        sizeBoxes[row].setSelectedIndex(mainFrame.data.projectFile.parts[row].lineSpacing);

            // load the font color
        colorBoxes[row].setSelectedIndex(mainFrame.data.projectFile.parts[row].indent);
        // The size and color selections are restored from the index fields lineSpacing and indent,
        // which the listeners set to the chosen index. The box's background shows the stored
        // color.
        colorBoxes[row].setBackground(mainFrame.data.projectFile.parts[row].color);

            // load the justification
        switch (mainFrame.data.projectFile.parts[row].alignment) {
            // An alignment outside these four cases leaves the combo's selection as it was.
            case StyleConstants.ALIGN_LEFT:
                styleBoxes[row].setSelectedIndex(0);
                break;
            case StyleConstants.ALIGN_CENTER:
                styleBoxes[row].setSelectedIndex(1);
                break;
            case StyleConstants.ALIGN_RIGHT:
                styleBoxes[row].setSelectedIndex(2);
                break;
            case StyleConstants.ALIGN_JUSTIFIED:
                styleBoxes[row].setSelectedIndex(3);
                break;
        }

            // load the bold
        boldBoxes[row].setSelected(mainFrame.data.projectFile.parts[row].bold);

            // load the italic
        italicBoxes[row].setSelected(mainFrame.data.projectFile.parts[row].italic);

            // load the underline
        underlineBoxes[row].setSelected(mainFrame.data.projectFile.parts[row].underline);
        
        updating = false;
    }

    /**
     * Implements ItemListener.  Responds to item events and updates the
     * affected text style.
     *
     * @param itemEvent The ItemEvent
     */
    public void itemStateChanged(ItemEvent itemEvent) {

        // Events caused by loadRow are dropped here.
        if (updating) return;
        
        if (itemEvent.getSource() instanceof JComboBox) {
            // A combo change raises a DESELECTED event for the old item and a SELECTED one for the
            // new item, so only the second is handled.
            if (itemEvent.getStateChange() == ItemEvent.DESELECTED) return;
            JComboBox box = (JComboBox) itemEvent.getSource();

            // The row is the single character before the comma, so this parsing holds only for
            // rows 0 to 9. For "2,1" it gives row 2 and type "1".
            String row = box.getActionCommand().substring(0, 1);
            String type = box.getActionCommand().substring(2);

            int i_row = Integer.parseInt(row);
            
            // if it is a font family change
            if (type.equals("0")) {
                String itemValue = box.getSelectedItem().toString();
                Font f = box.getFont();

                // The combo itself is redrawn in the chosen family, keeping its current style and
                // size.
                box.setFont(new Font(itemValue, f.getStyle(), f.getSize()));
                mainFrame.data.projectFile.parts[i_row].fontFamily = itemValue;
                applyFontStyle(i_row);

            // if it is a font size change
            } else if (type.equals("1")) {
                // The index picks the point size from FONT_SIZES and is also stored in
                // lineSpacing, which loadRow uses to restore the selection. For example, index 3
                // stores FONT_SIZES[3] and 3.
                mainFrame.data.projectFile.parts[i_row].fontSize = TextStyle.FONT_SIZES[box.getSelectedIndex()];
                mainFrame.data.projectFile.parts[i_row].lineSpacing = box.getSelectedIndex();
                applyFontStyle(i_row);
                
            }
            
        // if it is a checkbox change
        } else if (itemEvent.getSource() instanceof JCheckBox) {
            
            // Check boxes matter in both states, so no state change is filtered out and the new
            // value is read from isSelected.
            JCheckBox box = (JCheckBox) itemEvent.getSource();

            String row = box.getActionCommand().substring(0, 1);
            String type = box.getActionCommand().substring(2);

            int i_row = Integer.parseInt(row);
            
            // bold
            if (type.equals("3")) {
                mainFrame.data.projectFile.parts[i_row].bold = box.isSelected();
            }
            
            // italic
            if (type.equals("4")) {
                mainFrame.data.projectFile.parts[i_row].italic = box.isSelected();
            }

            // underline
            if (type.equals("5")) {
                mainFrame.data.projectFile.parts[i_row].underline = box.isSelected();
            }
            
            // The sample is repainted for every check box event that gets this far.
            applyFontStyle(i_row);
    
        }

}

    /**
     * Implements ActionListener.  Responds to color box selections.
     *
     * @param e The ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

        // Colour selections made by loadRow are dropped here.
        if (updating) return;
        
        JComboBox box = (JComboBox) e.getSource();
        // The row digit is parsed the same way as in itemStateChanged.
        int i_row = Integer.parseInt(box.getActionCommand().substring(0, 1));

            // if it is the custom entry
            if (box.getSelectedIndex() == TextStyle.COLORS.length - 1) {

                // The last COLORS entry is the custom choice. The chooser opens at black and
                // returns null if the user cancels.
                Color selectedColor =
                        JColorChooser.showDialog(this, bundle.getString(decode("")), 
                        		Color.black);

                if (selectedColor != null) {
                    // A picked color is stored in the part, and the custom entry's index is saved
                    // in indent so loadRow reselects it.
                    box.setBackground(selectedColor);
                    mainFrame.data.projectFile.parts[i_row].color = selectedColor;
                    mainFrame.data.projectFile.parts[i_row].indent = box.getSelectedIndex();

                } else {
                    // On cancel the box falls back to entry 0 and its color. The method returns
                    // after its own repaint, so the shared repaint at the end isn't run a second
                    // time.
                    box.setSelectedIndex(0);
                    box.setForeground(TextStyle.COLORS[0]);
                    mainFrame.data.projectFile.parts[i_row].color = TextStyle.COLORS[0];
                    mainFrame.data.projectFile.parts[i_row].indent = 0;

                    applyFontStyle(i_row);

                    return;
                }

            } else {
                // A preset entry supplies its color from COLORS by the same index, and that index
                // also goes into indent.
                box.setBackground(TextStyle.COLORS[box.getSelectedIndex()]);
                mainFrame.data.projectFile.parts[i_row].color = TextStyle.COLORS[box.getSelectedIndex()];
                mainFrame.data.projectFile.parts[i_row].indent = box.getSelectedIndex();

            }

            applyFontStyle(i_row);

    }

    /**
     * Applies the justification selections and sends the styles if any of them changed.
     */
    public void applyChanges() {
        
        // apply the justification
        for (int row = 0; row < 3; row++) {
            // Alignment is written to the parts only here, not on each combo change. An index of
            // -1 matches no case and leaves that part's alignment unchanged.
            switch (styleBoxes[row].getSelectedIndex()) {
                case 0:
                    mainFrame.data.projectFile.parts[row].alignment = StyleConstants.ALIGN_LEFT;
                    break;
                case 1:
                    mainFrame.data.projectFile.parts[row].alignment = StyleConstants.ALIGN_CENTER;
                    break;
                case 2:
                    mainFrame.data.projectFile.parts[row].alignment = StyleConstants.ALIGN_RIGHT;
                    break;
                case 3:
                    mainFrame.data.projectFile.parts[row].alignment = StyleConstants.ALIGN_JUSTIFIED;
                    break;
            }
        }
        
        //check for any changes
        boolean change = false;
        // Each part is compared with the TextStyle built for it in the constructor; a single
        // difference is enough to dispatch.
        if (!mainFrame.data.projectFile.parts[0].matches(textStyles[0])) change = true;
        if (!mainFrame.data.projectFile.parts[1].matches(textStyles[1])) change = true;
        if (!mainFrame.data.projectFile.parts[2].matches(textStyles[2])) change = true;

        if (change) {
        	// The wait cursor is shown on the host only around the dispatch call and is restored
        	// afterwards.
        	mainFrame.getHost().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            mainFrame.engineState.dispatch(5099, 
            		decode(""));
            mainFrame.getHost().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Reports that this tab can always be confirmed.
     */
    public boolean canConfirm() {
        return true;
    }

    /**
     *  Custom cell renderer for the font combo box.
     */
    class FontCellRenderer extends JLabel implements ListCellRenderer {
        public FontCellRenderer() {
            // Opaque so that the background set for each cell is actually painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Each cell takes the family named by its value while keeping the renderer's current
            // style and size. The same component is reused for every cell, so the font is reset on
            // each call.
            Font f = this.getFont();
            setFont(new Font(value.toString(), f.getStyle(), f.getSize()));

            if (isSelected) {
                setBackground(list.getSelectionBackground());

            } else {
                setBackground(list.getBackground());
            }

            setText(value.toString());
            return this;
        }
    }

    /**
     * Custom cell renderer for the font color combo box.
     */
    class ColorCellRenderer extends JPanel implements ListCellRenderer {
        
        /**
         * The colored swatch. The panel around it shows the list or selection background through
         * its border insets.
         */
        private JLabel label;
        
        public ColorCellRenderer() {
            super(new BorderLayout());

            // Color panel
            label = new JLabel();
            label.setOpaque(true);
            label.setHorizontalAlignment(SwingConstants.CENTER);

            setOpaque(true);
            // Horizontal insets leave a strip of panel background on each side of the swatch.
            setBorder(BorderFactory.createEmptyBorder(1,5,1,5));
            
            add(label, BorderLayout.CENTER);
        }

        /**
         * Redirects background changes to the swatch and gives its text the same color. label is
         * null until the constructor body assigns it, so an earlier call from the superclass
         * constructor is ignored.
         */
        public void setBackground(Color color) {
            if (label != null) {
                label.setBackground(color);
                label.setForeground(color);
            }
        }

        /**
         * The width is fixed at 30 pixels for both sizes; only the height comes from the layout.
         */
        public Dimension getMinimumSize() {
            return new Dimension(30, super.getMinimumSize().height);
        }

        public Dimension getPreferredSize() {
            return new Dimension(30, super.getPreferredSize().height);
        }

        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // set the background
            if (cellHasFocus || !isSelected) {
                super.setBackground(list.getBackground());
            } else {
                super.setBackground(list.getSelectionBackground());
            }

            // color the label
            if ((index == -1) || (index == TextStyle.COLORS.length - 1)) {
                label.setForeground(TextStyle.COLORS[0]);
                label.setBackground(TextStyle.COLORS[0]);

            } else {
                label.setForeground(TextStyle.COLORS[index]);
                label.setBackground(TextStyle.COLORS[index]);
            }
            
            // The custom entry is then overridden to black text on white.
            if (index == TextStyle.COLORS.length - 1) {
                label.setForeground(Color.black);
                label.setBackground(Color.white);
            }
            
            // set the label text
            if (index == TextStyle.COLORS.length - 1) {
                label.setText(decode(""));
            } else {
                label.setText(decode(""));
            }

            return this;
        }

        /**
         * Within the renderer this method, not the outer class's, answers decode calls, and it
         * uses its own five constants. Each character is XORed with the constant picked by its
         * position modulo 5, so positions 0, 5 and 10 share one constant. Applying it twice
         * returns the input.
         */
        private String decode( String sVal )
        {
            // decode the string
            char[] data = sVal.toCharArray();
            for ( int i = 0; i < data.length; i++ )
            {
                switch ( i % 5 )
                {
                    case 0: data[ i ] = (char)( data[ i ] ^ 105 ); break;
                    case 1: data[ i ] = (char)( data[ i ] ^ 8 ); break;
                    case 2: data[ i ] = (char)( data[ i ] ^ 1 ); break;
                    case 3: data[ i ] = (char)( data[ i ] ^ 9 ); break;
                    default: data[ i ] = (char)( data[ i ] ^ 44 ); break;
                }
            }

            // return the decoded string
            return new String( data );
        }
    }    
    /**
     * Uses the same per-position XOR scheme as the renderer's method, with a different set of five
     * constants. It serves the field initializers and the panel's own methods.
     */
    private static String decode( String sVal )
    {
        // decode the string
        char[] data = sVal.toCharArray();
        for ( int i = 0; i < data.length; i++ )
        {
            switch ( i % 5 )
            {
                case 0: data[ i ] = (char)( data[ i ] ^ 38 ); break;
                case 1: data[ i ] = (char)( data[ i ] ^ 'A' ); break;
                case 2: data[ i ] = (char)( data[ i ] ^ 9 ); break;
                case 3: data[ i ] = (char)( data[ i ] ^ 7 ); break;
                default: data[ i ] = (char)( data[ i ] ^ 'O' ); break;
            }
        }

        // return the decoded string
        return new String( data );
    }    
}
