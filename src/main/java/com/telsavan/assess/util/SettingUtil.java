package com.telsavan.assess.util;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;

public class SettingUtil {

  /**
   * Returns the first setting with the given id, or null.
   */
  public static Setting getSettingBySettingId(Setting[] settings, Settings.SettingId settingId) {
    for (int i = 0; settings != null && i < settings.length; i++) {
      if (settingId == settings[i].getSettingId()) {
        return settings[i];
      }
    }
    return null;
  }
}
