/*
 * Follows a published Design through FormFactory: the stored model and the record JSON, copying a
 * template, deleting forms and unpublished versions, and dropping a form's physical tables. Each
 * test starts from a freshly published design and deletes it afterwards. Several tests insert
 * records into design.table, design.childTable or T_YDZF_DTBD_SXJCJG so that the factory refuses
 * an action, and remove them again before the next step. The count helper builds its query from a
 * raw FROM clause, so callers write their conditions into that string.
 */
package com.fenrito.dynamicform.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;

import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;

import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormLifecycleTest extends ModuleTest {
	private Design design;

	@Before
	public void publishDesign() throws Exception {
		design = new Design(jdbc);
		design.publish();
	}

	@After
	public void deleteDesign() {
		design.delete();
	}

	@Test
	public void formReloadStoresTheModelAndTheRecordValuesComeWithIt() {
		// Publishing stores an enabled model row keyed by the template id, and its JSON names the
		// main table.
		assertEquals("1", jdbc.queryForObject("SELECT ENABLED FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID = ?", String.class, design.mbbh));
		String model = jdbc.queryForObject("SELECT MODELJSON FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID = ?", String.class, design.mbbh);
		assertTrue(model.contains("\"templateTable\":\"" + design.table + "\""));
		jdbc.update("INSERT INTO " + design.table + " (XH, MC, LB) VALUES ('R1', 'Widget', '2')");
		// The child row points to the main record through RECORDERID R1, the same id that is then
		// passed to getFormJsonData.
		jdbc.update("INSERT INTO " + design.childTable + " (XH, RECORDERID, WP) VALUES ('C1', 'R1', 'Bolt')");

		String json = FormFactory.getInstance().getFormJsonData(design.mbbh, "R1");

		assertTrue(json, json.contains("Widget"));
		assertTrue(json, json.contains("Bolt"));
		// An unknown template yields null instead of an exception.
		assertNull(FormFactory.getInstance().getFormJsonData("NO_SUCH_FORM", "R1"));
	}

	@Test
	public void copyMakesANewTemplateOverTheSameElements() throws Exception {
		// Counts this schema's server connections before and after copying a form that does not
		// exist; equal counts show that the failed copy closed the connection it opened.
		String connections = "information_schema.PROCESSLIST WHERE DB = DATABASE()";
		int open = count(connections);
		FormFactory.getInstance().copyForm("NO_SUCH_FORM");
		assertEquals(open, count(connections));

		FormFactory.getInstance().copyForm(design.mbbh);

		// The copy shares the main table GTB with the original, so the only other MBBH over that
		// table is the copy.
		String copy = jdbc.queryForObject("SELECT MBBH FROM T_YDZF_DTBD_MBB WHERE GTB = ? AND MBBH <> ?", String.class, design.table, design.mbbh);
		Form form = FormFactory.getInstance().getForm(copy);
		assertEquals("示例表单-副本", form.getFormName());
		assertEquals(4, form.getElements().size());
		// Both templates list the same element ids, because the copy points at the original
		// elements.
		assertEquals(FormFactory.getInstance().getFormElementIds(design.mbbh), FormFactory.getInstance().getFormElementIds(copy));
	}

	@Test
	public void aCopyWithoutPrimaryKeyBuildsItsTablesOnXh() throws Exception {
		FormFactory.getInstance().copyForm(design.mbbh);
		String copy = jdbc.queryForObject("SELECT MBBH FROM T_YDZF_DTBD_MBB WHERE GTB = ? AND MBBH <> ?", String.class, design.table, design.mbbh);
		// Code 1 means the tables were dropped, which leaves the copy to build them again.
		assertEquals(1, FormFactory.getInstance().dropFormTable(design.mbbh));
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(FormFactory.getInstance().getForm(copy));
		// The helper hands out a raw connection, and the caller must close it.
		Connection conn = helper.getDynamicFormDBUtils().getJdbcdao().getConnection();
		try {
			assertTrue(helper.createTableIfNotExists(conn));
		} finally {
			conn.close();
		}
		// The rebuilt key column carries the comment of the XH key that is used when the copy has
		// no primary key set.
		assertEquals("主键编号", jdbc.queryForObject("SELECT COLUMN_COMMENT FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_KEY = 'PRI'", String.class, design.table));
	}

	@Test
	public void deleteFormRemovesEveryDefinitionRowUnlessItHasRecords() {
		// A row in T_YDZF_DTBD_SXJCJG with this MBBH counts as a record, so deleteForm refuses and
		// returns 0.
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, MBBH) VALUES (?, ?)", "R1@" + design.mbbh, design.mbbh);
		assertEquals(0, FormFactory.getInstance().deleteForm(design.mbbh));
		jdbc.update("DELETE FROM T_YDZF_DTBD_SXJCJG WHERE MBBH = ?", design.mbbh);

		// Once no records remain, the delete returns a positive count and clears both the cache
		// and every definition table checked below.
		assertTrue(FormFactory.getInstance().deleteForm(design.mbbh) > 0);

		assertNull(FormFactory.getInstance().getForm(design.mbbh));
		for (String table : new String[] { "MBB", "MBZB" }) {
			assertEquals(0, count("T_YDZF_DTBD_" + table + " WHERE MBBH = '" + design.mbbh + "'"));
		}
		assertEquals(0, count("T_YDZF_DYNA_MODEL WHERE TEMPLATEID = '" + design.mbbh + "'"));
		for (String table : new String[] { "YSB", "YSSXCZB", "YSBZB" }) {
			// Element rows are found by the design prefix at the start of their YSBH, and group
			// rows by the prefix at the start of YSZBH.
			assertEquals(table, 0, count("T_YDZF_DTBD_" + table + " WHERE YSBH LIKE '" + design.prefix + "%'"));
		}
		assertEquals(0, count("T_YDZF_DTBD_YSZB WHERE YSZBH LIKE '" + design.prefix + "%'"));
		assertEquals(0, count("T_YDZF_DTBD_YSZZB WHERE YSZBH LIKE '" + design.prefix + "%'"));
	}

	@Test
	public void deleteEnableFormDeletesTheUnpublishedVersions() throws Exception {
		// SFZSBB is set to '0' and the cache is reloaded, so the version becomes one that
		// deleteEnableForm removes.
		jdbc.update("UPDATE T_YDZF_DTBD_MBB SET SFZSBB = '0' WHERE MBBH = ?", design.mbbh);
		Design.reload();

		assertTrue(FormFactory.getInstance().deleteEnableForm(design.mbbh) > 0);

		assertEquals(0, count("T_YDZF_DTBD_MBB WHERE MBBH = '" + design.mbbh + "'"));
	}

	@Test
	public void dropFormTableAnswersWhyItDidNotDrop() throws Exception {
		// Return codes as this test pins them: 2 for an unknown form, 4 while the main or the
		// child table holds rows, 1 once the tables are dropped and 3 when there is nothing left
		// to drop.
		assertEquals(2, FormFactory.getInstance().dropFormTable("NO_SUCH_FORM"));
		jdbc.update("INSERT INTO " + design.table + " (XH) VALUES ('R1')");
		assertEquals(4, FormFactory.getInstance().dropFormTable(design.mbbh));
		jdbc.update("DELETE FROM " + design.table);
		jdbc.update("INSERT INTO " + design.childTable + " (XH, RECORDERID) VALUES ('C1', 'R1')");
		assertEquals(4, FormFactory.getInstance().dropFormTable(design.mbbh));
		// The refusal dropped nothing, and the main table still exists even though only the child
		// table held rows.
		assertEquals(1, count("information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '" + design.table + "'"));
		jdbc.update("DELETE FROM " + design.childTable);

		assertEquals(1, FormFactory.getInstance().dropFormTable(design.mbbh));

		// The trailing % matches any table whose name starts with the main table's name.
		List<String> tables = jdbc.queryForList("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME LIKE ?", String.class, design.table + "%");
		assertTrue(tables.toString(), tables.isEmpty());
		assertEquals(3, FormFactory.getInstance().dropFormTable(design.mbbh));
	}

	/**
	 * Returns the row count of a FROM clause that may carry its own WHERE condition.
	 */
	private int count(String from) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + from, Integer.class);
	}
}
