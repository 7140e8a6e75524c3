/*
 * Holds a profile's scalar settings, match conditions, ordered sections of settings and an Options
 * map, and serializes them all into one profile XML element. isMatch and isPotentialMatch compare
 * the profile's conditions against conditions supplied by the caller. The same conditions narrow
 * the supported interface types, with each condition's result fed into the next. getSsid and
 * getSettingById scan sections in insertion order and return the first hit. The string setters
 * store an empty string in place of null.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.Constants;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

import java.util.Vector;

/**
 * A profile holding the {@link Option}s, {@link Condition}s and {@link Section}s of settings to run.
 */
public class Profile implements Xmlable {

  public static final String ELEMENT_PROFILE = "profile";
  public static final String ELEMENT_NAME = "name";
  public static final String ELEMENT_VALIDATION_URL = "validation_url";
  public static final String ELEMENT_VALIDATION_GREP = "validation_grep";
  public static final String ATTRIBUTE_PRE_RUNAS = "pre_runas";
  public static final String ELEMENT_PRE_SCRIPT = "pre_transition_script";
  public static final String ATTRIBUTE_POST_RUNAS = "post_runas";
  public static final String ELEMENT_POST_SCRIPT = "post_transition_script";
  public static final String ATTRIBUTE_SHOW_PRE_CREDENTIALS = "show_pre_creds";
  public static final String ELEMENT_CONDITIONS = "conditions";
  public static final String ELEMENT_SECTIONS = "sections";

  /**
   * These are the field initial values and also the default argument passed to
   * XmlUtil.createAttribute in getXml.
   */
  public static final int DEFAULT_RUNAS = 0;
  public static final int DEFAULT_SHOW_PRE_CREDENTIALS = -1;

  private String name = "";
  private String validationUrl = "";
  private String validationGrep = "";
  private int preRunas = DEFAULT_RUNAS;
  private String preTransitionScript = "";
  private int postRunas = DEFAULT_RUNAS;
  private String postTransitionScript = "";
  private int showPreCredentials = DEFAULT_SHOW_PRE_CREDENTIALS;

  /**
   * getOptions returns this same instance, so changes made by callers affect this profile and its
   * XML.
   */
  private Options options = new Options();

  private final Vector<Condition> conditions = new Vector<Condition>();
  private final Vector<Section> sections = new Vector<Section>();

  public Profile() {

  }

  public void setName(String value) {
    name = value != null ? value : "";
  }

  public String getName() {
    return name;
  }

  public void setPreRunas(int value) {
    preRunas = value;
  }

  public int getPreRunas() {
    return preRunas;
  }

  public void setPreTransitionScript(String value) {
    preTransitionScript = value != null ? value : "";
  }

  public String getPreTransitionScript() {
    return preTransitionScript;
  }

  public void setPostRunas(int value) {
    postRunas = value;
  }

  public int getPostRunas() {
    return postRunas;
  }

  public void setPostTransitionScript(String value) {
    postTransitionScript = value != null ? value : "";
  }

  public String getPostTransitionScript() {
    return postTransitionScript;
  }

  public void setValidationUrl(String value) {
    validationUrl = value != null ? value : "";
  }

  public String getValidationUrl() {
    return validationUrl;
  }

  public void setValidationGrep(String value) {
    validationGrep = value != null ? value : "";
  }

  public String getValidationGrep() {
    return validationGrep;
  }

  public void setShowPreCredentials(int value) {
    showPreCredentials = value;
  }

  public int getShowPreCredentials() {
    return showPreCredentials;
  }

  public int getConditionCount() {
    return conditions.size();
  }

  public void addCondition(Condition condition) {
    conditions.add(condition);
  }

  /**
   * An index out of range returns null rather than throwing.
   */
  public Condition getCondition(int index) {
    if (index >= 0 && index < conditions.size()) {
      return conditions.elementAt(index);
    }
    return null;
  }

  public void addCondition(Condition.ConditionKey key, Condition.ConditionOperator operator, int value) {
    // The int is stored as its decimal string, so 5 becomes "5" and is compared as text in
    // isMatch.
    this.addCondition(key, operator, "" + value);
  }

  public void addCondition(Condition.ConditionKey key, Condition.ConditionOperator operator, String value) {
    Condition condition = new Condition();
    condition.setKey(key);
    condition.setOperator(operator);
    condition.setValue(value);

    addCondition(condition);
  }

  public int getSectionCount() {
    return sections.size();
  }

  public void addSection(Section section) {
    sections.add(section);
  }

  public Section getSection(int index) {
    if (index >= 0 && index < sections.size()) {
      return sections.elementAt(index);
    }
    return null;
  }

  public Options getOptions() {
    return options;
  }

  public void addOption(Option option) {
    // This goes through Options.setValue, so the option is dropped if its id is outside that
    // object's thresholds, and it replaces any option with the same id.
    options.setValue(option.getId(), option.getValue());
  }

  public String getSsid() {
    // Returns the additional value of the first WIRELESS_NETWORK_PROFILE setting, or "REPLACE_ME"
    // when no section holds one.
    return getAdditionalValueForSettingId(Settings.SettingId.WIRELESS_NETWORK_PROFILE, "REPLACE_ME");
  }

  public String getSecureW2ProfileName() {
    return getAdditionalValueForSettingId(Settings.SettingId.SECUREW2_PROFILE_NAME, "");
  }

