/*
 * Queries the forms cached in FormFactory's forms map and keeps only forms that are new-version
 * and enabled. Child lookups match each form's parent version number against a template's version
 * id. Level lookups match the menu level and, in two overloads, the form type too. Results come
 * back as Form objects, form ids or form JSON, and the id and JSON variants build on
 * getChildForms. Each call reads the factory map again, so results follow its current content;
 * getInstance hands out one shared, lazily created instance.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class FormLevel {

	private static FormLevel instance = null;

	/**
	 * Double-checked locking creates the instance on the first call; later calls return it without
	 * taking the lock.
	 */
	public static FormLevel getInstance() {
		if (null == instance) {
			synchronized (FormLevel.class) {
				if (null == instance) {
					instance = new FormLevel();
				}
			}
		}
		return instance;
	}

	/**
	 * Finds enabled new-version forms whose parent version number equals the template's version
	 * id. It returns an empty list when the template is unknown, the map is empty, or the
	 * template's version id is empty.
	 */
	public List<Form> getChildForms(String templateId) {
		Form tempForm = FormFactory.getInstance().getForm(templateId);
		List<Form> leavForms = new LinkedList<Form>();
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		if (null == tempForm || null == formsMap || formsMap.isEmpty()) {
			return leavForms;
		}
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return leavForms;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && StringUtils.isNotEmpty(tempForm.getFormVersionId()) && tempForm.getFormVersionId().equals(form.getParentBbxh())) {
				leavForms.add(form);
			}
		}

		return leavForms;
	}

	public List<String> getChildFormId(String templateId) {
		List<String> leavFormIds = new LinkedList<String>();
		List<Form> formChilds = getInstance().getChildForms(templateId);
		if (null == formChilds || formChilds.isEmpty()) {
			return leavFormIds;
		}
		for (Form form : formChilds) {
			if (null == form) {
				continue;
			}
			leavFormIds.add(form.getFormId());
		}
		return leavFormIds;
	}

	public List<String> getChildFormJsonData(String templateId) {
		List<String> formChildJsonData = new LinkedList<String>();
		List<Form> formChilds = getInstance().getChildForms(templateId);
		if (null == formChilds || formChilds.isEmpty()) {
			return formChildJsonData;
		}
		for (Form form : formChilds) {
			if (null == form) {
				continue;
			}
			// Forms whose JSON is empty are skipped, so this list can be shorter than the one
			// getChildFormId returns for the same template.
			String formJsonData = FormFactory.getInstance().getFormJsonData(form.getFormId(), null);
			if (StringUtils.isNotEmpty(formJsonData)) {
				formChildJsonData.add(formJsonData);
			}
		}
		return formChildJsonData;
	}

	public List<Form> getLevelForms(String level) {
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		if (null == formsMap || formsMap.isEmpty()) {
			// A null or empty map gives null here, but a map with no matching forms gives an empty
			// list, so callers must check for both.
			return null;
		}
		List<Form> leavForms = new LinkedList<Form>();
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return leavForms;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && StringUtils.isNotEmpty(form.getMenuLevel()) && form.getMenuLevel().equals(level)) {
				leavForms.add(form);
			}
		}

		return leavForms;
	}
	
	/**
	 * 根据版本序号查询表单ID
	 */
	public String getformIdByBBxh(String bbxh) {
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		// Returns null for a null or empty map, and an empty string when no enabled new-version
		// form has that version id.
		String id="";
		if (null == formsMap || formsMap.isEmpty()) {
			return null;
		}
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return id;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && form.getFormVersionId().equals(bbxh)) {
				id = form.getFormId();
				// Stops at the first match, so if several forms share the version id, the key
				// set's iteration order decides which id is returned.
				break;
			}
		}

		return id;
	}

	/**
	 * Uses the same filter as the single-argument getLevelForms, plus an exact, case-sensitive
	 * match on the form type.
	 */
	public List<Form> getLevelForms(String level, String formType) {
		Map<String, Form> formsMap =  FormFactory.getInstance().getFormsMap();
		if (null == formsMap || formsMap.isEmpty()) {
			return null;
		}
		List<Form> leavForms = new LinkedList<Form>();
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return leavForms;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && StringUtils.isNotEmpty(form.getMenuLevel()) && form.getMenuLevel().equals(level) && StringUtils.isNotEmpty(form.getType()) && formType.equals(form.getType())) {
				leavForms.add(form);
			}
		}

		return leavForms;
	}

	/**
	 * Returns ids only, in the manner of getLevelForms(level), with the same null-versus-empty
	 * return rules.
	 */
	public List<String> getLevelFormId(String level) {
		List<String> leavFormId = new LinkedList<String>();
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		if (null == formsMap || formsMap.isEmpty()) {
			return null;
		}
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return leavFormId;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && StringUtils.isNotEmpty(form.getMenuLevel()) && form.getMenuLevel().equals(level)) {
				leavFormId.add(form.getFormId());
			}
		}

		return leavFormId;
	}

	/**
	 * Returns ids only, in the manner of getLevelForms(level, formType).
	 */
	public List<String> getLevelFormId(String level, String formType) {
		List<String> leavFormId = new LinkedList<String>();
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		if (null == formsMap || formsMap.isEmpty()) {
			return null;
		}
		Set<String> formKeys = formsMap.keySet();
		if (null == formKeys || formKeys.isEmpty()) {
			return leavFormId;
		}

		for (String formId : formKeys) {
			Form form = formsMap.get(formId);
			if (null == form) {
				continue;
			}
			if (form.isNewVersion() && form.IsEnabledVersion() && StringUtils.isNotEmpty(form.getMenuLevel()) && form.getMenuLevel().equals(level) && StringUtils.isNotEmpty(form.getType()) && formType.equals(form.getType())) {
				leavFormId.add(form.getFormId());
			}
		}

		return leavFormId;
	}
}
