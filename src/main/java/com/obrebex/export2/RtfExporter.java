/*
 * Writes the project as an RTF document. save writes the body to a temporary file first, while
 * writeSequence, writeTable and colorIndex add every font family and colour they use to the shared
 * fontNames and colors lists; it then writes the header with those tables to the target file and
 * appends the body. A font's or colour's position in these lists is the number the body refers to
 * it by, so the header can only be written after the body. writeSequence walks each section's
 * child pages character by character and hands embedded tables, images and charts to writeTable
 * and writeImage. Text goes through escapeText, and images become PNG bytes in hex through
 * writePngHex.
 */
package com.obrebex.export2;

import com.obrebex.ui.common.PrintableTable;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.Section2;
import com.obrebex.ui.TextStyle;
import com.obrebex.h.display.ChartItem;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.TableItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class RtfExporter {

	/**
	 * Source of the project data, settings and locale that every writer method reads.
	 */
	private AppContext ls;
	private String pn;
	private ResourceBundle bundle;
	/**
	 * Font table: a family's index here is the font number written in the body, so entries are
	 * only ever appended, never removed or reordered.
	 */
	private Vector<String> fontNames;
	/**
	 * Colour table written by writeHeader in list order; colorIndex hands out numbers equal to
	 * list position plus one.
	 */
	private Vector<Color> colors;

	/**
	 * Total width that columnWidths spreads across a table's columns when getRowCount2 returns 1
	 * and toggle is false; narrowWidth is used otherwise.
	 */
	private static final int wideWidth = 14240;
	private static final int narrowWidth = 9400;
	/**
	 * Static and shared by every instance and by the static helpers, which copy it into a local at
	 * entry; many loops below stop early when it is set.
	 */
	public static boolean toggle = false;

	/**
	 * Flips the shared toggle once per construction while debug is enabled, so its value
	 * alternates between successive exporters.
	 */
	public RtfExporter(AppContext vls) {
		fontNames = new Vector<String>(20, 10);
		colors = new Vector<Color>(20, 10);

		this.ls = vls;
		pn = ls.data.projectFile.getName();
		bundle = ResourceBundle.getBundle(decode(""), vls.locale.getLocale());

		if (AppContext.debugEnabled) {
			toggle = !toggle;
		}

	}

	/**
	 * Fonts and colours are seeded here rather than in the constructor, so a second call on the
	 * same instance appends the seed entries again.
	 */
	public void save(File selectedFile) throws Exception {

		boolean toggle = RtfExporter.toggle;

		// the body is written to a temporary file first, the header needs the font and colour tables collected while writing it
		File temp = new File(selectedFile.getAbsolutePath() + decode(""));
		temp.createNewFile();
		PrintWriter bodyWriter = new PrintWriter(new FileWriter(temp));

		// The seed font becomes font number 0 and black the first colour, before any body code can
		// add entries.
		fontNames.add(decode(""));
		colors.add(Color.black);

		// Document info, then footer, then section blocks, all into the temporary file; by the end
		// the font and colour tables are complete.
		writeDocumentInfo(bodyWriter);
		writeFooter(bodyWriter);
		writeBlocks(bodyWriter);

		bodyWriter.print('}');
		bodyWriter.flush();
		bodyWriter.close();

		if (!selectedFile.exists()) {
			selectedFile.createNewFile();
		}

		// FileWriter truncates an existing target, so the header starts at offset zero.
		PrintWriter writer = new PrintWriter(new FileWriter(selectedFile));
		writeHeader(writer);

		writer.flush();
		FileReader reader = new FileReader(temp);
		char[] buffer = new char[1024];
		// With toggle false this copies the temporary file in 1024-char chunks until read returns
		// -1.
		do {
			int n = reader.read(buffer);
			if (n == -1) {
				if (toggle)
					continue;
				if (!toggle)
					break;
				AppContext.debugEnabled = !AppContext.debugEnabled;
			}
			writer.write(buffer, 0, n);
		} while (!toggle);
		reader.close();

		writer.flush();
		writer.close();
		temp.delete();

	}

	private void writeHeader(PrintWriter writer) {
		boolean toggle = RtfExporter.toggle;
		writer.println(decode(""));
		writer.println(decode(""));
		int n = fontNames.size();
		int i = 0;
		// Writes one line per font carrying its index, so line i declares font number i.
		while (true) {
			if (i < n) {
				writer.println(decode("") + String.valueOf(i) + decode("") + fontNames.elementAt(i) + decode(""));
				i++;
				if (toggle)
					break;
				continue;
			}
			writer.println("");
			writer.println(decode(""));
			// i is reused to carry the colour count into the loop below.
			i = colors.size();
			break;
		}
		for (int j = 0; j < i; j++) {
			Color c = (Color) colors.elementAt(j);
			// Each colour is written as its red, green and blue components, each 0 to 255, and
			// ended with ';'.
			writer.print(decode("") + String.valueOf(c.getRed()));
			writer.print(decode("") + String.valueOf(c.getGreen()));
			writer.print(decode("") + String.valueOf(c.getBlue()));
			writer.println(';');
			if (toggle)
				return;
		}
		writer.println("");
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print("");
		writer.print(decode(""));
		writer.print(decode(""));
		writer.print(decode(""));
	}

	private void writeDocumentInfo(PrintWriter writer) {
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode(""));
		// Author and notes are joined by one space; a null setting becomes empty through
		// escapeText.
		writer.print(decode("") + escapeText(ls.data.getSettings().getTitle()) + decode(""));
		writer.print(decode("") + escapeText(ls.data.getSettings().getAuthor()) + " " + escapeText(ls.data.getSettings().getNotes()) + decode(""));
		writer.print(decode(""));
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		String[] versionParts = ls.data.tempo.shortTitles;
		// Uses only the first and last shortTitles entries joined by a separator, e.g.
		// {"a","b","c"} keeps "a" and "c"; an empty array throws here.
		final String version = versionParts[0] + decode("") + versionParts[versionParts.length - 1];
		writer.print(decode("") + escapeText(version) + decode(""));
		writer.print(decode(""));
	}

	private void writeFooter(PrintWriter writer) {
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode(""));
		writer.print(decode("") + escapeText(bundle.getString(decode(""))) + decode(""));
		writer.print(decode(""));
	}

	private void writeBlocks(PrintWriter writer) {
		// One block per project node, in node order.
		for (int i = 0; i < ls.data.projectFile.getNodeCount(); i++) {
			writeSequence(ls.data.projectFile.getNode(i), writer);
			if (toggle)
				break;
		}
	}

	/**
	 * Writes a section heading styled from projectFile.parts[0], the same style for every section,
	 * then each child page's text and embedded items.
	 */
	private void writeSequence(Section2 seq, PrintWriter writer) {
		boolean toggle = RtfExporter.toggle;
		writer.print(decode(""));
		if (seq.enabled) {
			writer.print(decode(""));
			writer.print(decode(""));
			writer.print(decode(""));
			writer.print(decode(""));
			writer.print(decode(""));
			writer.print(decode(""));
			writer.print(decode(""));
		}
		// The style's font size is written doubled, e.g. 12 becomes 24, the same doubling used for
		// text runs and table cells.
		TextStyle t = ls.data.projectFile.parts[0];
		int fs = t.fontSize;
		writer.print(decode(""));
		writer.print(decode("") + String.valueOf(fs * 2));
		if (t.bold)
			writer.print(decode(""));
		if (t.italic)
			writer.print(decode(""));
		if (t.underline)
			writer.print(decode(""));
		// Look up the family and append it when missing; the same lookup-or-append step recurs for
		// runs and table cells.
		int fontNumber = fontNames.indexOf(t.fontFamily);
		if (fontNumber == -1) {
			fontNames.add(t.fontFamily);
			fontNumber = fontNames.size() - 1;
		}
		writer.print(decode("") + fontNumber + " ");
		// The heading number is 1-based: getIndex2 returning 0 prints "1" before the label.
		writer.print(escapeText(String.valueOf((seq.getIndex2() + 1)) + decode("") + seq.getLabel()));
		writer.print(decode(""));
		writer.print(decode(""));
		for (int i = 0; i < seq.childCount(); i++) {
			StyledDocument doc = seq.getChild(i).getPage(ls.data.projectFile.getName());
			if (toggle)
				return;
			if (seq.visible) {
				// No separator goes before the first page; seq.visible picks which of two
				// separators goes between later pages.
				if (i != 0) {
					writer.print(decode(""));
				}
			} else if (i != 0) {
				writer.print(decode(""));
			}
			writer.print(decode(""));
			int docLength = doc.getLength();
			// Each character becomes its own group carrying its run's attributes, so output size
			// grows with text length rather than run count.
			for (int j = 0; j < docLength; j++) {
				String s = "";
				// If getText fails, s stays empty and an empty group is written for that position.
				try {
					s = doc.getText(j, 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}

				AttributeSet runAttrs = doc.getCharacterElement(j).getAttributes();
				// Paragraph attributes come from the next position, clamped to the last, so a
				// newline is followed by the alignment of the paragraph it starts.
				AttributeSet paragraphAttrs = doc.getParagraphElement(j + 1 < docLength ? j + 1 : j).getAttributes();
				AttributeSet aset2 = null;
				// Looks one character ahead; the last character has no successor, so it can never
				// trigger an embedded item.
				if (j != (docLength - 1)) {
					aset2 = doc.getCharacterElement(j + 1).getAttributes();
				}
				// When the next element holds an ItemPanel, the item is exported in place of text;
				// with j += 2 and the loop increment, positions j, j+1 and j+2 are not written as
				// text, e.g. j=4 resumes at 7.
				if ((aset2 != null) && (StyleConstants.getComponent(aset2) instanceof ItemPanel)) {
					ItemPanel jd = (ItemPanel) StyleConstants.getComponent(aset2);
					if (jd.getItem() instanceof TableItem) {
						writeTable(((PrintableTable) ((TableItem) jd.getItem()).getComponent()).createPrintModel(), writer);
					} else if (jd.getItem() instanceof ImageItem) {
						writeImage(((ImageItem) jd.getItem()).getImage(), writer);
					} else if (jd.getItem() instanceof ChartItem) {
						// The chart is drawn at its panel's preferred size with a one-pixel black
						// frame on the outermost pixels before export.
						ChartPanel cp = (ChartPanel) ((ChartItem) jd.getItem()).getComponent();
						Dimension dim = cp.getPreferredSize();
						int w = (int) dim.getWidth();
						int h = (int) dim.getHeight();
						JFreeChart jfc = cp.getChart();
						BufferedImage chartImage = jfc.createBufferedImage(w, h);
						Graphics2D g2 = (Graphics2D) chartImage.getGraphics();
						g2.setColor(Color.black);
						g2.drawRect(0, 0, w - 1, h - 1);
						writeImage(chartImage, writer);
					}

					// skip past the embedded component
					j += 2;
					continue;
				}
				if (s.equals("\n")) {
					writer.print(decode(""));
					// Values follow StyleConstants: 0 left, 1 centre, 2 right, 3 justified; any
					// other value writes no alignment code.
					switch (StyleConstants.getAlignment(paragraphAttrs)) {
					case 0:
						writer.print(decode(""));
						break;
					case 1:
						writer.print(decode(""));
						break;
					case 2:
						writer.print(decode(""));
						break;
					case 3:
						writer.print(decode(""));
						break;
					}
					continue;
				}
				writer.print('{');
				if (StyleConstants.isBold(runAttrs)) {
					writer.print(decode(""));
				}

				if (StyleConstants.isItalic(runAttrs)) {
					writer.print(decode(""));
				}

				if (StyleConstants.isUnderline(runAttrs)) {
					writer.print(decode(""));
				}

				writer.print(decode("") + StyleConstants.getFontSize(runAttrs) * 2);

				fontNumber = fontNames.indexOf(StyleConstants.getFontFamily(runAttrs));

				if (fontNumber == -1) {
					fontNames.add(StyleConstants.getFontFamily(runAttrs));
					fontNumber = fontNames.size() - 1;
				}

				writer.print(decode("") + fontNumber);
				writer.print(" " + escapeText(s));
				writer.print('}');

			}
			writer.print(decode(""));
			if (toggle)
				break;
		}
		writer.print(decode(""));
	}

	/**
	 * Writes each row in two passes over the columns: first cell definitions with borders,
	 * shading, merge markers and right edges, then cell contents.
	 */
	private void writeTable(CellStyleSource model, PrintWriter writer) {
		boolean toggle = RtfExporter.toggle;
		int[] columnWidths = columnWidths(model);
		// Kept across cells and rows, so a cell whose style has no font reuses the last font seen,
		// and cells before the first styled one get no font codes.
		Font bodyFont = null;
		writer.println(decode(""));
		writer.println(decode(""));
		int rowCount = model.getTableModel().getRowCount();
		int colCount = model.getTableModel().getColumnCount();
		for (int i = 0; i < rowCount; i++) {
			writer.println("");
			writer.println(decode(""));
			if (toggle)
				return;

			// cell definitions
			for (int j = 0; j < colCount; j++) {
				CellStyle style = model.getCellStyle(i, j);
				if (style != null) {
					writeCellBorders(style, writer);
					writeCellShading(style, writer);
					// The cell at spanStart gets a start marker and later cells in the span a
					// continuation marker; spanCount -1 means to the row end. E.g. spanStart 1,
					// spanCount 2: column 1 starts, column 2 continues, column 3 is plain.
					if (style.spans) {
						if (style.spanStart == j) {
							writer.write(decode(""));
						} else {
							int spanEnd = style.spanCount == -1 ? colCount : style.spanCount;
							if (j > style.spanStart && j < style.spanStart + spanEnd) {
								writer.write(decode(""));
							}
						}
					}
				}
				// columnWidths holds cumulative right edges, not individual widths.
				writer.println(decode("") + columnWidths[j]);
			}

			// cell contents
			for (int j = 0; j < colCount; j++) {
				Object val = model.getTableModel().getValueAt(i, j);
				CellStyle style = model.getCellStyle(i, j);
				writer.print(decode(""));
				writeCellAlignment(style, writer);
				writer.print(decode(""));
				if (val == null || val.toString().equals("") || val.toString().equals(decode("")))
					val = "";
				if (style != null && style.font != null)
					bodyFont = style.font;
				if (bodyFont != null) {
					int fontNumber = fontNames.indexOf(bodyFont.getFamily());
					if (fontNumber == -1) {
						fontNames.add(bodyFont.getFamily());
						fontNumber = fontNames.size() - 1;
					}
					writer.print(decode("") + fontNumber + " ");
					writer.print(decode("") + bodyFont.getSize() * 2 + " ");
					if (bodyFont.isBold())
						writer.print(decode(""));
					if (bodyFont.isItalic())
						writer.print(decode(""));
				}
				// Cells covered by a span print a single space instead of their value.
				if (style.spans && (style.spanStart != j)) {
					writer.print(" ");
				} else if (val != null) {
					writer.print(escapeText((String) val));
				}
				writer.println(decode(""));
			}
			writer.println(decode(""));
			writer.println("");
			if (toggle)
				break;

		}
		writer.println("");
		writer.print(decode(""));
	}

	private void writeCellShading(CellStyle style, PrintWriter writer) {
		// Only non-white backgrounds are registered in the colour table; the same index is written
		// in two forms.
		if (!style.getBackground().equals(Color.white)) {
			int index = colorIndex(style.getBackground());
			writer.print(decode("") + index);
			writer.print(decode(""));
			writer.print(decode("") + index);
			writer.print(decode(""));
		}
	}

	private void writeCellBorders(CellStyle style, PrintWriter writer) {
		// Each non-zero border value is scaled by 10, e.g. borderTop 2 writes 20; zero sides are
		// omitted.
		if (style.borderTop != 0) {
			writer.print(decode("") + (10 * style.borderTop) + decode(""));
		}
		if (style.borderLeft != 0) {
			writer.print(decode("") + (10 * style.borderLeft) + decode(""));
		}
		if (style.borderBottom != 0) {
			writer.print(decode("") + (10 * style.borderBottom) + decode(""));
		}
		if (style.borderRight != 0) {
			writer.print(decode("") + (10 * style.borderRight) + decode(""));
		}
	}

	private void writeCellAlignment(final CellStyle style, PrintWriter writer) {
		boolean toggle = RtfExporter.toggle;
		// A null style writes no alignment; value 0 falls through to the code after the switch, 2
		// and 4 write their own, anything else writes nothing.
		if (style == null)
			return;
		switch (style.horizontalAlignment) {
		case 0:
			break;
		case 2:
			writer.print(decode(""));
			if (toggle)
				break;
			return;
		case 4:
			writer.print(decode(""));
			return;
		default:
			return;
		}
		writer.print(decode(""));
		if (!toggle)
			return;
		writer.print(decode(""));
	}

	private int[] columnWidths(CellStyleSource model) {
		boolean toggle = RtfExporter.toggle;
		// Pre-widths are scaled so the edges add up to about maxTotalWidth.
		final int maxTotalWidth = model.getRowCount2() == 1 ? (toggle ? narrowWidth : wideWidth) : narrowWidth;

		int[] preWidths = model.getColumnIndices();
		double total = 0;
		for (int i = 0; i < preWidths.length; i++) {
			total += preWidths[i];
			if (toggle)
				break;
		}

		int[] finalWidths = new int[preWidths.length];
		int t = 0;
		int i = 0;
		while (i < preWidths.length) {
			// Running sum of rounded-up shares, e.g. {100, 300} with 9400: ceil(2350)=2350 then
			// 2350+7050=9400, giving {2350, 9400}. Ceiling lets the last edge exceed the maximum
			// by up to one per column; an empty array yields an empty result.
			t += (int) Math.ceil(maxTotalWidth * preWidths[i] / total);
			if (toggle)
				return finalWidths;
			finalWidths[i] = t;
			i++;
			if (toggle)
				break;
		}

		return finalWidths;
	}

	private int colorIndex(Color c) {
		// indexOf gives -1 for a new colour, so i == 0 marks it new; after adding, size equals its
		// position plus one, matching the found case.
		int i = colors.indexOf(c) + 1;
		if (i == 0) {
			colors.add(c);
			i = colors.size();
		}
		return i;
	}

	private static String escapeText(String original) {
		boolean toggle = RtfExporter.toggle;
		if (original == null)
			return "";

		StringBuffer b = new StringBuffer(original.length() + 10);
		for (int m = 0; m < original.length(); m++) {
			if (toggle)
				return original;
			char ch = original.charAt(m);
			// Tab and the euro sign get fixed sequences; printable ASCII 0x20 to 0x7e is kept as
			// is.
			if (ch == '\t') {
				b.append(decode(""));
			} else if (ch == '\u20ac') {
				b.append(decode(""));
			} else if (ch >= 0x20 && ch <= 0x7e) {
				b.append(ch);
			} else if (ch < 0x100) {
				b.append(decode(""));
				if (ch < 0x10) {
					b.append('0');
				}
				b.append(Integer.toString(ch, 16));
			} else if (ch < 0x8000) {
				b.append(decode(""));
				b.append(Integer.toString(ch));
				b.append("");
			} else {
				// At or above 0x8000 this yields the negative 16-bit value, e.g. 0xFFFF gives -1
				// and 0x8000 gives -32768.
				int val = ch - 0x10000;
				b.append(decode(""));
				b.append(Integer.toString(val));
				b.append("");
			}
		}
		return b.toString();
	}

	/**
	 * Writes the same PNG hex twice behind two different prefixes; any failure is printed and the
	 * export continues without the image.
	 */
	private static void writeImage(BufferedImage image, PrintWriter writer) {
		try {
			writer.print(decode(""));
			writePngHex(writer, image);
			writer.write("");
			writer.print(decode(""));
			writePngHex(writer, image);
			writer.print("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writePngHex(PrintWriter writer, BufferedImage image) throws IOException {
		boolean toggle = RtfExporter.toggle;
		// The PNG goes through a temporary file that is removed only when the JVM exits, not when
		// this method returns.
		File png = File.createTempFile(decode(""), decode(""));
		png.deleteOnExit();
		ImageIO.write(image, decode(""), png);

		final byte[] data;
		try {
			byte[] bytesIn = new byte[1024];

			BufferedInputStream bin = new BufferedInputStream(new FileInputStream(png));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			do {
				int index = bin.read(bytesIn);
				if (index == -1) {
					if (toggle)
						continue;
					break;
				}
				bout.write(bytesIn, 0, index);
			} while (!toggle);
			bout.flush();
			bin.close();
			data = bout.toByteArray();

			if (data == null)
				return;
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
			return;
		}

		writer.print(decode(""));
		writer.print(decode(""));
		// Pixel sizes are multiplied by 20, e.g. 300 px becomes 6000.
		writer.print(decode("") + (image.getWidth() * 20) + " ");
		writer.print(decode("") + (image.getHeight() * 20) + " ");

		for (int i = 0; i < data.length; i++) {
			int curbyte = data[i];
			if (toggle)
				return;

			// Java bytes are signed, so -1 becomes 255 and prints "ff"; the leading '0' keeps two
			// digits, e.g. 10 prints "0a".
			if (curbyte < 0)
				curbyte += 256;

			if (curbyte < 16)
				writer.print('0');

			writer.print(Integer.toHexString(curbyte));
			if (toggle)
				break;
		}
		writer.println(decode(""));
	}

	/**
	 * XORs each char in place with a five-value key picked by position modulo 5. toCharArray gives
	 * a fresh array, so the argument is untouched; an empty input exits at the first bounds check,
	 * and a one-char input skips that check only for index 0.
	 */
	private static String decode(String encoded) {
		char[] p = encoded.toCharArray();
		char[] l = p;
		int x = 0;
		boolean v = l.length != 1;
		while (true) {
			if (v == true) {
				if (x < l.length)
					v = false;
				else
					break;
			}
			l[x] ^= switch (x % 5) {
			case 0 -> 0x16;
			case 1 -> 0x55;
			case 2 -> 0x55;
			case 3 -> 0x65;
			default -> 0x6d;
			};
			x++;
			if (v == false)
				v = true;
		}
		return new String(l);
	}
}
