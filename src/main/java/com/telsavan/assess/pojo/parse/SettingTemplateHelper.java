/*
 * Builds a SettingTemplate from a "setting_template" element. The "value" entry is stored as text,
 * and a nested Setting built by SettingHelper becomes the template's setting.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.SettingTemplate;
import com.telsavan.common.parse.BasicHelper;

public class SettingTemplateHelper extends BasicHelper {
	public SettingTemplateHelper() {
		super("setting_template");
	}

	public Object getNewInstance() { return new SettingTemplate(); }
	
	public void setValue(Object target, String name, String value) {
		SettingTemplate template = (SettingTemplate)target;
		
		if ("setting_template".equals(name)) {
			// the element itself carries no value
		} else if ("value".equals(name)) {
			template.setValue(value);
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) {
		// Each Setting child is passed to setSetting. Any other child, or a parent that is not a
		// SettingTemplate, is reported as unrecognized.
		if ((parent instanceof SettingTemplate) && (child instanceof Setting)) { ((SettingTemplate)parent).setSetting((Setting)child); } 
		else { unrecognizedChild(child); }
	}

	public void parseComplete(Object target) { }
}
