/*
 * Maps each named setting to a fixed numeric id, and turns ids given as a long or as decimal text
 * back into their named constant. The nested enum holds the table: each constant carries its id in
 * a final field set by the constructor and read through getId. The two static lookups chain. The
 * string form parses its input and passes the number to the long form, which scans the constants
 * in declaration order. Both lookups report a failed match by returning null rather than throwing,
 * so callers must check the result.
 */
package com.telsavan.assess.pojo;

/**
 * Declared abstract, so it cannot be instantiated directly; everything here is reached statically,
 * through the two lookups or the nested SettingId type.
 */
public abstract class Settings
{
    /**
     * Each constant pairs a name with the long id written in its parentheses. The banner comments
     * group the ids into numeric ranges by area, but no code checks that an id falls inside its
     * banner's range, and the lookups compare only the number. The ids are not contiguous, so an
     * unassigned number inside a range finds no constant.
     */
    public enum SettingId {
        /**
         * An uninstantiated setting.
         */
        NONE(0L),
        /**
         * A test setting.
         */
        TEST(1L),
//      ---------------------------------------------------------------------------
//                                        INTERNAL
//     1 - 10000
//     ---------------------------------------------------------------------------
        FILE_CONTENT(3L),
//      ---------------------------------------------------------------------------
//                                    ENVIRONMENTAL
//     20001 - 30000
//     ---------------------------------------------------------------------------
        SUPPLICANT_ATHEROS_CONFIGURATION_SERVICE(20001L),
        /**
         * Environmental ids rise by one from 20001 within this group, so getSettingId(20002L)
         * returns SUPPLICANT_ATHEROS_CLIENT_UTILITY_PROCESS; the banner's 20001 - 30000 span is a
         * convention the code never tests.
         */
        SUPPLICANT_ATHEROS_CLIENT_UTILITY_PROCESS(20002L),
        SUPPLICANT_DLINK_AIRPLUS_PROCESS(20003L),
        ROGUE_THIRD_PARTY_APPLICATIONS(20004L),
        PHAROS_PACKAGE_INSTALLED(20005L),
        WINDOWS_DOMAIN(20006L),
//     ---------------------------------------------------------------------------
//                                NETWORK INTERFACE
//                          WINDOWS WIRELESS - NETWORK
//     -------------------------------------------------------------------
//         Network Network Preferred Network List access
//     -------------------------------------------------------------------
        WIRELESS_NETWORK_PROFILE(40001L),
//     -------------------------------------------------------------------
//         Network Connectivity
//     -------------------------------------------------------------------
        WZC_USE_WINDOWS_TO_CONFIGURE_WIRELESS(40002L),
        /**
         * The network-interface constants below share one running 40xxx sequence across the
         * Windows, Mac, Linux, iOS and Android banners; the heading a constant sits under has no
         * effect on its id or on how it is found.
         */
        WZC_AUTO_CONNECT_TO_NONPREFERRED_NETWORKS(40003L),
        WZC_NETWORK_ACCESS(40004L),
//     -------------------------------------------------------------------
//         IP
//     -------------------------------------------------------------------
        DHCP_STATE(40005L),
        DNS_STATE(40006L),
//     -------------------------------------------------------------------
//         Network card
//     -------------------------------------------------------------------
        DISABLE_UNUSED_WIRELESS_INTERFACES(40007L),
        DISABLE_UNUSED_WIRED_INTERFACES(40008L),
        VISTA_WIRELESS_AUTOSWITCH(40009L),
        WIRELESS_PHY_TYPE(40010L),
//     ---------------------------------------------------------------------------
//                          MACINTOSH WIRELESS - NETWORK
//     -------------------------------------------------------------------
//
//         Macintosh Network Preferred Network List Access - Tiger
//     -------------------------------------------------------------------
        MAC_DOT1X_PROFILE_NAME(40011L),
        MAC_SSID(40012L),
        MAC_DOT1X_EAP_TYPES(40013L),
        MAC_DOT1X_TTLS_INNER_AUTHENTICATION(40014L),
        MAC_DOT1X_OUTER_IDENTITY(40015L),
        MAC_DOT1X_EAP_FAST_PAC_FLAG(40016L),
        MAC_SSID_NETWORK_PORT(40017L),
        /**
         * Its id is 40019, not 40018; no constant carries 40018, so getSettingId(40018L) scans
         * every constant and returns null.
         */
        MAC_SSID_PSK(40019L),
//     -------------------------------------------------------------------
//         Proxy Settings
//     -------------------------------------------------------------------
        IE_PROXY_AUTO(40020L),
        IE_PROXY_SCRIPT(40021L),
        IE_PROXY_SERVER(40022L),
//     -------------------------------------------------------------------
//         Dns Settings
//     -------------------------------------------------------------------
        DNS_REGISTRATION(40023L),
//     -------------------------------------------------------------------
//         Macintosh Network Preferred Network List Access - Leopard
//     -------------------------------------------------------------------
//
        MAC_LEOPARD_SSID_PROFILE_NAME(40024L),
        MAC_LEOPARD_SSID_SECURITY_TYPE(40025L),
        MAC_LEOPARD_SSID_PREFERRED_INDEX(40026L),
        MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS(40027L),
        MAC_LEOPARD_DOT1X_AUTO_CONNECT(40028L),
//     -------------------------------------------------------------------
//         Other
//     -------------------------------------------------------------------
        WINDOWS_SHOW_ICON_WHEN_CONNECTED(40029L),
        WINDOWS_NOTIFY_WHEN_LIMITED(40030L),
//     ---------------------------------------------------------------------------
//                                         SYSTEM
//                                        WINDOWS
//     -------------------------------------------------------------------
//         Registry
//     -------------------------------------------------------------------
//
        DRIVER_DATE(40031L),
//     -------------------------------------------------------------------
//         Mac updates
//     -------------------------------------------------------------------
//
        LEOPARD_UPDATE(40032L),
//     -------------------------------------------------------------------
//         IPv6
//     -------------------------------------------------------------------
        IPV6_CONFIGURATION(40033L),
//     -------------------------------------------------------------------
//         Connection sharing
//     -------------------------------------------------------------------
        CONNECTION_SHARING(40034L),
        /**
         * Sits under the connection sharing banner, but banners are only comments; the enum treats
         * every constant alike, and only the id in parentheses matters to the lookups.
         */
        SNOW_LEOPARD_UPDATE(40035L),
        TIGER_UPDATE(40036L),
        MAC_ONE_TIME_PASSWORD(40037L),
//     ---------------------------------------------------------------------------
//                                         LINUX
//     ---------------------------------------------------------------------------
        LINUX_NETWORKMANAGER_ENABLED(40038L),
        LINUX_NETWORKMANAGER_WIRELESS_ENABLED(40039L),
        LINUX_NETWORKMANAGER_WIRELESS_HW_ENABLED(40040L),
        LINUX_NETWORKMANAGER_MANAGE_INT(40041L),
        LINUX_DOT1X_PEAP_INNER_AUTHENTICATION(40042L),
        LINUX_CONNECTION_NAME(40043L),
        SEVEN_HOSTED_NETWORKING(40044L),
        SSID_PROFILE_TYPE(40045L),
        UBUNTU_FORCE_PEAP_VER(40046L),
//     ---------------------------------------------------------------------------
//                                       IPv6
//     ---------------------------------------------------------------------------
        WINDOWS_IPV6_PROTOCOL_STATE(40047L),
//     ---------------------------------------------------------------------------
//                                       QoS
//     ---------------------------------------------------------------------------
        WINDOWS_FAKE_LLDP_STATE(40048L),
//     -------------------------------------------------------------------
//         Macintosh Network Locations
//     -------------------------------------------------------------------
        MAC_LOCATION_NAME(40049L),
      // -------------------------------------------------------------------
      //     Mac updates
      //      -------------------------------------------------------------------
      //
      LION_UPDATE(40050L),

//    ---------------------------------------------------------------------------
//                                         IOS
//    ---------------------------------------------------------------------------
        IOS_REQUIRE_LOCK_PIN(40051L),
        IOS_ALLOW_SIMPLE_LOCK_PIN(40052L),
        IOS_REQUIRE_ALPHANUMERIC_LOCK_PIN(40053L),
        IOS_MAXIMUM_FAILED_LOCK_ATTEMPTS(40054L),
        /**
         * The number 40055 is skipped here, so a lookup of 40055 resolves to null; the lookups
         * match id values, not positions in the list.
         */
        IOS_MAXIMUM_PASSCODE_AGE(40056L),
        IOS_MINIMUM_COMPLEX_CHARACTERS(40057L),
        IOS_MIN_PASSCODE_LENGTH(40058L),
        IOS_PASSCODE_HISTORY(40059L),

//     ---------------------------------------------------------------------------
//                                       ANDROID
//     ---------------------------------------------------------------------------
        ANDROID_REQUIRE_LOCK_STRENGTH(40061L),
        ANDROID_FORCE_PWD_CHANGE(40062L),
        /**
         * No constant carries 40063, so the text "40063" parses without error in
         * getSettingId(String) yet still yields null from the long lookup.
         */
        ANDROID_TIME_TO_LOCK(40064L),
        ANDROID_TIME_TO_PWD_EXPIRE(40065L),
        ANDROID_PWD_HISTORY_LENGTH(40066L),
        ANDROID_MIN_PWD_LENGTH(40067L),
        ANDROID_MIN_LETTERS_IN_PWD(40068L),
        ANDROID_MIN_LOWERCASE_LETTERS_IN_PWD(40069L),
        ANDROID_MIN_NON_LETTERS_IN_PWD(40070L),
        ANDROID_MIN_NUMERICS_IN_PWD(40071L),
        ANDROID_MIN_SYMBOLS_IN_PWD(40072L),
        ANDROID_MIN_UPPER_CASE_LETTERS_IN_PWD(40073L),
        ANDROID_PROXY_SERVER(40074L),
        // ---------------------------------------------------------------------------
        //                                    MAC
        // ---------------------------------------------------------------------------
        MAC_DOT1X_BAD_PROFILE(40075L),
        MOUNTAIN_LION_UPDATE(40076L),
        MAC_CHECK_FOR_UPDATES(40077L),
        /**
         * Declared under the MAC banner despite its Android name; declaration position fixes only
         * the ordinal and the values() order, which sets the scan order in getSettingId(long),
         * while the match itself uses the id 40078.
         */
        ANDROID_PROXY_BYPASS(40078L),
        // ---------------------------------------------------------------------------
        //                                  MOBILE IOS
        // ---------------------------------------------------------------------------
        IOS_NON_BROADCAST_NETWORK(40079L),
        // ---------------------------------------------------------------------------
        //                                     MAC
        // ---------------------------------------------------------------------------
        MAVERICKS_UPDATE(40080L),

//      ---------------------------------------------------------------------------
//                                        DOT1X
//     ---------------------------------------------------------------------------
//     -------------------------------------------------------------------
//         General
//            60001 - 60999
//     -------------------------------------------------------------------
        SUPPLICANT_MODE(60003L),
        /**
         * General 802.1X ids start at 60003 rather than the banner's 60001, and 60004 and 60013
         * are unassigned, so lookups of 60001, 60002, 60004 and 60013 all return null.
         */
        EAP_TYPE(60005L),
        AUTHENTICATION_MODE(60006L),
        AUTHENTICATION_PERIOD(60007L),
        CACHE_USER_DATA(60008L),
        HELD_PERIOD(60009L),
        MAX_AUTH_FAILURES(60010L),
        MAX_START_REQUESTS(60011L),
        START_PERIOD(60012L),
        SINGLE_SIGNON_TYPE(60014L),
        SINGLE_SIGNON_MAX_DELAY(60015L),
        SINGLE_SIGNON_USER_VLAN(60016L),
        VISTA_LAN_ONEX_ENABLED(60017L),
        VISTA_LAN_ONEX_ENFORCED(60018L),
        USE_SINGLE_SIGNON(60019L),
        COMPUTER_AUTHMODE(60020L),
        MAC_TRUSTED_SERVER_NAMES(60021L),
        SINGLE_SIGNON_ALLOW_ADDITIONAL_DIALOGS(60022L),
        WINDOWS_PMK_CACHING(60023L),
        WINDOWS_PMK_CACHE_TTL(60024L),
        WINDOWS_PMK_CACHE_SIZE(60025L),
//     -------------------------------------------------------------------
//         PEAP
//            61001 - 61100
//     -------------------------------------------------------------------
        PEAP_VALIDATE_SERVER_CERT(61001L),
        /**
         * The PEAP subgroups each take a block of 100 ids per their banners (61001, 61101, 61201,
         * 61301, 61401); the blocks are documentation only, and the constructor accepts any long.
         */
        PEAP_FAST_RECONNECT(61002L),
        PEAP_INNER_TUNNEL(61003L),
        PEAP_CONNECT_TO_SERVER(61004L),
        PEAP_PROMPT_TO_AUTHORIZE_SERVER(61005L),
        PEAP_TRUSTED_CA_LIST(61006L),
        PEAP_DISCONNECT(61007L),
        PEAP_QUARANTINE(61008L),
        PEAP_IDENTITY_PRIVACY(61009L),
        MAC_TRUSTED_CA_LIST(61010L),
//     -------------------------------------------------------------------
//         PEAP-MsChapV2
//            61101 - 61200
//     -------------------------------------------------------------------
        PEAP_MSCHAPV2_CREDENTIAL_SOURCE(61101L),
//     -------------------------------------------------------------------
//         PEAP-TLS
//            61201 - 61300
//     -------------------------------------------------------------------
        PEAP_TLS_CREDENTIAL_SOURCE(61201L),
        PEAP_TLS_SIMPLE_CERT_SELECTION(61202L),
        PEAP_TLS_VALIDATE_SERVER_CERT(61203L),
        PEAP_TLS_CONNECT_TO_SERVER(61204L),
        PEAP_TLS_DIFFERENT_USER_NAME(61205L),
        PEAP_TLS_TRUSTED_CA_LIST(61206L),
//     -------------------------------------------------------------------
//         Certificates
//            61301 - 61400
//     -------------------------------------------------------------------
        ROOT_CA_CERTIFICATE_MACHINE(61301L),
        ROOT_CA_CERTIFICATE_USER(61302L),
        CERTIFICATE_EAP_USER(61303L),
        CERTIFICATE_EAP_SYSTEM(61304L),
        CERTIFICATE_CODESIGN(61305L),
        CERTIFICATE_CLIENT(61306L),
        ALLOW_CERTLESS_ANDROID_DEVICES(61307L),
        INTERMEDIATE_CA_CERTIFICATE_MACHINE(61308L),
        INTERMEDIATE_CA_CERTIFICATE_USER(61309L),
//     -------------------------------------------------------------------
//         TLS
//            61401 - 61500
//     -------------------------------------------------------------------
        TLS_CREDENTIAL_SOURCE(61401L),
        TLS_SIMPLE_CERT_SELECTION(61402L),
        TLS_VALIDATE_SERVER_CERT(61403L),
        TLS_CONNECT_TO_SERVER(61404L),
        TLS_DIFFERENT_USER_NAME(61405L),
        TLS_TRUSTED_CA_LIST(61406L),
        TLS_PROMPT_TO_AUTHORIZE_SERVER(61407L),
//     -------------------------------------------------------------------
//         SecureW2
//     -------------------------------------------------------------------
        SECUREW2_PROFILE_NAME(62000L),
        /**
         * The SecureW2 block starts at 62000 and leaves 62006 and 62025 unassigned, so
         * getSettingId(62006L) and getSettingId(62025L) return null.
         */
        SECUREW2_USE_ALTERNATE_IDENTITY(62001L),
        SECUREW2_USE_ANONYMOUS_IDENTITY(62002L),
        SECUREW2_ALTERNATE_OUTER_IDENTITY(62003L),
        SECUREW2_ENABLE_SESSION_RESUMPTION(62004L),
        SECUREW2_VERIFY_SERVER_CERTIFICATE(62005L),
        SECUREW2_TRUSTED_ROOT_CA_LIST(62007L),
        SECUREW2_VERIFY_SERVER_NAME(62008L),
        SECUREW2_AUTHENTICATION_METHOD(62009L),
        SECUREW2_EAP_TYPE(62010L),
        SECUREW2_PROMPT_USER_FOR_CREDENTIALS(62011L),
        SECUREW2_USER_NAME(62012L),
        SECUREW2_USER_DOMAIN(62013L),
        SECUREW2_USE_USER_CREDENTIALS_FOR_COMPUTER(62014L),
        SECUREW2_SERVER_CERTIFICATE_ON_LOCAL_COMPUTER(62015L),
        SECUREW2_CHECK_FOR_MICROSOFT_EXTENSION(62016L),
        SECUREW2_USER_PASSWORD(62017L),
        SECUREW2_HIDE_DOMAIN(62018L),
        SECUREW2_DISABLE_SAVE_USER_CREDENTIALS(62019L),
        SECUREW2_USE_MS_CACHED_DATA(62020L),
        SECUREW2_ALWAYS_SAVE_USER_CREDENTIALS(62021L),
        SECUREW2_USE_DESCRIPTION(62022L),
        SECUREW2_USE_ALT_USERNAME(62023L),
        SECUREW2_USE_ALT_PASSWORD(62024L),
        SECUREW2_USE_ALT_DOMAIN(62026L),
        SECUREW2_USE_ALT_CREDS_TITLE(62027L),
//     -------------------------------------------------------------------
//         XSupplicant
//            64001 - 64999
//     -------------------------------------------------------------------
        XSUPPLICANT_LOGGING_DIRECTORY(64011L),
        /**
         * XSupplicant ids come in separated runs (64011 to 64021, 64040 to 64042, 64060 to 64063,
         * 64080 to 64084, 64092 to 64094); any number between the runs maps to no constant.
         */
        XSUPPLICANT_LOGGING_LEVEL(64012L),
        XSUPPLICANT_LOGGING_FRIENDLY_WARNINGS(64013L),
        XSUPPLICANT_GLOBAL_SCAN_TIMEOUT(64014L),
        XSUPPLICANT_GLOBAL_ASSOCIATION_TIMEOUT(64015L),
        XSUPPLICANT_GLOBAL_AUTHENTICATION_PERIOD(64016L),
        XSUPPLICANT_GLOBAL_HELD_PERIOD(64017L),
        XSUPPLICANT_GLOBAL_IDLE_PERIOD(64018L),
        XSUPPLICANT_GLOBAL_STALE_WEP_TIMEOUT(64019L),
        XSUPPLICANT_GLOBAL_MAX_STARTS(64020L),
        XSUPPLICANT_GLOBAL_WIRED_DEFAULT(64021L),
        XSUPPLICANT_SERVER_NAME(64040L),
        XSUPPLICANT_VALIDATE_SERVER_CERT(64041L),
        XSUPPLICANT_SERVER_CERT(64042L),
        XSUPPLICANT_CONNECTION_NAME(64060L),
        XSUPPLICANT_RENEW_IP(64061L),
        XSUPPLICANT_CONNECTION_PROFILE(64062L),
        XSUPPLICANT_CONNECTION_INTERFACE(64063L),
        XSUPPLICANT_PROFILE_NAME(64080L),
        XSUPPLICANT_EAP_TYPE(64081L),
        XSUPPLICANT_TRUSTED_SERVER(64082L),
        XSUPPLICANT_OUTER_IDENTITY(64083L),
        XSUPPLICANT_TUNNEL_PROTOCOL(64084L),
        XSUPPLICANT_CACHED_USERNAME(64092L),
        XSUPPLICANT_CACHED_PASSWORD(64093L),
        XSUPPLICANT_ADDTL_SSID(64094L),
//     -------------------------------------------------------------------
//         Other
//            65000 - *
//     -------------------------------------------------------------------
        DOT1X_VALIDATE_SERVER_CERT(65000L),
        /**
         * The "Other" 802.1X band begins at 65000 with an open upper end per its banner; these six
         * constants use 65000 to 65005 in order.
         */
        ANDROID_EAP_TYPE(65001L),
        ANDROID_TTLS_AUTHENTICATION_METHOD(65002L),
        ANDROID_PEAP_INNER_TUNNEL(65003L),
        IOS_ALLOW_TLS_TRUST_EXCEPTIONS(65004L),
        GENERAL_CONNECT_TO_SERVER(65005L),
//      ---------------------------------------------------------------------------
//                                       CLIENT
//     80001 - 90000
//     ---------------------------------------------------------------------------
        AUTO_UPDATE_STATE(80001L),
        FIREWALL_STATE(80002L),
        ANTIVIRUS_STATE(80003L),
        PROCESS_STATE(80004L),
        SERVICE_STATE(80005L),
        SECUREW2_INSTALLED_VERSION(80006L),
        /**
         * The client band jumps from 80006 to 80008 here, so 80007 has no constant and looks up to
         * null.
         */
        HOTFIX_STATE(80008L),
        ANTISPYWARE_STATE(80009L),
        SERVICE_WLAN_AUTOCONFIG_STATE(80010L),
        SERVICE_WIRED_AUTOCONFIG_STATE(80011L),
        SERVICE_NAP_STATE(80012L),
        WINDOWS_WPA2_HOTFIX(80013L),
        WINDOWS_WPA2_HOTFIX_2(80014L),
        SECURITY_CENTER_SERVICE(80015L),
        XSUPPLICANT_VERSION(80016L),
        NAP_QEC_DHCP(80017L),
        NAP_QEC_EAP(80018L),
        WINDOWS_XP_SERVICE_PACK(80019L),
        SYSTEM_CLOCK(80020L),
        MAC_FIREWALL(80021L),
        GPO_NETWORK_START_TIMEOUT(80022L),
//     -------------------------------------------------------------------
//         .Net Framework
//     -------------------------------------------------------------------
        DOTNET_INSTALLED_VERSION(80023L),
//     -------------------------------------------------------------------
//         General
//     -------------------------------------------------------------------
        SYSTEM_CLOCK_BY_URL(80024L),
        APPLICATION_INSTALLED(80025L),
        WINDOWS_VISTA_SERVICE_PACK(80026L),
        WINDOWS_7_SERVICE_PACK(80027L),
//     -------------------------------------------------------------------
//         Proxy
//     -------------------------------------------------------------------
        HTTP_PROXY_SETTING(80028L),
        HTTP_PROXY_MATCHIE(80029L),
        HTTP_PROXY_PIE_SETTING(80030L),

