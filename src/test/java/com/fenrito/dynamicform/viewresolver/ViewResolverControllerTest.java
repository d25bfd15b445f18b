/*
 * Tests the form runtime against a published Design: page rendering, the model JSON, and saving,
 * reading, listing and deleting records. A save writes the main row, its child rows, and an index
 * row in T_YDZF_DTBD_SXJCJG keyed record id, '@', MBBH. A save can also start a workflow. The
 * After step clears workflow and change-log rows tied to the design before deleting it.
 */
package com.fenrito.dynamicform.viewresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.workflow.service.impl.DefaultDynamicFlowStart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.web.servlet.ResultActions;

import net.sf.json.JSONObject;

public class ViewResolverControllerTest extends ModuleTest {
	private static final String URL = "/dynamicform/viewresolvercontroller/";
	private Design design;

	@Before
	public void publishDesign() throws Exception {
		design = new Design(jdbc);
		design.publish();
	}

	@After
	public void deleteDesign() {
		jdbc.update("DELETE FROM T_WORKFLOW_DQBZ WHERE BZDYBH = ?", design.prefix);
		jdbc.update("DELETE FROM T_PLATFORM_SJLH WHERE BM = ?", design.table);
		design.delete();
	}

	private ResultActions postJson(String url, String body) throws Exception {
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	/**
	 * extra is spliced in before batch_id, so it must be empty or end with a comma. batch_id is
	 * always B- followed by the record id. items fills the child-table array, and RQ is always
	 * sent empty.
	 */
	private ResultActions save(String recordId, String name, String items, String extra) throws Exception {
		return postJson(URL + "saveOrupdate", "{\"record_id\":\"" + recordId + "\",\"template_id\":\"" + design.mbbh + "\"," + extra
				+ "\"batch_id\":\"B-" + recordId + "\",\"" + design.table + "\":{\"MC\":\"" + name + "\",\"LB\":\"2\",\"RQ\":\"\",\""
				+ design.childTable + "\":[" + items + "]}}");
	}

	@Test
	public void pagesShowTheFormTheListAndTheView() throws Exception {
		mvc.perform(get(URL + "render/" + design.mbbh).param("recordId", "R1")).andExpect(view().name("/dynamicform/render"))
				.andExpect(model().attribute("bbxh", design.mbbh)).andExpect(model().attribute("recordId", "R1"))
				.andExpect(model().attribute("isView", "false"));
		mvc.perform(get(URL + "view/" + design.mbbh)).andExpect(view().name("/dynamicform/viewresolver/view"))
				.andExpect(model().attribute("MBBH", design.mbbh));
		mvc.perform(get("/dynamicform/viewresolverlistcontroller/render/" + design.mbbh)).andExpect(view().name("/dynamicform/rendList"))
				.andExpect(model().attribute("bbxh", design.mbbh));
	}

	@Test
	public void theModelFillsDefaultsAndIsReadOnlyInViewMode() throws Exception {
		jdbc.update("INSERT INTO T_PLATFORM_XZQHDM (XZQHDM, XZQH, FDM) VALUES ('T8', 'Province', 'ROOT')");
		try {
			// Swaps SFBT on the first element for a lookup against the region table, then reloads
			// the form so getmodel builds from the resaved design. With businessId T8, the default
			// becomes the XZQH of row T8, which is Province.
			design.save(design.json().replace("\"SFBT\": \"1\"", "\"DYGLB\": \"T_PLATFORM_XZQHDM\", \"DYGLZD\": \"XZQHDM\", \"DYCXZD\": \"XZQH\""), true);
			com.fenrito.dynamicform.entity.FormFactory.getInstance().formReload(design.mbbh);

			String model = mvc.perform(get(URL + "getmodel/" + design.mbbh).param("businessId", "T8")).andExpect(jsonPath("$.code").value(0))
					.andReturn().getResponse().getContentAsString();
			JSONObject name = modelJson(model).getJSONArray("child").getJSONObject(0);
			assertEquals("Province", name.getString("defaultvalue"));
			assertEquals("", name.getString("readonly"));
		} finally {
			// Runs even when an assertion fails, so region T8 never outlives the test.
			jdbc.update("DELETE FROM T_PLATFORM_XZQHDM WHERE XZQHDM = 'T8'");
		}
		// In view mode readonly is the boolean true, both on top-level elements and on the
		// elements inside the group at index 3.
		String view = mvc.perform(get(URL + "getmodel/" + design.mbbh).param("isView", "true")).andReturn().getResponse().getContentAsString();
		JSONObject viewed = modelJson(view);
		assertEquals(true, viewed.getJSONArray("child").getJSONObject(0).get("readonly"));
		assertEquals(true, viewed.getJSONArray("child").getJSONObject(3).getJSONArray("child").getJSONObject(0).get("readonly"));
		// The CLOB must come back unchanged, including its embedded newline and trailing CRLF.
		String clob = "{\"a\":\"line 1\nline 2\"}\r\n";
		assertEquals(clob, com.fenrito.dynamicform.utils.JdbcDAOUtils.ClobToString(new javax.sql.rowset.serial.SerialClob(clob.toCharArray())));
	}

	private static JSONObject modelJson(String response) {
		return JSONObject.fromObject(JSONObject.fromObject(response).getJSONObject("result").getString("MODELJSON"));
	}

	@Test
	public void aSavedRecordIsReadBackUpdatedAndDeleted() throws Exception {
		// latitude is stored in WD and longitude in JD, and batch_id is stored in JCJLXH.
		save("R1", "Widget", "{\"WP\":\"Bolt\",\"SL\":\"3\"},{\"WP\":\"Nut\",\"SL\":\"4\"}", "\"latitude\":\"30.5\",\"longitude\":\"114.3\",")
				.andExpect(jsonPath("$.code").value(0));
		assertEquals(1, count(design.table + " WHERE XH = 'R1' AND MC = 'Widget'"));
		assertEquals(2, count(design.childTable + " WHERE RECORDERID = 'R1'"));
		assertEquals(1, count("T_YDZF_DTBD_SXJCJG WHERE XH = 'R1@" + design.mbbh + "' AND JCJLXH = 'B-R1' AND JD = '114.3' AND WD = '30.5'"));

		// Saving under the same record id replaces both the main row and the child rows: two items
		// become one.
		save("R1", "Gadget", "{\"WP\":\"Pin\",\"SL\":\"1\"}", "").andExpect(jsonPath("$.code").value(0));
		assertEquals(1, count(design.table + " WHERE MC = 'Gadget'"));
		assertEquals(0, count(design.table + " WHERE MC = 'Widget'"));
		mvc.perform(get(URL + "getrecorddata/R1/" + design.mbbh)).andExpect(jsonPath("$.result.MC").value("Gadget"))
				.andExpect(jsonPath("$.result." + design.childTable + ".length()").value(1))
				.andExpect(jsonPath("$.result." + design.childTable + "[0].WP").value("Pin"));
		mvc.perform(get(URL + "getrecord/B-R1/" + design.mbbh)).andExpect(jsonPath("$.result.length()").value(1));

		// The result 3 is one main row, one child row and one index row, the state after the
		// second save.
		postJson(URL + "deletedata", "{\"ids\":\"R1@" + design.mbbh + "\"}").andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.result").value(3));
		assertEquals(0, count(design.table));
		assertEquals(0, count(design.childTable));
		assertEquals(0, count("T_YDZF_DTBD_SXJCJG WHERE MBBH = '" + design.mbbh + "'"));
	}

	@Test
	public void aNewRecordGetsAnIdThatItsIndexRowAndChangeLogKeep() throws Exception {
		// An empty record_id makes the save generate an id.
		save("", "Widget", "", "").andExpect(jsonPath("$.code").value(0));

		String id = jdbc.queryForObject("SELECT XH FROM " + design.table, String.class);
		assertEquals(1, count("T_YDZF_DTBD_SXJCJG WHERE XH = '" + id + "@" + design.mbbh + "'"));
		// The change-log row can appear after the response, so this polls up to 50 times at 100 ms
		// intervals.
		for (int i = 0; i < 50 && count("T_PLATFORM_SJLH WHERE BM = '" + design.table + "'") == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(id, jdbc.queryForObject("SELECT MK FROM T_PLATFORM_SJLH WHERE BM = ?", String.class, design.table));
	}

	@Test
	public void deleteByTemplateAndNumberAnswersTheResultMap() throws Exception {
		save("R2", "Widget", "", "");

		// Without XH the delete answers fail; with XH it deletes the record.
		postJson(URL + "deletebymbbhxh", "{\"MBBH\":\"" + design.mbbh + "\"}").andExpect(jsonPath("$.result").value("fail"));
		postJson(URL + "deletebymbbhxh", "{\"XH\":\"R2\",\"MBBH\":\"" + design.mbbh + "\"}").andExpect(jsonPath("$.result").value("success"));
		assertEquals(0, count(design.table));
	}

	@Test
	public void savingWithAFlowStartsItOnceAndAnswersItsCurrentStep() throws Exception {
		// Saves with the design prefix as the flow definition. The current step answered must
		// match the workflow tables, and the index row must record the workflow id.
		String flow = "\"ywlcdybh\":\"" + design.prefix + "\",\"saveType\":\"saveAndStartWorkflow\",";
		String response = save("R3", "Widget", "", flow).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.result.count").value(3))
				.andReturn().getResponse().getContentAsString();
		Map<String, Object> result = (Map<String, Object>) JSONObject.fromObject(response).get("result");
		assertEquals(result.get("dqbz"), jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", String.class, result.get("workflowId")));
		assertEquals(result.get("workflowId"), jdbc.queryForObject("SELECT BWBH FROM T_YDZF_DTBD_SXJCJG WHERE XH = ?", String.class, "R3@" + design.mbbh));

		// Saving again with the same flow must not start a second one: one step row remains, and
		// the record is updated.
		save("R3", "Gadget", "", flow).andExpect(jsonPath("$.code").value(0));

		assertEquals(1, count("T_WORKFLOW_DQBZ WHERE BZDYBH = '" + design.prefix + "'"));
		assertEquals(1, count(design.table + " WHERE MC = 'Gadget'"));
	}

	@Test
	public void theListPagesRecordsInTheAskedOrderOrByCreationTime() throws Exception {
		save("R4", "B", "", "");
		save("R5", "A", "", "");
		String list = "/dynamicform/viewresolverlistcontroller/findlist";

		// Sorting MC ascending with a page size of 1 returns only A, which is R5, out of two
		// records.
		postJson(list, "{\"bbxh\":\"" + design.mbbh + "\",\"pageNum\":1,\"pageSize\":1,\"order\":[{\"field\":\"MC\",\"direction\":\"ASC\"}]}")
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.list.length()").value(1)).andExpect(jsonPath("$.list[0].MC").value("A"));
		// Gives R4 the later CJSJ. An order field that is not a plain column is not applied, so R4
		// comes first under creation time, newest first, with the time returned as midnight.
		jdbc.update("UPDATE " + design.table + " SET CJSJ = CONCAT('2026-01-0', CASE XH WHEN 'R4' THEN 2 ELSE 1 END)");
		postJson(list, "{\"bbxh\":\"" + design.mbbh + "\",\"order\":[{\"field\":\"MC;DROP TABLE X\",\"direction\":\"ASC\"}]}")
				.andExpect(jsonPath("$.list[0].XH").value("R4")).andExpect(jsonPath("$.list[0].CJSJ").value("2026-01-02 00:00:00"));
	}

	@Test
	public void theListKeepsToTheRecordsOfABusinessId() throws Exception {
		// Setting GLCLOUM to MC makes businessId filter the list on MC.
		jdbc.update("UPDATE T_YDZF_DTBD_MBB SET GLCLOUM = 'MC' WHERE MBBH = ?", design.mbbh);
		// The Java literal becomes ORG\\7 in the JSON, which is ORG\7 in the database. The filter
		// must keep the backslash so that it matches R7 but not ORG7.
		save("R7", "ORG\\\\7", "", "");
		save("R8", "ORG7", "", "");

		postJson("/dynamicform/viewresolverlistcontroller/findlist", "{\"bbxh\":\"" + design.mbbh + "\",\"businessId\":\"ORG\\\\7\"}")
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].XH").value("R7"));
	}

	@Test
	public void savingAndStartingAFlowLeaveNoConnectionOpen() throws Exception {
		// counted on one held connection: opening new ones would let the collector close leaked ones
		SingleConnectionDataSource held = new SingleConnectionDataSource(dataSource.getConnection(), true);
		try {
			JdbcTemplate counter = new JdbcTemplate(held);
			String open = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = DATABASE()";
			int before = counter.queryForObject(open, Integer.class);
			save("R9", "Widget", "", "");
			// The second save with the same id takes the update path.
			save("R9", "Gadget", "", "");
			// The singleton map is copied into a HashMap because a singleton map cannot be
			// changed.
			context.getBean(DefaultDynamicFlowStart.class).saveFormAndStartWorkflow(new HashMap<String, Object>(Collections.singletonMap("LCBH", design.prefix)));

			// Waits up to 30 times at 100 ms intervals for sessions to drop back to the starting
			// count.
			for (int i = 0; i < 30 && counter.queryForObject(open, Integer.class) > before; i++) {
				Thread.sleep(100);
			}
			assertEquals(before, (int) counter.queryForObject(open, Integer.class));
		} finally {
			held.destroy();
		}
	}

	@Test
	public void errorPathsAnswerFailure() throws Exception {
		mvc.perform(get(URL + "getmodel/NO_SUCH_FORM")).andExpect(jsonPath("$.code").value(-1));
		postJson(URL + "ishaveversion", "{\"mbxh\":\"NO_SUCH_FORM\"}").andExpect(jsonPath("$.code").value(-1));
		// For a known template the answer has no code field at all.
		postJson(URL + "ishaveversion", "{\"mbxh\":\"" + design.mbbh + "\"}").andExpect(jsonPath("$.code").doesNotExist());
		// With both tables dropped the save fails, and it must leave no index row for the
		// template.
		jdbc.execute("DROP TABLE " + design.childTable + ", " + design.table);
		save("R6", "Widget", "", "").andExpect(jsonPath("$.code").value(-1));
		assertTrue(count("T_YDZF_DTBD_SXJCJG WHERE MBBH = '" + design.mbbh + "'") == 0);
	}

	private int count(String from) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + from, Integer.class);
	}
}
