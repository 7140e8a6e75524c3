/*
 * Builds one Option from an "option" element. The element's own text becomes the value, and its
 * "id" entry is converted to a long, which OptionsHelper then uses as the key when storing the
 * value.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Option;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.util.XmlUtil;

public class OptionHelper extends BasicHelper {
	public OptionHelper() {
		super("option");
	}

	public Object getNewInstance() { return new Option(); }

	public void setValue(Object target, String name, String value) {
		Option option = (Option)target;
		
		if ("option".equals(name)) {
			option.setValue(value);
		} else if ("id".equals(name)) {
			// The id text goes through XmlUtil's long conversion together with the option's
			// present id.
			option.setId(XmlUtil.getStringAsLong(value, option.getId()));
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) {
		unrecognizedChild(child);
	}

	public void parseComplete(Object target) { }
}