  public String getAdditionalValueForSettingId(Settings.SettingId id, String defaultValue) {
    // Sections and then their settings are searched in insertion order. The first setting with a
    // matching id wins, whatever its additional value is.
    for (int i = 0; i < sections.size(); i++) {
      for (int j = 0; j < sections.elementAt(i).getSettingCount(); j++) {
        if (sections.elementAt(i).getSetting(j).getSettingId() == id) {
          return sections.elementAt(i).getSetting(j).getAdditionalValue();
        }
      }
    }
    return defaultValue;
  }

  public String getXml() {
    return getXml(false);
  }

  public String getXml(boolean verbose) {
    // The opening tag carries three attributes. It is followed by the name, validation and script
    // elements, then conditions, sections and options, and the profile element is closed last.
    String xml = "<" + ELEMENT_PROFILE
        + XmlUtil.createAttribute(ATTRIBUTE_PRE_RUNAS, getPreRunas(), DEFAULT_RUNAS)
        + XmlUtil.createAttribute(ATTRIBUTE_POST_RUNAS, getPostRunas(), DEFAULT_RUNAS)
        + XmlUtil.createAttribute(ATTRIBUTE_SHOW_PRE_CREDENTIALS, getShowPreCredentials(),
            DEFAULT_SHOW_PRE_CREDENTIALS)
            + ">" + '\n'
            + XmlUtil.createElement(ELEMENT_NAME, getName())
            + XmlUtil.createElement(ELEMENT_VALIDATION_URL, getValidationUrl())
            + XmlUtil.createElement(ELEMENT_VALIDATION_GREP, getValidationGrep())
            + XmlUtil.createElement(ELEMENT_PRE_SCRIPT, getPreTransitionScript())
            + XmlUtil.createElement(ELEMENT_POST_SCRIPT, getPostTransitionScript());

    // The conditions and sections wrappers are written even when empty. The options wrapper is
    // different: Options.getXml leaves it out when there are no options.
    xml += XmlUtil.createElementOpen(ELEMENT_CONDITIONS);
    for (int i = 0; i < conditions.size(); i++) {
      xml += getCondition(i).getXml();
    }
    xml += XmlUtil.createElementClose(ELEMENT_CONDITIONS);

    xml += XmlUtil.createElementOpen(ELEMENT_SECTIONS);
    for (int i = 0; i < sections.size(); i++) {
      // The verbose flag is passed down to each section.
      xml += sections.elementAt(i).getXml(verbose);
    }
    xml += XmlUtil.createElementClose(ELEMENT_SECTIONS);

    xml += options.getXml();

    xml += XmlUtil.createElementClose(ELEMENT_PROFILE);

    return xml;
  }

  public int[] calculateSupportedInterfaceTypes() {
    // Starts from every interface type and lets each condition narrow the array in turn. With no
    // conditions, the full list is returned.
    int[] supported = Constants.getAllInterfaceTypes();
    for (int i = 0; i < getConditionCount(); i++) {
      supported = getCondition(i).calculateSupportedInterfaceTypes(supported);
    }
    return supported;
  }

  public boolean isMatch(Condition[] conditions) {
    return (isMatch(conditions, true));
  }

  public boolean isPotentialMatch(Condition[] conditions) {
    return (isMatch(conditions, false));
  }

  /**
   * Each condition of this profile is checked against each supplied condition with the same key. A
   * profile value of "*" matches any target. For NE the string values must differ; for any other
   * operator they must be equal. For example, a profile condition K EQ "2" checked against a
   * supplied K "3" returns false at once. In strict mode, a profile condition whose key is absent
   * from the array also fails; in potential mode it is skipped. A null array matches everything.
   */
  private boolean isMatch(Condition[] conditions, boolean checkStrict) {
    if (conditions == null) {
      return true;
    }

    for (int i = 0; i < getConditionCount(); i++) {
      Condition.ConditionKey key = getCondition(i).getKey();
      boolean hasKey = false;
      for (int j = 0; j < conditions.length; j++) {
        // Null entries are skipped. If several supplied conditions share the key, every one of
        // them must be satisfied.
        if (conditions[j] != null && conditions[j].getKey().equals(key)) {
          String sourceValue = getCondition(i).getValue();
          String targetValue = conditions[j].getValue();
          hasKey = true;

          if (!"*".equals(sourceValue)) {
            boolean satisfied = true;
            if ((Condition.ConditionOperator.NE.equals(getCondition(i).getOperator())
                && !sourceValue.equals(targetValue))
                || (!Condition.ConditionOperator.NE.equals(getCondition(i).getOperator())
                    && sourceValue.equals(targetValue))) {
              // should be ok
            } else {
              satisfied = false;
            }

            if (!satisfied) {
              return false;
            }
          }
        }
      }
      if (checkStrict && !hasKey) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return Util.createToString(getClass());
  }

  public Setting getSettingById(Settings.SettingId settingId) {
    // Delegates to each section's getSettingById, skips null sections and returns the first
    // non-null result.
    for (int i = 0; i < getSectionCount(); i++) {
      Section section = getSection(i);
      if (section == null) {
        continue;
      }

      Setting setting = section.getSettingById(settingId);
      if (setting != null) {
        return setting;
      }
    }
    return null;
  }

  public boolean hasAtLeastOneSetting() {
    // Returns true as soon as any non-null section holds at least one setting.
    for (int i = 0; sections != null && i < sections.size(); i++) {
      if (sections.get(i) != null && sections.get(i).getSettingCount() > 0)
        return true;
    }
    return false;
  }

}
