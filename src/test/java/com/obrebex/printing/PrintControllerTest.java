package com.obrebex.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrebex.engine.AppContext;
import com.obrebex.g.tables.WideTableModel;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.TableItem;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.common.PageTable;
import com.obrebex.ui.table.ResizableTable;

import java.awt.Component;

import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;

import javax.swing.JTable;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class PrintControllerTest {

	@Test
	public void bookHoldsCoverContentsAndChaptersWithTheirPageNumbers() throws Exception {
		AppContext context = ReportFixture.newProject(new String[][] {
			{ "1.1 Market\nThe market grows by 12 percent." },
			{ "2.1 Plan\nFigures follow.", "2.2 Rest\nMore." } });
		PageTable table = new PageTable();
		WideTableModel model = new WideTableModel(context, table, "");
		table.setData(model);
		model.setValueAt("4711", 1, 1);
		model.setValueAt("815", 2, 1);
		RichTextDocument page = context.data.projectFile.getNode(0).getChild(0).getPage("");
		ReportFixture.embed(page, new ItemPanel(context, new TableItem(table, "", false), page));

		PrintController controller = new PrintController(context);

		// cover, contents, chapter 1, chapter 2 title with item 2.1, item 2.2
		assertEquals(5, controller.getPageCount());
		assertEquals(5, controller.getPageIcons().length);
		// the contents rows of the three items carry the pages they were laid out on
		assertEquals("3", controller.layoutContext.getValueAt(3, 2));
		assertEquals("4", controller.layoutContext.getValueAt(5, 2));
		assertEquals("5", controller.layoutContext.getValueAt(6, 2));
		// the chapter's embedded table is laid out as its print table
		StyledDocument printed = PageDocumentBuilder.build(context, context.data.projectFile.getNode(0), controller.portraitFormat).getStyledDocument();
		int tables = 0;
		for (int i = 0; i < printed.getLength(); i++) {
			if (StyleConstants.getComponent(printed.getCharacterElement(i).getAttributes()) instanceof JTable) {
				tables++;
			}
		}
		assertEquals(1, tables);
		// printed through a PostScript print service, the book gives its five pages
		ByteArrayOutputStream postScript = new ByteArrayOutputStream();
		controller.printerJob.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(postScript));
		controller.printerJob.print();
		assertEquals(6, postScript.toString("ISO-8859-1").split("%%Page: ").length);
	}

	/** The contents: a chapter's row is drawn and measured in the larger font, its items' rows in the base one. */
	@Test
	public void contentsChapterRowsTakeTheLargerFont() throws Exception {
		AppContext context = ReportFixture.newProject(new String[][] { { "1.1 Market\nText." } });
		ResizableTable table = new ResizableTable(context, 400);
		// the heading, a blank row, chapter 1, its item 1.1
		Component chapter = table.getCellRenderer(2, 1).getTableCellRendererComponent(table, table.getValueAt(2, 1), false, false, 2, 1);
		assertEquals(13, chapter.getFont().getSize());
		assertTrue(table.getRowHeight(2) > table.getRowHeight(3));
	}

	/** A table row as tall as the page fills one page, and the next page starts after it. */
	@Test
	public void tableRowAsTallAsThePageFillsAPage() {
		JTable table = new JTable(3, 1);
		table.setRowHeight(100);
		RowPaginator pages = new RowPaginator(table, 100);
		pages.advancePage(100);
		assertEquals(100, pages.getBlockEnd());
	}
}
