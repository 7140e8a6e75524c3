/*
 * Maps each named text or setting to a numeric id and reads its value from the "resources" bundle,
 * keyed by that id written as a decimal string. The bundle loads once during class initialization;
 * if loading fails the error is logged as fatal and rethrown, so the class cannot be used. Calling
 * getValue on a constant looks up its own id. getResoureString goes the other way: it turns a
 * numeric string back into a constant through a lookup table that is filled on the first lookup.
 */
package com.telsavan.common.util;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class Resources {
	/**
	 * Static initializers run in the order they appear, so the logger must be assigned before the
	 * bundle block below, whose catch clause logs through it.
	 */
	private static final Logger log = Logger.getLogger(Resources.class); // important that this is first
	
	private static final ResourceBundle RESOURCES;	
	static {
		try {
			// The base name is resolved with the default locale, so a locale-specific variant of
			// the bundle is chosen when one exists.
			RESOURCES = ResourceBundle.getBundle("resources");
		} catch (RuntimeException e) {
			log.fatal("Unable to open resources.", e);
			// Rethrowing makes class initialization fail, and the JVM then reports later uses of
			// Resources as NoClassDefFoundError instead of running with no bundle.
			throw e;
		}
	}
	
	/**
	 * Reverse index from numeric id to constant. It stays empty until the first getResourceString
	 * call fills it, and it is only touched inside that synchronized method.
	 */
	private static final HashMap<Long, ResourceString> cls_Map = new HashMap<Long, ResourceString>();
	
	/**
	 * Each constant's number is its key in the bundle. The ids skip values (for example 114 jumps
	 * to 118), so they are not positions. Every id must be unique, because the reverse index keeps
	 * only the last constant put for a given id.
	 */
	public static enum ResourceString {
		BUILD_LABEL							(1),
		COMPANY_NAME						(100),
		PRODUCT_NAME						(101),
		COPYRIGHT							(102),
		LEGAL_COMPANY_NAME					(103),
		WEBSITE								(104), 
		APPLICATION_TITLE					(105),
		PRODUCT_SUPPORT_EMAIL				(106),
		UNLOCK_PASSWORD						(107),
		UPPER_LEFT_LINE						(108),
		TOPBAR_HTML							(109),
		SLOGAN								(110),
		CONTACT_US_EMAIL					(111),
		APPLICATION_NAME					(112),
		LICENSE_EMAIL						(113),
		SUPPORT_FYI_EMAIL					(114),
		ORANGE_COLOR						(118),
		HOME_URL							(119),
		PAGE_HELP_BACKGROUND_COLOR			(120),
		TABLE_HEADER_BACKGROUND_COLOR		(121),
		UNSELECTED_TAB_BACKGROUND_COLOR		(122),
		UNSELECTED_TAB_FONT_COLOR			(123),
		SLOGAN_FONT_COLOR					(124),
		INTERNAL_DESCRIPTION_BACKGROUND_COLOR (126),
		SELECTED_TAB_BACKGROUND_COLOR		(127),
		ALLOW_SELF_CREATION					(128),
		WORK_AREA_BACKGROUND_COLOR			(129),
		BOTTOM_BAR_BACKGROUND_COLOR			(130),
		FOOTER_BACKGROUND_COLOR				(131),
		BUTTON_LOCATION_ON_TOP				(132),
		HEADER_TEXT_CENTERED				(133),
		MENU_BACKGROUND_COLOR				(134),
		SELECTED_TAB_FONT_COLOR				(135),
		FONT_FAMILY							(136),
		MENU_ON_TOP							(139),
		MAIN_TAB							(140),
		ADVANCED_TAB						(141),
		NETWORKS_TAB						(142),
		DOWNLOADS_TAB						(143),
		ADMINISTRATIVE_TAB 					(144),
		SUPPORT_TAB							(145),
		LOGOUT_TAB							(146),
		MINIMUM_SUPPORT_LEVEL				(147),
		MESSAGE_OF_THE_DAY					(148),
		UNDER_MAINTANANCE					(149),
		LINK_HOVER_COLOR					(150),
		SELECTED_TAB_LINK_HOVER_COLOR		(151),
		ALERT_BOX_BACKGROUND_COLOR			(152),
		MENU_SEPARATOR_COLOR				(153),
		EMAIL_NEW_ACCOUNT_SUBJECT			(154),
		EMAIL_NEW_ACCOUNT_BODY				(155),
		EMAIL_NEW_LICENSE_PERPETUAL_SUBJECT (156),
		EMAIL_NEW_LICENSE_PERPETUAL_BODY	(157),
		EMAIL_NEW_LICENSE_SUBSCRIPTION_SUBJECT (158),
		EMAIL_NEW_LICENSE_SUBSCRIPTION_BODY (159),
		EMAIL_PASSWORD_RESET_SUBJECT		(160),
		EMAIL_PASSWORD_RESET_BODY			(161),
		REQUIRE_EULA_ON_DOWNLOAD			(162),
		
		//Product-specific information
		PRODUCT_FOLDER_NAME					(180),
		PRODUCT_FILE_NAME					(181),
		LINUX_X86_EXECUTABLE_NAME			(182),
		ANDROID_PACKAGE_NAME				(184),
		ANDROID_MIMETYPE					(185),
		ANDROID_DNS_TARGET					(186),
		LINUX_X86_TAR_NAME					(187),
		LINUX_X64_TAR_NAME					(188),
		LINUX_X64_EXECUTABLE_NAME			(189),
		
		IDENTITY_SHORT_NAME					(201),
		EULA_STATE							(202),
		SUPPORT_SMTP_SERVER					(203),
		SUPPORT_SMTP_USER_NAME				(204),
		SUPPORT_SMTP_PASSWORD				(205),
		EULA_LABEL							(206),
		
		//Page titles
		WIZARD_PAGE_1_TITLE					(210),
		WIZARD_PAGE_2_TITLE					(211),
		WIZARD_PAGE_3_TITLE					(212),
		WIZARD_PAGE_4_APPLET_TITLE			(213),
		WIZARD_PAGE_4_ACTIVEX_TITLE			(214),
		WIZARD_PAGE_4_DOWNLOAD_TITLE		(215),
		WIZARD_PAGE_5_DOWNLOAD_TITLE		(216),
		
		//Application
		WEB_SERVER_URL						(217),
		DEFAULT_ACTION   					(218),
		
		//Supported Devices
		UNSUPPORTED_OS_MESSAGE	            (219),
		
		//Page instructions and text
		WIZARD_PAGE_1_INSTRUCTIONS			(220),
		WIZARD_PAGE_1_EULA_PHRASE			(221),
		WIZARD_PAGE_4_MAC_TITLE				(222),

		HTML_LOADER_BACKGROUND_COLOR		(227),
		HTML_LOADER_HEADER_FONT_COLOR		(228),
		HTML_LOADER_TAG_LINE				(229),
		HTML_PAGE_1_TEXT					(230),
		ANDROID_INSTRUCTIONS				(231),
		IOS_INSTRUCTIONS					(232),
		UBUNTU_AND_FEDORA_INSTRUCTIONS		(233),
		MAC_INSTRUCTIONS					(234),
		WINDOWS_INSTRUCTIONS				(235),
		HTML_PAGE_4_TEXT					(236),
		START_BUTTON						(237),
		ACTIVEX_INSTRUCTIONS				(238),
		ACTIVEX_INSTRUCTIONS_2				(239),
		MANUAL_OPTION_TEXT					(240),
		DETECTING_APPLET_TEXT				(241),
		APPLET_INSTRUCTIONS					(242),
		IPHONE_INSTALL_INSTRUCTIONS			(243),
		IPHONE_POSTINSTALL_INSTRUCTIONS		(244),
		WEBSERVER_USERNAME_VARIABLE			(245),
		WEBSERVER_PASSWORD_VARIABLE			(246),
		IOS_CREDENTIAL_PROMPT				(247),
		ACTIVEX_INSTRUCTIONS_IE9			(249),
		APPLICATION_ACTIVE_TAB_FONT_COLOR	(250),
		APPLICATION_ACTIVE_TAB_BACKGROUND_COLOR	(251),
		APPLICATION_ACTIVE_TAB_BORDER_COLOR	(252),
		APPLICATION_INACTIVE_TAB_FONT_COLOR	(253),
		APPLICATION_INACTIVE_TAB_BACKGROUND_COLOR	(254),
		APPLICATION_INACTIVE_TAB_BORDER_COLOR	(255),
		APPLICATION_TAB_SHAPE 				(256),
		APPLICATION_LINE_COLOR				(257),
		APPLICATION_PROGRESS_COLOR			(258),
		APPLICATION_OUTLINE_COLOR			(259),
		APPLICATION_BACKGROUND_COLOR		(260),
		APPLICATION_DISABLED_COLOR			(261),
		APPLICATION_DISPLAY_LOGO			(262),
		APPLICATION_SHADOW_WIDTH			(263),
		APPLICATION_SELECTION_COLOR			(264),
		APPLICATION_MAIN_TEXT_COLOR			(265),
		APPLICATION_USES_ROUNDED_CORNERS	(266),
		MAC_LION_AND_MOUNTAIN_LION_INSTRUCTIONS (267),
		MAC_POSTINSTALL_INSTRUCTIONS 		(269),
		APPLETV_POSTINSTALL_INSTRUCTIONS 	(270),
		
		//Journey Tab titles.
		WELCOME_TAB_TITLE					(300),
		CONFIGURE_TAB_TITLE					(302),
		CONNECT_TO_NETWORK_TAB_TITLE		(305),
		AUTHENTICATE_TAB_TITLE				(306),
		VALIDATE_CONNECTIVITY_TAB_TITLE		(307),
		CONNECTED_TAB_TITLE					(308),
		
		//Journey Tab message texts.
		WELCOME_TAB_MESSAGE					(310),
		CONFIGURE_TAB_MESSAGE				(312),
		CONNECT_TO_NETWORK_TAB_MESSAGE		(315),
		AUTHENTICATE_TAB_MESSAGE			(316),
		VALIDATE_CONNECTIVITY_TAB_MESSAGE	(317),
		CONNECTED_TAB_MESSAGE				(318),

		//Interface Type Naming
		INTERFACE_TYPE_WIRED		         (330),
		INTERFACE_TYPE_WIRELESS              (331),
		INTERFACE_TYPE_BRIDGE			     (332),
		INTERFACE_TYPE_UNKNOWN	             (333),
		
		// Miscellaneous Texts
		AUTHENTICATION_WAIT_TIME             (334),
		AUTHENTICATION_ASSISTANCE_TEXT       (335),
		UNSUPPORTED_DEVICE_TEXT		         (336),
		PRE_CREDENTIAL_TEXT					 (337),
		ADMIN_CREDENTIAL_TEXT				 (338),
		APPLICATION_STARTED_MESSAGE			 (339),
		LINUX_KEYCHAIN_BEHAVIOR				 (340),
		NETWORK_SELECTION_LABEL				 (341),
		
		//Error Messages
		ERROR_NO_CONFIGURATION				(400),
		ERROR_NIC_FAILED_DISCONNECT			(401),
		ERROR_NIC_FAILED_RECONNECT			(402),
		ERROR_FAILED_AUTHENTICATION	 		(403),
		ERROR_FAILED_IP						(404),
		ERROR_FAILED_VALIDATION				(405),
		UNSUPPORTED_NETWORK_CARD_MESSAGE	(407),
		UNSUPPORTED_NETWORK_CARD_URL_CAPTION(408),
		UNSUPPORTED_NETWORK_CARD_URL		(409),
		ERROR_FAILED_AUTHENTICATION_WITH_PREPROMPTING	 	(410),
		ERROR_FAILED_ASSOCIATION            (413),
		ERROR_INVALID_USERNAME              (414),
		UNSUPPORTED_PHY_TYPE_MESSAGE	    (415),
		ERROR_REGISTRATION_URL_401			(416),
		ERROR_FAILED_AUTHENTICATION_ON_WIN8_WITH_PEAP		(417),
		
		//OS Settings Texts
		GENERIC_OS_SETTINGS_TITLE            (500),
		SPECIFIC_OS_SETTINGS_TITLE	         (501),
		SELECT_NETWORK_TITLE		         (502),

		/**
		 * These ids sit far above the other groups, so they stay clear of any growth in the lower
		 * ranges.
		 */
		CA_HOST_NAME							 (10001),
		CA_NAME									 (10002),
		REQUEST_ATTRIBUTES						 (10003),
		CA_USE_CONTAINER_AUTH					 (10004),
		CA_ALLOW_DOMAIN_LOOKUP					 (10005),
		CA_DOMAINS_TO_SEARCH					 (10006),
		CA_USE_GUID_FOR_PASSWORD				 (10007),
		;

		/**
		 * The id fixed at declaration; it is used both as the bundle key and as the reverse-index
		 * key.
		 */
		private final long cls_Id;
		
		ResourceString(long id) {
			cls_Id = id;
		}

		public long getId() {
			return cls_Id;
		}

		public String getValue() {
			try {
				// Appending an empty string turns the id into its decimal text, so WEBSITE (104)
				// reads the bundle key "104".
				return RESOURCES.getString(getId() + "");
			} catch (MissingResourceException e) {
				// A missing key is logged and yields an empty string rather than an exception, so
				// callers cannot tell a missing entry from an empty value.
				log.warn("Resource " + getId() + " is missing.", e);
				return "";
			}
		}		
	}
	
	/**
	 * Returns null for text that does not parse as a long, such as "abc" or null, and also for a
	 * number with no constant, such as "115", because the map lookup finds nothing.
	 */
	public static final ResourceString getResoureString(String id) {
		try {
			return getResourceString(Long.parseLong(id));
		} catch (NumberFormatException e) { // FALL THROUGH
		}
		return null;
	}
	
	/**
	 * Static synchronization locks on the Resources class, so the empty check and the one-time
	 * fill cannot interleave between threads. After the first call the map holds every constant,
	 * so it is never refilled.
	 */
	private static final synchronized ResourceString getResourceString(long id) {
		if (cls_Map.size() == 0)
			for (ResourceString resourceString : ResourceString.values()) 
				cls_Map.put(resourceString.getId(), resourceString);
		return cls_Map.get(id);
	}
}
