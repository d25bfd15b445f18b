/*
 * Drives the designer's service endpoints through ServiceServlet with mock POST requests, shaped
 * as the browser sends them to /service/Class/method. Before each test a fresh copy of the example
 * design is published. Each test then inserts rows of its own, calls services, and checks the JSON
 * text or the rows left behind. Added rows carry ids starting with T or TSX, so the @After method
 * can delete them by pattern before the design itself is deleted.
 */
package com.fenrito.dynamicform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.platform.v3.mvc.ServiceServlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The designer's lists and edits, called over /service/<Class>/<method> as the browser calls them. */
public class ServiceDispatchTest extends ModuleTest {
	private Design design;

	@Before
	public void publishDesign() throws Exception {
		design = new Design(jdbc);
		design.publish();
	}

	@After
	public void deleteRows() {
		jdbc.update("DELETE FROM T_PLATFORM_GGDM WHERE DMJBH = 'DMJ_SSMK' AND DM LIKE 'T%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_MBLX WHERE LXBH LIKE 'T%'");
		// Relation rows are cleared by template id here because design.delete() does not touch
		// T_YDZF_DTBD_BDYSGXB.
		jdbc.update("DELETE FROM T_YDZF_DTBD_BDYSGXB WHERE MBBH = ?", design.mbbh);
		jdbc.update("DELETE FROM T_YDZF_DTBD_BDSXDYZB WHERE BDSXDYLX LIKE 'TSX%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_BDSXDYB WHERE BDSXDYLX LIKE 'TSX%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYZB WHERE YSSXDYLX LIKE 'TSX%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYB WHERE YSSXDYLX LIKE 'TSX%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXSXGXB WHERE YSDYLX LIKE 'TSX%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXDYB WHERE YSDYLX LIKE 'TSX%'");
		design.delete();
	}

