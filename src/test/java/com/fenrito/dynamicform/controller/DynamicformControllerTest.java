/*
 * Runs the dynamic form record controller through MockMvc for template id TDF, with one mock
 * session shared by all requests. Opening the list page puts a token in the session, and the save
 * and delete posts must echo it in their JSON body, while reads and queries carry none. Records
 * are made through the controller or inserted directly, and the @After method removes every TDF
 * record.
 */
package com.fenrito.dynamicform.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrito.dynamicform.ModuleTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

public class DynamicformControllerTest extends ModuleTest {
	private static final String URL = "/dynamicform/dynamicformcontroller/";
	/**
	 * One session per test instance holds the token the list page stores and the later posts must
	 * send back.
	 */
	private final MockHttpSession session = new MockHttpSession();
	private String token;

	@Before
	public void openListPage() throws Exception {
		mvc.perform(get(URL + "list/TDF").session(session)).andExpect(view().name("/dynamicform/dynamicformlist"))
				.andExpect(model().attribute("mbbh", "TDF"));
		// Read only after the list page, because that request is what puts the token in the
		// session.
		token = (String) session.getAttribute("token");
	}

	@After
	public void deleteRecords() {
		jdbc.update("DELETE FROM T_YDZF_DTBD_SXJCJG WHERE MBBH = 'TDF'");
	}

	private ResultActions postJson(String path, String body) throws Exception {
		return mvc.perform(post(URL + path).session(session).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	public void recordsOfATemplateAreSavedListedShownAndDeleted() throws Exception {
		// An empty XH makes a new record; the generated id comes back as model.XH.
		String saved = postJson("savedynamicform", "{\"token\":\"" + token + "\",\"XH\":\"\",\"MBBH\":\"TDF\",\"RECORDERID\":\"R1\"}")
				.andExpect(jsonPath("$.result").value("success")).andReturn().getResponse().getContentAsString();
		String xh = net.sf.json.JSONObject.fromObject(saved).getJSONObject("model").getString("XH");
		// The creator is filled by the controller rather than taken from the body, and comes out
		// as admin in this context.
		assertEquals("admin", jdbc.queryForObject("SELECT CJR FROM T_YDZF_DTBD_SXJCJG WHERE XH = ?", String.class, xh));
		// The same token is accepted again: this save updates the record by XH to RECORDERID R2
		// without resending MBBH.
		postJson("savedynamicform", "{\"token\":\"" + token + "\",\"XH\":\"" + xh + "\",\"RECORDERID\":\"R2\"}")
				.andExpect(jsonPath("$.result").value("success"));
		// An older record inserted directly, so that sorting and date bounds have two rows to tell
		// apart.
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, MBBH, CJR, CJSJ) VALUES ('TDF-OLD', 'TDF', 'someone', '2020-01-01')");

		// Page size 1, ascending by CJSJ: total counts both records, while the list holds only the
		// older TDF-OLD.
		postJson("querydynamicforms", "{\"MBBH\":\"TDF\",\"pageNum\":1,\"pageSize\":1,\"order\":[{\"field\":\"CJSJ\",\"direction\":\"asc\"}]}")
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.list[0].XH").value("TDF-OLD"));
		// The creator fragment dmi matches admin, and the CJSJ_MIN lower bound leaves out the old
		// row, so only R2 is left.
		postJson("querydynamicforms", "{\"MBBH\":\"TDF\",\"CJR\":\"dmi\",\"CJSJ_MIN\":\"2021-01-01\"}")
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].RECORDERID").value("R2"));
		// A CJSJ_MAX equal to the old row's date still returns it, so the upper bound is inclusive
		// for that value.
		postJson("querydynamicforms", "{\"MBBH\":\"TDF\",\"CJSJ_MAX\":\"2020-01-01\"}").andExpect(jsonPath("$.list[0].XH").value("TDF-OLD"));
		postJson("getdynamicform", "{\"XH\":\"" + xh + "\"}").andExpect(jsonPath("$.RECORDERID").value("R2"));
		// The detail and edit pages put the record's fields into the model.
		mvc.perform(get(URL + "detail").param("XH", xh).session(session)).andExpect(view().name("/dynamicform/dynamicformdetail"))
				.andExpect(model().attribute("RECORDERID", "R2"));
		mvc.perform(get(URL + "edit").param("XH", xh).param("readonly", "true").session(session))
				.andExpect(view().name("/dynamicform/dynamicformedit")).andExpect(model().attribute("XH", xh));
		// Re-read so that the delete uses whatever token the session holds after the page
		// requests.
		token = (String) session.getAttribute("token");

		// Both records are deleted in one call through the models list.
		postJson("deletedynamicform", "{\"token\":\"" + token + "\",\"models\":[{\"XH\":\"" + xh + "\"},{\"XH\":\"TDF-OLD\"}]}")
				.andExpect(jsonPath("$.result").value("success"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_SXJCJG WHERE MBBH = 'TDF'", Integer.class));
	}

	@Test
	public void aBadTokenAnswersTheFailMap() throws Exception {
		// A forged token gets result fail.
		postJson("savedynamicform", "{\"token\":\"forged\",\"XH\":\"\",\"MBBH\":\"TDF\"}").andExpect(jsonPath("$.result").value("fail"));
		// A delete without any token fails as well; the count below shows that neither failed
		// request stored a record.
		postJson("deletedynamicform", "{\"models\":[{\"XH\":\"TDF-OLD\"}]}").andExpect(jsonPath("$.result").value("fail"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DTBD_SXJCJG WHERE MBBH = 'TDF'", Integer.class));
	}
}
