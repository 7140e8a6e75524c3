/*
 * Fills a Profile from a "profile" element. The run-as settings and the pre-credential display
 * flag are read as ints, and the validation and transition-script texts are stored as given. The
 * three wrapper names are accepted without effect because their contents arrive as built objects.
 * addChild then adds each option from an Options child, each Section and each Condition to the
 * profile.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Condition;
import com.telsavan.assess.pojo.Option;
import com.telsavan.assess.pojo.Options;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Section;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.util.XmlUtil;

public class ProfileHelper extends BasicHelper {
	public ProfileHelper() {
		super("profile");
	}
	
	public Object getNewInstance() { return new Profile(); }

	public void setValue(Object target, String name, String value) {
		Profile profile = (Profile)target;
		
		if ("profile".equals(name)) {
			// the element itself carries no value
		} else if ("name".equals(name)) {
			profile.setName(value);
		} else if ("pre_runas".equals(name)) {
			// Both run-as values go through XmlUtil's int conversion, which is handed the
			// profile's present value.
			profile.setPreRunas(XmlUtil.getStringAsInt(value, profile.getPreRunas()));
		} else if ("post_runas".equals(name)) {
			profile.setPostRunas(XmlUtil.getStringAsInt(value, profile.getPostRunas()));
		} else if ("show_pre_creds".equals(name)) {
			// Unlike NetworkItemHelper, which reads "show_pre_creds" as a boolean, this helper
			// stores it as an int.
			profile.setShowPreCredentials(XmlUtil.getStringAsInt(value, profile.getShowPreCredentials()));
		} else if ("validation_url".equals(name)) {
			profile.setValidationUrl(value);
		}  else if ("validation_grep".equals(name)) {
			profile.setValidationGrep(value);
		} else if ("pre_transition_script".equals(name)) {
			profile.setPreTransitionScript(value);
		} else if ("post_transition_script".equals(name)) {
			profile.setPostTransitionScript(value);
		} else if ("conditions".equals(name)) {
			// container element; conditions arrive through addChild
		}else if ("sections".equals(name)) {
			// container element; sections arrive through addChild
		} else if ("options".equals(name)) {
			// container element; options arrive through addChild
		} else {
			unrecognizedElement(name);
		}
	}

	/**
	 * Only a Profile parent is handled. An Options child is unpacked so that each Option is added
	 * separately, and sections and conditions are added one per call in the order the parser
	 * delivers them.
	 */
	public void addChild(Object parent, Object child, String name) {
		if (parent instanceof Profile) {
			if (child instanceof Options) {
				Option[] options = ((Options)child).getOptions();
				for (int i = 0; i < options.length; i++) { ((Profile)parent).addOption(options[i]); }
			} else if (child instanceof Section) { ((Profile)parent).addSection((Section)child); }
			else if (child instanceof Condition) { ((Profile)parent).addCondition((Condition)child); }
			else { unrecognizedChild(child); }
		}
	}

	public void parseComplete(Object target) { }
}
