/*
 * Builds a Section from a "section" element. Its "id" entry becomes an int id, and each Setting
 * child built by SettingHelper is added through addSetting.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Section;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.util.XmlUtil;

public class SectionHelper extends BasicHelper {
	public SectionHelper() {
		super("section");
	}

	public Object getNewInstance() { return new Section(); }

	public void setValue(Object target, String name, String value) {
		Section section = (Section)target;
		
		if ("section".equals(name)) {
			// the element itself carries no value
		} else if ("id".equals(name)) {
			section.setId(XmlUtil.getStringAsInt(value, section.getId()));
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) { 
		// Both the parent type and the child type are checked, and any other pairing is reported
		// as unrecognized.
		if ((parent instanceof Section) && (child instanceof Setting)) { ((Section)parent).addSetting((Setting)child); }
		else { unrecognizedChild(child); }
	}

	public void parseComplete(Object target) { }
}
