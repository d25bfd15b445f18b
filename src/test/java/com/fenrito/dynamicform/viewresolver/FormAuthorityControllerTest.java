/*
 * Tests per-role field permissions for a published Design. The permission rows live in
 * T_YDZF_DTBD_BDQX and are keyed by table (BDBZ), column (BDZD) and role (YHJS). Before each test,
 * roles TR1 and TR2 are added and admin is linked to TR1 only. The getmodel tests rely on that
 * link: TR1 rules change the model and TR2 rules leave it alone. After each test, permission rows,
 * role links and roles are removed by prefix before the design itself is deleted.
 */
package com.fenrito.dynamicform.viewresolver;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FormAuthorityControllerTest extends ModuleTest {
	private static final String URL = "/dynamicform/formauthoritycontroller/";
	private Design design;

	@Before
	public void publishDesignAndRoles() throws Exception {
		design = new Design(jdbc);
		design.publish();
		jdbc.update("INSERT INTO T_PLATFORM_JS (XH, JSMC, PXH) VALUES ('TR1', 'Clerk', 1), ('TR2', 'Auditor', 2)");
		jdbc.update("INSERT INTO T_PLATFORM_YHJS (YHXH, JSXH) VALUES ('admin', 'TR1')");
	}

	@After
	public void deleteRows() {
		// Matches every BDBZ that starts with the main table name, not just the main table.
		jdbc.update("DELETE FROM T_YDZF_DTBD_BDQX WHERE BDBZ LIKE ?", design.table + "%");
		jdbc.update("DELETE FROM T_PLATFORM_YHJS WHERE JSXH LIKE 'TR%'");
		jdbc.update("DELETE FROM T_PLATFORM_JS WHERE XH LIKE 'TR%'");
		design.delete();
	}

	private ResultActions postJson(String path, String body) throws Exception {
		return mvc.perform(post(URL + path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	/**
	 * hidden and readOnly are comma-joined role objects, or empty for none. Every call also sends
	 * TR2 as the only required role and no editable roles. One call yields one row per role named,
	 * so hidden TR1 with read-only TR1 and TR2 gives two rows.
	 */
	private ResultActions changePower(String column, String hidden, String readOnly) throws Exception {
		return postJson("changepower", "{\"table\":\"" + design.table + "\",\"tableName\":\"Example\",\"column\":\"" + column
				+ "\",\"ycRoles\":[" + hidden + "],\"zdRoles\":[" + readOnly + "],\"bjRoles\":[],\"btRoles\":[{\"value\":\"TR2\"}]}");
	}

	@Test
	public void pagesShowTheTablesAndTheRoles() throws Exception {
		// The tables attribute lists the main table before the child table. The deptRoles
		// attribute lists Clerk before Auditor.
		mvc.perform(get(URL + "formauthorityconfig/" + design.mbbh)).andExpect(view().name("/dynamicform/viewresolver/formauthorityconfig"))
				.andExpect(model().attribute("tables", "[{\"table\":\"" + design.table + "\",\"tableName\":\"示例表单\"},{\"table\":\""
						+ design.childTable + "\",\"tableName\":\"明细\"}]"));
		mvc.perform(get(URL + "formauthoritylist").param("table", design.table)).andExpect(view().name("/dynamicform/viewresolver/formauthoritylist"))
				.andExpect(model().attribute("table", design.table))
				.andExpect(model().attribute("deptRoles", "[{\"label\":\"Clerk\",\"value\":\"TR1\"},{\"label\":\"Auditor\",\"value\":\"TR2\"}]"));
		mvc.perform(get(URL + "formauthorityadd")).andExpect(view().name("/dynamicform/viewresolver/formauthorityedit"));
		mvc.perform(get(URL + "formauthorityedit/X1")).andExpect(view().name("/dynamicform/viewresolver/formauthorityedit"));
		postJson("getroles", "{}").andExpect(jsonPath("$.result[1].label").value("Auditor"));
	}

	@Test
	public void changedPowersAreListedPerColumnAndReplaced() throws Exception {
		// Expects two MC rows, one for TR1 and one for TR2. getFieldsByTable reports, per flag,
		// the roles that hold it: SFYC TR1 and SFBT TR2.
		changePower("MC", "{\"value\":\"TR1\"}", "{\"value\":\"TR1\"},{\"value\":\"TR2\"}").andExpect(jsonPath("$.code").value(0));
		postJson("getFieldsByTable/" + design.table, "{}").andExpect(jsonPath("$.result[?(@.name=='MC')].SFYC").value("TR1"))
				.andExpect(jsonPath("$.result[?(@.name=='MC')].SFBT").value("TR2"));
		assertEquals(2, count("T_YDZF_DTBD_BDQX WHERE BDBZ = '" + design.table + "' AND BDZD = 'MC'"));

		// A second call for the same column replaces its rows. Only TR2 stays, as read-only, so
		// the SFYC key disappears from the MC field.
		changePower("MC", "", "{\"value\":\"TR2\"}");

		assertEquals(1, count("T_YDZF_DTBD_BDQX WHERE BDBZ = '" + design.table + "' AND BDZD = 'MC'"));
		String fields = postJson("getFieldsByTable/" + design.table, "{}").andReturn().getResponse().getContentAsString();
		JSONObject mc = (JSONObject) JSONArray.fromObject(JSONObject.fromObject(fields).get("result")).stream()
				.filter(c -> "MC".equals(((JSONObject) c).get("name"))).findFirst().get();
		assertEquals("TR2", mc.get("SFZD"));
		assertEquals(false, mc.containsKey("SFYC"));
		// A body with only the table and no column or role lists must fail with code -1.
		postJson("changepower", "{\"table\":\"" + design.table + "\"}").andExpect(jsonPath("$.code").value(-1));
	}

	@Test
	public void permissionRowsAreSavedFoundAndDeleted() throws Exception {
		// Saving without XH creates a row and returns the generated XH. Saving with that XH
		// updates the row, and the get afterwards shows BDZD still LB though the update omitted
		// it.
		String saved = postJson("saveformauthority", "{\"BDBZ\":\"" + design.table + "\",\"BDZD\":\"LB\",\"YHJS\":\"TR1\",\"SFZD\":\"1\"}")
				.andExpect(jsonPath("$.code").value(0)).andReturn().getResponse().getContentAsString();
		String xh = JSONObject.fromObject(saved).getJSONObject("result").getString("XH");
		postJson("saveformauthority", "{\"XH\":\"" + xh + "\",\"SFZD\":\"0\",\"SFYC\":\"1\"}").andExpect(jsonPath("$.result.XH").value(xh));
		postJson("getformauthority", "{\"XH\":\"" + xh + "\"}").andExpect(jsonPath("$.result.SFYC").value("1"))
				.andExpect(jsonPath("$.result.BDZD").value("LB"));
		// Adds two MC rows, for TR1 and TR2, so the table now holds three rows: one LB and two MC.
		changePower("MC", "", "{\"value\":\"TR1\"}");

		// Page 1 of size 2, sorted by BDZD descending, puts MC before LB, while total still counts
		// all three rows.
		postJson("findformauthoritys", "{\"table\":\"" + design.table + "\",\"pageNum\":1,\"pageSize\":2,\"order\":[{\"field\":\"BDZD\",\"direction\":\"DESC\"}]}")
				.andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.list.length()").value(2))
				.andExpect(jsonPath("$.list[0].BDZD").value("MC"));
		// A direction other than ASC or DESC must not break the query: all three rows are still
		// counted.
		postJson("findformauthoritys", "{\"table\":\"" + design.table + "\",\"order\":[{\"field\":\"BDZD\",\"direction\":\"descending\"}]}")
				.andExpect(jsonPath("$.total").value(3));

		// xhs takes the row keys, and the result is the number of rows deleted.
		postJson("deleteformauthority", "{\"xhs\":\"" + xh + "\"}").andExpect(jsonPath("$.result").value(1));
		assertEquals(0, count("T_YDZF_DTBD_BDQX WHERE XH = '" + xh + "'"));
	}

	@Test
	public void getModelAppliesThePowersOfTheUsersRoles() throws Exception {
		// Child 0 is MC, 1 is LB and 2 is RQ. TR1 hides MC and makes LB read-only. RQ is hidden
		// and required only for TR2, which admin lacks, so both its flags stay empty.
		changePower("MC", "{\"value\":\"TR1\"}", "");
		changePower("LB", "", "{\"value\":\"TR1\"}");
		changePower("RQ", "{\"value\":\"TR2\"}", "");

		String model = mvc.perform(get("/dynamicform/viewresolvercontroller/getmodel/" + design.mbbh)).andReturn().getResponse().getContentAsString();

		JSONArray child = JSONObject.fromObject(JSONObject.fromObject(model).getJSONObject("result").getString("MODELJSON")).getJSONArray("child");
		assertEquals("0", child.getJSONObject(0).getString("isshow"));
		assertEquals("1", child.getJSONObject(1).getString("readonly"));
		assertEquals("", child.getJSONObject(2).getString("isshow"));
		assertEquals("", child.getJSONObject(2).getString("must"));
	}

	@Test
	public void rowsOfOneColumnAddUpOverAllTheirRoles() throws Exception {
		// Rows are saved with fixed XH values TQ1 to TQ4. MC gets hidden rows for TR10 and TR1,
		// listed as TR10,TR1. LB gets two TR1 rows, one with SFYC 0 and one with SFZD 1, and the
		// model still shows LB read-only.
		String row = "{\"BDBZ\":\"" + design.table + "\",\"XH\":\"TQ";
		postJson("saveformauthority", row + "1\",\"BDZD\":\"MC\",\"YHJS\":\"TR10\",\"SFYC\":\"1\"}");
		postJson("saveformauthority", row + "2\",\"BDZD\":\"MC\",\"YHJS\":\"TR1\",\"SFYC\":\"1\"}");
		postJson("saveformauthority", row + "3\",\"BDZD\":\"LB\",\"YHJS\":\"TR1\",\"SFYC\":\"0\"}");
		postJson("saveformauthority", row + "4\",\"BDZD\":\"LB\",\"YHJS\":\"TR1\",\"SFZD\":\"1\"}");

		postJson("getFieldsByTable/" + design.table, "{}").andExpect(jsonPath("$.result[?(@.name=='MC')].SFYC").value("TR10,TR1"));
		String model = mvc.perform(get("/dynamicform/viewresolvercontroller/getmodel/" + design.mbbh)).andReturn().getResponse().getContentAsString();
		JSONArray child = JSONObject.fromObject(JSONObject.fromObject(model).getJSONObject("result").getString("MODELJSON")).getJSONArray("child");
		assertEquals("1", child.getJSONObject(1).getString("readonly"));
	}

	private int count(String from) {
		// from is a table name, optionally followed by a WHERE clause.
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + from, Integer.class);
	}
}
