package com.telsavan.assess.pojo;

import com.telsavan.common.pojo.Contact;
import com.telsavan.common.pojo.IpSet;
import com.telsavan.common.util.Constants;
import com.telsavan.common.util.Encode;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This represents an WTG Network.
 */
public class Network implements Xmlable {
    /**
     * The logger.
     */
    private static final Logger log =
        Logger.getLogger(Network.class);


    /**
     * This indicates that the Network is licensed by
     * and evaluation check.
     */
    public static final int EVAL_LICENSE = 1;


    /**
     * This indicates that the Network is licensed by
     * a paid contract.
     */
    public static final int PURCHASED_LICENSE = 2;


    /**
     * This is the currently supported gui flag.
     */
    private static final long FLAG_HIDE_OPTIONS = 0x01L;


    /**
     * The element/tag name for a network tag.
     */
    public static final String ELEMENT_NETWORK = "network";

    /**
     * The element/tag name for a name.
     */
    public static final String ELEMENT_NAME = "name";

    /**
     * The element/tag name for a description.
     */
    public static final String ELEMENT_DESCRIPTION = "description";

    /**
     * The element/tag name for a welcome title.
     */
    public static final String ELEMENT_WELCOME_TITLE = "welcome_title";

    /**
     * The attribute name for a semi-colon separated list of subnets.
     */
    public static final String ATTRIBUTE_SUBNETS = "subnets";

    /**
     * The attribute name for an expiration date.
     */
    public static final String ATTRIBUTE_EXPIRATION = "expiration";

    /**
     * The attribute name for a wtg version indicator.
     */
    public static final String ATTRIBUTE_VERSION = "version";

    /**
     * This is the name of the contract state attribute.
     */
    public static final String ATTRIBUTE_CONTRACT_STATE =
        "contract_state";

    /**
     * This is the name of the gui flags attribute.
     */
    public static final String ATTRIBUTE_GUI_FLAGS =
        "gui_flags";

    /**
     * The element/tag name for a refresh url.
     */
    public static final String ELEMENT_REFRESH_URL = "refresh_url";

    /**
     * The element/tag name for a licensee tag.
     */
    public static final String ELEMENT_LICENSEE = "licensee";

    /**
     * The element/tag name for a license.
     */
    public static final String ELEMENT_LICENSE = "license";

    /**
     * The element/tag name for a server address.
     */
    public static final String ELEMENT_SERVER_ADDRESS = "server_address";

    /**
     * The element/tag name for a tag containing the text
     * to display for an unsupported OS.
     */
    public static final String ELEMENT_UNSUPPORTED_OS_MESSAGE =
        "unsupported_os_message";

    /**
     * The element/tag name for a url related to an unsupported OS.
     */
    public static final String ELEMENT_UNSUPPORTED_OS_URL =
        "unsupported_os_url";

    /**
     * The element/tag name for a network item tag.
     */
    public static final String ELEMENT_NETWORK_ITEMS = "network_items";


    /**
     * This it the version of the network config.
     */
    private String cls_Version = "";

    /**
     * This is the name of the network config.
     */
    private String cls_Name = "";


    /**
     * This is the description of the network config.
     */
    private String cls_Description = "";


    /**
     * This is the title displayed at the beginning of the wizard.
     */
    private String cls_WelcomeTitle = "";


    /**
     * This is the refresh url that will be used if the configuration is changed.
     */
    private String cls_RefreshUrl = "";


    /**
     * The name of the licensee for this network.
     */
    private String cls_Licensee = "";


    /**
     * The license key for this network.
     */
    private String cls_LicenseKey = "";


    /**
     * The address of the WizTools Config Server used to allow saving
     * and retrieval of profile data.
     */
    private String cls_ServerAddress = "";


    /**
     * The text to display if there is an unsupported OS.
     */
    private String cls_UnsupportedOsMessage = "";


    /**
     * The url to display if there is an unsupported OS.
     */
    private String cls_UnsupportedOsUrl = "";


    /**
     * If this license is processed correctly, this will be true.
     */
    private boolean cls_IsLicensed = false;


    /**
     * The date this this license expires.  Format is yyyy-MM-dd
     */
    private String cls_ExpirationDate = "";


    /**
     * The state of the Contract for this Network.
     * Possible values are EVAL_LICENSE or PURCHASED_LICENSE.
     */
    private int cls_ContractState = EVAL_LICENSE;


    /**
     * Contact info for the licensee.
     */
    private Contact cls_Contact = new Contact();


    /**
     * These are the subnets to effect.
     */
    private IpSet cls_Subnets = new IpSet();