        WINDOWS_WIRELESS_POWER(80031L),
//      ---------------------------------------------------------------------------
//                                       ANDROID 2
//     ---------------------------------------------------------------------------
        ANDROID_DONT_USE_KEYSTORE(80032L),
        ANDROID_DONT_USE_KEYSTORE_WORKAROUNDS(80033L),
        ANDROID_FAIL_TO_FAIL(80034L),
        ANDROID_TLS_USE_USER_PWD(80035L),

//      ---------------------------------------------------------------------------
//                                       iOS 2
//     ---------------------------------------------------------------------------
        IOS_HTTP_PROXY_SETTING(80036L),

//      ---------------------------------------------------------------------------
//                                       ANDROID 3
//     ---------------------------------------------------------------------------
        ANDROID_BLOCK_ROOTED_AND_CUSTOM(80037L),
        ANDROID_FORCE_PASSWORD(80038L),

//     ---------------------------------------------------------------------------
//                                       LINUX 2
//     ---------------------------------------------------------------------------
        UBUNTU_FILE_PERMISSIONS(90000L),
        UBUNTU_INTERFACES_FILE(90001L),
        /**
         * The semicolon ends the constant list; 90002 is the highest id declared and NONE's 0 the
         * lowest, so every shown id lies between 0 and 90002.
         */
        MOBILECONFIG_ID(90002L);


