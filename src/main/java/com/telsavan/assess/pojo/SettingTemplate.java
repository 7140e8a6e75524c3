package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

/**
 * Pairs a value attribute with a setting. setting must be set before getXml, which writes it
 * without originals and without placeholder substitution.
 */
public class SettingTemplate {
	public static final String ELEMENT_SETTING_TEMPLATE = "setting_template";

	public static final String ATTRIBUTE_VALUE = "value";
	
	private String value;
	private Setting setting;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the setting
	 */
	public Setting getSetting() {
		return setting;
	}

	/**
	 * @param setting the setting to set
	 */
	public void setSetting(Setting setting) {
		this.setting = setting;
	}

	public String getXml () {
		String xml =
            "<" + ELEMENT_SETTING_TEMPLATE + XmlUtil.createAttribute (ATTRIBUTE_VALUE, this.getValue ()) + ">" + '\n' +
            this.setting.getXml (false, false) +
            XmlUtil.createElementClose (ELEMENT_SETTING_TEMPLATE);
		return xml;
    }	
}