    /**
     * This can contain several different flags to control
     * the behavior of the gui.
     */
    private long cls_GuiFlags = 0;


    /**
     * The name of the licensor.
     */
    private String cls_Licensor = "";


////////////////////////////////////////////////////////
//
//  Private variables
//
////////////////////////////////////////////////////////


    /**
     * This is the vector of network items belonging
     * to this Network.
     */
    private final Vector<NetworkItem> cls_NetworkItems =
        new Vector<NetworkItem>();


    /**
     * These are the options of this Network.
     */
    private final Options cls_Options = new Options();


    /**
     * Instances are created through getInstance.
     */
    private Network() {
    }


///////////////////////////////////////////////////
//
//  Setters/Getters
//
///////////////////////////////////////////////////


    /**
     * Sets the functional test name of the network config.
     */
    public void setName(final String name) {
        cls_Name = name;
    }


    /**
     * Gets the name of the network config.
     */
    public String getName() {
        return cls_Name;
    }

    /**
     * Sets a description for the network config.
     * @param desc The description
     */
    public void setDescription(final String desc) {
        cls_Description = desc;
    }


    /**
     * Gets the description for the network.
     * @return The description
     */
    public String getDescription() {
        return cls_Description;
    }


    /**
     * This is the title displayed at the beginning of the wizard.
     */
    public void setWelcomeTitle(final String title) {
        cls_WelcomeTitle = title;
    }


    /**
     * This is the title displayed at the beginning of the wizard.
     */
    public String getWelcomeTitle() {
        return cls_WelcomeTitle;
    }


    /**
     * This is the refresh url that will be used if the configuration is changed.
     */
    public void setRefreshUrl(final String url) {
        cls_RefreshUrl = url;
    }


    /**
     * This is the refresh url that will be used if the configuration is changed.
     */
    public String getRefreshUrl() {
        return cls_RefreshUrl;
    }


    /**
     * Sets the name of the licensee.
     */
    public void setLicensee(final String licensee) {
        cls_Licensee = licensee;
    }


    /**
     * gets the name of the licensee.
     */
    public String getLicensee() {
        return cls_Licensee;
    }


    public void setServerAddress(final String serverAddress) {
        cls_ServerAddress = serverAddress;
    }


    public String getServerAddress() {
        return cls_ServerAddress;
    }


    /**
     * This will set the list of subnets to effect.
     * @param subnets A semi-colon separated list of subnets.
     */
    public void setSubnets(final String subnets) {
        cls_Subnets.parseList(subnets);
    }


    /**
     * This will return the list of subnets to effect.
     */
    public IpSet getSubnets() {
        return cls_Subnets;
    }


    /**
     * The date this this license expires.  Format is yyyy-MM-dd
     */
    public void setExpirationDate(final String expirationDate) {
        cls_ExpirationDate = expirationDate;
    }


    /**
     * Gets the date this license expires.  Format is yyyy-MM-dd
     */
    public String getExpirationDate() {
        return this.cls_ExpirationDate;
    }


    /**
     * This sets the text to display if there is an unsupported OS.
     */
    public void setUnsupportedOsMessage(final String message) {
        cls_UnsupportedOsMessage = message;
    }


    /**
     * Get the text to display if there is an unsupported OS.
     */
    public String getUnsupportedOsMessage() {
        return cls_UnsupportedOsMessage;
    }


    /**
     * This sets the url to display if there is an unsupported OS.
     */
    public void setUnsupportedOsUrl(final String url) {
        cls_UnsupportedOsUrl = url;
    }


    /**
     * Get the url to display if there is an unsupported OS.
     */
    public String getUnsupportedOsUrl() {
        return cls_UnsupportedOsUrl;
    }


    /**
     * Sets the state of the contract for this Network.
     * @param state Should be one of EVAL_LICENSE or PURCHASED_LICENSE.
     */
    public void setContractState(final int state) {
        cls_ContractState = state;
    }


    /**
     * Gets the state of the Contract for this Network.
     * @return One of EVAL_LICENSE or PURCHASED_LICENSE.
     */
    public int getContractState() {
        return cls_ContractState;
    }


    /**
     * This will set the gui flags.  All defined flags
     * will be included in the value and all undefined
     * flags have no meaning yet.  Any negative values
     * will be ignored.
     * @param flags The gui flags.
     */
    public void setGuiFlags(final long flags) {
       cls_GuiFlags = (flags >= 0) ? flags : 0;
    }


