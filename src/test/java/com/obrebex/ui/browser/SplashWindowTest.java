/*
 * Builds the splash window on the event thread and checks the BorderLayout of its first content
 * component. A label must sit in the north region and a three-component panel in the center, whose
 * middle label is empty, with the label wholly above the panel and as wide as it.
 */
package com.obrebex.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.obrebex.Application;

/** The splash window's hidden texts come out empty and its parts lie where its layout puts them. */
public class SplashWindowTest {

	@Test
	public void modeBarLiesAboveTheInfoPanel() throws Exception {
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		SplashWindow[] splash = new SplashWindow[1];
		// A one-element array lets the lambda hand the window built on the event thread back to
		// the test.
		SwingUtilities.invokeAndWait(() -> splash[0] = new SplashWindow());
		try {
			Container main = (Container) splash[0].getContentPane().getComponent(0);
			BorderLayout layout = (BorderLayout) main.getLayout();
			Component mode = layout.getLayoutComponent(BorderLayout.NORTH);
			Component info = layout.getLayoutComponent(BorderLayout.CENTER);
			assertTrue(mode instanceof JLabel);
			assertTrue(info instanceof JPanel);
			assertEquals(3, ((Container) info).getComponentCount());
			// The panel's middle label is expected to hold empty text.
			assertEquals("", ((JLabel) ((Container) info).getComponent(1)).getText());
			assertTrue(mode.getY() + mode.getHeight() <= info.getY());
			// North and center components match in width only when nothing occupies the east or
			// west regions.
			assertEquals(info.getWidth(), mode.getWidth());
		} finally {
			// The window is disposed even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> splash[0].dispose());
		}
	}
}
