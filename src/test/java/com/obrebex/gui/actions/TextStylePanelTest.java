package com.obrebex.gui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.UiTestContext;

import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * The text-style page: a control of one row changes that style of the document and its preview.
 */
public class TextStylePanelTest {

	@Test
	public void boldOfTheThirdStyleReachesTheDocumentAndThePreview() throws Exception {
		AppContext context = UiTestContext.create();
		TextStylePanel panel = new TextStylePanel(context);
		assertFalse(context.data.projectFile.parts[2].bold);

		panel.boldBoxes[2].setSelected(true);

		assertTrue(context.data.projectFile.parts[2].bold);
		assertFalse(context.data.projectFile.parts[1].italic);
		assertTrue(StyleConstants.isBold(panel.descriptions[2].getInputAttributes()));
	}
}