	/**
	 * Parameters come as alternating name and value pairs, so an odd count reads past the end of
	 * the array. The body is returned as text, and any status other than 200 fails the test.
	 */
	private String call(String service, String... parameters) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/service/" + service);
		// MockHttpServletRequest does not split the URI itself, so the servlet path and path info
		// are set as a container mapped at /service would set them.
		request.setServletPath("/service");
		request.setPathInfo("/" + service);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ServiceServlet().service(request, response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void templatesAreListedByNameTypeAndFlagsAndAQuoteIsData() throws Exception {
		// The random prefix is in the template name once json() has replaced EXAMPLE, so exactly
		// one template matches, and it is this design.
		JSONObject page = JSONObject.fromObject(call("ZfbdService/listZfbdList", "MBMC", design.prefix, "pageSize", "5"));
		assertEquals(1, page.getInt("total"));
		assertEquals(design.mbbh, page.getJSONArray("list").getJSONObject(0).getString("MBBH"));
		// With SFZXBB 0 added the match disappears, so the published template is not stored with
		// SFZXBB 0.
		assertEquals(0, JSONObject.fromObject(call("ZfbdService/listZfbdList", "MBMC", design.prefix, "SFZXBB", "0")).getInt("total"));
		// A name built from a quote and an OR clause must match nothing: it is treated as search
		// text, whereas pasted into the SQL it would match every row.
		assertEquals(0, JSONObject.fromObject(call("ZfbdService/listZfbdList", "MBMC", "' OR '1'='1")).getInt("total"));
		// The same quote check against the second template listing, the one in
		// RenderElementRelation.
		assertEquals(0, JSONObject.fromObject(call("render.RenderElementRelation/listZfbdList", "MBMC", "' OR '1'='1")).getInt("total"));
		// This listing is matched on a common word in the name, so pageSize 100 keeps other
		// templates with that word from pushing this one off the page.
		assertTrue(call("render.RenderElementRelation/listZfbdList", "MBMC", "示例", "pageSize", "100").contains(design.mbbh));
	}

	@Test
	public void templateKindsAndTypesAreListedSortedAndDeleted() throws Exception {
		// The kind's display name contains markup.
		jdbc.update("INSERT INTO T_PLATFORM_GGDM (DMJBH, DM, DMMC, PXH) VALUES ('DMJ_SSMK', 'T1', '<b>Audit</b>', 1)");
		JSONArray kinds = JSONArray.fromObject(call("ZfbdService/zfbdlxlist"));
		// The list holds every DMJ_SSMK kind, so the test row is picked out by its LXBS rather
		// than by position.
		JSONObject kind = (JSONObject) kinds.stream().filter(k -> "T1".equals(((JSONObject) k).get("LXBS"))).findFirst().get();
		// The angle brackets come back as full-width characters, so the markup is returned as
		// plain text.
		assertEquals("＜b＞Audit＜/b＞", kind.getString("LXMC"));

		jdbc.update("INSERT INTO T_YDZF_DTBD_MBLX (LXBH, LXMC) VALUES ('T1', 'Test kind')");
		// A partial name still finds the type row.
		assertEquals(1, JSONObject.fromObject(call("ZfbdService/listTemplateTypes", "LXMC", "Test k")).getInt("total"));
		assertEquals("{\"result\":true}", call("ZfbdService/deleteTemplateType", "LXBH", "T1"));
		// The JSON answer only says true, so the row count confirms the delete really happened.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_MBLX WHERE LXBH = 'T1'", Integer.class));

		assertEquals("{\"result\":true}", call("ZfbdService/updatePxh", "MBBH", design.mbbh, "PXH", "7"));
		assertEquals(7, (int) jdbc.queryForObject("SELECT PXH FROM T_YDZF_DTBD_MBB WHERE MBBH = ?", Integer.class, design.mbbh));
	}

	@Test
	public void relationsGroupsAndRecordsAreListed() throws Exception {
		// Links two of the design's elements, prefix_NAME and prefix_KIND, with the formula a+b;
		// listysglList must resolve both ids to the element names given in the design.
		jdbc.update("INSERT INTO T_YDZF_DTBD_BDYSGXB (BH, MBBH, EID, GLID, JSGS) VALUES ('TG1', ?, ?, ?, 'a+b')",
				design.mbbh, design.prefix + "_NAME", design.prefix + "_KIND");
		JSONObject relation = JSONArray.fromObject(call("ZfbdService/listysglList", "MBBH", design.mbbh)).getJSONObject(0);
		assertEquals("名称", relation.getString("ENAME"));
		assertEquals("类别", relation.getString("GLNAME"));
		String rows = new com.fenrito.dynamicform.render.RenderElementRelation().ListGxData(design.mbbh);
		// ListGxData is called directly; its HTML is checked for an entity-escaped string and for
		// the formula a+b in plain text.
		assertTrue(rows, rows.contains("&#21517;&#31216;") && rows.contains("公式:a+b"));
		java.util.List<com.fenrito.dynamicform.entity.Element> elements = com.fenrito.dynamicform.entity.FormFactory.getInstance().getForm(design.mbbh).getElements();
		// Elements come in form order: index 0 must render the NAME element's id as a value, and
		// index 3, a group, must list both the ITEM and COUNT ids.
		String element = (String) new com.fenrito.dynamicform.render.RenderElementRelation().render(elements.get(0));
		assertTrue(element, element.contains("value='" + design.prefix + "_NAME'"));
		String group = (String) new com.fenrito.dynamicform.render.RenderElementRelation().render(elements.get(3));
		assertTrue(group, group.contains("value='" + design.prefix + "_ITEM'") && group.contains("value='" + design.prefix + "_COUNT'"));

		// A one-character name fragment plus SFDTKZ 1 still lists the design's ITEMS group, so
		// that group is stored with SFDTKZ 1.
		JSONObject groups = JSONObject.fromObject(call("ZfbdService/listgroupElementList", "YSZMC", "明", "SFDTKZ", "1"));
		assertTrue(groups.getJSONArray("list").toString().contains(design.prefix + "_ITEMS"));

		// The record key is RECORDERID@template id, and the record is created one day and modified
		// the next.
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, RECORDERID, MBBH, CJR, XGR, CJSJ, XGSJ) VALUES (?, 'R1', ?, 'alice', 'bob', '2026-03-01 10:00:00', '2026-03-02 10:00:00')",
				"R1@" + design.mbbh, design.mbbh);
		// The creator and modifier fragments match the stored names as substrings, and the KSSJ to
		// JSSJ window covers the creation day, so R1 is returned.
		String records = call("ZfbdService/formRecord", "MBBH", design.mbbh, "CJR", "lic", "XGR", "bo", "KSSJ", "2026-03-01 00:00:00", "JSSJ", "2026-03-01 23:59:59");
		assertEquals("R1", JSONArray.fromObject(records).getJSONObject(0).getString("RECORDERID"));
		// A modification upper bound at the start of the creation day falls before the
		// modification time, so nothing matches and the body is an empty JSON array.
		assertEquals("[]", call("ZfbdService/formRecord", "MBBH", design.mbbh, "XGSJ_END", "2026-03-01 00:00:00"));
	}

	@Test
	public void elementDefinitionsAreListedSavedAndDeleted() throws Exception {
		// Every definition row below uses TSX ids or types, so the @After patterns remove them
		// whether the test passes or not.
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSLXDYB (YSLXDYBH, YSDYLX, YSLXDYMC, PXH) VALUES ('TSX1', 'TSX_TYPE', 'Test type', 1)");
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYB (YSSXDYBH, YSSXDYLX, SXMC, SXLX) VALUES ('TSX1', 'TSX_ATTR', 'Test attribute', 'select')");
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYZB (XH, YSSXDYLX, SXZ, XSZ, PXH) VALUES ('TSX1', 'TSX_ATTR', 'v', 'Value', 1)");
		jdbc.update("INSERT INTO T_YDZF_DTBD_BDSXDYB (BDSXDYLX, SXMC, SXLX) VALUES ('TSX_FORM', 'Test form attribute', 'select')");
		// Two child options for TSX_FORM; listBdSxdyChilds must return both.
		jdbc.update("INSERT INTO T_YDZF_DTBD_BDSXDYZB (XH, BDSXDYLX, SXZ, XSZ, PXH) VALUES ('TSX1', 'TSX_FORM', 'a', 'A', 1), ('TSX2', 'TSX_FORM', 'b', 'B', 2)");

		// Each listing is filtered by a partial name or type and must find only the row inserted
		// above.
		assertEquals(1, JSONObject.fromObject(call("ElementSerivce/listYsdyLx", "YSLXDYMC", "Test t")).getInt("total"));
		assertEquals(1, JSONObject.fromObject(call("ElementSerivce/listYsSxdy", "SXMC", "Test a", "SXLX", "sel")).getInt("total"));
		assertEquals(1, JSONObject.fromObject(call("ElementSerivce/listBdSxdy", "BDSXDYLX", "TSX")).getInt("total"));
		assertEquals(2, JSONArray.fromObject(call("ElementSerivce/listBdSxdyChilds", "BDSXDYLX", "TSX_FORM")).size());
		assertEquals("Value", JSONArray.fromObject(call("ElementSerivce/queryyssxzb", "YSSXDYLX", "TSX_ATTR")).getJSONObject(0).getString("XSZ"));

		// Links TSX_TYPE to two attributes, the new TSX_ATTR and the existing YSMC, and the answer
		// is result "1".
		assertEquals("{\"result\":\"1\"}", call("ElementSerivce/saveYsDySx", "json", "{\"YSDYLX\":\"TSX_TYPE\",\"JSON\":[{\"YSSXDYLX\":\"TSX_ATTR\"},{\"YSSXDYLX\":\"YSMC\"}]}"));
		JSONArray links = JSONArray.fromObject(call("ElementSerivce/listYsSxgxdy", "YSDYLX", "TSX_TYPE"));
		assertEquals(2, links.size());
		assertTrue(links.toString().contains("Test attribute"));
		// The factory is reloaded before reading getElementAttributeMap, so the map sees the two
		// new links.
		ElementFactory.getInstance().reload();
		assertEquals(2, ElementFactory.getInstance().getElementAttributeMap().get("TSX_TYPE").size());
		// An entry without YSSXDYLX makes the call fail with a ServletException; the next line
		// then shows the earlier two links are still in place.
		assertThrows(javax.servlet.ServletException.class, () -> call("ElementSerivce/saveYsDySx", "json", "{\"YSDYLX\":\"TSX_TYPE\",\"JSON\":[{\"YSSXDYLX\":\"YSMC\"},{}]}"));
		assertEquals(links.size(), JSONArray.fromObject(call("ElementSerivce/listYsSxgxdy", "YSDYLX", "TSX_TYPE")).size());
		// The first delete answers "1" and a second answers "0", since no links are left.
		assertEquals("{\"result\":\"1\"}", call("ElementSerivce/deleteYsDySx", "YSDYLX", "TSX_TYPE"));
		assertEquals("{\"result\":\"0\"}", call("ElementSerivce/deleteYsDySx", "YSDYLX", "TSX_TYPE"));

		// Removes one form attribute option, then the whole form attribute and the element
		// attribute; the counts after it show their child rows are gone as well.
		assertEquals("{\"result\":true}", call("ElementSerivce/deleteAttributeChild", "XH", "TSX2"));
		assertEquals("{\"result\":true}", call("ElementSerivce/delBdSxUrl", "BDSXDYLX", "TSX_FORM"));
		assertEquals("{\"result\":true}", call("ElementSerivce/delYsSxUrl", "YSSXDYLX", "TSX_ATTR"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_BDSXDYZB WHERE BDSXDYLX = 'TSX_FORM'", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_YSSXDYZB WHERE YSSXDYLX = 'TSX_ATTR'", Integer.class));
	}
}
