/*
 * Drives the database-info and helper controllers through MockMvc against the shared test
 * database, and checks the JSON they return for data sources, tables, columns, primary keys and
 * value uniqueness. The checks depend on fixture tables such as T_YDZF_DTBD_MBZB and
 * T_YDZF_DTBD_YSSXDYB already existing in that database with a known shape and content.
 */
package com.fenrito.dynamicform.databaseinfo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fenrito.dynamicform.ModuleTest;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.http.MediaType;

public class DataBaseInfoControllerTest extends ModuleTest {
	/**
	 * Common prefix of the catalog endpoints; each request appends an action name, such as
	 * getdatasources or getcloumns, as they stand.
	 */
	private static final String URL = "/dynamicform/formbuild/dynamicform/databaseinfocontroller/";

	@Test
	public void theCatalogOfTheDatabaseIsRead() throws Exception {
		mvc.perform(get(URL + "getdatasources")).andExpect(jsonPath("$[0]").value("jdbc/default"));
		mvc.perform(post(URL + "gettables").contentType(MediaType.APPLICATION_JSON).content("{}"))
				.andExpect(jsonPath("$[*].TABLE_NAME", CoreMatchers.hasItem("T_YDZF_DTBD_MBZB")));
		// The count of five and the positions of ZBBH and YSBH follow the fixture table's column
		// order, so a change to that table's definition breaks these checks.
		mvc.perform(post(URL + "getcloumns").contentType(MediaType.APPLICATION_JSON).content("{\"tableName\":\"T_YDZF_DTBD_MBZB\"}"))
				.andExpect(jsonPath("$.length()").value(5)).andExpect(jsonPath("$[0].COLUMN_NAME").value("ZBBH"))
				.andExpect(jsonPath("$[3].COLUMN_NAME").value("YSBH"));
		// A composite key comes back as one COLUMN_NAME value with the columns joined by a comma,
		// not as a list.
		mvc.perform(post(URL + "getprimarykey").contentType(MediaType.APPLICATION_JSON).content("{\"tableName\":\"T_YDZF_DTBD_MBZB\"}"))
				.andExpect(jsonPath("$.COLUMN_NAME").value("MBBH,YSBH"));
		// A keyless table gives an empty JSON object; the finally block drops it even when the
		// assertion fails, and IF NOT EXISTS tolerates a leftover from an earlier run.
		jdbc.execute("CREATE TABLE IF NOT EXISTS T_TEST_NOKEY (A INT)");
		try {
			mvc.perform(post(URL + "getprimarykey").contentType(MediaType.APPLICATION_JSON).content("{\"tableName\":\"T_TEST_NOKEY\"}"))
					.andExpect(content().string("{}"));
		} finally {
			jdbc.execute("DROP TABLE T_TEST_NOKEY");
		}
	}

	@Test
	public void checkIsUniqueTellsWhetherAValueIsUsed() throws Exception {
		String url = "/dynamicform/helper/helpertoolcontroller/checkisuniqueajax";
		mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content("{\"table\":\"T_YDZF_DTBD_YSSXDYB\",\"column\":\"YSSXDYLX\",\"value\":\"YSMC\"}"))
				.andExpect(jsonPath("$.isUnique").value(false));
		// A value holding quotes must be compared as a literal, so it matches no row and is
		// reported unique.
		mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content("{\"table\":\"T_YDZF_DTBD_YSSXDYB\",\"column\":\"YSSXDYLX\",\"value\":\"NEW' OR '1'='1\"}"))
				.andExpect(jsonPath("$.isUnique").value(true));
	}
}
