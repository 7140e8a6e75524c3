/*
 * Fills a Setting from a "setting" element, spreading values across the setting itself, the
 * install details from getInstall(), the required value from getRequiredValue(), and the original
 * value under getRuntime(). The id is resolved through Settings.getSettingId, and flags are
 * converted through XmlUtil. Operators and datatypes are parsed with defaults taken from Setting
 * constants. Names under "originals/" are matched as full paths, and a setting accepts no child
 * objects.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.common.compare.Datatype;
import com.telsavan.common.compare.Operator;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.util.XmlUtil;

public class SettingHelper extends BasicHelper {
	public SettingHelper() {
		super("setting");
	}

	public Object getNewInstance() { return new Setting(); }
	
	public void setValue(Object target, String name, String value) {
		Setting setting = (Setting)target;
		
		if ("setting".equals(name)) {
			// the element itself carries no value
		} else if ("id".equals(name)) {
			// The id text is resolved by Settings.getSettingId; the stored id is read back later
			// when required values are translated.
			setting.setSettingId(Settings.getSettingId(value));
		} else if ("is_required".equals(name)) {
			setting.setIsRequired(XmlUtil.getStringAsBoolean(value, setting.getIsRequired()));
		} else if ("can_auto_fix".equals(name)) {
			setting.setCanAutoFix(XmlUtil.getStringAsBoolean(value, setting.getCanAutoFix()));
		} else if ("auto_fix_requires_elevation".equals(name)) {
			setting.setAutoFixRequiresElevation(XmlUtil.getStringAsBoolean(value, setting.getAutoFixRequiresElevation()));
		} else if ("enforce_additional_value".equals(name)) {
			setting.setEnforceAdditionalValue(XmlUtil.getStringAsBoolean(value, setting.getEnforceAdditionalValue()));
		} else if ("is_install".equals(name)) {
			// The install flags are written into the object returned by getInstall(), not onto the
			// setting itself, so values only accumulate if getInstall returns the same object on
			// each call.
			setting.getInstall().setIsInstall(XmlUtil.getStringAsBoolean(value, setting.getInstall().getIsInstall()));
		} else if ("require_reboot".equals(name)) {
			setting.getInstall().setRequireReboot(XmlUtil.getStringAsBoolean(value, setting.getInstall().getRequireReboot()));
		} else if ("operator".equals(name)) {
			// Each of the three parses below is handed its own default constant from Setting.
			setting.setOperator(Operator.parse(value, Setting.DEFAULT_OPERATOR));
		} else if ("av_operator".equals(name)) {
			setting.setAvOperator(Operator.parse(value, Setting.DEFAULT_ADDTL_VALUE_OPERATOR));
		} else if ("av_datatype".equals(name)) {
			setting.setAvDatatype(Datatype.parse(value, Setting.DEFAULT_ADDTL_VALUE_DATATYPE));
		} else if ("incorrect_text".equals(name)) {
			setting.setLabelWhenIncorrect(value);
		} else if ("when_repaired_text".equals(name)) {
			setting.setLabelWhenRepaired(value);
		} else if ("required_value".equals(name)) {
			// Setting.translate receives the id already stored, so this relies on "id" having been
			// handled earlier; if "id" comes later, the translation uses whatever id the Setting
			// held before.
			setting.getRequiredValue().setValue(Setting.translate(setting.getSettingId(),value));
		} else if ("additional_value".equals(name)) {
			setting.getRequiredValue().setAdditionalValue(value);
		} else if ("unenforced_value".equals(name)) {
			setting.getRequiredValue().setUnenforcedValue(value);
		} else if ("originals".equals(name)) {
			// container element; its children come as "originals/..." paths
		} else if ((name.startsWith("originals/"))) {
			if (name.equals("originals/original_required_value")) {
				// The original required value is translated with the stored id, just like
				// "required_value" above, so it depends on the same ordering.
				setting.getRuntime().getOriginalValue().setValue(Setting.translate(setting.getSettingId(),value));
			} else if (name.equals("originals/original_additional_value")) {
				setting.getRuntime().getOriginalValue().setAdditionalValue(value);
			} else if (name.equals("originals/original_unenforced_value")) {
				setting.getRuntime().getOriginalValue().setUnenforcedValue(value);
			} else { unrecognizedElement(name); }
		} else if ("help_link".equals(name)) {
			setting.setHelpLink(value);
		} else if ("install_text".equals(name)) {
			setting.getInstall().setInstallText(value);
		} else if ("uninstall_text".equals(name)) {
			setting.getInstall().setUninstallText(value);
		} else if ("uninstall_registry_title".equals(name)) {
			setting.getInstall().setUninstallRegistryTitle(value);
		} else if ("install_cab_name".equals(name)) {
			setting.getInstall().setInstallCabName(value);
		} else if ("install_arguments".equals(name)) {
			setting.getInstall().setInstallArguments(value);
		} else {
			unrecognizedElement(name);
		}	
	}

	public void parseComplete(Object target) {
	}

	/**
	 * Every child is reported as unrecognized, since a setting holds no nested objects that this
	 * helper attaches.
	 */
	public void addChild(Object parent, Object child, String name) {
		unrecognizedChild(child);
	}
}
