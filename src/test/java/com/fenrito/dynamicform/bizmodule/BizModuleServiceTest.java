/*
 * Exercises the business module service against the database. A module is saved with a main form
 * and an action form, found again by name and read back by id, then linked to an existing flow
 * that gets renamed and given field config. Finally a second flow is created without an id. All
 * rows use TBM or fixed test names, so the @After method can clear every table the test touches.
 */
package com.fenrito.dynamicform.bizmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.bizmodule.service.IBizModuleService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class BizModuleServiceTest extends ModuleTest {
	/**
	 * The bean is picked by the name BizModuleService, so injection does not rely on there being
	 * only one IBizModuleService.
	 */
	@Autowired
	@Qualifier("BizModuleService")
	private IBizModuleService service;

	@After
	public void deleteRows() {
		jdbc.update("DELETE FROM T_YDZF_DTBD_MKBDGX WHERE BDMBXH LIKE 'TBM%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YWMK WHERE MKMC = 'Test module'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_LCYWGX WHERE LCBH = 'TBMFLOW'");
		jdbc.update("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = 'TBMFLOW' OR LCMC = 'New test flow'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_MBB WHERE MBBH LIKE 'TBM%'");
	}

	@Test
	public void aModuleKeepsItsFormsAndItsFlow() {
		// Two minimal template rows for the module to point at; TBM1's name is later read back as
		// GNZBMC.
		jdbc.update("INSERT INTO T_YDZF_DTBD_MBB (MBBH, MBMC, BBH) VALUES ('TBM1', 'Main form', 1), ('TBM2', 'Action form', 1)");
		// An existing flow whose name saveFlowDefinition is expected to replace.
		jdbc.update("INSERT INTO T_WORKFLOW_YWLCDY (LCBH, LCMC, SFYX) VALUES ('TBMFLOW', 'Old name', '1')");
		Map<String, Object> module = new HashMap<String, Object>();
		// An empty MKXH makes the save create a new module; its generated id is then read back
		// from the list.
		module.put("MKXH", "");
		module.put("MKMC", "Test module");
		module.put("GNZB", "TBM1");
		module.put("DZBD", Arrays.asList(map("MBBH", "TBM2")));
		// Three is the count expected for a module with one main form and one action form.
		assertEquals(3, service.saveBizModule(module));

		// A partial name, page 1 of size 10; exactly one match yields the generated MKXH.
		List<Map<String, Object>> found = service.queryBizModules(1, 10, map("MKMC", "module")).getList();
		assertEquals(1, found.size());
		String mkxh = (String) found.get(0).get("MKXH");
		// Reading by id brings back the main form id, its template name as GNZBMC, and the action
		// forms as the DZBD list.
		Map<String, Object> saved = service.getBizModuleById(map("MKXH", mkxh));
		assertEquals("TBM1", saved.get("GNZB"));
		assertEquals("Main form", saved.get("GNZBMC"));
		assertEquals("TBM2", ((List<Map<String, Object>>) saved.get("DZBD")).get(0).get("MBBH"));

		Map<String, Object> flow = map("LCBH", "TBMFLOW");
		flow.put("LCMC", "Inspection");
		flow.put("MKXH", mkxh);
		// One entry has an LCZD field and one has only YWBDS; queryFlowDefine later returns just
		// one field, the dwmc entry with the display name the test expects.
		flow.put("bizConfig", Arrays.asList(map("LCZD", "dwmc"), map("YWBDS", "no field")));
		// A count above 1 shows that more than the flow row itself was written.
		assertTrue(service.saveFlowDefinition(flow) > 1);

		// The module's main form TBM1 maps to TBMFLOW, and an unknown template gives an empty
		// string rather than null.
		assertEquals("TBMFLOW", service.queryLclxxhByMBBH("TBM1"));
		assertEquals("", service.queryLclxxhByMBBH("TBM_NONE"));
		Map<String, Object> defined = service.queryFlowDefine(map("LCBH", "TBMFLOW"));
		assertEquals("Inspection", defined.get("LCMC"));
		List<Map<String, Object>> fields = (List<Map<String, Object>>) defined.get("bizConfig");
		assertEquals(1, fields.size());
		assertEquals("单位名称/任务名称", fields.get(0).get("YWMC"));

		// With no LCBH the service generates one and puts it into this map; the lookup two lines
		// down reads it from there.
		Map<String, Object> newFlow = map("LCMC", "New test flow");
		newFlow.put("MKXH", mkxh);
		service.saveFlowDefinition(newFlow);
		Map<String, Object> created = service.queryFlowDefine(map("LCBH", newFlow.get("LCBH")));
		assertEquals("New test flow", created.get("LCMC"));
		// A new flow's start page is the render URL of the module's main form.
		assertEquals("/dynamicform/viewresolvercontroller/render/TBM1", created.get("QDYM"));
	}

	/**
	 * A mutable one-entry HashMap, so callers can add more keys, as flow and newFlow do.
	 */
	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}
}
