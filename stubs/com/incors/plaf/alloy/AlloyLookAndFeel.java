// Stand-in for the Alloy look and feel, which no registry serves: Swing's own Metal look and feel
// with the members Application calls.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

	private static final Properties properties = new Properties();

	public AlloyLookAndFeel(AlloyTheme theme) {
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
}
