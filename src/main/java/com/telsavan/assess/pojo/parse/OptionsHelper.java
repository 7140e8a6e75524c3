/*
 * Collects the Option children of an "options" element into one Options object, keyed by each
 * option's id. Parent helpers then read the results back as an array through getOptions.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Option;
import com.telsavan.assess.pojo.Options;
import com.telsavan.common.parse.BasicHelper;

public class OptionsHelper extends BasicHelper {
	public OptionsHelper() {
		super("options");
	}

	public Object getNewInstance() { return new Options(); }

	public void setValue(Object target, String name, String value) {
		if ("options".equals(name)) {
			// the element itself carries no value
		} else if ("option".equals(name)) {
			// handled by the option helper
		} else {
			unrecognizedElement(name);
		}		
	}

	public void addChild(Object parent, Object child, String name) {
		if (parent instanceof Options && child instanceof Option) {
			((Options)parent).setValue(((Option)child).getId(), ((Option)child).getValue());
		} else {
			unrecognizedChild(child);
		}		
	}

	public void parseComplete(Object target) { }
}
