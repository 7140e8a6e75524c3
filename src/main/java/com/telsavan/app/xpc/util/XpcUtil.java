/*
 * Expands ${NAME} placeholders in text. Values come from the workflow selection (credential,
 * network, interface, SSID), the operating system, the default locale, the JVM architecture, an
 * optional system provider, and the correctness of profile settings. A second entry point collects
 * a smaller set of these values into a map instead. The system provider sits in a static field set
 * through setSystemProvider and is shared by every call. Until it is set, computer-specific
 * placeholders stay unreplaced and getComputerName returns an empty string. Guest mode is read
 * from system properties.
 */
package com.telsavan.app.xpc.util;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.common.os.mac.common.provider.MacSystemProvider;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;

import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

public class XpcUtil {

  private static final Logger log = Logger.getLogger(XpcUtil.class);

  /**
   * This static provider is null until setSystemProvider is called; each later call replaces it
   * for all callers.
   */
  private static MacSystemProvider SYSTEM_PROVIDER = null;

  public static void setSystemProvider(MacSystemProvider systemProvider) {
    SYSTEM_PROVIDER = systemProvider;
  }

  /**
   * Placeholder names are grouped into those taken from the workflow selection and those taken
   * from the operating system or machine.
   */
  public static final String[] ALL_VARIABLES = {
    // Workflow specific
    "CURRENT_USER", "USER_NAME", "PASSWORD", "DOMAIN", "SSID", "BASE_URL", "MAC_ADDRESS",
    "IP_ADDRESS", "INTERFACE_TYPE", "DRIVER_PROVIDER", "DRIVER_VERSION", "NIC_PROVIDER",
    "PHYSICAL_NIC_NAME", "PHYSICAL_INTERFACE",
    // OS specific
    "OS", "OS_VERSION", "OS_SP", "FULL_OS", "VERSION", "COMPUTER_NAME", "COMPUTER_MODEL",
    "COMPUTER_MANUFACTURER"};

  /**
   * The shorter overloads fill in defaults: quotes are not excluded and there is no alternate
   * credential.
   */
  public static String replaceVariables(String text, SelectionHandler sh) {
    return replaceVariables(text, sh, false);
  }

  public static String replaceVariables(String text, SelectionHandler sh, boolean excludeQuotes) {
    return replaceVariables(text, sh, excludeQuotes, null);
  }

