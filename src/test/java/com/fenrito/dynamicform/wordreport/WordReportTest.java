/*
 * Drives the word-report controller through MockMvc, and JavaDataProvider directly, against a form
 * that a Design publishes before each test. The template id is "RPT" plus the design's prefix, and
 * it is the MBBH by which the data-set tables are checked and cleaned. Cleanup runs after every
 * test, including those that registered nothing. It removes the rows a registration may leave in
 * T_PLATFORM_DTFW, T_PLATFORM_BGSJJ and T_PLATFORM_BGMBSJJ, then deletes the design. jdbc and mvc
 * are inherited from ModuleTest.
 */
package com.fenrito.dynamicform.wordreport;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.wordreport.provider.JavaDataProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/** Registers a form's tables as the data sets of a report template, and reads a record through them. */
public class WordReportTest extends ModuleTest {
	/**
	 * Base path of the controller; each request appends an action name, e.g. URL +
	 * "insertdataset".
	 */
	private static final String URL = "/dynamicform/wordreport/wordreportcontroller/";
	/**
	 * Ordering by BS gives a fixed row order, so the tests can read the main and child table's
	 * data sets by index.
	 */
	private static final String DATA_SETS = "SELECT XH, BS, DTFUBS FROM T_PLATFORM_BGSJJ WHERE MBBH = ? ORDER BY BS";
	private Design design;
	private String template;

	@Before
	public void publishDesign() throws Exception {
		design = new Design(jdbc);
		design.publish();
		// Depends on publish() having run, since the prefix belongs to the published design.
		template = "RPT" + design.prefix;
	}

	@After
	public void deleteDataSets() {
		// Must run before the BGSJJ delete: the DTFW rows are found only through BGSJJ's DTFUBS,
		// so reversing the order would leave them behind.
		jdbc.update("DELETE FROM T_PLATFORM_DTFW WHERE XH IN (SELECT DTFUBS FROM T_PLATFORM_BGSJJ WHERE MBBH = ?)", template);
		jdbc.update("DELETE FROM T_PLATFORM_BGSJJ WHERE MBBH = ?", template);
		jdbc.update("DELETE FROM T_PLATFORM_BGMBSJJ WHERE MBBH = ?", template);
		design.delete();
	}

	/**
	 * The JSON body is built by concatenation without escaping, so templateId must not contain
	 * quotes or backslashes. MBFL carries the form's mbbh and MBID the template id.
	 */
	private ResultActions register(String url, String templateId) throws Exception {
		return mvc.perform(post(URL + url).contentType(MediaType.APPLICATION_JSON)
				.content("{\"MBFL\": \"" + design.mbbh + "\", \"MBID\": \"" + templateId + "\"}"));
	}

	@Test
	public void theManagerPageCarriesTheForm() throws Exception {
		// The page must render the manager view and pass the requested MBBH back in its model.
		mvc.perform(get(URL + "reporttempletemanager").param("MBBH", design.mbbh))
				.andExpect(view().name("/dynamicform/wordreport/reporttempletemanager")).andExpect(model().attribute("MBBH", design.mbbh));
	}

	@Test
	public void theFormTablesAreRegisteredOnceAsDataSetsOfTheTemplate() throws Exception {
		register("insertdataset", template).andExpect(status().isOk());

		List<Map<String, Object>> dataSets = jdbc.queryForList(DATA_SETS, template);
		// Two data sets, one for the main table and one for the child table.
		assertEquals(2, dataSets.size());
		// BS holds the table name in lower case, so the comparison lower-cases the design's names.
		assertEquals(design.table.toLowerCase(), dataSets.get(0).get("BS"));
		assertEquals(design.childTable.toLowerCase(), dataSets.get(1).get("BS"));
		// The child data set's DTFUBS points at a DTFW row whose SJZY names JavaDataProvider as
		// the class answering it.
		assertEquals(JavaDataProvider.class.getName(),
				jdbc.queryForObject("SELECT SJZY FROM T_PLATFORM_DTFW WHERE XH = ?", String.class, dataSets.get(1).get("DTFUBS")));
		String mapped = "SELECT SJJXH FROM T_PLATFORM_BGMBSJJ WHERE MBBH = ? ORDER BY SJJXH";
		List<String> mappings = jdbc.queryForList(mapped, String.class, template);
		assertEquals(2, mappings.size());

		// A second registration for the same template, through getwordtemplate.
		register("getwordtemplate", template).andExpect(status().isOk());

		// Equal lists before and after prove the second call added no duplicates; this is the
		// "once" in the test name.
		assertEquals(dataSets, jdbc.queryForList(DATA_SETS, template));
		assertEquals(mappings, jdbc.queryForList(mapped, String.class, template));
	}

	@Test
	public void aBlankTemplateIdRegistersNothing() throws Exception {
		// A template id of one space is rejected with result "fail" rather than registered.
		register("insertdataset", " ").andExpect(jsonPath("$.result").value("fail"));

		// Counted by BS, not MBBH, since no row should exist for the main table under any template
		// id.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_BGSJJ WHERE BS = ?", Integer.class, design.table.toLowerCase()));
	}

	@Test
	public void theProviderAnswersARecordsRowsOfADataSetsTable() throws Exception {
		jdbc.update("INSERT INTO " + design.table + " (XH, MC) VALUES ('R1', 'Widget')");
		// C1 and C2 belong to record R1 and C3 to R2, so a correct answer must filter by
		// RECORDERID and leave C3 out.
		jdbc.update("INSERT INTO " + design.childTable + " (XH, RECORDERID, WP) VALUES ('C1', 'R1', 'Bolt'), ('C2', 'R1', 'Nut'), ('C3', 'R2', 'Cog')");
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, RECORDERID, MBBH) VALUES (?, 'R1', ?)", "R1@" + design.mbbh, design.mbbh);
		// The record's key is passed as XH.
		Map<String, Object> params = Collections.<String, Object>singletonMap("XH", "R1");

		// Expects 2 rows: C1 and C2, without C3. Column names come back in lower case, hence
		// "recorderid".
		List<Map<String, Object>> rows = (List<Map<String, Object>>) new JavaDataProvider().getData(params, design.childTable.toLowerCase());
		assertEquals(2, rows.size());
		assertEquals("R1", rows.get(1).get("recorderid"));
		// The main table's data set answers the record's own row, with "mc" holding the value
		// inserted above.
		List<Map<String, Object>> record = (List<Map<String, Object>>) new JavaDataProvider().getData(params, design.table.toLowerCase());
		assertEquals("Widget", record.get(0).get("mc"));
	}
}
