/*
 * Hands a table the RichTextDocument it notifies, as PageTable does with flush.
 */
package com.obrebex.ui.common;

import com.obrebex.ui.RichTextDocument;

public interface RowListener {
    public void setListener(RichTextDocument listener);
}
