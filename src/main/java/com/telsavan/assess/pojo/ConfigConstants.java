/*
 * Matches element names in the config document to the helper objects that parse them, kept in one
 * static table of ElementAssignment pairs.
 */
package com.telsavan.assess.pojo;

import com.telsavan.assess.pojo.parse.ConditionHelper;
import com.telsavan.assess.pojo.parse.NetworkHelper;
import com.telsavan.assess.pojo.parse.NetworkItemHelper;
import com.telsavan.assess.pojo.parse.OptionHelper;
import com.telsavan.assess.pojo.parse.OptionsHelper;
import com.telsavan.assess.pojo.parse.ProfileHelper;
import com.telsavan.assess.pojo.parse.SectionHelper;
import com.telsavan.assess.pojo.parse.SettingHelper;
import com.telsavan.assess.pojo.parse.SettingTemplateHelper;
import com.telsavan.assess.pojo.parse.SettingTemplatesHelper;
import com.telsavan.assess.pojo.parse.SnapshotHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.pojo.parse.ContactHelper;
import com.telsavan.common.pojo.parse.ContentsHelper;

/**
 * Maps the element names of the config document to the helpers that parse them.
 */
public class ConfigConstants {
	
    /**
     * The condition tag name comes from Condition's constant, so Condition.getXml writes the same
     * name that this table parses. Each helper is built once when the class loads and shared by
     * every reader of this array.
     */
    public static final ElementAssignment[] CONFIG_ELEMENTS = new ElementAssignment[] {
		new ElementAssignment("section", new SectionHelper()),
		new ElementAssignment(Condition.CONDITION_ELEMENT, new ConditionHelper()),
		new ElementAssignment("setting", new SettingHelper()),
		new ElementAssignment("profile", new ProfileHelper()),
		new ElementAssignment("option", new OptionHelper()),
		new ElementAssignment("network_item", new NetworkItemHelper()),
		new ElementAssignment("contact", new ContactHelper()),
		new ElementAssignment("network", new NetworkHelper()),
		new ElementAssignment("contents", new ContentsHelper()),
		new ElementAssignment("setting_template", new SettingTemplateHelper()),		
		new ElementAssignment("setting_templates", new SettingTemplatesHelper()),
		new ElementAssignment("options", new OptionsHelper()),
		new ElementAssignment("snapshot", new SnapshotHelper())
	};
}
