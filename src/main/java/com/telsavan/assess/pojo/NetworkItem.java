/*
 * Holds the settings of one network entry, its ordered list of Profile objects and an Options set,
 * and writes them out as a network_item XML element. The settings cover names and descriptions,
 * validation and registration URLs, credential defaults and prompt rules, and conflict, completion
 * and migration behaviors. getXml and getXmlForSnapshot send every field through XmlUtil, handing
 * most attributes their DEFAULT_ constant alongside the current value. The default password and
 * admin info are kept as stored and pass through Encode only in their getters, while the
 * serializer writes the stored form. determineProfile and getPotentialProfiles pick profiles by
 * testing each one against a Condition array.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.Encode;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * As an Xmlable, its XML comes from getXml, which delegates to getXmlForSnapshot with no profile
 * so that every profile is written.
 */
public class NetworkItem 
	implements Xmlable
{
	/**
	 * Codes held in cls_SubmitBehavior; DEFAULT_SUBMIT_BEHAVIOR is 1, so a new item starts at
	 * SUBMIT_BEHAVIOR_PROMPT_DEFAULT_AUTO.
	 */
	public static final int SUBMIT_BEHAVIOR_PROMPT_DEFAULT_MANUAL = 0;
	public static final int SUBMIT_BEHAVIOR_PROMPT_DEFAULT_AUTO = 1;
	public static final int SUBMIT_BEHAVIOR_MANUAL_SUBMIT = 2;
	public static final int SUBMIT_BEHAVIOR_AUTO_SUBMIT = 3;
	
	/**
	 * The ATTRIBUTE_ names go on the opening network_item tag, and the ELEMENT_ names become its
	 * child elements, in the order getXmlForSnapshot writes them.
	 */
	public static final String ELEMENT_NETWORK_ITEM = "network_item";
	public static final String ATTRIBUTE_IS_DEFAULT = "is_default";
	public static final String ATTRIBUTE_FIX_AUTOMATICALLY = "fix_automatically";
	public static final String ATTRIBUTE_FORCE_NIC_SELECTION = "force_nic_selection";
	public static final String ATTRIBUTE_LOGIN_STYLE = "login_style"; 
	public static final String ATTRIBUTE_ENABLE_REMOTE_UPLOAD = "enable_remote_upload";
	public static final String ATTRIBUTE_COMPLETION_BEHAVIOR = "completion_behavior";
	public static final String ATTRIBUTE_SHOW_PRE_CREDENTIAL = "show_pre_creds";
	public static final String ATTRIBUTE_DISABLE_DOMAIN = "disable_domain";
	public static final String ATTRIBUTE_SUBMIT_BEHAVIOR = "submit_behavior";
	public static final String ATTRIBUTE_PRE_CREDENTIAL_CASE = "pre_credential_case";
	public static final String ATTRIBUTE_DHCP_WAIT = "dhcp_wait";
	public static final String ATTRIBUTE_MIGRATION_BEHAVIOR = "migration_behavior";
	public static final String ATTRIBUTE_IS_HIDDEN = "is_hidden";
	

	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_DESCRIPTION = "description";
	public static final String ELEMENT_VALIDATION_URL = "validation_url";
	public static final String ELEMENT_VALIDATION_GREP = "validation_grep";
	public static final String ELEMENT_REGISTRATION_URL = "registration_url";
	public static final String ELEMENT_REGISTRATION_BEHAVIOR = "registration_behavior";
	public static final String ELEMENT_REGISTRATION_COOKIE = "registration_cookie";
	public static final String ELEMENT_ENDPOINT_URL = "endpoint_url";
	public static final String ELEMENT_USERNAME_DESCRIPTION = "username_description";
	public static final String ELEMENT_DEFAULT_USERNAME = "default_username";
	public static final String ELEMENT_PASSWORD_DESCRIPTION = "password_description";
	public static final String ELEMENT_DEFAULT_PASSWORD = "default_password";
	public static final String ELEMENT_DEFAULT_DOMAIN = "default_domain";
	public static final String ELEMENT_PRE_CREDENTIAL_TEXT = "pre_credential_text";
	public static final String ELEMENT_PRE_CREDENTIAL_LINK_NAME = "pre_credential_link_name";
	public static final String ELEMENT_PRE_CREDENTIAL_LINK_URL = "pre_credential_link_url";
	public static final String ELEMENT_PRE_CREDENTIAL_REGEX = "pre_credential_regex";
	public static final String ELEMENT_PRE_CREDENTIAL_REPLACEMENT_REGEX = "pre_credential_replacement_regex";
	public static final String ELEMENT_PRE_CREDENTIAL_SUFFIX = "pre_credential_suffix";
	public static final String ELEMENT_AUTHENTICATION_ASSISTANCE_TEXT = "authentication_assistance";
	public static final String ELEMENT_MESSAGE = "message";  
	public static final String ELEMENT_ADMIN_INFO = "admin_info";
	
	/**
	 * The conflict behavior is written as an attribute of the opening tag, while the SSID list it
	 * relates to is written as a child element.
	 */
	public static final String ATTRIBUTE_CONFLICT = "conflict";
	public static final String ELEMENT_CONFLICT_SSID = "ssid_conflict";

	public static final String ELEMENT_PROFILES = "profiles";

	/**
	 * Each default both initializes its field and is passed to XmlUtil.createAttribute with the
	 * current value, so changing one here affects both places.
	 */
	public static final boolean DEFAULT_IS_DEFAULT = false;
	public static final boolean DEFAULT_FIX_AUTOMATICALLY = true;
    public static final boolean DEFAULT_FORCE_NIC_SELECTION = false;
	/**
	 * Zero sets none of the upload bits, so all three isRemoteUploadEnabled checks return false
	 * for a new item.
	 */
	public static final int DEFAULT_ENABLE_REMOTE_UPLOAD = 0;
	public static final int DEFAULT_COMPLETION_BEHAVIOR = 1;
	public static final boolean DEFAULT_SHOW_PRE_CREDENTIALS = true;
	public static final boolean DEFAULT_DISABLE_DOMAIN = true;
	public static final int DEFAULT_SUBMIT_BEHAVIOR = 1;
	public static final int DEFAULT_CONFLICT_BEHAVIOR = 0;
	public static final int DEFAULT_PRE_CREDENTIAL_CASE = 0;
	public static final int DEFAULT_DHCP_WAIT_SECONDS = 0;
	public static final int DEFAULT_MIGRATION_BEHAVIOR = 1;
	

	/**
	 * Conflict codes for cls_ConflictBehavior; the default of 0 is CONFLICT_BEHAVIOR_MANUAL.
	 */
	public static final int CONFLICT_BEHAVIOR_MANUAL = 0;
	public static final int CONFLICT_BEHAVIOR_DELETE = 1;
	public static final int CONFLICT_BEHAVIOR_NOTHING = 2;

	/**
	 * Completion codes are not declared in numeric order; the default of 1 is
	 * COMPLETION_BEHAVIOR_SHOW_REVERT, not 0.
	 */
	public static final int COMPLETION_BEHAVIOR_SHOW_REVERT = 1;
	public static final int COMPLETION_BEHAVIOR_HIDE_REVERT = 0;
	public static final int COMPLETION_BEHAVIOR_AUTO_CLOSE = 2;
	public static final int COMPLETION_BEHAVIOR_CREATE_SHORTCUT = 3;
	public static final int COMPLETION_BEHAVIOR_GOTO_ANOTHER_NETWORK = 4;
	public static final int COMPLETION_BEHAVIOR_GOTO_ANOTHER_NETWORK_WITHOUT_NIC = 5;
	

	/**
	 * String fields start as "" rather than null, but only setMessage replaces null, so the other
	 * setters can still store null.
	 */
	private String cls_Name = "";
	private Contact cls_Contact = new Contact();
	private boolean cls_IsDefault = DEFAULT_IS_DEFAULT;
	private String cls_Description = "";
	
	private boolean cls_FixAutomatically = DEFAULT_FIX_AUTOMATICALLY;
	private boolean cls_ForceNicSelection = DEFAULT_FORCE_NIC_SELECTION;
	/**
	 * Unlike its neighbours this field has no DEFAULT_ constant, so it starts at Java's 0 and its
	 * attribute is written without a default argument.
	 */
	private int cls_LoginStyle;
	/**
	 * A bit mask read by the isRemoteUploadEnabled methods: 0x1 for logs, 0x2 for hardware info,
	 * 0x4 for state info.
	 */
	private int cls_EnableRemoteUpload = DEFAULT_ENABLE_REMOTE_UPLOAD;
	private int cls_MigrationBehavior = DEFAULT_MIGRATION_BEHAVIOR;
	private boolean cls_IsHidden = false;
	
	private String cls_ValidationUrl = "";
	private String cls_ValidationGrep = "";
	private String cls_RegistrationUrl = "";
	/**
	 * While this stays 0, getXmlForSnapshot leaves out the registration_behavior element entirely.
	 */
	private int cls_RegistrationBehavior = 0;
	private String cls_RegistrationCookie = "";
	private String cls_EndpointUrl = "";
	
	private int cls_CompletionBehavior = DEFAULT_COMPLETION_BEHAVIOR;
	
	private boolean cls_ShowPreCredentials = DEFAULT_SHOW_PRE_CREDENTIALS;
	private String cls_UserNameDescription = "";
	private String cls_DefaultUserName = "";
	private String cls_PasswordDescription = "";
	/**
	 * Holds the password in its stored form; getDefaultPassword returns it passed through
	 * Encode.xpcDeobsfucate, and the XML gets the stored form unchanged.
	 */
	private String cls_DefaultPassword = "";
	private String cls_DefaultDomain = "";
	
	private boolean cls_DisableDomain = DEFAULT_DISABLE_DOMAIN;
	private int cls_SubmitBehavior = DEFAULT_SUBMIT_BEHAVIOR;
	
	private String cls_PreCredentialText = "";
	private String cls_PreCredentialHelpLinkName = "";
	private String cls_PreCredentialHelpLinkUrl = "";
	private String cls_PreCredentialRegex = "";
	private String cls_PreCredentialReplacementRegex = "";
	private int cls_PreCredentialCase = DEFAULT_PRE_CREDENTIAL_CASE;
	private String cls_PreCredentialSuffix = "";
	
	private String cls_AuthenticationAssistanceText = "";
	
	private int cls_ConflictBehavior = DEFAULT_CONFLICT_BEHAVIOR;
	private String cls_ConflictSsids = "";

	private String cls_Message = "";
	
	/**
	 * A compound value read by getDecipheredAdminInfo: one Encode.xpcCompoundDeobsfucate pass,
	 * then fields separated by semicolons.
	 */
	private String cls_AdminInfo = "";
	
	private int cls_DhcpWaitSeconds = DEFAULT_DHCP_WAIT_SECONDS;
	

	/**
	 * Both references are final, but the contents change through addProfile and addOption, and
	 * getOptions hands out the live Options object.
	 */
	private final Vector<Profile> cls_Profiles = new Vector<Profile>();
	private final Options cls_Options = new Options();
	
	
	
	
	public NetworkItem()
	{
	}
	
	/**
	 * Sets only the name; every other field keeps its declared default.
	 */
	public NetworkItem(String name)
	{
		setName(name);
	}

	public void setName(String name)
	{
		cls_Name = name;
	}
	public String getName()
	{
		return cls_Name;
	}

	public void setDescription(String val)
	{
		cls_Description = val;
	}
	public String getDescription()
	{
		return cls_Description;
	}

	/**
	 * getXmlForSnapshot calls getXml on the stored contact, so it must be non-null by the time the
	 * item is serialized.
	 */
	public void setContact(Contact val)
	{
		cls_Contact = val;
	}
	public Contact getContact()
	{
		return cls_Contact;
	}

	public void setIsDefault(boolean val)
	{
		cls_IsDefault = val;
	}
	public boolean getIsDefault()
	{
		return cls_IsDefault;
	}
	
	public void setIsHidden(boolean val)
	{
		cls_IsHidden = val;
	}
	public boolean getIsHidden()
	{
		return cls_IsHidden;
	}

	public void setFixAutomatically(boolean val)
	{
		cls_FixAutomatically = val;
	}
	public boolean getFixAutomatically()
	{
		return cls_FixAutomatically;
	}

	public void setForceNicSelection(boolean val)
	{
		cls_ForceNicSelection = val;
	}
	public boolean getForceNicSelection()
	{
		return cls_ForceNicSelection;
	}

	public void setLoginStyle(int val)
	{
		cls_LoginStyle = val;
	}
	public int getLoginStyle()
	{
		return cls_LoginStyle;
	}

	public void setEnableRemoteUpload(int val)
	{
		cls_EnableRemoteUpload = val;
	}
	public int getEnableRemoteUpload()
	{
		return cls_EnableRemoteUpload;
	}
	
	/**
	 * Each of these three checks tests one bit of the mask; for example a value of 5 (binary 101)
	 * enables logs and state info but not hardware info.
	 */
	public boolean isRemoteUploadEnabledForLogs()
	{
		return (getEnableRemoteUpload() & 0x1) > 0;
	}
	
	public boolean isRemoteUploadEnabledForHardwareInfo()
	{
		return (getEnableRemoteUpload() & 0x2) > 0;
	}
	
	public boolean isRemoteUploadEnabledForStateInfo()
	{
		return (getEnableRemoteUpload() & 0x4) > 0;
	}

	public void setValidationUrl(String val)
	{
		cls_ValidationUrl = val;
	}
	public String getValidationUrl()
	{
		return cls_ValidationUrl;
	}

	public void setValidationGrep(String val)
	{
		cls_ValidationGrep = val;
	}
	public String getValidationGrep()
	{
		return cls_ValidationGrep;
	}

	public void setRegistrationUrl(String val)
	{
		cls_RegistrationUrl = val;
	}
	public String getRegistrationUrl()
	{
		return cls_RegistrationUrl;
	}

	public void setRegistrationBehavior(int val)
	{
		cls_RegistrationBehavior = val;
	}
	public int getRegistrationBehavior()
	{
		return cls_RegistrationBehavior;
	}

	public void setRegistrationCookie(String val)
	{
		cls_RegistrationCookie = val;
	}
	public String getRegistrationCookie()
	{
		return cls_RegistrationCookie;
	}

	public void setEndpointUrl(String val)
	{
		cls_EndpointUrl = val;
	}
	public String getEndpointUrl()
	{
		return cls_EndpointUrl;
	}
	
	public void setCompletionBehavior(int val)
	{
		cls_CompletionBehavior = val;
	}
	public int getCompletionBehavior()
	{
		return cls_CompletionBehavior;
	}
	
	public void setShowPreCredentials(boolean val)
	{
		cls_ShowPreCredentials = val;
	}
	public boolean getShowPreCredentials()
	{
		return cls_ShowPreCredentials;
	}

	public void setUserNameDescription(String val)
	{
		cls_UserNameDescription = val;
	}
	public String getUserNameDescription()
	{
		return cls_UserNameDescription;
	}

	public void setDefaultUserName(String val)
	{
		cls_DefaultUserName = val;
	}
	public String getDefaultUserName()
	{
		return cls_DefaultUserName;
	}

	public void setPasswordDescription(String val)
	{
		cls_PasswordDescription = val;
	}
	public String getPasswordDescription()
	{
		return cls_PasswordDescription;
	}

	public void setDefaultPassword(String val)
	{
		cls_DefaultPassword = val;
	}
	/**
	 * Private raw accessor, so that serialization writes the stored password rather than the
	 * result of getDefaultPassword.
	 */
	private String getEncryptedDefaultPassword()
	{
		return cls_DefaultPassword;
	}
	public String getDefaultPassword()
	{
		// Returns the stored value after Encode.xpcDeobsfucate, not the field as set.
		return Encode.xpcDeobsfucate(cls_DefaultPassword);
	}

	public void setDefaultDomain(String val)
	{
		cls_DefaultDomain = val;
	}
	public String getDefaultDomain()
	{
		return cls_DefaultDomain;
	}
	
	public void setDisableDomain(boolean val)
	{
		cls_DisableDomain = val;
	}
	public boolean getDisableDomain()
	{
		return cls_DisableDomain;
	}
	
	public void setSubmitBehavior(int val)
	{
		cls_SubmitBehavior = val;
	}
	public int getSubmitBehavior()
	{
		return cls_SubmitBehavior;
	}
	
	public void setPreCredentialText(String str)
	{
		cls_PreCredentialText = str;
	}
	public String getPreCredentialText()
	{
		return cls_PreCredentialText;
	}
	
	public void setPreCredentialHelpLinkName(String str) //pre_credential_link_name 
	{
		cls_PreCredentialHelpLinkName = str;
	}
	public String getPreCredentialHelpLinkName()
	{
		return cls_PreCredentialHelpLinkName;
	}
	
	public void setPreCredentialHelpLinkUrl(String str)
	{
		cls_PreCredentialHelpLinkUrl = str;
	}
	public String getPreCredentialHelpLinkUrl()
	{
		return cls_PreCredentialHelpLinkUrl;
	}
	
	public void setPreCredentialRegex(String str)
	{
		cls_PreCredentialRegex = str;
	}
	public String getPreCredentialRegex()
	{
		return cls_PreCredentialRegex;
	}
	
	public void setPreCredentialReplacementRegex(String str)
	{
		cls_PreCredentialReplacementRegex = str;
	}
	public String getPreCredentialReplacementRegex()
	{
		return cls_PreCredentialReplacementRegex;
	}
	
	public void setPreCredentialCase(int val)
	{
		cls_PreCredentialCase = val;
	}
	public int getPreCredentialCase()
	{
		return cls_PreCredentialCase;
	}
	
	public void setPreCredentialSuffix(String str)
	{
		cls_PreCredentialSuffix = str;
	}
	public String getPreCredentialSuffix()
	{
		return cls_PreCredentialSuffix;
	}
	
	public void setAuthenticationAssistanceText(String str)
	{
		cls_AuthenticationAssistanceText = str;
	}
	public String getAuthenticationAssistanceText()
	{
		return cls_AuthenticationAssistanceText;
	}

	public void setConflictBehavior(int behavior)
	{
		cls_ConflictBehavior = behavior;
	}
	public int getConflictBehavior()
	{
		return cls_ConflictBehavior;
	}
	
	public void setConflictSsids(String ssids)
	{
		cls_ConflictSsids = ssids;
	}
	public String getConflictSsids()
	{
		return cls_ConflictSsids;
	}
	
	public void setMessage(String message)
	{
		// Null is stored as "", so getMessage and the message element never see null.
		cls_Message = (message != null ? message : "");
	}
	public String getMessage()
	{
		return cls_Message;
	}

	public void setDhcpWaitSeconds(int secs)
	{
		cls_DhcpWaitSeconds = secs;
	}
	public int getDhcpWaitSeconds()
	{
		return cls_DhcpWaitSeconds;
	}

	public void setMigrationBehavior(int behavior)
	{
		cls_MigrationBehavior = behavior;
	}
	public int getMigrationBehavior()
	{
		return cls_MigrationBehavior;
	}
	
	
	/**
	 * Passes the whole admin info through Encode.xpcCompoundDeobsfucate, splits the result on ";"
	 * and expects field 0 to start with CREDENTIALS; otherwise it returns "". Only wantUserName
	 * chooses the field: true gives field 1, false gives field 2, and a missing field gives "".
	 * For "CREDENTIALS;u;p" the user-name call returns "u" and the other call returns "p".
	 */
	private String getDecipheredAdminInfo(boolean wantUserName, boolean wantPassword)
	{
		String compound = Encode.xpcCompoundDeobsfucate(getAdminInfo());
		String[] items = compound.split(";");
		if ( items.length <= 0
		|| items[0] == null
		|| !items[0].startsWith("CREDENTIALS") )
			return "";
		else if ( wantUserName ) {
			return (items.length > 1 ? items[1] : "");
		}
		else {
			return (items.length > 2 ? items[2] : "");
		}
	}
	
	public String getAdminUserName()
	{
		String result = getDecipheredAdminInfo(true, false);
		return result;
	}
	
	/**
	 * Field 2 gets a second pass through Encode.xpcDeobsfucate, but only when it is non-empty, so
	 * a missing password stays "".
	 */
	public String getAdminPassword()
	{
		String result = getDecipheredAdminInfo(false, true);
		if ( result != null && result.length() > 0 ) {
			result = Encode.xpcDeobsfucate(result);
		}
		return result;
	}

	public void setAdminInfo(String val)
	{
		cls_AdminInfo = val;
	}
	public String getAdminInfo()
	{
		return cls_AdminInfo;
	}

	public int getProfileCount()
	{
		return cls_Profiles.size();
	}
	
	public void addProfile(Profile profile)
	{
		cls_Profiles.add(profile);
	}

	/**
	 * An index outside 0 to size minus 1 yields null rather than an exception, so callers must
	 * check for null.
	 */
	public Profile getProfile(int index)
	{
		if ( index < 0 || index >= cls_Profiles.size() )
			return null;
		return cls_Profiles.elementAt(index);
	}
	
	/**
	 * Returns the first profile whose name equals the argument exactly; a null name, or no match,
	 * gives null.
	 */
	public Profile getProfileByName(String name)
	{
		Profile profile = null;
		for ( int i = 0; i < cls_Profiles.size(); i++ ) {
			if ( name != null && name.equals(cls_Profiles.get(i).getName()) ) {
				profile = cls_Profiles.get(i);
				break;
			}
		}
		return profile;
	}


	public Options getOptions()
	{
		return cls_Options;
	}

	/**
	 * Only the option's id and value are copied into the shared Options through setValue; the
	 * Option object itself is not kept.
	 */
	public void addOption(Option opt)
	{
		cls_Options.setValue(opt.getId(), opt.getValue());
	}
	
	public String getXml()
	{
		return getXmlForSnapshot(null);
	}
	
	// When a profile is given, only that profile is output; otherwise all profiles are.
	public String getXmlForSnapshot(Profile p)
	{
		String result = "";
		String data = "";

		// Opening tag with all attributes in a fixed order; is_hidden uses a literal false as its
		// default because it has no DEFAULT_ constant.
		data += ("<" + ELEMENT_NETWORK_ITEM)
			+ XmlUtil.createAttribute(ATTRIBUTE_IS_DEFAULT, getIsDefault(), DEFAULT_IS_DEFAULT)
			+ XmlUtil.createAttribute(ATTRIBUTE_FIX_AUTOMATICALLY, getFixAutomatically(), DEFAULT_FIX_AUTOMATICALLY)
			+ XmlUtil.createAttribute(ATTRIBUTE_FORCE_NIC_SELECTION, getForceNicSelection(), DEFAULT_FORCE_NIC_SELECTION)
			+ XmlUtil.createAttribute(ATTRIBUTE_LOGIN_STYLE, getLoginStyle())
			+ XmlUtil.createAttribute(ATTRIBUTE_ENABLE_REMOTE_UPLOAD, getEnableRemoteUpload(), DEFAULT_ENABLE_REMOTE_UPLOAD)
			+ XmlUtil.createAttribute(ATTRIBUTE_COMPLETION_BEHAVIOR, getCompletionBehavior(), DEFAULT_COMPLETION_BEHAVIOR)
			+ XmlUtil.createAttribute(ATTRIBUTE_SHOW_PRE_CREDENTIAL, getShowPreCredentials(), DEFAULT_SHOW_PRE_CREDENTIALS)
			+ XmlUtil.createAttribute(ATTRIBUTE_DISABLE_DOMAIN, getDisableDomain(), DEFAULT_DISABLE_DOMAIN)
			+ XmlUtil.createAttribute(ATTRIBUTE_SUBMIT_BEHAVIOR, getSubmitBehavior(), DEFAULT_SUBMIT_BEHAVIOR)
			+ XmlUtil.createAttribute(ATTRIBUTE_PRE_CREDENTIAL_CASE, getPreCredentialCase(), DEFAULT_PRE_CREDENTIAL_CASE)
			+ XmlUtil.createAttribute(ATTRIBUTE_CONFLICT, getConflictBehavior(), DEFAULT_CONFLICT_BEHAVIOR)
			+ XmlUtil.createAttribute(ATTRIBUTE_DHCP_WAIT, getDhcpWaitSeconds(), DEFAULT_DHCP_WAIT_SECONDS)
			+ XmlUtil.createAttribute(ATTRIBUTE_MIGRATION_BEHAVIOR, getMigrationBehavior(), DEFAULT_MIGRATION_BEHAVIOR)
			+ XmlUtil.createAttribute(ATTRIBUTE_IS_HIDDEN, getIsHidden(), false)
			+ ">" + '\n';
		
		// The child elements follow in a fixed order, starting with name and description.
		data += XmlUtil.createElement(ELEMENT_NAME, getName())
			+ XmlUtil.createElement(ELEMENT_DESCRIPTION, getDescription())
			+ XmlUtil.createElement(ELEMENT_VALIDATION_URL, getValidationUrl())
			+ XmlUtil.createElement(ELEMENT_VALIDATION_GREP, getValidationGrep())
			+ XmlUtil.createElement(ELEMENT_REGISTRATION_URL, getRegistrationUrl());
		// registration_behavior is written only when nonzero; for 0 it is left out.
		if ( getRegistrationBehavior() != 0 ) {
			data += XmlUtil.createElement(ELEMENT_REGISTRATION_BEHAVIOR, ("" + getRegistrationBehavior()));
		}
		data += XmlUtil.createElement(ELEMENT_REGISTRATION_COOKIE, getRegistrationCookie());
		data += XmlUtil.createElement(ELEMENT_ENDPOINT_URL, getEndpointUrl());
		data += XmlUtil.createElement(ELEMENT_USERNAME_DESCRIPTION, getUserNameDescription());
		data += XmlUtil.createElement(ELEMENT_DEFAULT_USERNAME, getDefaultUserName());
		data += XmlUtil.createElement(ELEMENT_PASSWORD_DESCRIPTION, getPasswordDescription());
		// Writes the password in its stored form, the same value setDefaultPassword placed in the
		// field.
		data += XmlUtil.createElement(ELEMENT_DEFAULT_PASSWORD, getEncryptedDefaultPassword());
		data += XmlUtil.createElement(ELEMENT_DEFAULT_DOMAIN, getDefaultDomain());

		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_TEXT, getPreCredentialText()); 
		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_LINK_NAME, getPreCredentialHelpLinkName());
		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_LINK_URL, getPreCredentialHelpLinkUrl());
		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_REGEX, getPreCredentialRegex());
		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_REPLACEMENT_REGEX, getPreCredentialReplacementRegex());
		data += XmlUtil.createElement(ELEMENT_PRE_CREDENTIAL_SUFFIX, getPreCredentialSuffix());
		data += XmlUtil.createElement(ELEMENT_AUTHENTICATION_ASSISTANCE_TEXT, getAuthenticationAssistanceText());

		data += XmlUtil.createElement(ELEMENT_CONFLICT_SSID, getConflictSsids());
		data += XmlUtil.createElement(ELEMENT_MESSAGE, getMessage());
		// Admin info is written as stored; the Encode passes happen only in getAdminUserName and
		// getAdminPassword.
		data += XmlUtil.createElement(ELEMENT_ADMIN_INFO, getAdminInfo());

		// add the profiles element
		data += XmlUtil.createElementOpen(ELEMENT_PROFILES);

		// With no profile given, every listed profile is written with getXml(false) in list order.
		// A given profile is written alone with getXml(true), whether or not it is in this item's
		// list.
		if (p == null) {
			for (int i = 0; i < cls_Profiles.size(); i++) {
				Profile profile = cls_Profiles.elementAt(i);

				data += profile.getXml(false);
			}
		} else {
			data += p.getXml(true);
		}
		
		data += XmlUtil.createElementClose(ELEMENT_PROFILES);

		// Options and contact follow the closing profiles tag and come before the closing
		// network_item tag.
		data += getOptions().getXml();
		data += getContact().getXml(true);
		
		data += XmlUtil.createElementClose(ELEMENT_NETWORK_ITEM);
		
		// result starts out empty, so the method returns exactly the assembled data.
		result += data;
		return result;
	}

	
	@Override
	public String toString()
	{
		// Shows only the name, for example [NetworkItem name="Office"].
		String result = "[NetworkItem name=\"" + getName() + "\"]";
		return result;
	}
	

	
	/**
	 * Collects every profile that fails isPotentialMatch, then returns the rest in list order. The
	 * contains check stops a failing profile from being counted again on later passes of the outer
	 * loop. Because that loop runs once per condition, an empty conditions array removes nothing
	 * and returns all profiles. With 4 profiles of which 1 fails, the result has length 4 minus 1,
	 * which is 3.
	 */
	public Profile[] getPotentialProfiles(Condition[] conditions)
	{	
		ArrayList<Profile> removeProfiles = new ArrayList<Profile>();
		for ( int j = 0; j < conditions.length; j++ ) {
			for ( int i = 0; i < this.getProfileCount(); i++ ) {
				if (!this.getProfile(i).isPotentialMatch(conditions)) {
					if (!removeProfiles.contains(this.getProfile(i))) {
						removeProfiles.add(this.getProfile(i));
					}
				}
			}
		}
		
		// The array is sized as profile count minus removed count, so the copy loop below fills it
		// in list order.
		Profile[] potentialMatches = new Profile[this.getProfileCount() - removeProfiles.size()];
		int count = 0;
		for ( int i = 0; i < this.getProfileCount(); i++ ) {
			if (!removeProfiles.contains(this.getProfile(i))) {
				potentialMatches[count] = this.getProfile(i);
				count++;
			}
		}
		
		return potentialMatches;

	}
	
	
	/**
	 * Returns the first profile, in list order, whose isMatch accepts the conditions, so earlier
	 * profiles win ties; with no match or no profiles the result is null.
	 */
	public Profile determineProfile(Condition[] conditions)
	{
		for ( int i = 0; i < this.getProfileCount(); i++ ) {
			if (this.getProfile(i).isMatch(conditions)) {
				return this.getProfile(i);
			}
		}		
		return null;
	}
	
	
}
