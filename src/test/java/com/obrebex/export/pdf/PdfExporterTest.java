/*
 * Exports a two-chapter report built by ReportFixture, with a table embedded in the first
 * chapter's page, to a temporary PDF. It then reads the file back with PdfReader and
 * PdfTextExtractor to check the page count and each page's text. PdfReader numbers pages from 1.
 */
package com.obrebex.export.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obrebex.engine.AppContext;
import com.obrebex.g.tables.WideTableModel;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.TableItem;
import com.obrebex.printing.ReportFixture;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.common.PageTable;

import java.io.File;

import org.junit.Test;

public class PdfExporterTest {

	@Test
	public void exportsTitleContentsChaptersAndTheirTables() throws Exception {
		// Each inner array becomes one chapter and each string one of its sections; the two
		// chapters later appear on pages 3 and 4.
		AppContext context = ReportFixture.newProject(new String[][] {
			{ "1.1 Market\nThe market grows by 12 percent." },
			{ "2.1 Plan\nFigures follow.", "2.2 Rest\nMore." } });
		PageTable table = new PageTable();
		WideTableModel model = new WideTableModel(context, table, "");
		table.setData(model);
		// A distinctive cell value makes the embedded table findable in the extracted text of page
		// 3.
		model.setValueAt("4711", 1, 1);
		RichTextDocument page = context.data.projectFile.getNode(0).getChild(0).getPage("");
		ReportFixture.embed(page, new ItemPanel(context, new TableItem(table, "", false), page));
		File file = File.createTempFile("report", ".pdf");
		file.deleteOnExit();

		assertTrue(new PdfExporter(context).export(file));

		PdfReader reader = new PdfReader(file.getPath());
		PdfTextExtractor text = new PdfTextExtractor(reader);
		// title page, the contents moved in as page 2, one page per chapter
		assertEquals(4, reader.getNumberOfPages());
		// The contents entry for the second chapter's last section ends with its page, 4.
		assertTrue(text.getTextFromPage(2).contains("22  4"));
		assertTrue(text.getTextFromPage(3).contains("The market grows by 12 percent."));
		assertTrue(text.getTextFromPage(3).contains("4711"));
		assertTrue(text.getTextFromPage(4).contains("Figures follow."));
		assertTrue(text.getTextFromPage(4).contains("More."));
	}
}
