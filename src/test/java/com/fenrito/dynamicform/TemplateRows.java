/*
 * Writes a small template straight into the definition tables without the designer service, and
 * removes it again by id suffix. insert() first makes sure the two attribute definitions the
 * elements use exist. It then writes the template row, links the three top elements in order,
 * gives each element a label and a column name, adds the select's options, and puts the member
 * element into the group. It returns this so it can be chained onto the constructor.
 */
package com.fenrito.dynamicform;

import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A template written straight into the definition tables: a text element, a select element with
 * two options and a group holding one text element. All ids end with the same suffix.
 */
public class TemplateRows {
	/**
	 * Twelve hex digits of a random UUID. Every id is a two-letter prefix plus this suffix, so
	 * delete() can match them all with LIKE '%' + id.
	 */
	public final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	public final String mbbh = "MB" + id, text = "TX" + id, select = "SE" + id, group = "GR" + id, member = "ME" + id;
	private final JdbcTemplate jdbc;

	public TemplateRows(JdbcTemplate jdbc) {
		this.jdbc = jdbc;
	}

	public TemplateRows insert() {
		for (String code : new String[] { "YSMC", "YSDYZD" }) {
			// INSERT IGNORE keeps definitions that already exist; only YSDYZD gets ISCOLUMN 1, and
			// element() stores each column name under it.
			jdbc.update("INSERT IGNORE INTO T_YDZF_DTBD_YSSXDYB (YSSXDYBH,YSSXDYLX,SXMC,SXLX,PXH,ISCOLUMN) VALUES (?,?,?,?,?,?)",
					code, code, code, "text", 1, "YSDYZD".equals(code) ? "1" : "0");
		}
		// The template row has version number 1, version serial BB plus the id, physical table
		// T_TEST_ plus the id, primary key XH, both version flags 1 and ISFB 0.
		jdbc.update("INSERT INTO T_YDZF_DTBD_MBB (MBBH,MBMC,BDBT,SFZSBB,SFZXBB,BBH,BBXH,GTB,PRIMARYKEY,ISFB) VALUES (?,?,?,'1','1',1,?,?,'XH','0')",
				mbbh, "Form " + id, "Title " + id, "BB" + id, "T_TEST_" + id);
		// The links give the three top elements PXH 1 to 3, and the link id includes that number,
		// so each link id is unique.
		link(1, text, "TEXT_ELEMENT");
		link(2, select, "SELECT_ELEMENT");
		link(3, group, "GROUP_ELEMENT");
		element(text, "TEXT_ELEMENT", "NAME");
		element(select, "SELECT_ELEMENT", "KIND");
		// The member is defined like any text element but is reached only through the group row
		// below, never through a template link.
		element(member, "TEXT_ELEMENT", "NOTE");
		for (int i = 1; i <= 2; i++) {
			// Options get codes 1 and 2 and ids OP1 and OP2 plus the suffix; only option 1 has MRZ
			// 1.
			jdbc.update("INSERT INTO T_YDZF_DTBD_YSBZB (XH,YSBH,DM,DMNR,MRZ,PXH) VALUES (?,?,?,?,?,?)",
					"OP" + i + id, select, "" + i, "Option " + i, i == 1 ? "1" : "0", i);
		}
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSZB (YSZBH,YSZMC,SFZSBB,SFZXBB,SFDTKZ) VALUES (?,?,'1','1','0')", group, "Group " + id);
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSZZB (ZBBH,YSZBH,YSBH,YSLX,PXH) VALUES (?,?,?,'TEXT_ELEMENT',1)", "ZZ" + id, group, member);
		return this;
	}

	private void link(int pxh, String ysbh, String yslx) {
		jdbc.update("INSERT INTO T_YDZF_DTBD_MBZB (ZBBH,MBBH,YSLX,YSBH,PXH) VALUES (?,?,?,?,?)", "ZB" + pxh + id, mbbh, yslx, ysbh, pxh);
	}

	private void element(String ysbh, String yslx, String column) {
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSB (YSBH,YSLX,SFZSBB,SFZXBB,BBH) VALUES (?,?,'1','1',1)", ysbh, yslx);
		// Each element gets two attribute values: its label "Label " plus the column, and the
		// column name itself under YSDYZD.
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXCZB (XH,YSSXDYLX,SXZ,YSBH) VALUES (?,'YSMC',?,?)", "MC" + ysbh, "Label " + column, ysbh);
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXCZB (XH,YSSXDYLX,SXZ,YSBH) VALUES (?,'YSDYZD',?,?)", "ZD" + ysbh, column, ysbh);
	}

	public void delete() {
		// Matching is by suffix alone; the shared YSSXDYB definitions and any physical table are
		// left in place.
		String like = "%" + id;
		jdbc.update("DELETE FROM T_YDZF_DTBD_MBB WHERE MBBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_MBZB WHERE MBBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSB WHERE YSBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSBZB WHERE YSBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXCZB WHERE YSBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSZB WHERE YSZBH LIKE ?", like);
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSZZB WHERE YSZBH LIKE ?", like);
	}
}