    /**
     * Gets the gui flags.
     * @return The gui flags.
     */
    public long getGuiFlags() {
        return cls_GuiFlags;
    }


    /**
     * This sets the version of the network config.
     */
    public void setVersion(final String version) {
       cls_Version = version;
    }


    /**
     * This gets the version of the network config.
     */
    public String getVersion() {
       return cls_Version;
    }


    /**
     * This indicates if this license has been succesfully
     * processed and matched.
     */
    public boolean isLicensed() {
        return cls_IsLicensed;
    }


    /**
     * This will mark this Network as no longer licensed.
     */
    public void removeLicense() {
        cls_IsLicensed = false;
    }
    
    
    /**
     * This will return the Licensor.
     */
    public String getLicensor() {
        return cls_Licensor;
    }


    /**
     * This will set the Licensor, and only once.
     */
    public void setLicensor(final String licensor) {
        if (licensor != null && cls_Licensor.length() == 0) {
            cls_Licensor = licensor;
            cls_IsLicensed = true;
        }
    }


    /**
     * Sets the license key and checks it against this network's data.
     */
    public void setLicense(final String license) {
        this.cls_LicenseKey = license;
        this.cls_IsLicensed = Encode.encode(getInternalKeyData()).equals(cls_LicenseKey);
        // also check the date
        if (cls_IsLicensed
        &&  cls_ExpirationDate.length() > 0
        &&  Constants.DATE_BASIC.format(System.currentTimeMillis()).compareTo(cls_ExpirationDate) > 0) {
            cls_IsLicensed = false;
        }
    }


    /**
     * This indicates if this Network will work with the
     * current version.
     */
    public boolean isAcceptableVersion() {
       return cls_Version.length() == 0
           || cls_Version.equals("1");
    }


    /**
     * This gets the number of network items associated with this Network.
     */
    public int getNetworkItemCount() {
        return cls_NetworkItems.size();
    }


    /**
     * This gets the number of networkitems associated with this Network.
     * @param visibleOnly, if this is true, only networkitems that are not hidden will
     * be returned.
     */
    public int getNetworkItemCount(final boolean visibleOnly) {
        int count = 0;
        for (int i=0; i < cls_NetworkItems.size(); i++) {
            if (visibleOnly) {
                final NetworkItem item = (NetworkItem) cls_NetworkItems.get(i);
                if (!item.getIsHidden()) {
                    count ++;
                }
            } else {
                count ++;
            }
        }
        return count;
    }


    /**
     * This will add a network item to the list of network items
     * related to this Network.
     */
    public void addNetworkItem(final NetworkItem networkItem) {
        cls_NetworkItems.add(networkItem);
    }


    /**
     * This gets a NetworkItem by its index.
     * @return Returns null if no such item exists.
     */
    public NetworkItem getNetworkItem(final int index) {
        if ((index < 0) || (index >= cls_NetworkItems.size())) {
            return null;
        }
        return (NetworkItem) cls_NetworkItems.elementAt(index);
    }


    /**
     * Gets the NetworkItem with the specified name.
     * @param name
     * @return The network item with the specified name, or null if not found.
     */
    public NetworkItem getNetworkItemByName(final String name) {
        for (int i=0; i < cls_NetworkItems.size(); i++) {
            if (getNetworkItem(i).getName().equals(name)) {
                return getNetworkItem(i);
            }
        }
        return null;
    }


    /**
     * This returns the options that can be set.
     */
    public Options getOptions() {
        return cls_Options;
    }


    /**
     * This will add an option.
     */
    public void addOption(final Option option) {
        cls_Options.setValue(option.getId(), option.getValue());
    }


    /**
     * Gets the Contact info for this config.
     */
    public Contact getContact() {
       return cls_Contact;
    }


    /**
     * Sets the Contact info for this config.
     */
    public void setContact(final Contact contact) {
      this.cls_Contact = contact;
    }


    /**
     * This will return the Xml representation of this
     * configuration.
     */
    public String getXml() {
        return getXmlForSnapshot(null, null);
    }


