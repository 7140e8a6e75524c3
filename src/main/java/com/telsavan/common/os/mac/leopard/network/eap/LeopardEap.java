/*
 * Holds one EAP configuration and converts it to and from a property-list Dict. parse reads a Dict
 * into the fields, generate builds a new Dict from them, and populateFrom and clone copy one
 * instance into another. EAP methods are kept as numeric IDs in eapTypes. The string overloads of
 * convertEapType map IDs to and from names, so callers can also work with semicolon-separated
 * lists such as "PEAP;TTLS". generate has a compact mode, chosen by its last two flags, that drops
 * entries still at their default values; the plain call writes them all.
 */
package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueData;
import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.EapFastPacFlag;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.TtlsInnerAuthentication;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.Util;

import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardEap implements Cloneable
{
    private static final Logger log = Logger.getLogger(LeopardEap.class);

    /**
     * The name constants and the ID constants form pairs that the two convertEapType methods
     * translate between. A name outside these six maps to ID 0, and an ID outside them maps to an
     * empty name.
     */
    public static final String  EAPTYPE_MD5                     = "MD5";
    public static final String  EAPTYPE_TLS                     = "TLS";
    public static final String  EAPTYPE_LEAP                    = "LEAP";
    public static final String  EAPTYPE_TTLS                    = "TTLS";
    public static final String  EAPTYPE_PEAP                    = "PEAP";
    public static final String  EAPTYPE_EAP_FAST                = "EAP-FAST";
    public static final long    EAPTYPE_MD5_ID                  = 4;
    public static final long    EAPTYPE_TLS_ID                  = 13;
    public static final long    EAPTYPE_LEAP_ID                 = 17;
    public static final long    EAPTYPE_TTLS_ID                 = 21;
    public static final long    EAPTYPE_PEAP_ID                 = 25;
    public static final long    EAPTYPE_EAP_FAST_ID             = 43;
    /**
     * These are the keys parse reads and generate writes; the inline password key UserPassword
     * appears only as a literal inside generate.
     */
    public static final String  ACCEPT_EAP_TYPES                = "AcceptEAPTypes";
    public static final String  ONE_TIME_USER_PASSWORD          = "OneTimeUserPassword";
    public static final String  USER_NAME                       = "UserName";
    public static final String  USER_PASSWORD_KEYCHAIN_ITEM_ID  = "UserPasswordKeychainItemID";
    public static final String  DESCRIPTION                     = "Description";
    public static final String  EAPFAST_PROVISION_PAC           = "EAPFASTProvisionPAC";
    public static final String  EAPFAST_PROVISION_PAC_ANON      = "EAPFASTProvisionPACAnonymously";
    public static final String  EAPFAST_USE_PAC                 = "EAPFASTUsePAC";
    public static final String  OUTER_IDENTITY                  = "OuterIdentity";
    public static final String  TLS_VERIFY_SERVER_CERTIFICATE   = "TLSVerifyServerCertificate";
    public static final String  TTLS_INNER_AUTHENTICATION       = "TTLSInnerAuthentication";
    public static final String  INACTIVE                        = "__INACTIVE__";
    public static final String  TLS_IDENTITY_HANDLE             = "TLSIdentityHandle";
    public static final String  TLS_IDENTITY_HANDLE_DATA        = "IdentityHandleData";
    public static final String  TLS_IDENTITY_HANDLE_TYPE        = "IdentityHandleType";
    public static final String  IDENTITY_HANDLE_TYPE_CERT       = "CertificateData";
    public static final String  TLS_TRUSTED_CERTIFICATES        = "TLSTrustedCertificates";
    public static final String  TLS_TRUSTED_SERVER_NAMES        = "TLSTrustedServerNames";
    public static final String  WIRELESS_NETWORK                = "Wireless Network";
    public static final String  WIRELESS_SECURITY               = "Wireless Security";

    /**
     * Kept only in memory: parse, generate and populateFrom never touch it, so populateFrom leaves
     * the target's value as it was, while clone carries it over.
     */
    private String              desiredPassword                 = "";         // no OS name
    /**
     * Defaults to PEAP, TTLS and EAP-FAST (IDs 25, 21, 43). The array is stored and returned by
     * reference, so populateFrom and clone leave two instances sharing it.
     */
    private long[]              eapTypes                        = { EAPTYPE_PEAP_ID, EAPTYPE_TTLS_ID, EAPTYPE_EAP_FAST_ID };                // OS name: AcceptEAPTypes
    private boolean             oneTimeUserPassword             = false;      // OS name: OneTimeUserPassword
    private String              userName                        = "";         // OS name: UserName
    private String              userPasswordKeychainItemId      = "";         // OS name: UserPasswordKeychainItemID
    private String              description                     = "Automatic"; // OS name: Description
    /**
     * The field starts as USE_AUTO_PAC, but setEapFastPacFlag(null) stores NO_PAC instead.
     */
    private EapFastPacFlag      eapFastPacFlag                  = EapFastPacFlag.USE_AUTO_PAC; // OS names: EAPFASTProvisionPAC, EAPFASTProvisionPACAnonymously, EAPFASTUsePAC
    private String              outerIdentity                   = "";         // OS name: OuterIdentity
    private boolean             tlsVerifyServerCertificate      = true;       // OS name: TLSVerifyServerCertificate
    private TtlsInnerAuthentication ttlsInnerAuthentication     = TtlsInnerAuthentication.NONE; //  OS name: TTLSInnerAuthentication
    private boolean             inactive                        = false;      // OS name: __INACTIVE__

    /**
     * parse sets the type to "" when the handle arrives as plain data, so an empty type marks that
     * form for generate.
     */
    private String              identityHandleType              = "";           // OS name: IdentityHandleType (not always present)
    private String              identityHandleData              = "";           // OS name: IdentityHandleData (stored in TLSIdentityHandle)
    /**
     * addTlsTrustedCertificate refuses duplicates, and addTlsTrustedServerName refuses null or
     * empty names but allows duplicates. parse fills both lists directly, without going through
     * those checks.
     */
    private Vector<String>      tlsTrustedCertificates           = new Vector<String>(); // OS name: TLSTrustedCertificates; value array of base64-encoded CA certificates
    private Vector<String>      tlsTrustedServerNames           = new Vector<String>(); // OS name: TLSTrustedServerNames; string array

    private String              wirelessNetwork                 = "";         // OS name: Wireless Network
    private String              wirelessSecurity                = "";         // OS name: Wireless Security

    public void setOneTimeUserPassword(boolean bOneTimeUserPassword)
    {
        oneTimeUserPassword = bOneTimeUserPassword;
    }

    public boolean getOneTimeUserPassword()
    {
        return oneTimeUserPassword;
    }

    public void setInactive(boolean bInactive)
    {
        inactive = bInactive;
    }

    public boolean getInactive()
    {
        return inactive;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String sUserName)
    {
        // Routed through Util.getNonNull because generate and its compact-mode test call length()
        // on this value.
        userName = Util.getNonNull(sUserName);
    }

    public void setEapTypes(long[] iaEapTypes)
    {
        // Null is stored as an empty array so the loops in getEapTypesString, includesEapType,
        // isTls and generate can read length directly. A non-null array is kept as passed, not
        // copied.
        eapTypes = iaEapTypes == null ? new long[0] : iaEapTypes;
    }

    public long[] getEapTypes()
    {
        return eapTypes;
    }

    public String getUserPasswordKeychainItemId()
    {
        return userPasswordKeychainItemId;
    }

    public void setUserPasswordKeychainItemId(String s)
    {
        userPasswordKeychainItemId = s;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String sDescription)
    {
        description = sDescription;
    }

    public void setTtlsInnerAuthentication(TtlsInnerAuthentication s)
    {
        // A null argument falls back to NONE, which generate treats as the signal to omit the key.
        ttlsInnerAuthentication = (s == null ? TtlsInnerAuthentication.NONE : s);
    }

    public TtlsInnerAuthentication getTtlsInnerAuthentication()
    {
        return ttlsInnerAuthentication;
    }

    public void setOuterIdentity(String s)
    {
        outerIdentity = Util.getNonNull(s);
    }

    public String getOuterIdentity()
    {
        return outerIdentity;
    }

    public void setEapFastPacFlag(EapFastPacFlag flag)
    {
        // Null maps to NO_PAC, not to the field's USE_AUTO_PAC starting value.
        eapFastPacFlag = (flag == null ? EapFastPacFlag.NO_PAC : flag);
    }

    public EapFastPacFlag getEapFastPacFlag()
    {
        return eapFastPacFlag;
    }

    public void setTlsVerifyServerCertificate(boolean b)
    {
        tlsVerifyServerCertificate = b;
    }

    public boolean getTlsVerifyServerCertificate()
    {
        return tlsVerifyServerCertificate;
    }

    public void setIdentityHandleData(String s)
    {
        identityHandleData = s;
    }

    public String getIdentityHandleData()
    {
        return identityHandleData;
    }

    public void setIdentityHandleType(String s)
    {
        identityHandleType = s;
    }

    public String getIdentityHandleType()
    {
        return identityHandleType;
    }

    public int getTlsTrustedCertificateCount()
    {
        return tlsTrustedCertificates.size();
    }

    /**
     * Returns the base64-encoded certificate string
     */
    public String getTlsTrustedCertificate(int index)
    {
        // An index at or past the end yields null. A negative index still reaches Vector.get and
        // throws ArrayIndexOutOfBoundsException.
        return (index < tlsTrustedCertificates.size()) ? tlsTrustedCertificates.get(index) : null;
    }

    public void addTlsTrustedCertificate(String sBase64EncodedCertificate)
    {
        // Membership uses String.equals through Vector.contains, so identical certificate text is
        // stored once; adding "ABC" twice leaves a count of 1.
        if (!hasTlsTrustedCertificate(sBase64EncodedCertificate))
        {
            tlsTrustedCertificates.add(sBase64EncodedCertificate);
        }
    }

    public boolean hasTlsTrustedCertificate(String sBase64EncodedCertificate)
    {
        return tlsTrustedCertificates.contains(sBase64EncodedCertificate);
    }

    public void removeAllTlsTrustedCertificates()
    {
        tlsTrustedCertificates.clear();
    }

    public int getTlsTrustedServerNameCount()
    {
        return tlsTrustedServerNames.size();
    }

    public String getTlsTrustedServerName(int i)
    {
        return (i < tlsTrustedServerNames.size()) ? tlsTrustedServerNames.get(i) : null;
    }

    public void setWirelessNetwork_SPECIAL(String s)
    {
        wirelessNetwork = s;
    }

    public String getWirelessNetwork_SPECIAL()
    {
        return wirelessNetwork;
    }

    public void setWirelessSecurity_SPECIAL(String s)
    {
        wirelessSecurity = s;
    }

    public String getWirelessSecurity_SPECIAL()
    {
        return wirelessSecurity;
    }

    public void setDesiredPassword_SPECIAL(String s)
    {
        desiredPassword = s;
    }

    public String getDesiredPassword_SPECIAL()
    {
        return desiredPassword;
    }

    public void addTlsTrustedServerName(String sServerName)
    {
        // Null and empty names are dropped silently; duplicates are not checked.
        if ((sServerName != null) && (sServerName.length() > 0))
        {
            tlsTrustedServerNames.add(sServerName);
        }
    }

    public void setTlsTrustedServerNames(String[] sServerNames)
    {
        // Clearing first makes the result replace the previous list; a null array leaves the list
        // empty.
        tlsTrustedServerNames.clear();

        if (sServerNames != null)
        {
            for (int i = 0; i < sServerNames.length; i++)
            {
                addTlsTrustedServerName(sServerNames[i]);
            }
        }
    }

    public void setTlsTrustedServerNamesList(String sServerNames)
    {
        tlsTrustedServerNames.clear();
        if (sServerNames != null)
        {
            // split drops trailing empty pieces and addTlsTrustedServerName skips inner ones, so
            // "a;;b;" yields a and b. A name that itself contains a semicolon comes back as
            // several names after passing through getTlsTrustedServerNamesList and this method.
            String[] a = sServerNames.split(";");
            for (int i = 0; i < a.length; i++)
            {
                addTlsTrustedServerName(a[i]);
            }
        }
    }

    public String getTlsTrustedServerNamesList()
    {
        // Produces the form setTlsTrustedServerNamesList reads; names a and b give "a;b".
        return Util.join(getTlsTrustedServerNames(), ";");
    }

    public String[] getTlsTrustedServerNames()
    {
        if (tlsTrustedServerNames.size() > 0)
        {
            // Locking the Vector makes sizing the array and copying into it one step against other
            // threads that synchronize on the same Vector.
            synchronized (tlsTrustedServerNames)
            {
                String[] a = new String[tlsTrustedServerNames.size()];
                tlsTrustedServerNames.toArray(a);
                return a;
            }
        }

        // An empty list yields a fresh zero-length array rather than null, so callers can iterate
        // without a check.
        return new String[0];
    }

    /**
     * Copies every field except desiredPassword through the setters, so the null handling of those
     * setters applies. The two trust lists are appended to, not replaced: certificates are
     * deduplicated and empty server names skipped. For an exact copy, call
     * removeAllTlsTrustedCertificates and setTlsTrustedServerNames(null) first. The EAP type array
     * is shared, not copied.
     */
    public void populateFrom(LeopardEap eap)
    {
        setInactive(eap.getInactive());
        setUserName(eap.getUserName());
        setEapTypes(eap.getEapTypes());
        setUserPasswordKeychainItemId(eap.getUserPasswordKeychainItemId());
        setDescription(eap.getDescription());
        setTtlsInnerAuthentication(eap.getTtlsInnerAuthentication());
        setOuterIdentity(eap.getOuterIdentity());
        setEapFastPacFlag(eap.getEapFastPacFlag());
        setTlsVerifyServerCertificate(eap.getTlsVerifyServerCertificate());
        setIdentityHandleData(eap.getIdentityHandleData());
        setIdentityHandleType(eap.getIdentityHandleType());
        setOneTimeUserPassword(eap.getOneTimeUserPassword());
        setWirelessNetwork_SPECIAL(eap.getWirelessNetwork_SPECIAL());
        setWirelessSecurity_SPECIAL(eap.getWirelessSecurity_SPECIAL());

        int i;
        for (i = 0; i < eap.getTlsTrustedCertificateCount(); i++)
        {
            addTlsTrustedCertificate(eap.getTlsTrustedCertificate(i));
        }

        for (i = 0; i < eap.getTlsTrustedServerNameCount(); i++)
        {
            addTlsTrustedServerName(eap.getTlsTrustedServerName(i));
        }
    }

    public String getEapTypesString()
    {
        // Unknown IDs contribute an empty name but still get a separator unless nothing precedes
        // them. {13, 99, 4} gives "TLS;;MD5", while {99, 13} gives "TLS".
        String s = "";
        long[] ia = getEapTypes();
        for (int i = 0; i < ia.length; i++)
        {
            if (s.length() > 0)
            {
                s += ";";
            }
            s += LeopardEap.convertEapType(ia[i]);
        }
        return s;
    }

    public boolean includesEapType(String eapName)
    {
        log.debug("Will check if eap type " + eapName + " is included.");

        // The name is matched case-insensitively. An unknown name converts to 0, so it is reported
        // as included only if the array holds a 0, which setEapTypes(String) stores for unknown
        // names.
        long eapType = LeopardEap.convertEapType(eapName);
        for (int i = 0; i < eapTypes.length; i++)
        {
            if (eapTypes[i] == eapType)
            {
                return true;
            }
        }

        return false;
    }

    public void setEapTypes(String sEapTypes) throws InvalidValueException
    {
        // Null or empty input clears the type list.
        if ((sEapTypes == null) || (sEapTypes.length() == 0))
        {
            setEapTypes(new long[0]);
        }
        else
        {
            // Each piece converts on its own, and unknown names become 0 instead of raising an
            // error; "ttls;Foo" gives {21, 0}.
            String[] sa = sEapTypes.split(";");
            long[] ia = new long[sa.length];
            for (int i = 0; i < ia.length; i++)
            {
                ia[i] = convertEapType(sa[i]);
            }
            setEapTypes(ia);
        }
    }

    /**
     * Returns 0 if string is unknown
     */
    private static final long convertEapType(String s)
    {
        // Null is treated as an empty string, which then falls through to the unknown result 0.
        if (s == null)
        {
            s = "";
        }

        // Upper-casing makes "eap-fast" and "EAP-FAST" both map to 43.
        s = s.toUpperCase();

        if (EAPTYPE_TTLS.equals(s))
        {
            return EAPTYPE_TTLS_ID;
        }
        else if (EAPTYPE_PEAP.equals(s))
        {
            return EAPTYPE_PEAP_ID;
        }
        else if (EAPTYPE_MD5.equals(s))
        {
            return EAPTYPE_MD5_ID;
        }
        else if (EAPTYPE_TLS.equals(s))
        {
            return EAPTYPE_TLS_ID;
        }
        else if (EAPTYPE_EAP_FAST.equals(s))
        {
            return EAPTYPE_EAP_FAST_ID;
        }
        else if (EAPTYPE_LEAP.equals(s))
        {
            return EAPTYPE_LEAP_ID;
        }

        return 0;
    }

    /**
     * Returns an empty string if ID is unknown
     */
    private static final String convertEapType(long l)
    {
        if (l == EAPTYPE_TTLS_ID)
        {
            return EAPTYPE_TTLS;
        }
        else if (l == EAPTYPE_PEAP_ID)
        {
            return EAPTYPE_PEAP;
        }
        else if (l == EAPTYPE_MD5_ID)
        {
            return EAPTYPE_MD5;
        }
        else if (l == EAPTYPE_TLS_ID)
        {
            return EAPTYPE_TLS;
        }
        else if (l == EAPTYPE_EAP_FAST_ID)
        {
            return EAPTYPE_EAP_FAST;
        }
        else if (l == EAPTYPE_LEAP_ID)
        {
            return EAPTYPE_LEAP;
        }

        return "";
    }

    /**
     * Most scalar keys fall back to the current field value when absent, so parsing a sparse Dict
     * changes only what it contains. TTLSInnerAuthentication is looked up with an empty default
     * instead of the current value. Both trust lists are cleared and rebuilt, so a Dict lacking
     * them empties them.
     */
    public void parse(Dict dict)
    {
        setUserName(dict.getString(USER_NAME, getUserName()));
        setUserPasswordKeychainItemId(dict.getString(USER_PASSWORD_KEYCHAIN_ITEM_ID, getUserPasswordKeychainItemId()));
        // The type list is always replaced by what PlistUtil returns for AcceptEAPTypes, with no
        // fallback to the current value.
        setEapTypes(PlistUtil.getIntArrayValue(dict, ACCEPT_EAP_TYPES));
        setDescription(dict.getString(DESCRIPTION, getDescription()));
        setOuterIdentity(dict.getString(OUTER_IDENTITY, getOuterIdentity()));
        setTlsVerifyServerCertificate(dict.getBoolean(TLS_VERIFY_SERVER_CERTIFICATE, getTlsVerifyServerCertificate()));
        setTtlsInnerAuthentication(TtlsInnerAuthentication.getByOsName(dict.getString(TTLS_INNER_AUTHENTICATION, "")));
        // Each of the three PAC booleans defaults to the matching part of the current flag, and
        // EapFastPacFlag.getInstance combines the three back into one flag.
        setEapFastPacFlag(EapFastPacFlag.getInstance(
                dict.getBoolean(EAPFAST_USE_PAC, getEapFastPacFlag().getUsePac()),
                dict.getBoolean(EAPFAST_PROVISION_PAC, getEapFastPacFlag().getAutoPac()),
                dict.getBoolean(EAPFAST_PROVISION_PAC_ANON, getEapFastPacFlag().getAnonPac())));

        // The handle may be stored either as raw data or as a nested dict with data and type. The
        // data form is tried first.
        String data = dict.getData(TLS_IDENTITY_HANDLE, null);

        if (data == null)
        {
            Dict d = dict.getDict(TLS_IDENTITY_HANDLE, null);
            // If neither form is present, both handle fields keep their current values.
            if (d != null)
            {
                setIdentityHandleData(d.getString(TLS_IDENTITY_HANDLE_DATA, ""));
                setIdentityHandleType(d.getString(TLS_IDENTITY_HANDLE_TYPE, ""));
            }
        }
        else
        {
            // Plain data carries no type, so the type is reset; generate then writes the same
            // plain form back.
            setIdentityHandleType("");
            setIdentityHandleData(data);
        }

        // Unlike addTlsTrustedCertificate, these loops add every entry as read, including
        // duplicates.
        tlsTrustedCertificates.clear();
        ValueArray va = dict.getArray(TLS_TRUSTED_CERTIFICATES, new ValueArray());

        for (int i = 0; i < va.getValueCount(); i++)
        {
            String s = va.getValue(i).getString();
            tlsTrustedCertificates.add(s);
        }

        tlsTrustedServerNames.clear();
        va = dict.getArray(TLS_TRUSTED_SERVER_NAMES, new ValueArray());

        for (int i = 0; i < va.getValueCount(); i++)
        {
            String s = va.getValue(i).getString();
            tlsTrustedServerNames.add(s);
        }

        setInactive(dict.getBoolean(INACTIVE, getInactive()));
        setOneTimeUserPassword(dict.getBoolean(ONE_TIME_USER_PASSWORD, getOneTimeUserPassword()));

        setWirelessNetwork_SPECIAL(dict.getString(WIRELESS_NETWORK, getWirelessNetwork_SPECIAL()));
        setWirelessSecurity_SPECIAL(dict.getString(WIRELESS_SECURITY, getWirelessSecurity_SPECIAL()));
    }

    /**
     * Full form: no inline password, and every key that compact mode would skip at its default is
     * written.
     */
    public Dict generate()
    {
        return generate(false, "", false, false);
    }

    /**
     * This is the same as generate() unless either flag is set, which switches generate to its
     * compact form. The password passed is empty, so the one-time-password branch never adds
     * UserPassword here.
     */
    public Dict generateForPreferences(boolean generateOneTimePassword, boolean includeExtraOsData)
    {
        return generate(false, "", generateOneTimePassword, includeExtraOsData);
    }

    public Dict generate(boolean bIncludePassword, String sPassword, boolean generateOneTimePassword, boolean includeExtraOsData)
    {
        // Compact mode, taken when either flag is set, leaves out Description entirely. It writes
        // the PAC flags, OuterIdentity, TLSVerifyServerCertificate and UserName only when they
        // differ from USE_AUTO_PAC, empty, true and empty respectively.
        boolean blnForEapIdentifierList = generateOneTimePassword || includeExtraOsData;

        Dict dict = new Dict();

        ValueArray va = new ValueArray();
        long[] ia = getEapTypes();
        for (int i = 0; i < ia.length; i++)
        {
            // IDs are written as stored, so an unknown name converted to 0 appears here as 0.
            va.addValue(new ValueInteger(ia[i]));
        }
        dict.addPair(ACCEPT_EAP_TYPES, va);

        if ((getDescription().length() > 0) && (!blnForEapIdentifierList))
        {
            dict.addPair(DESCRIPTION, new ValueString(getDescription()));
        }

        // Written only when true; on parse, an absent key keeps the current value, which for a new
        // instance is false.
        if (getOneTimeUserPassword())
        {
            dict.addPair(ONE_TIME_USER_PASSWORD, new ValueBoolean(getOneTimeUserPassword()));
        }

        // In compact mode the three flags are left out only when they equal USE_AUTO_PAC; NO_PAC,
        // for example, is written in both modes.
        if ((!blnForEapIdentifierList) || (!EapFastPacFlag.USE_AUTO_PAC.equals(getEapFastPacFlag())))
        {
            dict.addPair(EAPFAST_PROVISION_PAC, getEapFastPacFlag().getAutoPac());
            dict.addPair(EAPFAST_PROVISION_PAC_ANON, getEapFastPacFlag().getAnonPac());
            dict.addPair(EAPFAST_USE_PAC, getEapFastPacFlag().getUsePac());
        }

        if ((!blnForEapIdentifierList) || (getOuterIdentity().length() > 0))
        {
            dict.addPair(OUTER_IDENTITY, getOuterIdentity());
        }

        // With a type the handle is written as a dict of data and type, otherwise as plain data
        String s = getIdentityHandleData();

        // Nothing is written when the data is null or empty, whatever the type holds.
        if ((s != null) && (s.length() > 0))
        {
            String sType = getIdentityHandleType();

            if ((sType != null) && (sType.length() > 0))
            {
                Dict d = new Dict();
                // The data string is wrapped in ValueData in both forms, matching parse, which
                // reads the plain form with getData.
                d.addPair(TLS_IDENTITY_HANDLE_DATA, new ValueData(s));
                d.addPair(TLS_IDENTITY_HANDLE_TYPE, sType);
                dict.addPair(TLS_IDENTITY_HANDLE, d);
            }
            else
            {
                dict.addPair(TLS_IDENTITY_HANDLE, new ValueData(s));
            }
        }

        if ((!blnForEapIdentifierList) || (!getTlsVerifyServerCertificate()))
        {
            dict.addPair(TLS_VERIFY_SERVER_CERTIFICATE, getTlsVerifyServerCertificate());
        }

        // NONE is never written; parse then receives an empty string for the missing key.
        if (!TtlsInnerAuthentication.NONE.equals(getTtlsInnerAuthentication()))
        {
            dict.addPair(TTLS_INNER_AUTHENTICATION, getTtlsInnerAuthentication().OsName);
        }

        // Empty trust lists are omitted, and parse turns a missing key back into an empty list.
        // Certificates are written as data values, server names as strings.
        if (tlsTrustedCertificates.size() > 0)
        {
            va = new ValueArray();

            for (int i = 0; i < tlsTrustedCertificates.size(); i++)
            {
                va.addValue(new ValueData(tlsTrustedCertificates.get(i)));
            }

            dict.addPair(TLS_TRUSTED_CERTIFICATES, va);
        }

        if (tlsTrustedServerNames.size() > 0)
        {
            va = new ValueArray();

            for (int i = 0; i < tlsTrustedServerNames.size(); i++)
            {
                va.addValue(new ValueString(tlsTrustedServerNames.get(i)));
            }

            dict.addPair(TLS_TRUSTED_SERVER_NAMES, va);
        }

        if ((!blnForEapIdentifierList) || (getUserName().length() > 0))
        {
            dict.addPair(USER_NAME, getUserName());
        }

        // Password entries are chosen in this order, and the first match wins. An explicit inline
        // password comes first. Nothing is written for a TLS-only configuration or when building a
        // one-time-password profile. Next comes the passed password, if the one-time flag is set
        // and the password is non-empty, and otherwise the keychain item ID if non-empty. PEAP
        // only, one-time flag false and item ID "k1" gives UserPasswordKeychainItemID = k1.
        if (bIncludePassword)
        {
            dict.addPair("UserPassword", sPassword);
        }
        else
        {
            // isTlsOnly means exactly one type and that type is TLS; {13, 25} still goes on to the
            // later branches.
            if (isTlsOnly())
            {
                log.debug(" -- Not including password id due to TLS.");
            }
            else if (generateOneTimePassword)
            {
                log.debug(" -- Not including password id due to login profile. (" + getUserPasswordKeychainItemId() + ")");
            }
            else
            {
                if (getOneTimeUserPassword() && (sPassword != null) && (sPassword.length() > 0))
                {
                    dict.addPair("UserPassword", sPassword);
                }
                else
                {
                    if (getUserPasswordKeychainItemId().length() > 0)
                    {
                        log.debug(" -- Including non-blank password id (" + getUserPasswordKeychainItemId() + ").");
                        dict.addPair(USER_PASSWORD_KEYCHAIN_ITEM_ID, getUserPasswordKeychainItemId());
                    }
                    else
                    {
                        log.debug(" -- Not including password id.");
                    }
                }
            }
        }

        // The two wireless keys are written only in extra-data mode and only when non-empty,
        // though parse reads them in every case.
        if (includeExtraOsData && (getWirelessNetwork_SPECIAL().length() > 0))
        {
            dict.addPair(WIRELESS_NETWORK, getWirelessNetwork_SPECIAL());
        }

        if (includeExtraOsData && (getWirelessSecurity_SPECIAL().length() > 0))
        {
            dict.addPair(WIRELESS_SECURITY, getWirelessSecurity_SPECIAL());
        }

        // Written only when true, like OneTimeUserPassword; parse keeps the current value when the
        // key is absent.
        if (getInactive())
        {
            dict.addPair(INACTIVE, getInactive());
        }

        return dict;
    }

    /**
     * Object.clone is shallow, so the clone shares the EAP type array with the original. Both
     * trust-list Vectors are copied. The catch cannot be reached because the class implements Cloneable.
     */
    @Override
    public Object clone()
    {
        try
        {
            LeopardEap eap = (LeopardEap) super.clone();
            eap.tlsTrustedCertificates = new Vector<String>(tlsTrustedCertificates);
            eap.tlsTrustedServerNames = new Vector<String>(tlsTrustedServerNames);
            return eap;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public String getSummary()
    {
        // EAP types appear here as numeric IDs, not names; the default list shows 25, 21 and 43.
        return "Leopard EAP:" + '\n' +
                "  Description   : " + description + '\n' +
                "  Eap Types     : " + Util.join(eapTypes) + '\n' +
                "  User Name     : " + userName + '\n' +
                "  Outer Identity: " + outerIdentity;
    }

    /**
     * True only for a list of exactly one element equal to 13; an empty list, or any second type,
     * gives false. generate uses this to skip password entries.
     */
    public boolean isTlsOnly()
    {
        long[] iaEapTypes = getEapTypes();
        if (iaEapTypes.length == 1)
        {
            return iaEapTypes[0] == EAPTYPE_TLS_ID;
        }
        return false;
    }

    /**
     * True if TLS appears anywhere in the list, e.g. {25, 13}, unlike isTlsOnly.
     */
    public boolean isTls()
    {
        long[] iaEapTypes = getEapTypes();
        for (int i = 0; i < iaEapTypes.length; i++)
        {
            if (iaEapTypes[i] == EAPTYPE_TLS_ID)
            {
                return true;
            }
        }

        return false;
    }
}
