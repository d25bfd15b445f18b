package com.fenrito.dynamicform.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.service.FormDataReload;

import java.io.File;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RenderersTest extends ModuleTest {
	private Design design;
	private Form form;

	@Before
	public void publishDesignWithARecord() throws Exception {
		design = new Design(jdbc);
		form = design.publish();
		jdbc.update("INSERT INTO " + design.table + " (XH, MC, LB) VALUES ('R1', 'Widget', '2')");
		jdbc.update("INSERT INTO " + design.childTable + " (XH, RECORDERID, WP, SL) VALUES ('C1', 'R1', 'Bolt', '3')");
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, RECORDERID, MBBH, JCJLXH, FORMDATA) VALUES (?, 'R1', ?, 'B1', ?)", "R1@" + design.mbbh,
				design.mbbh, "{\"MC\":\"Reloaded\",\"LB\":\"1\",\"" + design.childTable + "\":[{\"WP\":\"Nut\"}]}");
	}

	@After
	public void deleteDesign() {
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXSXGXB WHERE XH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYZB WHERE XH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYB WHERE YSSXDYBH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_PLATFORM_GGDMJ WHERE DMJBH = 'TRD_KIND'");
		jdbc.update("UPDATE T_YDZF_DTBD_YSSXDYB SET SXLX = 'text' WHERE YSSXDYLX = 'LYZ'");
		jdbc.update("DELETE FROM T_PLATFORM_WJ_WJLX WHERE LXDM = 'TRD_FILE'");
		design.delete();
	}

	private String preview(boolean view) throws Exception {
		FormPreview preview = new FormPreview();
		preview.setForm(form);
		preview.setFormData(new FormData("R1@" + design.mbbh));
		RenderElementAccount render = new RenderElementAccount();
		render.setView(view);
		preview.setRender(render);
		preview.setView(view);
		return preview.render();
	}

	@Test
	public void thePreviewShowsTheRecordForEditingOrForViewing() throws Exception {
		design.save(design.json().replaceFirst("\"elements\": \\[", "\"elements\": [{\"id\": \"" + design.prefix + "_TITLE\", \"attrbute\": \"TITLE_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"第一部分\", \"elementchild\": \"\"}},"), true);
		form = FormFactory.getInstance().getForm(design.mbbh);
		String edit = preview(false);
		assertTrue(edit, edit.contains("cloum='MC'") && edit.contains("value='Widget'"));
		assertTrue(edit, edit.contains("Bolt") && edit.contains("第一部分"));
		String view = preview(true);
		assertTrue(view, view.contains("Widget") && view.contains("Bolt"));
		assertFalse(view, view.contains("<input"));

		FormPreviewAngular angular = new FormPreviewAngular();
		angular.setForm(form);
		angular.setFormData(new FormData("R1@" + design.mbbh));
		RenderElementAccount render = new RenderElementAccount();
		angular.setRender(render);
		assertTrue(angular.render().contains("value='Widget'"));
		render.setView(true);
		angular.setView(true);
		String viewed = angular.render();
		assertTrue(viewed, viewed.contains("Widget") && !viewed.contains("<input"));
	}

	@Test
	public void elementsRenderTheDesignerHtmlAndSignaturesBecomeImages() throws Exception {
		Element name = form.getElements().get(0);
		name.setRender(name.getElementType().newIRenderInstance());
		assertTrue(((String) name.render(name)).contains(name.getElementId()));
		ElementGroup group = ElementFactory.getInstance().getElementGroup(design.prefix + "_ITEMS");
		String html = group.renderElementGroup(group);
		assertTrue(html, html.contains(design.prefix + "_ITEM") && html.contains(design.prefix + "_COUNT") && html.contains("明细"));

		RenderElementAccount account = new RenderElementAccount();
		String img = account.getDzqmImage(name, "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
		assertTrue(img, img.contains("/WEB-INF/dzqm/" + name.getElementId() + "0.png"));
		File png = new File(account.getWebRootPath() + "/WEB-INF/dzqm/" + name.getElementId() + "0.png");
		assertTrue(png.length() > 0);
		png.delete();
		png.getParentFile().delete();
		png.getParentFile().getParentFile().delete();
	}

	@Test
	public void thePropertyPanelOffersTheAttributesOfTheElementType() throws Exception {
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYB (YSSXDYBH, YSSXDYLX, SXMC, SXLX) VALUES ('TRD1', 'uploadFileBigClass', 'File kind', 'select')");
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYZB (XH, YSSXDYLX, SXZ, XSZ, PXH) VALUES ('TRD1', 'XSGS', '2', 'Two columns', 1)");
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSLXSXGXB (XH, YSDYLX, YSSXDYLX) VALUES ('TRD1', 'TEXT_ELEMENT', 'YSMC'), ('TRD2', 'TEXT_ELEMENT', 'XSGS'),"
				+ " ('TRD3', 'TEXT_ELEMENT', 'LYZ'), ('TRD4', 'TEXT_ELEMENT', 'uploadFileBigClass')");
		jdbc.update("INSERT INTO T_PLATFORM_GGDMJ (DMJBH, DMJMC) VALUES ('TRD_KIND', 'Kinds')");
		jdbc.update("UPDATE T_YDZF_DTBD_YSSXDYB SET SXLX = 'select' WHERE YSSXDYLX = 'LYZ'");
		jdbc.update("INSERT INTO T_PLATFORM_WJ_WJLX (LXDM, LXMC) VALUES ('TRD_FILE', 'Photos')");
		Design.reload();

		Element name = FormFactory.getInstance().getForm(design.mbbh).getElements().get(0);
		String html = (String) new RenderElementAttribue().render(name);

		assertTrue(html, html.contains("value='名称'"));
		assertTrue(html, html.contains("<option value='2'") && html.contains("Two columns"));
		assertTrue(html, html.contains("Kinds(TRD_KIND)"));
		assertTrue(html, html.contains("Photos(TRD_FILE)"));
	}

	@Test
	public void formLevelsListChildAndLevelForms() throws Exception {
		Design child = new Design(jdbc);
		try {
			child.save(child.json(), false);
			FormFactory.getInstance().getForm(child.mbbh).setParentBbxh(FormFactory.getInstance().getForm(design.mbbh).getFormVersionId());
			FormFactory.getInstance().getForm(child.mbbh).setMenuLevel("2");

			assertEquals(child.mbbh, FormLevel.getInstance().getChildFormId(design.mbbh).get(0));
			assertTrue(FormLevel.getInstance().getChildFormJsonData(design.mbbh).get(0).contains(child.table));
			assertTrue(FormLevel.getInstance().getLevelFormId("2").contains(child.mbbh));
			assertFalse(FormLevel.getInstance().getLevelFormId("2").contains(design.mbbh));
			assertEquals(design.mbbh, FormLevel.getInstance().getformIdByBBxh(form.getFormVersionId()));
		} finally {
			child.delete();
		}
	}

	@Test
	public void defaultAndWriteBackValuesComeFromTheLinkedTable() throws Exception {
		design.save(design.json().replace("\"SFBT\": \"1\"", "\"YSDYB\": \"" + design.table + "\", \"YSDYBZJ\": \"XH\""), true);
		form = FormFactory.getInstance().getForm(design.mbbh);

		FormRenderManagerDefault defaults = new FormRenderManagerDefault();
		defaults.setForm(form);
		defaults.setRender(new RenderElementDefaultValue());
		defaults.setParam("R1");
		JSONObject values = JSONObject.fromObject(defaults.render());
		assertEquals("Widget", values.getString("MC"));
		assertEquals("R1", values.getString("XH"));

		FormRenderManagerDataToWry writeBack = new FormRenderManagerDataToWry();
		writeBack.setForm(form);
		writeBack.setFormData(new FormData("R1@" + design.mbbh));
		writeBack.setWrybh("W1");
		writeBack.setRender(new FormRenderDataToWry());
		JSONObject back = JSONObject.fromObject(writeBack.render());
		assertEquals("W1", back.getString("WRYBH"));
		JSONObject mc = back.getJSONArray("JSON").getJSONObject(0);
		assertEquals(design.table, mc.getString("TABLE"));
		assertEquals("Widget", mc.getString("VALUE"));
		assertEquals(1, back.getJSONArray("JSON").size());
	}

	@Test
	public void aRecordsStoredFormDataIsSavedAgain() {
		new FormDataReload().reloadFormData("R1@" + design.mbbh);

		assertEquals("Reloaded", jdbc.queryForObject("SELECT MC FROM " + design.table + " WHERE XH = 'R1'", String.class));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + design.table, Integer.class));
		assertEquals("Nut", jdbc.queryForObject("SELECT WP FROM " + design.childTable + " WHERE RECORDERID = 'R1'", String.class));
	}
}
