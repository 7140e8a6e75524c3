/*
 * Holds an ordered list of settings for one section id. Settings can be looked up by index or by
 * setting id, and the XML output is wrapped in a section element carrying the id. getSettings
 * caches an array copy, and addSetting clears that cache, so the array is rebuilt on the next call
 * after an addition.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Groups several {@link Setting} instances into a section of a profile.
 */
public class Section {

  private static final Logger log = Logger.getLogger(Section.class);

  public static final String ELEMENT = "section";
  public static final String ATTRIBUTE_ID = "id";

  private String referenceName = "";
  private int id = 0;

  private final Vector<Setting> settings = new Vector<>();
  /**
   * Filled by getSettings; null means the array must be rebuilt from the vector.
   */
  private Setting[] settingsArray = null;


  public Section() {

  }

  public void setReferenceName(String value) {
    referenceName = value;
  }

  public String getReferenceName() {
    return referenceName;
  }

  public void setId(int value) {
    id = value;
  }

  public int getId() {
    return id;
  }

  public int getSettingCount() {
    return settings.size();
  }

  /**
   * Repeated calls with no addition in between return the same array instance, so a caller that
   * writes into it changes what later callers see.
   */
  public Setting[] getSettings() {
    if (settingsArray != null) {
      return settingsArray;
    }

    Setting[] ret = new Setting[settings.size()];
    settings.toArray(ret);
    settingsArray = ret;

    return settingsArray;
  }

  public Setting getSetting(int index) {
    if (index >= 0 && index < settings.size()) {
      return settings.elementAt(index);
    }
    return null;
  }

  public void addSetting(Setting setting) {
    log.info("    - [" + getReferenceName() + "-" + getId() + "] Adding Setting: "
        + (setting != null ? setting.getSettingId() : null));
    // instanceof is false for null, so a null setting is logged and discarded. The cache is
    // cleared only when a setting is actually added.
    if(setting instanceof Setting) {
      settingsArray = null;
      settings.add(setting);
    } else {
      log.error("Attempted to add a null setting.  Will discard.");
    }
  }

  /**
   * Returns the first setting with this id. getSettingsById returns every match in order, or an
   * empty array when none match.
   */
  public Setting getSettingById(Settings.SettingId settingId) {
    for (int i = 0; i < settings.size(); i++) {
      if (settingId == settings.elementAt(i).getSettingId()) {
        return settings.elementAt(i);
      }
    }
    return null;
  }

  public Setting[] getSettingsById(Settings.SettingId settingId) {
    List<Setting> settingList = new ArrayList<>();
    for (int i = 0; i < settings.size(); i++) {
      if (settingId == settings.elementAt(i).getSettingId()) {
        settingList.add(settings.elementAt(i));
      }
    }
    Setting[] ret = new Setting[settingList.size()];
    settingList.toArray(ret);
    return ret;
  }

  public String getXml() {
    return getXml(false);
  }

  public String getXml(boolean verbose) {
    String xml = "";
    // The id attribute is written even when it is 0.
    xml = "<" + ELEMENT + XmlUtil.createAttribute(ATTRIBUTE_ID, getId()) + ">" + '\n';

    for (int i = 0; i < settings.size(); i++) {
      // Settings are written in insertion order, each with the caller's verbose flag.
      xml += settings.elementAt(i).getXml(verbose, false);
    }

    xml += XmlUtil.createElementClose(ELEMENT);
    return xml;
  }

  @Override
  public String toString() {
    return "[Section id=" + getId() + "]";
  }

}
