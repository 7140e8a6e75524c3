/*
 * Wraps an Apple configuration profile (.mobileconfig XML) parsed into a Plist tree and reads or
 * rewrites the 802.1X settings of its Wi-Fi and first-active-Ethernet payloads. The constructor
 * trims the text and parses it once into the plist field. getPlistWithCredentials is the central
 * step: it clones that tree and writes user name, password and optionally a keychain item ID into
 * each matching payload's EAPClientConfiguration. The reconnect methods build on it to pick one
 * EAP dictionary, while the SSID, PSK, encryption type and UUID getters read the uncloned tree.
 * The static loaders return null instead of throwing when the file cannot be read or parsed.
 */
package com.telsavan.common.os.mac.lion;

import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MobileConfigProfile {
    private static final Logger log = Logger.getLogger(MobileConfigProfile.class);

    /**
     * PayloadType values that mark an entry in PayloadContent as wireless or wired; entries of any
     * other type are ignored by every method here.
     */
    private static final String TYPE_WIRELESS = "com.apple.wifi.managed";
    private static final String TYPE_ETHERNET = "com.apple.firstactiveethernet.managed";

    /**
     * Prefix of the keychain item ID; the SSID is appended, so SSID "Corp" gives
     * "com.apple.network.eap.user.item.wlan.ssid.Corp".
     */
    private static final String KEYCHAIN_ID_WIRELESS = "com.apple.network.eap.user.item.wlan.ssid.";
    
    private Plist plist;
    
    public MobileConfigProfile(String xml) throws InvalidXmlException {
        log.info("Will parse mobileconfig information.");
        if (xml != null) {
            if (xml.contains("<?xml")) {
                // Drops anything before the XML declaration, and the next step drops anything
                // after the last closing plist tag, so the parser sees only the profile document.
                xml = xml.substring(xml.indexOf("<?xml"));
            }
            if (xml.contains("</plist>")) {
                // The 8 added to the index is the length of "</plist>", which keeps the closing
                // tag itself; for "<?xml...</plist>\r\n" the trailing line break is removed.
                xml = xml.substring(0, xml.lastIndexOf("</plist>") + 8);
            }
            // The profile may contain credentials, so only its size is logged.
            log.info("Xml for parsing has " + xml.length() + " characters.");
        }
        // A null xml skips the trimming and is handed to the parser unchanged.
        plist = (Plist) new ParseManager(PlistConstants.PLIST_ELEMENTS).
                parse(xml);
    }

    /**
     * Injects the credentials, blanking out the password for one-time-password
     * profiles, without adding the keychain linkage.
     */
    public String getXmlWithCredentialsForAdd(String userName, String password) {
        // Uses checkOneTimePassword true and addLinkage false, so a one-time-password entry gets
        // no UserPassword and no UserPasswordKeychainItemID is added.
        return getPlistWithCredentials(userName, password, true, false).getXml();
    }
    
    public Plist getPlistWithCredentials(
            String userName, String password, 
            boolean checkOneTimePassword, boolean addLinkage) {
        log.info("Will generate config information...");
        // Edits are made on the cloned tree, so the plist field itself is not touched by the steps
        // below. Payloads of other types, and wired or wireless payloads that are not Dicts, pass
        // through unchanged.
        Plist plist = this.plist.clone();
        ValueArray payloadContent = plist.getDict().getArray("PayloadContent", new ValueArray());
        for (int i = 0; i < payloadContent.getValueCount(); i++) {
            if (payloadContent.getValue(i) instanceof Dict) {
                log.info(" - Looking at " + i);
                Dict payloadEntry = (Dict) payloadContent.getValue(i);
                String type = payloadEntry.getString("PayloadType", "");
                boolean isWireless = TYPE_WIRELESS.equals(type);
                boolean isWired = TYPE_ETHERNET.equals(type);
                if (isWireless || isWired) {
                    // Stays null for Ethernet entries, which therefore never receive keychain
                    // linkage even when addLinkage is true.
                    String keyChain = null;
                    if (isWireless) {
                        String ssid = payloadEntry.getString("SSID_STR", "");
                        keyChain = KEYCHAIN_ID_WIRELESS + ssid;
                        log.info("  - Found wifi entry for ssid '" + ssid + "'.");
                    } else {
                        log.info("  - Found ethernet entry.");
                    }
                    Dict eapClientConfig = payloadEntry.getDict("EAPClientConfiguration", null);
                    if (eapClientConfig != null) {
                        log.info("  - Found EAP Client entry.");
                        String entryPassword = password;
                        if (checkOneTimePassword) {
                            // A missing OneTimeUserPassword key counts as false, so the supplied
                            // password is kept.
                            if (eapClientConfig.getBoolean("OneTimeUserPassword", false)) {
                                log.info("  - Profile has one-time-password set to true.  Will blank out password.");
                                // Only this entry's password is blanked; later entries in the
                                // loop still get the supplied password.
                                entryPassword = "";
                            } else {
                                log.info("  - Profile is not one-time-password.");
                            }
                        } else {
                            log.info("  - Request is to include even though OTP.");
                        }
                        
                        // UserName
                        eapClientConfig.removeKey("UserName");
                        if (addLinkage && keyChain != null) {
                            // The old keychain ID is removed only when a new one may be written;
                            // with an empty userName it is removed here and not re-added below.
                            eapClientConfig.removeKey("UserPasswordKeychainItemID");
                        }
                        if (userName != null && userName.length() > 0) {
                            log.info("  - Will populate username.");
                            eapClientConfig.addPair("UserName", userName);
                            if (addLinkage && keyChain != null) {
                                log.info("  - Will add linkage.");
                                eapClientConfig.addPair(
                                        "UserPasswordKeychainItemID", keyChain);
                            } else {
                                log.info("  - Will not add linkage.");
                            }
                        } else {
                            log.info("  - Will not populate username.");
                        }
                        
                        // UserPassword
                        eapClientConfig.removeKey("UserPassword");
                        if (entryPassword != null && entryPassword.length() > 0) {
                            log.info("  - Will populate password.");
                            eapClientConfig.addPair("UserPassword", entryPassword);
                        } else {
                            log.info("  - Will not populate password.");
                        }
                        
                    } else {
                        // Entries without EAPClientConfiguration are left as they are and the loop
                        // moves on to the next entry.
                        log.warn("EapConfigDict is null.  Unable to inject credentials.");
                    }
                }
            }
        }
        
        return plist;
    }
   
    /**
     * This injects the credentials into the <code>Dict</code> the returned
     * configuration is parsed from.
     * 
     * @param ssid ignored for wired interfaces.
     */
    public LeopardEap getEapConfigForReconnect(String userName, String password, int interfaceType, String ssid) {
        // Works on a rewritten copy of the profile with credentials and linkage applied, then
        // converts the selected EAPClientConfiguration Dict into a LeopardEap; returns null when
        // no payload matches.
        log.debug("Will find eapconfig in mobileconfig profile for interface type '" + interfaceType + "' and ssid '" + ssid + "'.");
        Dict eapClientConfigDict = getEapClientConfigDictForReconnect(userName, password, interfaceType, ssid);
        log.debug("Got Dict: " + eapClientConfigDict);
        if (eapClientConfigDict != null) {
            log.debug("Will parse dict into eapConfig.");
            LeopardEap eap = new LeopardEap();
            eap.parse(eapClientConfigDict);
            return eap;
        } else {
            log.debug("Dict is null.  Will not attempt to parse.");
            return null;
        }
    }
   
    /**
     * This injects the credentials into the <code>Dict</code> returned.
     * 
     * It also injects the linkage (EapClientConfig:UserPasswordKeychainItemID) if
     * needed.
     * 
     * @param interfaceType 2 for wireless, 1 for wired.
     * @param ssid ignored for wired interfaces.
     */
    public Dict getEapClientConfigDictForReconnect(String userName, String password, int interfaceType, String ssid) {
        log.info("Will find EapClientConfig for interface type '" + interfaceType + "' and SSID '" + ssid + "'.");
        // checkOneTimePassword false means the supplied password is written even for
        // one-time-password entries, and addLinkage true adds the keychain ID to wireless entries
        // with a non-empty user name.
        Plist plist = getPlistWithCredentials(userName, password, false, true);
        Dict dict = plist.getDict();
        ValueArray payloadContent = dict.getArray("PayloadContent", new ValueArray());
        for (int i = 0; i < payloadContent.getValueCount(); i++) {
            if (payloadContent.getValue(i) instanceof Dict) {
                Dict payloadEntry = (Dict) payloadContent.getValue(i);
                if (payloadEntry != null) {
                    String type = payloadEntry.getString("PayloadType", "");
                    log.debug("  - Payload Type: " + type);
                    // Returns the EAP dictionary of the first entry of the requested kind; any
                    // interfaceType other than 1 or 2 matches nothing and yields null.
                    if (interfaceType == 2 && TYPE_WIRELESS.equals(type)) {
                        log.debug("  - Will check vs SSID '" + ssid + "' vs '" + payloadEntry.getString("SSID_STR", "") + "'...");
                        // The ssid must be non-null for interfaceType 2, since equals is called on
                        // it; comparison is exact and case-sensitive. A matching entry without
                        // EAPClientConfiguration is skipped and the search goes on.
                        if (ssid.equals(payloadEntry.getString("SSID_STR", ""))) {
                            log.debug("  - Will get EapClientConfig");
                            Dict eapClientConfig = payloadEntry.getDict("EAPClientConfiguration", null);
                            if (eapClientConfig != null) {
                                log.debug("  - Found eapclientconfig.");
                                return eapClientConfig;
                            }
                        }
                    } else if (interfaceType == 1 && TYPE_ETHERNET.equals(type)) {
                        // For wired lookups the ssid argument is not read; the first Ethernet
                        // entry that has an EAPClientConfiguration wins.
                        log.debug("  - Will get Wired EapClientConfig");
                        Dict eapClientConfig = payloadEntry.getDict("EAPClientConfiguration", null);
                        if (eapClientConfig != null) {
                            log.debug("  - Found eapclientconfig.");
                            return eapClientConfig;
                        }
                    }                    
                }
            }
        }
        
        log.debug("  - DID NOT FIND EAP CLIENT CONFIG.");
        return null;   
    }

    /**
     * Reads the top-level dictionary of the parsed profile, returning null when the key is absent.
     */
    public String getPayloadDisplayName() {
        Dict dict = plist.getDict();
        return dict.getString("PayloadDisplayName", null);
    }

    public String getPayloadPayloadIdentifier() {
        Dict dict = plist.getDict();
        return dict.getString("PayloadIdentifier", null);
    }
    
    /**
     * Reads the uncloned profile and returns the SSID_STR of the first Wi-Fi payload that has one;
     * Wi-Fi payloads without the key are skipped.
     */
    public String getFirstSsid() {
        log.info("Will find ssid in profile...");
        ValueArray payloadContent = plist.getDict().getArray("PayloadContent", new ValueArray());
        for (int i = 0; i < payloadContent.getValueCount(); i++) {
            if (payloadContent.getValue(i) instanceof Dict) {
                Dict payloadEntry = (Dict) payloadContent.getValue(i);
                if (payloadEntry != null) {
                    String type = payloadEntry.getString("PayloadType", "");
                    log.debug("  - Payload Type: " + type);
                    if (TYPE_WIRELESS.equals(type)) {
                        String ssid = payloadEntry.getString("SSID_STR", null);
                        log.info(" - Found wireless profile with ssid '" + ssid + "'.");
                        if (ssid != null) {
                            return ssid;
                        }
                    }              
                }
            }
        }
        log.debug("*** Could not find ssid in profile.");
        return null;
    }
    
    /**
     * Takes the Password value of the first Wi-Fi payload that has one, searched in PayloadContent
     * order; null when no Wi-Fi payload carries it.
     */
    public String getPsk() {
        log.info("Will find psk in profile...");
        ValueArray payloadContent = plist.getDict().getArray("PayloadContent", new ValueArray());
        for (int i = 0; i < payloadContent.getValueCount(); i++) {
            if (payloadContent.getValue(i) instanceof Dict) {
                Dict payloadEntry = (Dict) payloadContent.getValue(i);
                if (payloadEntry != null) {
                    String type = payloadEntry.getString("PayloadType", "");
                    log.debug("  - Payload Type: " + type);
                    if (TYPE_WIRELESS.equals(type)) {
                        String psk = payloadEntry.getString("Password", null);
                        log.info(" - Found psk.");
                        if (psk != null) {
                            return psk;
                        }
                    }              
                }
            }
        }
        log.debug("*** Could not find psk in profile.");
        return null;
    }
    
    /**
     * Same first-match search as getPsk, but for the EncryptionType key of Wi-Fi payloads.
     */
    public String getEncryptionType() {
        log.info("Will find encryption type in profile...");
        ValueArray payloadContent = plist.getDict().getArray("PayloadContent", new ValueArray());
        for (int i = 0; i < payloadContent.getValueCount(); i++) {
            if (payloadContent.getValue(i) instanceof Dict) {
                Dict payloadEntry = (Dict) payloadContent.getValue(i);
                if (payloadEntry != null) {
                    String type = payloadEntry.getString("PayloadType", "");
                    log.debug("  - Payload Type: " + type);
                    if (TYPE_WIRELESS.equals(type)) {
                        String encryptionType = payloadEntry.getString("EncryptionType", null);
                        log.info(" - Found encryption type '" + encryptionType + "'.");
                        if (encryptionType != null) {
                            return encryptionType;
                        }
                    }                 
                }
            }
        }
        log.debug("*** Could not find encryptionType in profile.");
        return null;
    }

    /**
     * Collects PayloadUUID values in PayloadContent order from the payload kinds selected by the
     * two flags; with both false, or with no parsed tree, the result is an empty array. Entries
     * lacking a UUID add nothing.
     */
    public String[] getDot1XPayloadUUIDs(boolean wireless, boolean wired) {
        log.debug("Will find dot1x UUIDs...");
        Vector<String> uuids = new Vector<String>();
        if (plist != null && plist.getDict() != null) {
            Dict dict = plist.getDict();
            ValueArray payloadContent = dict.getArray("PayloadContent", new ValueArray());
            for (int i = 0; i < payloadContent.getValueCount(); i++) {
                log.debug("- Looking at entry " + i);
                if (payloadContent.getValue(i) instanceof Dict) {
                    log.debug(" - Entry is dict.");
                    Dict payloadEntry = (Dict) payloadContent.getValue(i);
                    String type = payloadEntry.getString("PayloadType", "");
                    log.debug(" - Entry type is '" + type + "'.");
                    if (wireless && TYPE_WIRELESS.equals(type)) {
                        String ssid = payloadEntry.getString("SSID_STR", "");
                        log.info(" - Found wifi entry for ssid '" + ssid + "'.");
                        String uuid = payloadEntry.getString("PayloadUUID", null);
                        log.info(" - UUID is " + uuid);
                        if (uuid != null) {
                            uuids.add(uuid);
                        }
                    } else if (wired && TYPE_ETHERNET.equals(type)) {
                        log.info(" - Found ethernet entry.");
                        String uuid = payloadEntry.getString("PayloadUUID", null);
                        log.info(" - UUID is " + uuid);
                        if (uuid != null) {
                            uuids.add(uuid);
                        }
                    } else {
                        log.info(" - Entry is neither wireless nor wired.");
                    }
                }
            }
        }
        // Sizing the array to the vector lets toArray fill it in place rather than allocate a new
        // one.
        String[] result = new String[uuids.size()];
        uuids.toArray(result);
        log.debug("Array size is " + result.length);
        return result;
    }
    
    /**
     * Read failures of any kind and InvalidXmlException are logged and turned into a null return.
     */
    public static MobileConfigProfile loadMobileConfigProfile(String filename) {
        log.info("Will load mobileconfig: " + filename);
        String xml = null;
        try {
            xml = FileUtil.read(filename);
        } catch (Exception e) {
            log.error("Unable to read profile: " + filename, e);
        }
        if (xml != null) {
            try {
                return new MobileConfigProfile(xml);
            } catch (InvalidXmlException e) {
                log.error("XML is Invalid: " + filename, e);
            }
        }
        return null;        
    }
    
    /**
     * Behaves like the String overload, using the file's absolute path in log messages.
     */
    public static MobileConfigProfile loadMobileConfigProfile(File file) {
        log.info("Will load mobileconfig: " + file.getAbsolutePath());
        String xml = null;
        try {
            xml = FileUtil.read(file);
        } catch (Exception e) {
            log.error("Unable to read profile: " + file.getAbsolutePath(), e);
        }
        if (xml != null) {
            try {
                return new MobileConfigProfile(xml);
            } catch (InvalidXmlException e) {
                log.error("XML is Invalid: " + file.getAbsolutePath(), e);
            }
        }
        return null;        
    }
}
