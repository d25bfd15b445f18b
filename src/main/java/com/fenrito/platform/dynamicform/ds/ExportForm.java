/*
 * Gathers every database row belonging to one form template, keyed by the MBBH value, into a
 * single DtsEntity tree for export. It first reads the template row. It then runs a fixed series
 * of queries, each binding that same key: the template's child rows in T_YDZF_DTBD_MBZB; element
 * rows (YSB, YSBZB, YSSXCZB, YSZB, YSZZB) whose YSBH appears in those child rows; the same tables
 * again for YSBH values reached one and two hops away through T_YDZF_DTBD_YSZZB; and finally
 * T_YDZF_DYNA_MODEL rows whose TEMPLATEID equals the key. Each row is wrapped with its table name
 * and attached to the root in query order.
 */
package com.fenrito.platform.dynamicform.ds;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class ExportForm {

	/**
	 * mbbh is the template key bound into every query below as the VARCHAR parameter MBBH; the
	 * returned root holds the template row and the sub-entities appended after it.
	 */
	public static DtsEntity processItem(String mbbh) throws Exception {

		// One DAO serves all queries, and every call passes null as its first argument.
		JdbcDAO dao = new JdbcDAO();
		String sql = " SELECT * FROM T_YDZF_DTBD_MBB WHERE MBBH = #MBBH# ";
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		// The template row becomes the root entity; nothing here checks whether a row was found
		// before it is wrapped.
		DynaBean bean = dao.getSingleRow(null, helper);
		DtsEntity entity = new DtsEntity("T_YDZF_DTBD_MBB", bean);

		//查询子级菜单
		sql = " SELECT * FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH# ";
		helper = new NamedQueryHelper(sql);
		// A fresh helper is built for each query, and clearing it leaves MBBH as the only bound
		// parameter.
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		List<DynaBean> list = dao.getListValue(null, helper);
		// An empty result adds nothing and processing moves on to the next query, so a template
		// with no child rows still returns its root.
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_MBZB", bean1));
			}
		}

		// First level: the correlated EXISTS keeps element rows whose YSBH is listed in MBZB for
		// this template. For example, if the template's MBZB rows hold YSBH values A and B, YSB
		// rows A and B are added here.
		sql = "SELECT * FROM T_YDZF_DTBD_YSB YSB WHERE  EXISTS (SELECT 1 FROM T_YDZF_DTBD_MBZB MBZB  WHERE MBZB.YSBH =YSB.YSBH AND  MBZB.MBBH  = #MBBH#)";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity("T_YDZF_DTBD_YSB",
						bean1));
			}
		}

		sql = "SELECT * FROM T_YDZF_DTBD_YSBZB YSBZB WHERE EXISTS (SELECT 1 FROM T_YDZF_DTBD_MBZB MBZB WHERE YSBZB.YSBH = MBZB.YSBH AND MBZB.MBBH  = #MBBH#)";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSBZB", bean1));
			}
		}

		sql = "SELECT  * FROM T_YDZF_DTBD_YSSXCZB YSSXCZB WHERE  EXISTS (SELECT 1 FROM T_YDZF_DTBD_MBZB MBZB  WHERE MBZB.YSBH = YSSXCZB.YSBH AND  MBZB.MBBH  = #MBBH#)";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSSXCZB", bean1));
			}
		}

		// This query matches MBZB.YSBH against the YSZBH column of YSZB, not against a YSBH
		// column.
		sql = "SELECT * FROM T_YDZF_DTBD_YSZB YSZB WHERE EXISTS(SELECT 1 FROM T_YDZF_DTBD_MBZB MBZB WHERE MBZB.YSBH = YSZB.YSZBH AND  MBZB.MBBH  = #MBBH#)";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSZB", bean1));
			}
		}

		// YSZZB rows are picked by their YSZBH being a first-level YSBH. Their YSBH column is what
		// the later queries use to reach the next level. With the example above, a row (YSZBH=A,
		// YSBH=C) is added here and makes C a second-level key.
		sql = "SELECT * FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSZZB", bean1));
			}
		}

		// 查询模版，子表，以及子表的子表
		sql = "SELECT * FROM  T_YDZF_DTBD_YSB WHERE YSBH IN  (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
		// Second level: the same element tables are queried for YSBH values one YSZZB hop from the
		// template, so C from the example is fetched now. The queries don't exclude rows an
		// earlier query already returned, so a row can be attached more than once.
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao
				.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSB", bean1));
			}
		}
		// 查询模版，子表，子表的关联URL
		sql = "SELECT * FROM  T_YDZF_DTBD_YSBZB WHERE YSBH IN  (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSBZB", bean1));
			}
		}
		// 查询模板TABLE的全部的关联URL
		sql = "SELECT * FROM  T_YDZF_DTBD_YSSXCZB WHERE YSBH IN  (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSSXCZB", bean1));
			}
		}
		// 查询所有二级标签
		sql = "SELECT * FROM T_YDZF_DTBD_YSZB WHERE YSZBH IN (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#))";
		// The YSZZB rows fetched next sit one hop below the second level, and their YSBH values
		// feed the third-level queries.
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSZB", bean1));
			}
		}
		// 查询所有三级类别
		sql = "SELECT * FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#))";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSZZB", bean1));
			}
		}
		// 查询所有最小的节点
		sql = "SELECT * FROM  T_YDZF_DTBD_YSB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
		// Third level: YSBH values two YSZZB hops from the template's child rows. Nothing deeper
		// than this is collected.
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSB", bean1));
			}
		}
		// 查询所有最小节点的关联的URL
		sql = "SELECT * FROM  T_YDZF_DTBD_YSBZB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSBZB", bean1));
			}
		}
		// 最小节点的最小子节点的全部
		sql = "SELECT * FROM  T_YDZF_DTBD_YSSXCZB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DTBD_YSSXCZB", bean1));
			}
		}

		// Model rows are linked directly through TEMPLATEID = MBBH rather than through the element
		// hierarchy.
		sql = "SELECT * FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID  = #MBBH#";
		helper = new NamedQueryHelper(sql);
		helper.clearParameters();
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		list = dao.getListValue(null, helper);
		if (CollectionUtils.isNotEmpty(list)) {
			for (DynaBean bean1 : list) {
				entity.addSubEntity(new DtsEntity(
						"T_YDZF_DYNA_MODEL", bean1));
			}
		}
		// The root's sub-entities keep the order in which the queries ran: child rows, then
		// first-, second- and third-level elements, then models.
		return entity;
	}

}
