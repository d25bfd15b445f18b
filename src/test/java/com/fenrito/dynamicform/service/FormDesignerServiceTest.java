/*
 * Tests saving a form design through the Design fixture and reading it back through FormFactory.
 * Each test gets a fresh Design on the jdbc template inherited from ModuleTest, and the After step
 * deletes it. The second argument to save picks the case under test: false on a new design creates
 * the template, true updates it in place, and false on a design already saved creates its next
 * version. counts() fingerprints the template's rows in four tables so an update can be shown to
 * replace rows rather than add to them.
 */
package com.fenrito.dynamicform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormDesignerServiceTest extends ModuleTest {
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
	public void savesANewTemplateWithItsElementsOptionsAndGroup() throws Exception {
		// Drops the empty elementchild entry that follows SFBT, so save must cope with an element
		// missing that key. The first save must return the design's own MBBH. Later assertions
		// expect four elements: the second has two children, and the fourth is a group bound to
		// the child table with two elements of its own.
		assertEquals(design.mbbh, design.save(design.json().replace("\"SFBT\": \"1\", \"elementchild\": \"\"", "\"SFBT\": \"1\""), false));

		Form form = FormFactory.getInstance().getForm(design.mbbh);
		assertEquals(design.table, form.getFormTable());
		assertEquals(Integer.valueOf(1), form.getFormVersionNum());
		assertEquals(4, form.getElements().size());
		assertEquals("MC", form.getElements().get(0).getAttributeValue("YSDYZD"));
		assertEquals(2, form.getElements().get(1).getElementChilds().size());
		ElementGroup group = (ElementGroup) form.getElements().get(3);
		assertEquals(design.childTable, group.getExtendTable());
		assertEquals(2, group.getElements().size());
		assertEquals("SL", group.getElements().get(1).getAttributeValue("YSDYZD"));
	}

	@Test
	public void savingAgainAsAnUpdateKeepsOneSetOfRows() throws Exception {
		design.save(design.json(), false);
		// Snapshot taken after the first save, so every later save is compared with one saved set
		// of rows.
		String counts = counts();

		// Passing true updates the existing template, so the same MBBH comes back and the row
		// counts must not change.
		assertEquals(design.mbbh, design.save(design.json().replace("\"名称\"", "\"新名称\""), true));

		assertEquals(counts, counts());
		Form form = FormFactory.getInstance().getForm(design.mbbh);
		assertEquals(4, form.getElements().size());
		assertEquals("新名称", form.getElements().get(0).getAttributeValue("YSMC"));

		// Renumbers the DM codes 1 and 2 to 3 and 4. Equal counts afterwards show that the old
		// option rows are replaced, not kept beside the new ones.
		design.save(design.json().replace("\"DM\": \"1\"", "\"DM\": \"3\"").replace("\"DM\": \"2\"", "\"DM\": \"4\""), true);
		assertEquals(counts, counts());
	}

	@Test
	public void savingAPublishedTemplateAgainMakesItsNextVersion() throws Exception {
		design.save(design.json(), false);

		// Saving with false a second time must return a new MBBH. The new template shares the
		// first one's version id, has version number 2, and is the one flagged as the new version.
		String next = design.save(design.json(), false);

		assertNotEquals(design.mbbh, next);
		Form first = FormFactory.getInstance().getForm(design.mbbh);
		Form second = FormFactory.getInstance().getForm(next);
		assertEquals(first.getFormVersionId(), second.getFormVersionId());
		assertEquals(Integer.valueOf(2), second.getFormVersionNum());
		assertEquals(false, first.isNewVersion());
		assertEquals(true, second.isNewVersion());
		assertEquals(4, second.getElements().size());
	}

	/**
	 * Returns four counts joined by '/': template rows in MBZB for MBBH, then rows in YSZZB,
	 * YSSXCZB and YSBZB whose YSBH belongs to the template. An element belongs to the template
	 * when it is listed in MBZB under MBBH, or when it is a YSZZB row whose YSZBH starts with
	 * design.prefix. Comparing the strings catches a change in any one of the four counts.
	 */
	private String counts() {
		String elements = "SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH = '" + design.mbbh + "' UNION SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH LIKE '" + design.prefix + "%'";
		return jdbc.queryForObject("SELECT CONCAT((SELECT COUNT(*) FROM T_YDZF_DTBD_MBZB WHERE MBBH = ?),'/',"
				+ "(SELECT COUNT(*) FROM T_YDZF_DTBD_YSZZB WHERE YSBH IN (" + elements + ")),'/',"
				+ "(SELECT COUNT(*) FROM T_YDZF_DTBD_YSSXCZB WHERE YSBH IN (" + elements + ")),'/',"
				+ "(SELECT COUNT(*) FROM T_YDZF_DTBD_YSBZB WHERE YSBH IN (" + elements + ")))", String.class, design.mbbh);
	}
}
