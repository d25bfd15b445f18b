/*
 * Checks the element definition export and import endpoints. The export is a gzip stream holding a
 * Java-serialized map. The first test changes a type after exporting and expects the import to
 * restore the exported name, both in the table and in ElementType. The second sends a gzip stream
 * holding another class and expects a fail result.
 */
package com.fenrito.dynamicform.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.ElementType;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

public class ElementControllerTest extends ModuleTest {

	@After
	public void deleteType() {
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXDYB WHERE YSDYLX = 'TEST_TYPE'");
	}

	@Test
	public void exportedDefinitionsImportBack() throws Exception {
		// A type row with a known name, removed after each test by its TEST_TYPE key.
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSLXDYB (YSLXDYBH, YSDYLX, YSLXDYMC, PXH) VALUES ('TT1', 'TEST_TYPE', 'Test type', 99)");
		byte[] file = mvc.perform(get("/element/elementcontroller/exports")).andReturn().getResponse().getContentAsByteArray();
		// The file is read back with gzip and Java deserialization into a map of lists.
		Map<String, Object> exported = (Map<String, Object>) new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(file))).readObject();
		int attributes = ((List<?>) exported.get("elementTypeProperty")).size();
		// elementTypeProperty must hold one entry per YSSXDYB row, so the export covers that whole
		// table.
		assertEquals(attributes, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_YSSXDYB", Integer.class));
		// Changed after the export, so the import has a difference to restore.
		jdbc.update("UPDATE T_YDZF_DTBD_YSLXDYB SET YSLXDYMC = 'Changed' WHERE YSDYLX = 'TEST_TYPE'");

		// The file name ends in .rar but the content is gzip, so the import goes by content; on
		// success it forwards to the import JSP with importflag 1.
		mvc.perform(multipart("/element/elementcontroller/imports").file(new MockMultipartFile("file", "elements.rar", null, file)))
				.andExpect(forwardedUrl("/dynamicform/elementImport.jsp")).andExpect(request().attribute("importflag", "1"));

		assertEquals("Test type", jdbc.queryForObject("SELECT YSLXDYMC FROM T_YDZF_DTBD_YSLXDYB WHERE YSDYLX = 'TEST_TYPE'", String.class));
		// ElementType also shows the restored name, so the import refreshes what ElementType
		// returns as well.
		assertEquals("Test type", ElementType.valueOf("TEST_TYPE").getName());
	}

	@Test
	public void aFileOfAnotherClassIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
		// java.io.File is serializable but is not a map, so it stands for any class the import
		// must refuse.
		out.writeObject(new java.io.File("elements"));
		out.close();

		// The refused upload gets a JSON body with result fail instead of the JSP forward.
		mvc.perform(multipart("/element/elementcontroller/imports").file(new MockMultipartFile("file", bytes.toByteArray())))
				.andExpect(jsonPath("$.result").value("fail"));
	}
}
