package com.obrebex.printing;

import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class PageHeaderPane extends JTextPane
{
    public static final int MODE_PLAIN = 1;
    public static final int MODE_SIZED = 2;
    private int mode;
    private boolean showHeight;
    
    public PageHeaderPane(final int mode) {
        this.showHeight = false;
        this.mode = mode;
        if (this.mode == 2) {
            this.showHeight = true;
        }
        this.setText(decryptString(""));
        this.setMargin(new Insets(0, 0, 2, 0));
    }
    
    public int getHeaderHeight() {
        int height = 0;
        if (this.showHeight) {
            height = this.getPreferredSize().height;
        }
        return height;
    }
    
    public boolean isShowHeight() {
        return this.showHeight;
    }
    
    public void setShowHeight(final boolean showHeight) {
        this.showHeight = showHeight;
    }
    
    public void updateHeader(final int width, final int pageNumber) {
        final DefaultStyledDocument defaultStyledDocument = (DefaultStyledDocument)this.getStyledDocument();
        this.setSize(width, 200);
        this.setSize(width, this.getPreferredSize().height);
        try {
            defaultStyledDocument.remove(0, defaultStyledDocument.getEndPosition().getOffset() - 1);
            final Style baseStyle = StyleContext.getDefaultStyleContext().getStyle(decryptString(""));
            StyleConstants.setFontFamily(baseStyle, decryptString(""));
            StyleConstants.setFontSize(baseStyle, 8);
            defaultStyledDocument.insertString(0, String.valueOf(decryptString("")) + pageNumber + decryptString(""), baseStyle);
            final TabSet set = new TabSet(new TabStop[] { new TabStop(width / 2.0f, 2, 0), new TabStop((float)width, 1, 0) });
            final Style tabStyle = StyleContext.getDefaultStyleContext().getStyle(decryptString(""));
            StyleConstants.setTabSet(tabStyle, set);
            defaultStyledDocument.setParagraphAttributes(0, this.getText().length(), tabStyle, false);
        }
        catch (Exception ex) {
            System.err.println(decryptString(""));
            ex.printStackTrace(System.err);
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decryptString(String s) {
        final char[] charArray = s.toCharArray();
        int length = 0;
        final int length2 = charArray.length;
        boolean checkEnd = false;
        decode: {
            if (length2 == 1) {
                checkEnd = false;
            }
            else {
                checkEnd = true;
            }
            while (true) {
                while (!checkEnd) {
                    char key = 't';
                    switch (length % 5) {
                        case 1: {
                            key = '\u001e';
                            break;
                        }
                        case 2: {
                            key = '\u0001';
                            break;
                        }
                        case 3: {
                            key = '>';
                            break;
                        }
                        case 4: {
                            key = ',';
                            break;
                        }
                    }
                    charArray[length] ^= key;
                    ++length;
                    if (length2 != 0) {
                        checkEnd = true;
                    }
                }
                if (length >= length2) {
                    break decode;
                }
                checkEnd = false;
                continue;
            }
        }
        s = new String(charArray);
        return s;
    }
}
