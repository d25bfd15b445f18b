/*
 * Test fixture that publishes the example design under a random prefix and tears it down again.
 * json() swaps the prefix into the bundled design, save() goes through FormDesignerService,
 * publish() also creates the tables and rebuilds the form model, and delete() walks from the
 * matching templates to their elements and group members, deleting rows before dropping both
 * tables.
 */
package com.fenrito.dynamicform;

import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.dynamicform.service.FormDesignerService;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The design of example/design.json under ids and tables of its own: "EXAMPLE" becomes a
 * prefix unique to this instance. Its definition rows, models, records and tables are deleted by
 * {@link #delete()}.
 */
public class Design {
	/**
	 * X plus the first ten hex digits of a random UUID in upper case, for example X3F2A9C01BE, so
	 * parallel or repeated runs do not collide.
	 */
	public final String prefix = "X" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
	/**
	 * These ids are derived here rather than read from the design, so they agree with it only
	 * where the design's own ids turn into them once EXAMPLE is replaced.
	 */
	public final String mbbh = prefix + "_FORM", table = "T_" + prefix + "_FORM", childTable = table + "_MX";
	private final JdbcTemplate jdbc;

	public Design(JdbcTemplate jdbc) {
		this.jdbc = jdbc;
	}

	public String json() throws Exception {
		return IOUtils.toString(getClass().getResourceAsStream("/example/design.json"), "UTF-8").replace("EXAMPLE", prefix);
	}

	/** Saves the design as the designer does and reloads both factories; the template id. */
	public String save(String json, boolean update) throws Exception {
		// The update flag is state on the shared service singleton, so it is reset to false in
		// finally; otherwise it would stay set for the next save in the same JVM.
		FormDesignerService.getInstance().setUpdate(update);
		try {
			return FormDesignerService.getInstance().saveOrUpdateNewForm(json);
		} finally {
			FormDesignerService.getInstance().setUpdate(false);
			// The reload also runs when the save throws, so the factories never keep a view older
			// than the tables.
			reload();
		}
	}

	public static void reload() {
		ElementFactory.getInstance().reload();
		FormFactory.getInstance().reload();
	}

	/** Saves the design, creates its tables and writes its model. */
	public Form publish() throws Exception {
		return publish(json());
	}

	public Form publish(String json) throws Exception {
		save(json, false);
		Form form = FormFactory.getInstance().getForm(mbbh);
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper();
		helper.setForm(form);
		Connection conn = helper.getDynamicFormDBUtils().getJdbcdao().getConnection();
		try {
			helper.createTableIfNotExists(conn);
		} finally {
			conn.close();
		}
		FormFactory.getInstance().formReload(mbbh);
		return form;
	}

	public void delete() {
		// Templates are matched by their physical table name, so every template whose GTB starts
		// with T_ and the prefix is removed, not only mbbh.
		List<String> templates = jdbc.queryForList("SELECT MBBH FROM T_YDZF_DTBD_MBB WHERE GTB LIKE ?", String.class, "T_" + prefix + "%");
		List<String> elements = new ArrayList<String>();
		for (String mbbh : templates) {
			// Element ids are collected before the MBZB links are deleted, because those links are
			// how this method reaches a template's elements.
			elements.addAll(jdbc.queryForList("SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH = ?", String.class, mbbh));
			jdbc.update("DELETE FROM T_YDZF_DTBD_MBZB WHERE MBBH = ?", mbbh);
			jdbc.update("DELETE FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID = ?", mbbh);
			jdbc.update("DELETE FROM T_YDZF_DTBD_SXJCJG WHERE MBBH = ?", mbbh);
			jdbc.update("DELETE FROM T_YDZF_DTBD_MBB WHERE MBBH = ?", mbbh);
		}
		// The list grows while it is walked, since each id adds the members of the group it names;
		// an index loop picks up the added ids, where a for-each over an ArrayList would throw
		// ConcurrentModificationException. Nested groups are reached the same way.
		for (int i = 0; i < elements.size(); i++) {
			String ysbh = elements.get(i);
			elements.addAll(jdbc.queryForList("SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH = ?", String.class, ysbh));
			// Each id is deleted both as a group (by YSZBH) and as an element (by YSBH), because
			// the list mixes the two kinds.
			for (String sql : new String[] { "DELETE FROM T_YDZF_DTBD_YSZZB WHERE YSZBH = ?", "DELETE FROM T_YDZF_DTBD_YSZB WHERE YSZBH = ?",
					"DELETE FROM T_YDZF_DTBD_YSB WHERE YSBH = ?", "DELETE FROM T_YDZF_DTBD_YSBZB WHERE YSBH = ?",
					"DELETE FROM T_YDZF_DTBD_YSSXCZB WHERE YSBH = ?" }) {
				jdbc.update(sql, ysbh);
			}
		}
		// IF EXISTS lets delete() run even when publish() failed before the tables were made; the
		// reload afterwards drops the deleted template from both factories.
		jdbc.execute("DROP TABLE IF EXISTS " + childTable + ", " + table);
		reload();
	}
}
