/*
 * Drives the component controller through MockMvc: id generation, the region tree built from
 * parent codes in T_PLATFORM_XZQHDM, and the Word template page. Region rows made by a test use
 * codes starting with T9, so the After step can remove them by that prefix.
 */
package com.fenrito.dynamicform.viewresolver;

import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrito.dynamicform.ModuleTest;

import org.junit.After;
import org.junit.Test;
import org.springframework.http.MediaType;

public class ComponentApiControllerTest extends ModuleTest {
	private static final String URL = "/component/componentapicontroller/";

	@After
	public void deleteRegions() {
		// The prefix matches all four inserted codes: T9, T901, T90101 and T902.
		jdbc.update("DELETE FROM T_PLATFORM_XZQHDM WHERE XZQHDM LIKE 'T9%'");
	}

	@Test
	public void getIdAnswersANewIdEachCall() throws Exception {
		String first = mvc.perform(get(URL + "getID")).andReturn().getResponse().getContentAsString();
		String second = mvc.perform(get(URL + "getID")).andReturn().getResponse().getContentAsString();
		// Two calls must never return the same id.
		assertNotEquals(first, second);
	}

	@Test
	public void regionTreeNestsEachRegionUnderItsParent() throws Exception {
		// T9 hangs under ROOT, T901 and T902 under T9, and T90101 under T901. The tree must
		// therefore hold County two levels below Province, with T901 listed before T902.
		jdbc.update("INSERT INTO T_PLATFORM_XZQHDM (XZQHDM,XZQH,FDM) VALUES ('T9','Province','ROOT'),"
				+ "('T901','City','T9'),('T90101','County','T901'),('T902','Town','T9')");
		// The filter picks T9 out of the regions already in the table, because the response holds
		// the whole tree.
		mvc.perform(post(URL + "getxzqhtree").contentType(MediaType.APPLICATION_JSON).content("{}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.result[?(@.value=='T9')].name").value("Province"))
				.andExpect(jsonPath("$.result[?(@.value=='T9')].children[0].value").value("T901"))
				.andExpect(jsonPath("$.result[?(@.value=='T9')].children[0].children[0].name").value("County"))
				.andExpect(jsonPath("$.result[?(@.value=='T9')].children[1].value").value("T902"));
	}

	@Test
	public void wordTemplateShowsItsPage() throws Exception {
		mvc.perform(get(URL + "wordtemplate")).andExpect(status().isOk())
				.andExpect(view().name("/dynamicform/viewresolver/wordTemplate"));
	}
}