        /**
         * A final primitive, so each constant's id is fixed when the enum class initialises, and
         * getId can never return null.
         */
        private final long id;

        /**
         * Enum constructors are implicitly private, so the only place an id is assigned is the
         * argument written beside each constant above.
         */
        SettingId(long id) {
            this.id = id;
        }

        // return the id;
        public long getId() {
            // Returns the number both lookups compare against; for example, NONE gives 0 and TEST
            // gives 1.
            return id;
        }
    }

    /**
     * A utility method to convert a setting id string to a SettingId enum value.
     * Returns null if the string is not a number or no match is found.
     */
    public static final SettingId getSettingId( String settingIdStr ) {
        // Any NumberFormatException from parsing ends in null below. That covers letters, a
        // decimal point, surrounding spaces, a null reference and numbers beyond the long range,
        // while a leading minus or plus sign is accepted.
        try {
            // The primitive result is boxed into a Long here and unboxed again when passed on,
            // because the only overload that accepts it is getSettingId(long); for example,
            // "61003" becomes 61003L and returns PEAP_INNER_TUNNEL.
            Long settingIdLong = Long.parseLong(settingIdStr);
            return getSettingId(settingIdLong);
        }
        catch (NumberFormatException e) {
            // Unparseable text and a valid number with no matching constant both produce null, so
            // a caller cannot tell the two cases apart from the result alone.
            return null;
        }
    }

    /**
     * A linear search used by the string overload and callable directly; it returns the first
     * constant in declaration order whose id equals the argument, or null. Note that 0 returns
     * NONE rather than null.
     */
    public static final SettingId getSettingId( long settingId ) {
        // values() returns a fresh copy of the constants array on every call, so each lookup
        // allocates an array and may walk every constant before giving up.
        SettingId[] ids = SettingId.values();
        for ( SettingId ns : ids ) {
            // An exact primitive comparison; negative numbers and numbers in the gaps between
            // assigned ids never match.
            if ( ns.getId() == settingId ) {
                return ns;
            }
        }
        // Reached only when the scan finishes without a match, for example getSettingId(40018L) or
        // getSettingId(-1L).
        return null;
    }
}
