/*
 * Keeps option values keyed by numeric id and writes them as XML in ascending id order. It can
 * ignore ids outside a lower and upper threshold. Thresholds must be set before values are added,
 * because setValue filters at insertion time and entries already stored are not re-checked.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Options {

  public static final String ELEMENT_OPTIONS ="options";

  private final HashMap<Long, Option> options = new HashMap<Long, Option>();
  /**
   * A value of -1 means no bound. With thresholds 10 and 20, setValue(5, ...) and setValue(25,
   * ...) are dropped, while 10 and 20 are kept because both bounds are inclusive.
   */
  private long lowerThreshold = -1;
  private long upperThreshold = -1;

  public Options() {

  }

  public void setThresholds(long lowerThreshold, long upperThreshold) {
    this.lowerThreshold = lowerThreshold;
    this.upperThreshold = upperThreshold;
  }

  public int getOptionCount() {
    return options.size();
  }

  public void setValue(long id, String value) {
    if (lowerThreshold != -1 && id < lowerThreshold) {
      return;
    }
    if (upperThreshold != -1 && id > upperThreshold) {
      return;
    }

    Option option = new Option();
    option.setId(id);
    option.setValue(value);

    // A repeated id replaces the earlier Option.
    options.put(id, option);
  }

  public String getValue(long id) {
    Option option = options.get(id);
    if (option != null) {
      return option.getValue();
    }
    // An unknown id yields an empty string, not null.
    return "";
  }

  public String getXml() {
    List<Long> ids = new ArrayList<Long>(options.keySet());
    Collections.sort(ids);

    String xml = "";
    for (int i = 0; i < ids.size(); i++) {
      xml += options.get(ids.get(i)).getXml();
    }
    // With no options, the wrapper element is left out and an empty string is returned.
    if (xml.length() > 0) {
      xml = XmlUtil.createElementOpen(ELEMENT_OPTIONS) + xml + XmlUtil.createElementClose(ELEMENT_OPTIONS);
    }
    return xml;
  }

  public Option[] getOptions() {
    Option[] ret = new Option[options.size()];
    // The array order follows the HashMap, not id order.
    options.values().toArray(ret);
    return ret;
  }

}