  /**
   * A non-null alternateCredential overrides SELECTED_CREDENTIAL for USER_NAME, USERNAME, PASSWORD
   * and DOMAIN. The excludeQuotes flag is passed unchanged to every replacement.
   */
  public static String replaceVariables(String text, SelectionHandler sh, boolean excludeQuotes,
      Credential alternateCredential) {
    // Null text, or text without "${", is returned unchanged before any lookup is done.
    if (text != null && text.contains("${")) {
      // Workflow specific
      if (sh != null) {
        Credential credential = alternateCredential;
        if (credential == null) {
          credential =
              (Credential) sh.getObject(com.telsavan.workflow.common.WorkflowConstants.DataType.SELECTED_CREDENTIAL);
        }
        Network network =
            (Network) sh.getObject(com.telsavan.workflow.common.WorkflowConstants.DataType.SELECTED_NETWORK);
        NetworkInterface selectedInterface =
            (NetworkInterface) sh.getObject(com.telsavan.workflow.common.WorkflowConstants.DataType.SELECTED_INTERFACE);
        // CURRENT_USER comes from the JVM's user.name property, not from the credential.
        text = Util.replaceVariable(text, "CURRENT_USER", System.getProperty("user.name"),
            excludeQuotes);
        // A missing credential, network or interface gives empty strings, so those placeholders
        // are removed rather than left in the text.
        text =
            Util.replaceVariable(text, "USER_NAME", credential != null ? credential.getUserName()
                : "", excludeQuotes);
        text =
            Util.replaceVariable(text, "USERNAME", credential != null ? credential.getUserName()
                : "", excludeQuotes);
        text =
            Util.replaceVariable(text, "PASSWORD", credential != null ? credential.getPassword()
                : "", excludeQuotes);
        text =
            Util.replaceVariable(text, "DOMAIN", credential != null ? credential.getDomain() : "",
                excludeQuotes);
        // SSID is taken straight from DESIRED_SSID_NAME, with no empty-string default, unlike the
        // neighbouring values.
        text =
            Util.replaceVariable(text, "SSID", (String) sh.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME),
                excludeQuotes);
        text =
            Util.replaceVariable(text, "BASE_URL", network != null ? network.getBaseUrl() : "",
                excludeQuotes);

        // The MAC address is uppercased, e.g. "a4:5e" becomes "A4:5E"; a null interface or a null
        // MAC gives "".
        text =
            Util.replaceVariable(text, "MAC_ADDRESS", (selectedInterface != null
                && selectedInterface.getMacAddress() != null ? selectedInterface.getMacAddress()
                .toUpperCase() : ""), excludeQuotes);
        text =
            Util.replaceVariable(text, "IP_ADDRESS", selectedInterface != null ? selectedInterface
                .getIpAddress() : "", excludeQuotes);

        // Appending "" turns the interface type value into a string.
        text =
            Util.replaceVariable(text, "INTERFACE_TYPE",
                selectedInterface != null ? selectedInterface.getInterfaceType() + "" : "",
                excludeQuotes);

        // need distinct variables for nic provider and nic description
        text = Util.replaceVariable(text, "DRIVER_PROVIDER", "Apple", excludeQuotes);
        // All three driver and NIC values receive the same fixed vendor string.
        text = Util.replaceVariable(text, "DRIVER_VERSION", "Apple", excludeQuotes);
        text = Util.replaceVariable(text, "NIC_PROVIDER", "Apple", excludeQuotes);

        text =
            Util.replaceVariable(text, "PHYSICAL_NIC_NAME", selectedInterface != null ? selectedInterface
                .getPhysicalCardName() : "", excludeQuotes);

        // NIC_DETAILS is the interface's toString output.
        text =
            Util.replaceVariable(text, "NIC_DETAILS", selectedInterface != null ? selectedInterface
                .toString() : "", excludeQuotes);
        text =
            Util.replaceVariable(text, "NETWORK_CONNECTION", selectedInterface != null ? selectedInterface
                .getName() : "", excludeQuotes);
        text =
            Util.replaceVariable(text, "PHYSICAL_INTERFACE", selectedInterface != null ? selectedInterface
                .getPhysicalCardName() : "", excludeQuotes);
      }
      // Mac gui specific
      text = Util.replaceVariable(text, "OS", MacSystemProvider.getOsType(), excludeQuotes);
      // The OS values are replaced even when sh is null; they come from static MacSystemProvider
      // calls, not from the injected provider.
      text = Util.replaceVariable(text, "OS_VERSION", MacSystemProvider.getOsVersion(), excludeQuotes);
      text = Util.replaceVariable(text, "OS_SP", MacSystemProvider.getOsServicePack() + "", excludeQuotes);
      text = Util.replaceVariable(text, "FULL_OS", MacSystemProvider.getOsFullVersion(), excludeQuotes);
      text = Util.replaceVariable(text, "VERSION", Resources.ResourceString.BUILD_LABEL.getValue(), excludeQuotes);

      // Country and language variables.
      text = Util.replaceVariable(text, "country_2", Locale.getDefault().getCountry().toLowerCase(), excludeQuotes);
      // Lowercase placeholder names get lowercase values and uppercase names get uppercase values.
      // For a default locale of en_US, country_2 is "us", COUNTRY_2 is "US" and language_2 is
      // "en".
      text = Util.replaceVariable(text, "COUNTRY_2", Locale.getDefault().getCountry().toUpperCase(), excludeQuotes);

      // These are the three-letter ISO codes, e.g. "usa" and "USA" for the United States.
      text = Util.replaceVariable(text, "country_3", Locale.getDefault().getISO3Country().toLowerCase(), excludeQuotes);
      text = Util.replaceVariable(text, "COUNTRY_3", Locale.getDefault().getISO3Country().toUpperCase(), excludeQuotes);

      text = Util.replaceVariable(text, "language_2", Locale.getDefault().getLanguage().toLowerCase(), excludeQuotes);
      text = Util.replaceVariable(text, "LANGUAGE_2", Locale.getDefault().getLanguage().toUpperCase(), excludeQuotes);

      text = Util.replaceVariable(text, "language_3", Locale.getDefault().getISO3Language().toLowerCase(), excludeQuotes);
      text = Util.replaceVariable(text, "LANGUAGE_3", Locale.getDefault().getISO3Language().toUpperCase(), excludeQuotes);
      
      // Convenience option to determine the architecture of the installed OS
      String architecture = null;
      // The os.arch value is normalised to a bitness: "x86_64" and "x64" give "64" and "x86" gives
      // "32". Any other value, such as "aarch64", passes through as is.
      if ("x86_64".equals(System.getProperty("os.arch"))) {
        architecture = "64";
      } else if ("x86".equals(System.getProperty("os.arch"))) {
        architecture = "32";
      } else if ("x64".equals(System.getProperty("os.arch"))) {
        architecture = "64";
      } else {
        architecture = System.getProperty("os.arch");
      }

      // Both spellings of the placeholder receive the same value.
      text = Util.replaceVariable(text, "arch", architecture, excludeQuotes);
      text = Util.replaceVariable(text, "ARCH", architecture, excludeQuotes);

      // This is for Mac, but use if statements to make sure they aren't added unless applicable
      if(SYSTEM_PROVIDER != null) {
        // Each provider call is made only when its exact placeholder is present in the text.
        if(text.contains("${COMPUTER_NAME}")) {
          text = Util.replaceVariable(text, "COMPUTER_NAME", SYSTEM_PROVIDER.getComputerName(), excludeQuotes);
        }
        if(text.contains("${COMPUTER_MODEL}")) {
          text = Util.replaceVariable(text, "COMPUTER_MODEL", SYSTEM_PROVIDER.getComputerModel(), excludeQuotes);
        }
        if(text.contains("${COMPUTER_MANUFACTURER}")) {
          text = Util.replaceVariable(text, "COMPUTER_MANUFACTURER", SYSTEM_PROVIDER.getComputerManufacturer(), excludeQuotes);
        }
      }

      // Setting related
      if (sh != null) {
        // A null profile leaves every positive setting id unmatched, so those setting placeholders
        // become "".
        Profile profile =
            (Profile) sh.getObject(com.telsavan.workflow.common.WorkflowConstants.DataType.SELECTED_PROFILE);
        // Handles ${SETTING_#} variables; each becomes "1" or "0" depending on the setting's state.
        int location = 0;
        // Each pass finds the next ${SETTING_ from the current position. For "a ${SETTING_12} b",
        // where setting 12 is correct, the text becomes "a 1 b" and the scan resumes after the
        // "1".
        while ((location = text.indexOf("${SETTING_", location)) >= 0) {
          log.debug("Will replace setting variables in: " + text);
          int variableEnd = text.indexOf("}", location);
          // If a placeholder has no closing brace, scanning stops and the rest of the text is left
          // unchanged.
          if (variableEnd < 0) {
            break;
          }
          // The extracted variable includes its "${" prefix and "}" suffix, e.g. "${SETTING_12}".
          String settingVariable = text.substring(location, variableEnd + 1);
          log.debug(" - Variable is '" + settingVariable + "'.");
          long settingId = getVariableSettingId(settingVariable);
          String replacementValue = settingVariable;
          log.debug(" - Setting id is '" + settingId + "'.");
          // Ids of zero or below are left in the text untouched, which includes non-numeric ids
          // parsed as 0 and negatives such as "${SETTING_-5}".
          if (settingId > 0) {
            // The empty value is the default whenever no section holds the setting.
            replacementValue = "";
            boolean found = false;
            try {
              // If the id is unknown, IllegalArgumentException is caught below, and the empty
              // replacement prepared above is still applied.
              Settings.SettingId settingInstance = Settings.getSettingId(settingId);
              log.debug(" - Instance is '" + settingInstance + "'.");
              if (profile != null) {
                // Sections are searched in order, and the first section holding the setting
                // decides the value.
                for (int sectionCount = 0; sectionCount < profile.getSectionCount()
                    && !found; sectionCount++) {
                  log.debug("  - Looking at section " + sectionCount + "...");
                  if (profile.getSection(sectionCount) != null) {
                    Setting setting = profile.getSection(sectionCount).getSettingById(settingInstance);

                    log.debug(setting == null ? "   - No setting found." : "   - Found setting: " + setting);

                    if (setting != null) {
                      // A correct current value gives "1" and anything else gives "0".
                      if (setting.getRuntime().isCurrentValueCorrect()) {
                        log.debug("    - Correct");
                        replacementValue = "1";
                      } else {
                        log.debug("    - Wrong");
                        replacementValue = "0";
                      }
                      found = true;
                    }
                  }
                }
              }
            } catch (IllegalArgumentException e) {
              log.error(" - Unable to parse setting id '" + settingId + "'  This is an invalid configuration.  Will not replace '" + settingVariable + "' variable.");
            }
            log.debug(" - Replacing '" + settingVariable + "' with '" + replacementValue + "'.");
            // Removing "${" and "}" yields the bare name, e.g. "SETTING_12", in the same form as
            // the names passed to the other replacement calls.
            text =
                Util.replaceVariable(text, settingVariable.substring(2, settingVariable.length() - 1),
                    replacementValue, excludeQuotes);
          }
          // Advancing by the replacement length moves the scan past the inserted value. When
          // nothing was replaced, the replacement is the whole variable, so the scan skips over it
          // instead of finding it again forever.
          location =
              location + replacementValue.length();
        }
        log.debug("Resulting text is '" + text + "'.");
      }
    }
    return text;
  }

  /**
   * This returns the number after the ten-character "${SETTING_" prefix, or 0 when the input is
   * not a closed setting placeholder.
   */
  static long getVariableSettingId(String settingVariable) {
    if (settingVariable != null && settingVariable.startsWith("${SETTING_")
        && settingVariable.endsWith("}")) {
      // For "${SETTING_12}" this takes "12" and parses it as 12.
      String settingIdStr = settingVariable.substring(10, settingVariable.length() - 1);
      try {
        return Long.parseLong(settingIdStr);
      } catch (NumberFormatException e2) {
        // A non-numeric or empty id, e.g. "${SETTING_x}", gives 0, which callers treat as "no id".
        return 0;
      }
    }
    return 0;
  }

  /**
   * This delegates with no alternate credential, so SELECTED_CREDENTIAL is used.
   */
  public static HashMap<String, String> createVariableMap(SelectionHandler sh) {
    return createVariableMap(sh, null);
  }

  /**
   * Unlike replaceVariables, a key is added only when its source object is non-null, so a missing
   * credential means no USER_NAME key rather than an empty value. Locale, architecture and setting
   * values are not included.
   */
  public static HashMap<String, String> createVariableMap(SelectionHandler sh,
      Credential alternateCredential) {
    HashMap<String, String> result = new HashMap<String, String>();

    // Workflow specific
    if (sh != null) {
      Credential credential = alternateCredential;
      if (credential == null) {
        credential =
            (Credential) sh.getObject(com.telsavan.workflow.common.WorkflowConstants.DataType.SELECTED_CREDENTIAL);
      }
      Network network =
          (Network) sh.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
      NetworkInterface selectedInterface =
          (NetworkInterface) sh.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
      result.put("CURRENT_USER", System.getProperty("user.name"));
      if (credential != null) {
        result.put("USER_NAME", credential != null ? credential.getUserName() : "");
        result.put("USERNAME", credential != null ? credential.getUserName() : "");
        result.put("PASSWORD", credential != null ? credential.getPassword() : "");
        result.put("DOMAIN", credential != null ? credential.getDomain() : "");
      }
      // SSID is always put, even when the stored value is null, which HashMap allows.
      result.put("SSID", (String) sh.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME));
      if (network != null) {
        result.put("BASE_URL", network != null ? network.getBaseUrl() : "");
      }

      if (selectedInterface != null) {
        // The MAC address is stored as given, not uppercased as it is in replaceVariables.
        result.put("MAC_ADDRESS", selectedInterface != null ? selectedInterface.getMacAddress()
            : "");
        result.put("IP_ADDRESS", selectedInterface != null ? selectedInterface.getIpAddress() : "");
        // This uses getInterfaceTypeName, where replaceVariables uses getInterfaceType.
        result.put("INTERFACE_TYPE", selectedInterface != null ? selectedInterface
            .getInterfaceTypeName() : "");

        // TODO: need distinct variables for nic provider and nic description
        result.put("DRIVER_PROVIDER", "Apple");
        result.put("DRIVER_VERSION", "Apple");
        result.put("NIC_PROVIDER", "Apple");
        result.put("PHYSICAL_NIC_NAME", selectedInterface != null ? selectedInterface
            .getPhysicalCardName() : "");
        result.put("NIC_DETAILS", selectedInterface != null ? selectedInterface.toString() : "");
        result.put("NETWORK_CONNECTION", selectedInterface != null ? selectedInterface.getName()
            : "");
        result.put("PHYSICAL_INTERFACE", selectedInterface != null ? selectedInterface
            .getPhysicalCardName() : "");
      }
    }
    // The OS keys are always present, whether or not sh is null.
    result.put("OS", MacSystemProvider.getOsType());
    result.put("OS_VERSION", MacSystemProvider.getOsVersion());
    result.put("OS_SP", MacSystemProvider.getOsServicePack() + "");
    result.put("FULL_OS", MacSystemProvider.getOsFullVersion());
    result.put("VERSION", Resources.ResourceString.BUILD_LABEL.getValue());
    // COMPUTER_NAME and COMPUTER_MODEL are present only after setSystemProvider has supplied a
    // provider.
    if (SYSTEM_PROVIDER != null)
    {
      result.put("COMPUTER_NAME", SYSTEM_PROVIDER.getComputerName());
      result.put("COMPUTER_MODEL", SYSTEM_PROVIDER.getComputerModel());
    }

    return result;
  }

  // Guest mode is on when the cloudpath.guestmode system property, or its jnlp-prefixed
  // form, is set to "1".
  public static boolean isGuestMode() {
    String propName = "cloudpath.guestmode";
    String jnlpPropName = "jnlp." + propName;
    // Only the exact value "1" counts; values such as "true" or "yes" return false.
    if ((System.getProperties().containsKey(propName) && "1".equals(System.getProperties().getProperty(propName)))
        || (System.getProperties().containsKey(jnlpPropName) && "1".equals(System.getProperties().getProperty(
            jnlpPropName)))) {
      return true;
    }

    return false;
  }

  // method to retrieve the current user's computer name
  public static String getComputerName() {
    // This returns "" while no system provider has been set.
    return SYSTEM_PROVIDER != null ? SYSTEM_PROVIDER.getComputerName() : "";
  }

}
