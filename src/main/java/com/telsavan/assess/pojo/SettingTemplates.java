/*
 * Keeps setting templates in insertion order and writes them between one setting_templates open
 * and close tag, each rendered by its own getXml.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.Vector;

public class SettingTemplates {
	public static final String ELEMENT_SETTING_TEMPLATES = "setting_templates";
	
	private Vector<SettingTemplate> settingTemplates;
	
	public SettingTemplates () {
		this.settingTemplates = new Vector<SettingTemplate> ();
	}
	
	public int getSettingCount () {
		return this.settingTemplates.size ();
	}
	
	public void addSetting (SettingTemplate setting) {
		this.settingTemplates.add (setting);
	}

	/**
	 * Out-of-range indexes return null instead of throwing; with three templates, getSetting(3)
	 * and getSetting(-1) both return null.
	 */
	public SettingTemplate getSetting (int i) {
		if ((i >= 0) && (i < this.settingTemplates.size ())) {
			return this.settingTemplates.elementAt (i);
		} else {
			return null;
		}
	}
	
	public String getXml() {
    	String xml = XmlUtil.createElementOpen (ELEMENT_SETTING_TEMPLATES);
    	// The loop is bounded by getSettingCount, so getSetting never reaches its null branch
    	// here.
    	for (int i=0; i<this.getSettingCount (); i++) {
    		xml += this.getSetting(i).getXml ();
    	}
    	xml += XmlUtil.createElementClose (ELEMENT_SETTING_TEMPLATES);
    	return xml;
	}
}
