/*
 * Runs the render classes over a published Design that holds record R1, one child row and a stored
 * T_YDZF_DTBD_SXJCJG row whose FORMDATA differs from the tables. Each renderer is set up the same
 * way: it gets the form, a record or a parameter, and an element render object, and then the HTML
 * or JSON that render returns is searched for expected fragments. Several tests save an edited
 * design JSON and read the form back from FormFactory before rendering. The @After method removes
 * the rows added under TRD ids and switches the LYZ attribute back to text before the design is
 * deleted.
 */
package com.fenrito.dynamicform.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementChild;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.service.FormDataReload;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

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
		// FORMDATA holds other values than the tables (Reloaded, LB 1, a Nut child), so only the
		// stored-data reload test sees them.
		jdbc.update("INSERT INTO T_YDZF_DTBD_SXJCJG (XH, RECORDERID, MBBH, JCJLXH, FORMDATA) VALUES (?, 'R1', ?, 'B1', ?)", "R1@" + design.mbbh,
				design.mbbh, "{\"MC\":\"Reloaded\",\"LB\":\"1\",\"" + design.childTable + "\":[{\"WP\":\"Nut\"}]}");
	}

	@After
	public void deleteDesign() {
		jdbc.update("DELETE FROM T_YDZF_DTBD_BDYSGXB WHERE BH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSLXSXGXB WHERE XH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYZB WHERE XH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_YDZF_DTBD_YSSXDYB WHERE YSSXDYBH LIKE 'TRD%'");
		jdbc.update("DELETE FROM T_PLATFORM_GGDMJ WHERE DMJBH = 'TRD_KIND'");
		// Undoes the switch of LYZ to select made by the property-panel test.
		jdbc.update("UPDATE T_YDZF_DTBD_YSSXDYB SET SXLX = 'text' WHERE YSSXDYLX = 'LYZ'");
		jdbc.update("DELETE FROM T_PLATFORM_WJ_WJLX WHERE LXDM = 'TRD_FILE'");
		design.delete();
	}

	/**
	 * Builds a FormPreview of R1; view true sets both the preview and the render object to view
	 * mode, which the tests check by the absence of input tags.
	 */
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
		// A title element is put first in the element list, so its text must also appear in the
		// preview.
		design.save(design.json().replaceFirst("\"elements\": \\[", "\"elements\": [{\"id\": \"" + design.prefix + "_TITLE\", \"attrbute\": \"TITLE_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"第一部分\", \"elementchild\": \"\"}},"), true);
		form = FormFactory.getInstance().getForm(design.mbbh);
		String edit = preview(false);
		// Edit mode writes inputs that carry the column in a cloum attribute and the record value
		// in value.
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
		// Both the render object and the Angular preview are switched to view mode before the
		// second render.
		render.setView(true);
		angular.setView(true);
		String viewed = angular.render();
		assertTrue(viewed, viewed.contains("Widget") && !viewed.contains("<input"));
	}

	/** The design with a plain group holding an extend group, an extend group in the detail rows and a half-width last element. */
	private static String nestedJson(Design nested) throws Exception {
		// Ids and extend tables are written with EXAMPLE, which is replaced by the design's
		// prefix; KZZB names the group's own table and WJZD its RECORDERID link column.
		String parts = ", {\"id\": \"EXAMPLE_PARTS\", \"attrbute\": \"GROUP_ELEMENT\", \"attrbutevalues\": {\"YSMC\": \"部件\", \"KZZB\": \"T_EXAMPLE_FORM_PX\", "
				+ "\"WJZD\": \"RECORDERID\", \"elementchild\": \"\"}, \"elements\": [{\"id\": \"EXAMPLE_PART\", \"attrbute\": \"TEXT_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"部件名\", \"YSDYZD\": \"BJ\", \"elementchild\": \"\"}}]}";
		String notes = ", {\"id\": \"EXAMPLE_PLAIN\", \"attrbute\": \"GROUP_ELEMENT\", \"attrbutevalues\": {\"YSMC\": \"附注\", \"elementchild\": \"\"}, "
				+ "\"elements\": [{\"id\": \"EXAMPLE_NOTES\", \"attrbute\": \"GROUP_ELEMENT\", \"attrbutevalues\": {\"YSMC\": \"备注\", \"KZZB\": \"T_EXAMPLE_FORM_NX\", "
				+ "\"WJZD\": \"RECORDERID\", \"elementchild\": \"\"}, \"elements\": [{\"id\": \"EXAMPLE_NOTE\", \"attrbute\": \"TEXT_ELEMENT\", "
				+ "\"attrbutevalues\": {\"YSMC\": \"备注内容\", \"YSDYZD\": \"NOTE\", \"elementchild\": \"\"}}]}]}, "
				+ "{\"id\": \"EXAMPLE_SIGNED\", \"attrbute\": \"TEXT_ELEMENT\", \"attrbutevalues\": {\"YSMC\": \"签收\", \"YSDYZD\": \"QS\", \"XSGS\": \"2\", \"elementchild\": \"\"}}";
		// parts goes right after the element typed INTEGER, and notes plus the QS element with
		// XSGS 2 go before the final ] and } of the JSON, that is at the end of the top-level
		// element list.
		return nested.json().replace("\"INTEGER\", \"elementchild\": \"\"}}", "\"INTEGER\", \"elementchild\": \"\"}}" + parts.replace("EXAMPLE", nested.prefix))
				.replaceFirst("\\]\\s*\\}\\s*$", notes.replace("EXAMPLE", nested.prefix) + "]}");
	}

	private void deleteNested(Design nested) {
		// The two extend tables named by KZZB are dropped before the design itself is deleted.
		jdbc.execute("DROP TABLE IF EXISTS " + nested.table + "_PX, " + nested.table + "_NX");
		nested.delete();
	}

	@Test
	public void previewsDrawNestedGroupsWithoutRowsAndCloseTheLastHalfRow() throws Exception {
		Design nested = new Design(jdbc);
		try {
			Form form = nested.publish(nestedJson(nested));
			jdbc.update("INSERT INTO " + nested.table + " (XH, MC, QS) VALUES ('R1', 'Widget', 'Ann')");
			jdbc.update("INSERT INTO " + nested.childTable + " (XH, RECORDERID, WP) VALUES ('C1', 'R1', 'Bolt')");
			FormPreview preview = new FormPreview();
			preview.setForm(form);
			preview.setFormData(new FormData("R1@" + nested.mbbh));
			preview.setRender(new RenderElementAccount());
			String html = preview.render();
			assertTrue(html, html.contains("cloum='NOTE'") && html.contains("cloum='BJ'") && html.contains("value='Ann'"));
			// The last element fills half a row, so the preview pads it with an empty two-column
			// label cell and then closes the row and the table.
			assertTrue(html, html.endsWith("<td  class='td-lable' colspan='2'>&nbsp;</td></tr></table>"));

			FormPreviewAngular angular = new FormPreviewAngular();
			angular.setForm(form);
			angular.setFormData(new FormData("R1@" + nested.mbbh));
			angular.setRender(new RenderElementAccount());
			html = angular.render();
			assertTrue(html, html.contains("cloum='NOTE'"));
		} finally {
			deleteNested(nested);
		}
	}

	@Test
	public void formsBecomeJsonWithoutARecord() throws Exception {
		Design nested = new Design(jdbc);
		try {
			Form form = nested.publish(nestedJson(nested));
			// A null record id gives the form model without record values.
			String model = FormFactory.getInstance().getFormJsonData(nested.mbbh, null);
			assertTrue(model, model.contains(nested.prefix + "_NOTE") && model.contains(nested.prefix + "_PART"));

			FormRenderManagerDataToWry values = new FormRenderManagerDataToWry();
			values.setForm(form);
			values.setWrybh("W1");
			values.setRender(new RenderElementJson());
			// Given only a WRYBH and no record, this render still lists element ids from the
			// detail rows and from both nested groups.
			String json = values.render();
			assertTrue(json, json.contains(nested.prefix + "_NOTE") && json.contains(nested.prefix + "_ITEM") && json.contains(nested.prefix + "_PART"));
		} finally {
			deleteNested(nested);
		}
	}

	@Test
	public void checkOptionsAreMatchedByTheirWholeValueWhateverTheirText() throws Exception {
		// The second option gets code 10 and the same text as option 1, so matching by text or by
		// prefix would mix the two up.
		design.save(design.json().replace("SELECT_ELEMENT", "CHECKBOX_ELEMENT").replace("\"DM\": \"2\", \"DMNR\": \"乙类\"", "\"DM\": \"10\", \"DMNR\": \"甲类\""), true);
		form = FormFactory.getInstance().getForm(design.mbbh);
		String model = FormFactory.getInstance().getFormJsonData(design.mbbh, null);
		assertTrue(model, model.contains("{\"value\":\"1\",\"text\":\"甲类\"}") && model.contains("{\"value\":\"10\",\"text\":\"甲类\"}"));

		jdbc.update("UPDATE " + design.table + " SET LB = '10' WHERE XH = 'R1'");
		String edit = preview(false);
		// With LB at 10 only the option whose whole value is 10 is checked; 1 is a prefix of 10
		// but stays unchecked.
		assertTrue(edit, edit.contains("value='10' style='display:none;' checked=checked"));
		assertFalse(edit, edit.contains("value='1' style='display:none;' checked=checked"));
	}

	@Test
	public void elementsRenderTheDesignerHtmlAndSignaturesBecomeImages() throws Exception {
		Element name = form.getElements().get(0);
		// Each element type supplies its own render instance, which is installed here before
		// rendering.
		name.setRender(name.getElementType().newIRenderInstance());
		assertTrue(((String) name.render(name)).contains(name.getElementId()));
		ElementGroup group = ElementFactory.getInstance().getElementGroup(design.prefix + "_ITEMS");
		String html = group.renderElementGroup(group);
		assertTrue(html, html.contains(design.prefix + "_ITEM") && html.contains(design.prefix + "_COUNT") && html.contains("明细"));

		RenderElementAccount account = new RenderElementAccount();
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
		// Two different base64 images for the same element are written as files under
		// /WEB-INF/dzqm/ named after the element id; the returned img tag carries the file path
		// between path= and the closing '>.
		String img = account.getDzqmImage(name, png);
		String other = account.getDzqmImage(name, "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
		assertTrue(img, img.contains("/WEB-INF/dzqm/" + name.getElementId() + "0"));
		File file = new File(account.getWebRootPath() + img.substring(img.indexOf("path=") + 5, img.indexOf("'>")));
		File otherFile = new File(account.getWebRootPath() + other.substring(other.indexOf("path=") + 5, other.indexOf("'>")));
		// The first file holds exactly the decoded bytes.
		assertArrayEquals(Base64.getDecoder().decode(png), Files.readAllBytes(file.toPath()));
		assertTrue(otherFile.length() > 0);
		file.delete();
		otherFile.delete();
		// Removes the two folder levels the files were written into; a directory delete succeeds
		// only once the directory is empty.
		file.getParentFile().delete();
		file.getParentFile().getParentFile().delete();
	}

	@Test
	public void thePropertyPanelOffersTheAttributesOfTheElementType() throws Exception {
		// A select attribute whose description gets an apostrophe from the doubled quote in the
		// SQL literal.
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYB (YSSXDYBH, YSSXDYLX, SXMC, SXLX, BZ) VALUES ('TRD1', 'uploadFileBigClass', 'File kind', 'select', 'The file''s kind')");
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSSXDYZB (XH, YSSXDYLX, SXZ, XSZ, PXH) VALUES ('TRD1', 'XSGS', '2', 'Two columns', 1)");
		// Links four attributes to TEXT_ELEMENT so that the panel of the name element offers them.
		jdbc.update("INSERT INTO T_YDZF_DTBD_YSLXSXGXB (XH, YSDYLX, YSSXDYLX) VALUES ('TRD1', 'TEXT_ELEMENT', 'YSMC'), ('TRD2', 'TEXT_ELEMENT', 'XSGS'),"
				+ " ('TRD3', 'TEXT_ELEMENT', 'LYZ'), ('TRD4', 'TEXT_ELEMENT', 'uploadFileBigClass')");
		jdbc.update("INSERT INTO T_PLATFORM_GGDMJ (DMJBH, DMJMC) VALUES ('TRD_KIND', 'Kinds')");
		// LYZ is switched to select, so that the panel offers code sets listed as name(code), like
		// Kinds(TRD_KIND); the file types appear the same way, as Photos(TRD_FILE).
		jdbc.update("UPDATE T_YDZF_DTBD_YSSXDYB SET SXLX = 'select' WHERE YSSXDYLX = 'LYZ'");
		jdbc.update("INSERT INTO T_PLATFORM_WJ_WJLX (LXDM, LXMC) VALUES ('TRD_FILE', 'Photos')");
		Design.reload();

		Element name = FormFactory.getInstance().getForm(design.mbbh).getElements().get(0);
		String html = (String) new RenderElementAttribue().render(name);

		assertTrue(html, html.contains("value='名称'"));
		assertTrue(html, html.contains("<option value='2'") && html.contains("Two columns"));
		assertTrue(html, html.contains("Kinds(TRD_KIND)"));
		assertTrue(html, html.contains("Photos(TRD_FILE)"));
		// The apostrophe in the description must be HTML-escaped and backslashed inside the
		// JavaScript string argument, and never written raw.
		assertTrue(html, html.contains("'The file\\&#39;s kind')") && !html.contains("file's"));

		ElementChild first = FormFactory.getInstance().getForm(design.mbbh).getElements().get(1).getElementChilds().get(0);
		String child = new RenderElementAttribue().getchilds(first);
		// Within the SFYC part of the first option's panel, the option with value 0 is the one
		// that is preselected.
		assertTrue(child, child.substring(child.indexOf("attribute='SFYC'")).contains("<option value='0'\tselected='selected' "));
	}

	@Test
	public void relationsOfElementsNoLongerDefinedAreLeftOut() {
		// The second relation starts from an element id, GONE, that the design does not define;
		// the listing must skip that relation instead of printing null.
		jdbc.update("INSERT INTO T_YDZF_DTBD_BDYSGXB (BH, MBBH, EID, GLID) VALUES ('TRD1', ?, ?, ?), ('TRD2', ?, 'GONE', ?)", design.mbbh,
				design.prefix + "_NAME", design.prefix + "_KIND", design.mbbh, design.prefix + "_KIND");
		String rows = new RenderElementRelation().ListGxData(design.mbbh);
		assertTrue(rows, rows.contains("<tr>") && !rows.contains("null"));
	}

	@Test
	public void formLevelsListChildAndLevelForms() throws Exception {
		Design child = new Design(jdbc);
		try {
			// The child design is saved without publishing, then linked on the cached form objects
			// through their parent version id and menu level 2.
			child.save(child.json(), false);
			FormFactory.getInstance().getForm(child.mbbh).setParentBbxh(FormFactory.getInstance().getForm(design.mbbh).getFormVersionId());
			FormFactory.getInstance().getForm(child.mbbh).setMenuLevel("2");

			assertEquals(child.mbbh, FormLevel.getInstance().getChildFormId(design.mbbh).get(0));
			assertTrue(FormLevel.getInstance().getChildFormJsonData(design.mbbh).get(0).contains(child.table));
			assertTrue(FormLevel.getInstance().getLevelFormId("2").contains(child.mbbh));
			assertFalse(FormLevel.getInstance().getLevelFormId("2").contains(design.mbbh));
			// getformIdByBBxh maps a version id back to its template id.
			assertEquals(design.mbbh, FormLevel.getInstance().getformIdByBBxh(form.getFormVersionId()));
		} finally {
			child.delete();
		}
	}

	@Test
	public void defaultAndWriteBackValuesComeFromTheLinkedTable() throws Exception {
		// SFBT 1 is replaced by YSDYB and YSDYBZJ, linking the element to the main table keyed on
		// XH, so that defaults and write-back read from that table.
		design.save(design.json().replace("\"SFBT\": \"1\"", "\"YSDYB\": \"" + design.table + "\", \"YSDYBZJ\": \"XH\""), true);
		form = FormFactory.getInstance().getForm(design.mbbh);

		FormRenderManagerDefault defaults = new FormRenderManagerDefault();
		defaults.setForm(form);
		defaults.setRender(new RenderElementDefaultValue());
		// R1 is the key looked up in the linked table.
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
		// Only the linked element is written back, together with its table and its value.
		assertEquals(1, back.getJSONArray("JSON").size());
	}

	@Test
	public void aRecordsStoredFormDataIsSavedAgain() {
		// The stored FORMDATA is saved over the tables: MC becomes Reloaded, the record stays
		// single, and the single child row of R1 is now Nut.
		new FormDataReload().reloadFormData("R1@" + design.mbbh);

		assertEquals("Reloaded", jdbc.queryForObject("SELECT MC FROM " + design.table + " WHERE XH = 'R1'", String.class));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + design.table, Integer.class));
		assertEquals("Nut", jdbc.queryForObject("SELECT WP FROM " + design.childTable + " WHERE RECORDERID = 'R1'", String.class));
	}
}
