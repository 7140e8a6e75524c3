/*
 * Gathers the SettingTemplate objects under a "setting_templates" element into one
 * SettingTemplates collection. The wrapper element and its "setting_template" names carry no value
 * of their own here.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.SettingTemplate;
import com.telsavan.assess.pojo.SettingTemplates;
import com.telsavan.common.parse.BasicHelper;

public class SettingTemplatesHelper extends BasicHelper {
	public SettingTemplatesHelper() {
		super("setting_templates");
	}

	public Object getNewInstance() { return new SettingTemplates(); }

	public void setValue(Object target, String name, String value) {
		if ("setting_templates".equals(name)) {
			// the element itself carries no value
		} else if ("setting_template".equals(name)) {
			// handled by the setting template helper
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) {
		if (parent instanceof SettingTemplates) {
			// addSetting receives a whole SettingTemplate, one per call, in the order templates
			// are delivered; only a SettingTemplates parent is handled.
			if (child instanceof SettingTemplate) { ((SettingTemplates)parent).addSetting((SettingTemplate)child); }
			else { unrecognizedChild(child); }
		}
	}

	public void parseComplete(Object target) { }
}
