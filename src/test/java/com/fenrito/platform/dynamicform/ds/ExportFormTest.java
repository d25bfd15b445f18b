/*
 * Round-trips a published form definition through DtsHelper's export and import. The test exports
 * ExportForm.processItem's result for the design's mbbh into a byte buffer, deletes the design and
 * confirms FormFactory no longer returns the form. It then imports the bytes, reloads, and checks
 * that the rebuilt form matches. The @After delete also removes the rows the import wrote.
 */
package com.fenrito.platform.dynamicform.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrito.dynamicform.Design;
import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

public class ExportFormTest extends ModuleTest {
	private Design design;

	@After
	public void deleteDesign() {
		design.delete();
	}

	@Test
	public void anExportedDefinitionImportsBackIntoEmptiedTables() throws Exception {
		design = new Design(jdbc);
		design.publish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DtsHelper.export(ExportForm.processItem(design.mbbh), out);
		// Deleting before import means the import writes into emptied tables; the assertNull shows
		// the form is gone.
		design.delete();
		assertNull(FormFactory.getInstance().getForm(design.mbbh));

		DtsHelper.importd(null, new ByteArrayInputStream(out.toByteArray()));
		// Reloaded before FormFactory is asked for the form again.
		Design.reload();

		Form form = FormFactory.getInstance().getForm(design.mbbh);
		assertEquals(4, form.getElements().size());
		assertEquals("名称", form.getElements().get(0).getAttributeValue("YSMC"));
		assertEquals(2, form.getElements().get(1).getElementChilds().size());
		// The fourth element is a group whose first member maps the child column WP.
		ElementGroup group = (ElementGroup) form.getElements().get(3);
		assertEquals(2, group.getElements().size());
		assertEquals("WP", group.getElements().get(0).getAttributeValue("YSDYZD"));
		// Exactly one model row for the template after import, so nothing was duplicated.
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID = ?", Integer.class, design.mbbh));
	}
}
