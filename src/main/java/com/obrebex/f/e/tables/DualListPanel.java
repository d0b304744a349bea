/*
 * Builds a Swing panel with two titled sections stacked one above the other, each holding a chart
 * panel that ChartPanels creates for the current project file's name: the primary chart on top and
 * the secondary chart below. The constructor stores the application context before it calls
 * buildLayout, because the layout code reads program.data to name the charts. Section titles are
 * looked up in a resource bundle opened with the application's locale, and each bundle name and
 * key passes through decodeString first.
 */
package com.obrebex.f.e.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.chart.ChartPanels;
import com.obrebex.swing.SwingUtils;

import java.util.ResourceBundle;

public class DualListPanel extends javax.swing.JPanel
{

	/**
	 * Field initializers run before the constructor body, so the bundle is already loaded when
	 * buildLayout asks it for titles.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(DualListPanel.decodeString(""),
			Application.getStrings().getLocale());
	private AppContext program;

	/**
	 * Create a panel with two titled chart sections stacked vertically.
	 * 
	 * @param program
	 *            the application context
	 */
	public DualListPanel(AppContext program)
	{
		this.program = program;
		buildLayout();
	}

	private void buildLayout()
	{
		setLayout(new java.awt.BorderLayout(12, 12));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

		// One column and two rows with 12-pixel gaps; cells fill in the order panels are added, so
		// the sample section lands on top.
		javax.swing.JPanel contentPanel = new javax.swing.JPanel(new java.awt.GridLayout(2, 1, 12, 12));
		javax.swing.JPanel samplePanel = new javax.swing.JPanel(new java.awt.BorderLayout());
		samplePanel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(DualListPanel.decodeString(""))));
		samplePanel.add(ChartPanels.createPrimaryPanel(program, program.data.projectFile.getName()),
				java.awt.BorderLayout.CENTER);

		contentPanel.add(samplePanel);
		javax.swing.JPanel destinationPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
		destinationPanel
				.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(DualListPanel.decodeString(""))));
		destinationPanel.add(ChartPanels.createSecondaryPanel(program, program.data.projectFile.getName()),
				java.awt.BorderLayout.CENTER);
		contentPanel.add(destinationPanel);

		add(contentPanel, java.awt.BorderLayout.CENTER);
	}

	// XOR-decodes an obfuscated string literal with a five-value key
	private static String decodeString(String string)
	{
		char[] chars = string.toCharArray();
		int length = chars.length;
		int index = 0;
		// One of five key values is chosen by index modulo 5, so index 7 uses the third value; the
		// guard keeps a zero-length array out of the do-while body.
		if (index < length) do
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 59;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 118;
			}
			chars[index] = (char)(chars[index] ^ key);
			++index;
		}
		while (index < length);
		return new String(chars);
	}
}
