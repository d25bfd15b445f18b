package com.fenrito.dynamicform.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormPhysicalTableTest extends ModuleTest {
	private Design design;

	@Before
	public void newDesign() {
		design = new Design(jdbc);
	}

	@After
	public void deleteDesign() {
		design.delete();
	}

	@Test
	public void mysqlHelperCreatesTheMainAndTheChildTableWithCommentedColumns() throws Exception {
		assertTrue(DynamicHelperBuilder.getHelper() instanceof FormPhysicalTableHelper4MYSQL);

		design.publish();

		assertEquals("[CJR, CJSJ, LB, MC, ORGID, RQ, XGR, XGSJ, XH]", columns(design.table).toString());
		assertEquals("[CJR, CJSJ, ORGID, RECORDERID, SL, WP, XGR, XGSJ, XH]", columns(design.childTable).toString());
		assertEquals("名称", comment(design.table, "MC"));
		assertEquals("datetime", jdbc.queryForObject("SELECT DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'RQ'", String.class, design.table));
		assertEquals("数量", comment(design.childTable, "SL"));
		assertEquals("示例表单", jdbc.queryForObject("SELECT TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", String.class, design.table));
	}

	@Test
	public void reloadAddsTheColumnsOfElementsAddedLater() throws Exception {
		design.publish();
		String added = "{\"id\": \"" + design.prefix + "_NOTE\", \"attrbute\": \"TEXT_AREA_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"备注\", \"YSDYZD\": \"BZ\", \"elementchild\": \"\"}}, ";
		String item = "{\"id\": \"" + design.prefix + "_COLOR\", \"attrbute\": \"TEXT_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"颜色\", \"YSDYZD\": \"YS\", \"elementchild\": \"\"}}, ";
		String json = design.json().replace("{\"id\": \"" + design.prefix + "_ITEMS\"", added + "{\"id\": \"" + design.prefix + "_ITEMS\"")
				.replace("{\"id\": \"" + design.prefix + "_ITEM\"", item + "{\"id\": \"" + design.prefix + "_ITEM\"");
		design.save(json, true);
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(FormFactory.getInstance().getForm(design.mbbh));

		assertTrue(new FormPhysicalTableReload(helper).reloadTableColum());

		assertTrue(columns(design.table).contains("BZ"));
		assertEquals("备注", comment(design.table, "BZ"));
		assertTrue(columns(design.childTable).contains("YS"));
	}

	private List<String> columns(String table) {
		return jdbc.queryForList("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY COLUMN_NAME", String.class, table);
	}

	private String comment(String table, String column) {
		return jdbc.queryForObject("SELECT COLUMN_COMMENT FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", String.class, table, column);
	}
}
