/*
 * Flattens a section and its pages into one styled text pane for printing. build inserts the
 * numbered section title, then appends each page's document character by character. Along the way
 * it turns embedded image and chart panels into icons and table panels into print components, and
 * trims trailing characters from a trim set. Each block is recorded as a ParagraphRange. A last
 * pass writes each range's identifier into its paragraph attributes so the title and page starts
 * can be found. The static helpers convert components and scale images to the page's imageable
 * area.
 */
package com.obrebex.printing;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.Item;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.Section2;
import com.obrebex.h.display.ChartItem;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.ui.text.DocumentKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jfree.chart.ChartPanel;

/**
 * This class is responsible for constructing a single scrollable document
 * to represent all pages.
 */
public class PageDocumentBuilder
{

	/**
	 * Builds a single text pane holding the section title followed by the
	 * content of all of its pages.
	 */
	public static PrintableTextPane build(AppContext context, Section2 pages, PageFormat pageFormat)
	throws Exception {

		// The abort flag is read once, so a request made after this point does not stop this
		// build.
		boolean abort = PrintController.abortRequested;

		// Index 0 always holds the title range; the ranges for pages follow in page order.
		Vector rangeList = new Vector(10, 10);

		PrintableTextPane textDocument = new PrintableTextPane();
		textDocument.setEditorKit (new DocumentKit(DocumentKit.DEFAULT_TYPE));

		DefaultStyledDocument document =
			(DefaultStyledDocument)textDocument.getStyledDocument();

		// Create the new document string and identify the styles,
		String newText = (pages.getIndex2() + 1) + decode("") + pages.getLabel();

		// The project file's first two parts supply the title and body styles.
		MutableAttributeSet titleStyle = context.data.projectFile.parts[0].toAttributeSet();
		MutableAttributeSet bodyStyle  = context.data.projectFile.parts[1].toAttributeSet();

		document.insertString (0, newText, titleStyle);
		Element titleElement = document.getParagraphElement(0);

		ParagraphRange newRange = new ParagraphRange();
		newRange.text = decode("") + pages.getId();
		newRange.start = 0;
		// The end offset of the first paragraph covers the whole title, including its paragraph
		// break.
		newRange.length = titleElement.getEndOffset();
		rangeList.add (newRange);

		// An aborted build leaves the title range of a visible section unmarked
		int firstRange = 0;
		Item page = null;
		for (int pageNdx = 0, numberPages=pages.childCount(); pageNdx < numberPages; pageNdx++) {

			page = pages.getChild (pageNdx);

			RichTextDocument newDocument = page.getPage(context.data.projectFile.getName());

			// Because the flag never changes inside the loop, an abort breaks on the first page
			// before anything is appended, leaving only the title range.
			if (abort) {
				firstRange = pages.visible ? 1 : 0;
				break;
			}

			// add a return if this is not the first block
			if ((!pages.visible) || (pageNdx == 0)) {
				// Pages after the first in a visible section are separated by a newline; other
				// pages get the decoded separator instead.
				document.insertString (document.getLength(), decode(""), bodyStyle);
			} else if (pages.visible) {
				document.insertString (document.getLength(), "\n", bodyStyle);
			}

			// Append the page to the document
			int pageStart = document.getLength();
			int rightBound = newDocument.getLength();
			// Copying one character at a time keeps each character's own character and paragraph
			// attributes, which a bulk text insert would lose.
			for (int rightNdx = 0; rightNdx < rightBound; rightNdx++) {
				AttributeSet attrs = newDocument.getCharacterElement(rightNdx).getAttributes();
				AttributeSet paragraphAttrs = newDocument.getParagraphElement(rightNdx).getAttributes();
				String text = newDocument.getText(rightNdx, 1);

				// Determine if we need to convert our returned component to an icon
				Component component = StyleConstants.getComponent(attrs);
				// The cast expects an ItemPanel. Any other component, or any conversion error, is
				// caught below and leaves newAttrs null, so the character is dropped.
				if (component != null) {
					SimpleAttributeSet newAttrs = null;
					try {
						ItemPanel itemPanel = (ItemPanel)StyleConstants.getComponent(attrs);
						ViewItem viewItem = itemPanel.getItem();
						if (viewItem instanceof ImageItem) {
							Component imageComponent = ((ImageItem)viewItem).getComponent();
							// Images are shrunk to fit the page, charts are drawn to images, and
							// tables are swapped for a print component.
							Icon icon = labelToIcon (imageComponent, pageFormat);
							if (icon != null) {
								newAttrs = new SimpleAttributeSet();
								StyleConstants.setIcon (newAttrs, icon);
							}
						} else if (viewItem instanceof ChartItem) {
							ChartPanel chartPanel = (ChartPanel)((ChartItem)viewItem).getComponent();
							Icon icon = chartToIcon (chartPanel, pageFormat);
							if (icon != null) {
								newAttrs = new SimpleAttributeSet();
								StyleConstants.setIcon (newAttrs, icon);
							}
						} else if (viewItem instanceof TableItem) {
							Component widget = ((TableItem)viewItem).getComponent();
							widget = renderComponent (widget, pageFormat, textDocument);
							if (widget != null) {
								newAttrs = new SimpleAttributeSet();
								StyleConstants.setComponent(newAttrs, widget);
							}
						}
					} catch (Exception e) {
						System.err.println(e);
						e.printStackTrace(System.err);
					}

					// If the component was not converted, disregard it together with the next character.
					if (newAttrs == null) {
						rightNdx++;
						continue;
					}
					// The new set holds only the icon or component, so the original character
					// styling is dropped for converted items.
					attrs = newAttrs;
				}

				// Copy the character to the new list using strict attributes
				int docOffset = document.getLength();
				document.insertString (document.getLength(), text, attrs);
				// Passing true replaces the target paragraph's attributes with the source
				// paragraph's, rather than merging them.
				document.setParagraphAttributes(docOffset, 1, paragraphAttrs, true);
			}

			// After the page is copied trim all non-component endline white space from the end.
			try {
				if (pages.visible) {
					String trimChars = decode("");
					int rightNdx = document.getLength()-1;
					// The loop stops one character after pageStart, so a page's first character is
					// never removed, even if it belongs to the trim set.
					while (rightNdx > pageStart) {
						String chr = document.getText (rightNdx, 1);
						AttributeSet attrs = document.getCharacterElement(rightNdx).getAttributes();
						Component component = StyleConstants.getComponent(attrs);
						if (component != null ||
                            StyleConstants.getIcon(attrs) != null ||
                            trimChars.indexOf(chr) == -1) {
                            break;
                        }

						// Removal starts from the end, so decrementing rightNdx always lands on
						// the new last character.
						document.remove(rightNdx, 1);
						rightNdx--;
					}
				}
			} catch (Exception e) {
				System.err.println(decode(""));
				e.printStackTrace(System.err);
			}

			// Set the paragraph identifier for the page
			Element page2Element = document.getParagraphElement(pageStart);
			newRange = new ParagraphRange();
			newRange.text = decode("") + pages.getId() + ""+ page.getPosition();
			newRange.start = pageStart;
			// The range runs from the page start to the end of the paragraph containing it, so it
			// covers only the page's first paragraph.
			newRange.length = page2Element.getEndOffset() - pageStart;
			rangeList.add (newRange);
		}

		// The merge flag false adds the identifier to the existing paragraph attributes instead of
		// replacing them.
		int pageNo = firstRange;
        while (pageNo < rangeList.size()) {
			newRange = (ParagraphRange)rangeList.elementAt(pageNo);
			AttributeSet attrs = document.getParagraphElement(newRange.start).getAttributes();
			SimpleAttributeSet newSet = new SimpleAttributeSet(attrs);
			newSet.addAttribute (decode(""), newRange.text);
			// Index 0 is the title and 1 is the first page, so only the second and later pages of
			// a visible section get the extra flag.
			if (pageNo > 1 && pages.visible) {
				newSet.addAttribute (decode(""), new Boolean(true));
			}
			document.setParagraphAttributes(
				newRange.start,	newRange.length, newSet, false);
			pageNo++;
			// After an abort, only the first range processed is marked.
			if (abort) break;
		}

		return textDocument;
	}