    /**
     * Returns the Xml of this configuration.  If a network item is
     * given, only that item's snapshot for the profile is included.
     */
    public String getXmlForSnapshot(NetworkItem networkItemFilter, Profile profile) {
        String licenseKey = cls_LicenseKey;
        if (cls_IsLicensed
        && (licenseKey == null || licenseKey.length() == 0)) {
            licenseKey = Encode.encode(getInternalKeyData());
        }
        String xml = "<" + ELEMENT_NETWORK
            + XmlUtil.createAttribute(ATTRIBUTE_SUBNETS, getSubnets().getList())
            + XmlUtil.createAttribute(ATTRIBUTE_EXPIRATION, getExpirationDate())
            + XmlUtil.createAttribute(ATTRIBUTE_VERSION, getVersion())
            + XmlUtil.createAttribute(ATTRIBUTE_CONTRACT_STATE,
                  getContractState(), EVAL_LICENSE)
            + XmlUtil.createAttribute(ATTRIBUTE_GUI_FLAGS,
                  getGuiFlags(), 0L)
            + ">" + '\n'
            + XmlUtil.createElement(ELEMENT_NAME, getName())
            + XmlUtil.createElement(ELEMENT_WELCOME_TITLE, getWelcomeTitle())
            + XmlUtil.createElement(ELEMENT_DESCRIPTION, getDescription())
            + XmlUtil.createElement(ELEMENT_REFRESH_URL, getRefreshUrl())
            + XmlUtil.createElement(ELEMENT_LICENSEE, getLicensee())
            + XmlUtil.createElement(ELEMENT_LICENSE, licenseKey)
            + XmlUtil.createElement(ELEMENT_SERVER_ADDRESS, getServerAddress())
            + XmlUtil.createElement(ELEMENT_UNSUPPORTED_OS_MESSAGE, getUnsupportedOsMessage())
            + XmlUtil.createElement(ELEMENT_UNSUPPORTED_OS_URL, getUnsupportedOsUrl())
            + getContact().getXml(true)
            + XmlUtil.createElementOpen(ELEMENT_NETWORK_ITEMS);

        if (networkItemFilter == null) {
            for (int i=0; i < cls_NetworkItems.size(); i++) {
                final NetworkItem item = (NetworkItem) cls_NetworkItems.elementAt(i);
                xml += item.getXml();
            }
        } else {
            xml += networkItemFilter.getXmlForSnapshot(profile);
        }

        xml += XmlUtil.createElementClose(ELEMENT_NETWORK_ITEMS)
             + cls_Options.getXml()
             + XmlUtil.createElementClose(ELEMENT_NETWORK);
        return xml;
    }


    /**
     * This will return a string representation of this
     * class.
     */
    @Override
    public String toString() {
        return "[Network name=\"" + this.getName() + "\"]";
    }


    /**
     * This returns the data to use to generate a key for
     * licensed options.  This will include all the fields
     * we don't want the user to be able to change.  Even
     * though it is encrypted, we don't want the user to be
     * able to forge an expiration date, a new customer, etc.
     */
    private String getInternalKeyData() {
        return "!(&Dh8*"
             + this.cls_Name
             + ":"
             + this.cls_Licensee
             + "Tx1<"
             + this.cls_ExpirationDate;
    }


    /**
     * Gets the base url for this network.  It parses the refresh
     * url to find the containing dir and returns that.
     */
    public String getBaseUrl() {
        final String url = getRefreshUrl();
        if (url.length() == 0) {
           return "";
        }
        final int i = url.lastIndexOf('/');
        if (i <= 8) {
           return "";
        }
        return url.substring(0, i);
    }


    /**
     * Gets the state of the gui flag for hiding the options tab in
     * the config panel.
     */
    public boolean getGuiFlag_HideOptions() {
        return (getGuiFlags() & FLAG_HIDE_OPTIONS) > 0;
    }


    /**
     * This will return the NetworkItem following the Network Item
     * specified by the input name.  It will match the specified NetworkItem
     * by comparing the names.  If no matching NetworkItem is found,
     * or if no subsequent NetworkItem could be found, then null is returned.
     */
    public NetworkItem getNextNetworkItem(final String inputName) {
       log.debug("Will get next network_item after '" + inputName + "'.");
       if (inputName != null) {
          for (int i = 0; i < cls_NetworkItems.size(); i++) {
             final NetworkItem current = (NetworkItem) cls_NetworkItems.elementAt(i);
             if (inputName.equals(current.getName())) {
                 log.debug(" - Found network_item at index " + i + ".");
                 if (i + 1 < cls_NetworkItems.size()) {
                     return (NetworkItem) cls_NetworkItems.elementAt(i + 1);
                 }
             }
          }
       }
       log.debug("Could not locate next network_item after " + inputName + ".");
       return null;
    }

    /**
     * This gets an instance of this class with all default initialization.
     */
    public static Network getInstance() {
        return new Network();
    }


    /**
     * This gets an instance of this class with all default initialization.
     * @param name The name of the network.
     */
    public static Network getInstance(final String name) {
        final Network network = new Network();
        network.setName(name);
        return network;
    }
}
