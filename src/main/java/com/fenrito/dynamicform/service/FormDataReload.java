/*
 * Reloads a stored form record by its id and writes its saved text data back into the dynamic-form
 * tables in one transaction. FormData loads the record, and its raw data string is placed in a
 * JSON object keyed by the form's table name, together with batch_id from the task number.
 * FormDataSave.saveDtbdTable then writes it on a connection with auto-commit turned off. Success
 * commits; any exception is logged, rolled back and rethrown as PlatformException, and the
 * connection is closed in every case.
 */
package com.fenrito.dynamicform.service;

import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.helper.FormDataSave;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;

import net.sf.json.JSONObject;

/**
 * 重新加载text数据为表单数据
 *
 */
public class FormDataReload {

    /**
     * 重新加载并保存动态表单数据
     * @param id 记录ID
     *
     */
    public void reloadFormData(String id) {
        FormData formData = new FormData(id);  // 表单数据
        formData.setId(id); // 记录ID
        // Runs before the getters below, which read the loaded record, its form and its data
        // string.
        formData.load(); // 加载表单数据
        DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
        Connection conn = dynamicFormDBUtils.getJdbcdao().getConnection();
        String formJsonData = formData.getFormDataStr();
        FormDataSave formDataSave = new FormDataSave(); // 表单数据保存
        JSONObject jsonObject = new JSONObject();
        // 构建表单数据保存参数对象
        formDataSave.setRecordId(formData.getRecorderid());
        formDataSave.setFormData(formData);
        formDataSave.setForm(formData.getForm());
        // Keyed by the form's table name, with the raw data string as its value.
        jsonObject.put(formData.getForm().getFormTable(), formJsonData);
        jsonObject.put("batch_id", formData.getRwbh()); // 设置任务编号
        try {
            // With auto-commit off, every write made inside saveDtbdTable commits or rolls back as
            // one unit.
            conn.setAutoCommit(false);  // 关闭自动提交
            formDataSave.saveDtbdTable(conn, jsonObject); // 继续调用保存执行
            conn.commit(); // 事务提交
        } catch (Exception e) {
            // Failures are logged and rolled back, and the caller is told that the reload failed.
            LoggerUtil.error(getClass(), e.getMessage());
            JdbcDAO.rollback(conn);// 事务回滚
            throw new PlatformException(e.getMessage(), e);
        } finally {
            // Runs after a commit and also after the rethrow, so the connection is not left open.
            CloseUtils.close(conn);  // 关闭
        }

    }
}