	/**
	 * Renders a swing component as a printing component.
	 */
	static Component renderComponent (Component component, PageFormat pageFormat, JTextPane textPane)
	{
		// Only PrintableTable can supply a print component; any other component yields null, which
		// makes the caller drop the item.
		if (component instanceof com.obrebex.ui.common.PrintableTable) {
			component = ((com.obrebex.ui.common.PrintableTable)component).createPrintComponent(pageFormat, textPane);
		} else {
			component = null;
		}
		return component;
	}

	static Icon chartToIcon (ChartPanel chart, PageFormat pageFormat)
	{
		// The chart is rendered at its preferred size. The black rectangle at width-1 and height-1
		// outlines the image's outermost pixels.
		Dimension size = chart.getPreferredSize();
		int width = (int)size.getWidth();
		int height = (int)size.getHeight();
		BufferedImage iconImage = chart.getChart().createBufferedImage(width, height);

		Graphics2D graphics = (Graphics2D)iconImage.getGraphics();
		graphics.setColor(Color.black);
		graphics.drawRect(0, 0, width-1, height-1);

		return new ImageIcon(iconImage);
	}

	static Icon labelToIcon (Component component, PageFormat pageFormat)
	{
		JLabel label = (JLabel)component;
		// Labels without an ImageIcon yield null, so the caller drops them.
		if (label.getIcon() instanceof ImageIcon == false) return null;

		ImageIcon icon = (ImageIcon)label.getIcon();
		Image image = icon.getImage();
		double factor = 1;
		int width = image.getWidth(label);
		int height = image.getHeight(label);
		int maxWidth = (int)pageFormat.getImageableWidth();
		int maxHeight = (int)pageFormat.getImageableHeight();
		// Width is fitted first, then height. For example, 800x400 with a 500x700 area scales by
		// 0.625 to 500x250. A 300x1000 image scales by 0.7 to 210x700.
		if (width <= maxWidth && height <= maxHeight) return icon;

		if (width > maxWidth) {
			factor = ((double)maxWidth) / ((double)width);
			width = maxWidth;
			height = (int) (factor * height);
		}

		if (height > maxHeight) {
			factor = ((double)maxHeight) / ((double)height);
			height = maxHeight;
			width = (int) (factor * width);
		}

		return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}


    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            chars[i] ^= ((i % 5) == 0 ? 0x39 : ((i % 5) == 1 ? 0x5a : ((i % 5) == 2 ? 0x30 : ((i % 5) == 3 ? 0x25 : 0x4a))));
            i++;
        } while (i < chars.length);

        return new String(chars);
    }
}
