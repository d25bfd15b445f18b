/*
 * Runs the designer's save path once outside the web app. It starts the Spring context, saves the
 * JSON design bundled on the classpath and gets back its template id, and reloads the element and
 * form factories so the saved template can be looked up. It then creates the template's physical
 * tables through the helper picked for the form's data source and reloads that one form. The
 * context is closed even when a step throws.
 */
package com.fenrito.dynamicform.example;

import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.dynamicform.service.FormDesignerService;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;
import com.fenrito.platform.v3.util.CloseUtils;

import java.io.InputStream;
import java.sql.Connection;

import org.apache.commons.io.IOUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：保存 example/design.json 的表单设计，建立其物理表并生成表单模型，
 * 之后可在 /dynamicform/viewresolvercontroller/render/{bbxh} 打开该表单。
 * 运行：mvn -q compile exec:java
 */
public class DesignExample {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			InputStream in = DesignExample.class.getResourceAsStream("/example/design.json");
			String mbbh = FormDesignerService.getInstance().saveOrUpdateNewForm(IOUtils.toString(in, "UTF-8"));
			// Both factories are reloaded here so that getForm below reads the definitions written
			// by the save.
			ElementFactory.getInstance().reload();
			FormFactory.getInstance().reload();
			Form form = FormFactory.getInstance().getForm(mbbh);
			IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(form.getDataSource());
			helper.setForm(form);
			Connection conn = helper.getDynamicFormDBUtils().getJdbcdao().getConnection();
			try {
				helper.createTableIfNotExists(conn);
			} finally {
				CloseUtils.close(conn);
			}
			FormFactory.getInstance().formReload(mbbh);
			System.out.println("表单 " + mbbh + " 已保存，版本序号 " + form.getFormVersionId());
		} finally {
			context.close();
		}
	}
}
