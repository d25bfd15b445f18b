/*
 * Publishes a design with one record, two child rows and a stored-result row, writes a Word
 * template with bookmarks under WEB-INF/dtbd in the webapp folder, then calls the print controller
 * and reads the produced files back with POI. The template file is named after the form name plus
 * 1.doc, and the controller finds it by that name, so deleting the file gives the missing-template
 * answer. After each test the template, the temp and preview folders and the design are removed.
 * The last test drives MSWordManager directly against the same template.
 */
package com.fenrito.dynamicform.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.FormFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;

/** Prints a record into a small Word template that the test writes, as the print pages do. */
public class PrintControllerTest extends ModuleTest {
	private static final String URL = "/dynamicform/printcontroller/";
	/**
	 * Base64 value stored in the signature column QM and expected as the single picture in the
	 * printed copy.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
	/**
	 * Absolute webapp folder; the relative paths the controller returns are resolved against it.
	 */
	private final File webroot = new File("src/main/webapp").getAbsoluteFile();
	private Design design;
	private File template;

	@Before
	public void publishDesignRecordAndTemplate() throws Exception {
		design = new Design(jdbc);
		// Every digit in the prefix becomes Z, so the form name, and with it the template file
		// name, holds no digits.
		String name = "PRINT" + design.prefix.replaceAll("[0-9]", "Z");
		// A SIGN text element bound to QM is put first in the element list, so that the main table
		// gets a QM column.
		design.publish(design.json().replace("示例表单", name).replaceFirst("\"elements\": \\[",
				"\"elements\": [{\"id\": \"" + design.prefix + "_SIGN\", \"attrbute\": \"TEXT_ELEMENT\", \"attrbutevalues\": {\"YSMC\": \"签名\", \"YSDYZD\": \"QM\", \"elementchild\": \"\"}},"));
		jdbc.update("INSERT INTO " + design.table + " (XH, MC, LB, RQ, QM) VALUES ('R1', 'Widget', '2', '2026-03-04', ?)", PNG);
		jdbc.update("INSERT INTO " + design.childTable + " (XH, RECORDERID, WP, SL) VALUES ('C1', 'R1', 'Bolt', '3'), ('C2', 'R1', 'Nut', '4')");
		// The controller addresses a record as XH@MBBH, here R1@ followed by the template id.
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, RECORDERID, MBBH) VALUES (?, 'R1', ?)", "R1@" + design.mbbh, design.mbbh);
		template = new File(webroot, "WEB-INF/dtbd/" + name + "1.doc");
		template.getParentFile().mkdirs();
		XWPFDocument doc = new XWPFDocument();
		// The page size and the one-inch margins are given in twips, at 1440 twips to the inch.
		doc.createStyles(); // as Word writes every document, with its styles and page
		CTSectPr page = doc.getDocument().getBody().addNewSectPr();
		page.addNewPgSz().setW(BigInteger.valueOf(11906));
		page.getPgSz().setH(BigInteger.valueOf(16838));
		CTPageMar margins = page.addNewPgMar();
		margins.setTop(BigInteger.valueOf(1440));
		margins.setBottom(BigInteger.valueOf(1440));
		margins.setLeft(BigInteger.valueOf(1440));
		margins.setRight(BigInteger.valueOf(1440));
		// Each bookmark name tells how a field is printed: the plain column MC, RQ as a date, one
		// RADIO bookmark per LB code, and the child table name with _TABLE_1 just before the table
		// it fills.
		bookmark(doc.createParagraph(), "MC", 1);
		bookmark(doc.createParagraph(), "RQ_DATE_YMD", 2);
		bookmark(doc.createParagraph(), "LB_RADIO_1", 3);
		bookmark(doc.createParagraph(), "LB_RADIO_2", 4);
		bookmark(doc.createParagraph(), design.childTable + "_TABLE_1", 5);
		// Row 0 is the header and row 1 names the child columns WP and SL; the printout fills that
		// row once for each child row, giving three rows for C1 and C2.
		XWPFTable table = doc.createTable(2, 2);
		CTTblGrid grid = table.getCTTbl().addNewTblGrid();
		grid.addNewGridCol().setW(BigInteger.valueOf(4500));
		grid.addNewGridCol().setW(BigInteger.valueOf(4500));
		table.getRow(0).getCell(0).setText("物品");
		table.getRow(0).getCell(1).setText("数量");
		table.getRow(1).getCell(0).setText("WP");
		table.getRow(1).getCell(1).setText("SL");
		// QM_SIGNATURE_40_40 prints the QM value as an image, and the printed file must then hold
		// exactly one picture.
		bookmark(doc.createParagraph(), "QM_SIGNATURE_40_40", 6);
		FileOutputStream out = new FileOutputStream(template);
		doc.write(out);
		out.close();
	}

	/**
	 * Wraps one run in a bookmark with the given name and id; LB radio bookmarks start with a box
	 * character that printing changes only for the chosen option, and all other bookmarks start
	 * empty.
	 */
	private static void bookmark(XWPFParagraph paragraph, String name, int id) {
		CTBookmark start = paragraph.getCTP().addNewBookmarkStart();
		start.setName(name);
		start.setId(BigInteger.valueOf(id));
		paragraph.createRun().setText(name.startsWith("LB") ? "□" : "");
		paragraph.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(id));
	}

	@After
	public void deleteFiles() throws Exception {
		template.delete();
		// Printed copies are written to temp, and preview PDFs to resources/preview, under the web
		// root.
		FileUtils.deleteDirectory(new File(webroot, "temp"));
		FileUtils.deleteDirectory(new File(webroot, "resources/preview"));
		design.delete();
	}

	private String result(String url) throws Exception {
		// Success is code 0, and the payload is the result string.
		String response = mvc.perform(post(url)).andExpect(jsonPath("$.code").value(0)).andReturn().getResponse().getContentAsString();
		return JSONObject.fromObject(response).getString("result");
	}

	@Test
	public void aRecordIsPrintedIntoACopyOfItsTemplate() throws Exception {
		String path = result(URL + "print/R1@" + design.mbbh);

		// The printed copy is named temp/ followed by digits and .doc, relative to the web root.
		assertTrue(path, path.matches("temp/\\d+\\.doc"));
		XWPFDocument printed = new XWPFDocument(new FileInputStream(new File(webroot, path)));
		List<XWPFParagraph> paragraphs = printed.getParagraphs();
		assertEquals("Widget", paragraphs.get(0).getText().trim());
		// The date prints without leading zeros in the month and the day.
		assertEquals("2026-3-4", paragraphs.get(1).getText().trim());
		assertEquals("□", paragraphs.get(2).getText());
		// LB is 2, so the box of option 2 becomes R in the Wingdings 2 font, while option 1 keeps
		// its box.
		assertEquals("R", paragraphs.get(3).getText());
		assertEquals("Wingdings 2", paragraphs.get(3).getRuns().get(0).getFontFamily());
		XWPFTable table = printed.getTables().get(0);
		assertEquals(3, table.getNumberOfRows());
		assertEquals("Bolt", table.getRow(1).getCell(0).getText());
		// Row 2 is the second child row, Nut with SL 4.
		assertEquals("4", table.getRow(2).getCell(1).getText());
		assertEquals(1, printed.getAllPictures().size());
		printed.close();
		// getBooks reads the template's bookmark names, starting from the web root path.
		assertTrue(FormFactory.getInstance().getBooks(design.mbbh, webroot.getPath()).contains("RQ_DATE_YMD"));
	}

	@Test
	public void aPreviewIsAPdfThatCanBeDeletedWithItsDocument() throws Exception {
		String pdf = result(URL + "preview/R1@" + design.mbbh);

		// The preview answers a web path that starts with a slash, unlike the relative temp path
		// from print, and the PDF and the .doc share one numeric name.
		assertTrue(pdf, pdf.matches("/resources/preview/\\d+\\.pdf"));
		File file = new File(webroot, pdf);
		assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").substring(0, 4));
		String name = file.getName().replace(".pdf", "");
		assertTrue(new File(webroot, "temp/" + name + ".doc").isFile());

		// Deleting by that name removes both the PDF and the .doc behind it.
		mvc.perform(post(URL + "deletepreviewfile/" + name)).andExpect(jsonPath("$.code").value(0));
		assertFalse(file.exists());
		assertFalse(new File(webroot, "temp/" + name + ".doc").exists());
	}

	@Test
	public void filesAreDownloadedFromTheWebRootOnly() throws Exception {
		String path = result(URL + "print/R1@" + design.mbbh);

		byte[] file = mvc.perform(get(URL + "downfile").param("fileName", path)).andReturn().getResponse().getContentAsByteArray();
		assertEquals(new File(webroot, path).length(), file.length);
		// A path leaving the web root, or pointing into WEB-INF, is answered with a red HTML
		// message instead of the file's bytes.
		String refused = mvc.perform(get(URL + "downfile").param("fileName", "../pom.xml")).andReturn().getResponse().getContentAsString();
		assertTrue(refused, refused.startsWith("<font color='red'>"));
		String hidden = mvc.perform(get(URL + "downfile").param("fileName", "WEB-INF/web.xml")).andReturn().getResponse().getContentAsString();
		assertTrue(hidden, hidden.startsWith("<font color='red'>"));
	}

	@Test
	public void aFormWithoutTemplateAnswersWhy() throws Exception {
		// Without a template, print answers code -1 with this message.
		template.delete();

		mvc.perform(post(URL + "print/R1@" + design.mbbh)).andExpect(jsonPath("$.code").value(-1))
				.andExpect(jsonPath("$.msg").value("未配置表单打印模板或表单模板已经删除"));
	}

	@Test
	public void aSubModuleWithoutItsTemplateFailsThePrint() throws Exception {
		// A bookmark ending in _MODULE_SUB calls for a sub-module template for the child table; no
		// such template exists, so the print fails.
		XWPFDocument doc = new XWPFDocument(new FileInputStream(template));
		bookmark(doc.createParagraph(), design.childTable + "_MODULE_SUB", 7);
		FileOutputStream out = new FileOutputStream(template);
		doc.write(out);
		out.close();

		mvc.perform(post(URL + "print/R1@" + design.mbbh)).andExpect(jsonPath("$.code").value(-1));
	}

	@Test
	public void closingWordClosesEveryOpenDocument() throws Exception {
		// After openDocument and increaseOpenDocument on the same path, a single close must leave
		// the manager able to open the template again and read its bookmarks.
		MSWordManager word = new MSWordManager(false);
		word.openDocument(template.getPath());
		word.increaseOpenDocument(template.getPath());
		word.close();

		word.openDocument(template.getPath());
		assertTrue(word.getBookmarks().contains("MC"));
		word.close();
	}
}
