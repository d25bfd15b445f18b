/*
 * Checks how the MySQL physical-table helper turns a design into real tables: their columns,
 * comments and data types, and the columns that FormPhysicalTableReload adds later. Each test gets
 * a new Design, publishes or saves its JSON, and then reads information_schema for the current
 * DATABASE() to see what was built. When a test calls createTableIfNotExists or the reload by
 * hand, it first points the helper at a form with setForm, and it closes any connection it takes
 * from the helper itself.
 */
package com.fenrito.dynamicform.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;

import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormPhysicalTableTest extends ModuleTest {
	private Design design;

	@Before
	public void newDesign() {
		// The design is not published here, because some tests publish an edited JSON instead of
		// the default one.
		design = new Design(jdbc);
	}

	@After
	public void deleteDesign() {
		design.delete();
	}

	@Test
	public void mysqlHelperCreatesTheMainAndTheChildTableWithCommentedColumns() throws Exception {
		// The builder must choose the MySQL helper for this database, or the information_schema
		// checks that follow would not apply.
		assertTrue(DynamicHelperBuilder.getHelper() instanceof FormPhysicalTableHelper4MYSQL);

		design.publish();

		// Besides the design's fields, both tables get XH, CJR, CJSJ, XGR, XGSJ and ORGID, and the
		// child table also gets RECORDERID; the names are sorted so that the whole list can be
		// compared.
		assertEquals("[CJR, CJSJ, LB, MC, ORGID, RQ, XGR, XGSJ, XH]", columns(design.table).toString());
		assertEquals("[CJR, CJSJ, ORGID, RECORDERID, SL, WP, XGR, XGSJ, XH]", columns(design.childTable).toString());
		assertEquals("名称", comment(design.table, "MC"));
		assertEquals("datetime", jdbc.queryForObject("SELECT DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'RQ'", String.class, design.table));
		assertEquals("数量", comment(design.childTable, "SL"));
		assertEquals("decimal", dataType(design.childTable, "SL"));
		assertEquals("示例表单", jdbc.queryForObject("SELECT TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", String.class, design.table));
	}

	@Test
	public void quotedNamesBecomeCommentsAndSignaturesGetLongColumns() throws Exception {
		// Registers the DZQM_ELEMENT type so that the edited design may use it; the row is deleted
		// again once the publish has run.
		jdbc.update("INSERT IGNORE INTO T_YDZF_DTBD_YSLXDYB (YSLXDYBH,YSDYLX,YSLXDYMC,PXH) VALUES ('DZQM_ELEMENT','DZQM_ELEMENT','电子签名',18)");
		try {
			// A table name and a column name containing an apostrophe and a semicolon must reach
			// the comments unchanged, and the date element becomes a DZQM_ELEMENT.
			design.publish(design.json().replace("示例表单", "Ann's form; draft").replace("名称", "Owner's name").replace("明细", "Ann's items")
					.replace("\"DATE_ELEMENT\"", "\"DZQM_ELEMENT\""));
		} finally {
			jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXDYB WHERE YSLXDYBH = 'DZQM_ELEMENT'");
		}

		assertEquals("Ann's form; draft", jdbc.queryForObject("SELECT TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", String.class, design.table));
		assertEquals("Owner's name", comment(design.table, "MC"));
		assertEquals("Ann's items", jdbc.queryForObject("SELECT TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", String.class, design.childTable));
		// RQ, now a signature element, becomes a text column of 2000 characters instead of
		// datetime.
		assertEquals(Integer.valueOf(2000), jdbc.queryForObject("SELECT CHARACTER_MAXIMUM_LENGTH FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'RQ'", Integer.class, design.table));
	}

	@Test
	public void aDataTypeAttributeWithoutValueLeavesATextColumn() throws Exception {
		design.publish();
		// The child table is dropped and the YSSJLX value of the COUNT element is cleared, then
		// the cache is reloaded, so the next create rebuilds SL from a type attribute with no
		// value.
		jdbc.execute("DROP TABLE " + design.childTable);
		jdbc.update("UPDATE T_YDZF_DTBD_YSSXCZB SET SXZ = NULL WHERE YSBH = ? AND YSSXDYLX = 'YSSJLX'", design.prefix + "_COUNT");
		Design.reload();
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(FormFactory.getInstance().getForm(design.mbbh));
		Connection conn = helper.getDynamicFormDBUtils().getJdbcdao().getConnection();
		try {
			assertTrue(helper.createTableIfNotExists(conn));
		} finally {
			conn.close();
		}
		// With no type value, SL falls back to varchar instead of decimal.
		assertEquals("varchar", dataType(design.childTable, "SL"));
	}

	@Test
	public void reloadAddsTheColumnsOfElementsAddedLater() throws Exception {
		design.publish();
		// Two elements are spliced in before the ITEMS group and one before ITEM inside it, by
		// string replacement on the design JSON; NL carries YSSJLX INTEGER.
		String added = "{\"id\": \"" + design.prefix + "_NOTE\", \"attrbute\": \"TEXT_AREA_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"备注\", \"YSDYZD\": \"BZ\", \"elementchild\": \"\"}}, "
				+ "{\"id\": \"" + design.prefix + "_AGE\", \"attrbute\": \"TEXT_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSDYZD\": \"NL\", \"YSSJLX\": \"INTEGER\", \"elementchild\": \"\"}}, ";
		String item = "{\"id\": \"" + design.prefix + "_COLOR\", \"attrbute\": \"TEXT_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"颜色\", \"YSDYZD\": \"YS\", \"elementchild\": \"\"}}, ";
		String json = design.json().replace("{\"id\": \"" + design.prefix + "_ITEMS\"", added + "{\"id\": \"" + design.prefix + "_ITEMS\"")
				.replace("{\"id\": \"" + design.prefix + "_ITEM\"", item + "{\"id\": \"" + design.prefix + "_ITEM\"");
		// The tables built by the earlier publish lack BZ, NL and YS until reloadTableColum adds
		// them.
		design.save(json, true);
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(FormFactory.getInstance().getForm(design.mbbh));

		assertTrue(new FormPhysicalTableReload(helper).reloadTableColum());

		assertTrue(columns(design.table).contains("BZ"));
		assertEquals("备注", comment(design.table, "BZ"));
		assertTrue(columns(design.childTable).contains("YS"));
		// An INTEGER data type maps to a decimal column.
		assertEquals("decimal", dataType(design.table, "NL"));
	}

	@Test
	public void reloadAnswersFalseWhenItCannotReadTheForm() throws Exception {
		Form form = design.publish();
		// An unknown data source name leaves the form unreadable, so the reload answers false
		// instead of throwing.
		form.setDataSource("jdbc/unknown");
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(form);

		assertFalse(new FormPhysicalTableReload(helper).reloadTableColum());
	}

	@Test
	public void theColumnsReadAreThoseOfThisDatabaseOnly() {
		// MySQL's information_schema also has a table named EVENTS, so getTableCloums must limit
		// its lookup to the current schema to answer only XH.
		jdbc.execute("CREATE TABLE EVENTS (XH VARCHAR(100))");
		try {
			assertEquals("[XH]", DynamicHelperBuilder.getHelper().getTableCloums("EVENTS", null).toString());
		} finally {
			jdbc.execute("DROP TABLE EVENTS");
		}
	}

	/**
	 * Sorted by column name so that whole lists can be compared.
	 */
	private List<String> columns(String table) {
		return jdbc.queryForList("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY COLUMN_NAME", String.class, table);
	}

	private String dataType(String table, String column) {
		return jdbc.queryForObject("SELECT DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", String.class, table, column);
	}

	private String comment(String table, String column) {
		return jdbc.queryForObject("SELECT COLUMN_COMMENT FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", String.class, table, column);
	}
}
