/*
 * Text entered in the general tab's primary LanguagePanel and committed with an action event must
 * be stored by applyChanges in trackGroup.primary, under the key given by the project file's name.
 */
package com.obrebex.ui.settings;

import static org.junit.Assert.assertEquals;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.options.view.LanguagePanel;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class GeneralTabTest {

	@Test
	public void typedTextIsKeptForTheDocumentLanguage() throws Exception {
		AppContext context = UiTestContext.create();
		SwingUtilities.invokeAndWait(() -> {
			try {
				GeneralTab tab = new GeneralTab(context);
				LanguagePanel field = (LanguagePanel) UiTestContext.field(tab, "primaryField");
				// With the new context the field starts empty, so replaceSelection leaves just
				// this text.
				field.getTextField().replaceSelection("Example Ltd");
				// Fires the field's action event as Enter would, committing the text before
				// applyChanges runs.
				field.getTextField().postActionEvent();
				tab.applyChanges();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("Example Ltd", context.data.trackGroup.primary.lookup(context.data.projectFile.getName()));
	}
}
