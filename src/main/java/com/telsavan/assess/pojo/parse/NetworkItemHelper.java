/*
 * Fills a NetworkItem from a "network_item" element by matching each child element name to one
 * field. Flags go through XmlUtil's boolean conversion, and behaviours, styles and wait times go
 * through its int conversion. Texts, URLs, patterns and credential defaults are stored as given.
 * Options, profiles and a contact come in as built objects through addChild, and the "profiles"
 * wrapper name is accepted without effect.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Option;
import com.telsavan.assess.pojo.Options;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.XmlUtil;

public class NetworkItemHelper extends BasicHelper {
	public NetworkItemHelper() {
		super("network_item");
	}

	/**
	 * A fresh NetworkItem is created for each element, so items within one network do not share
	 * field values.
	 */
	public Object getNewInstance() { return new NetworkItem(); }

	public void setValue(Object target, String name, String value) {
		NetworkItem networkItem = (NetworkItem)target;
		
		if ("network_item".equals(name)) {
			// the element itself carries no value
		} else if ("is_default".equals(name)) {
			// Each converted field hands XmlUtil its present value along with the text; the same
			// pattern repeats for every boolean and int branch below.
			networkItem.setIsDefault(XmlUtil.getStringAsBoolean(value, networkItem.getIsDefault()));
		} else if ("is_hidden".equals(name)) {
			networkItem.setIsHidden(XmlUtil.getStringAsBoolean(value, networkItem.getIsHidden()));
		} else if ("fix_automatically".equals(name)) {
			networkItem.setFixAutomatically(XmlUtil.getStringAsBoolean(value, networkItem.getFixAutomatically()));
		} else if ("force_nic_selection".equals(name)) {
			networkItem.setForceNicSelection(XmlUtil.getStringAsBoolean(value, networkItem.getForceNicSelection()));
		} else if ("login_style".equals(name)) {
			networkItem.setLoginStyle(XmlUtil.getStringAsInt(value, networkItem.getLoginStyle()));
		} else if ("enable_remote_upload".equals(name)) {
			networkItem.setEnableRemoteUpload(XmlUtil.getStringAsInt(value, networkItem.getEnableRemoteUpload()));
		} else if ("completion_behavior".equals(name)) {
			networkItem.setCompletionBehavior(XmlUtil.getStringAsInt(value, networkItem.getCompletionBehavior()));
		} else if ("pre_credential_case".equals(name)) {
			networkItem.setPreCredentialCase(XmlUtil.getStringAsInt(value, networkItem.getPreCredentialCase()));
		} else if ("show_pre_creds".equals(name)) {
			// Here "show_pre_creds" is read as a boolean, whereas ProfileHelper reads the same
			// element name as an int.
			networkItem.setShowPreCredentials(XmlUtil.getStringAsBoolean(value, networkItem.getShowPreCredentials()));
		} else if ("dhcp_wait".equals(name)) {
			networkItem.setDhcpWaitSeconds(XmlUtil.getStringAsInt(value, networkItem.getDhcpWaitSeconds()));
		} else if ("migration_behavior".equals(name)) {
			networkItem.setMigrationBehavior(XmlUtil.getStringAsInt(value, networkItem.getMigrationBehavior()));
		} else if ("pre_credential_text".equals(name)) {
			// The pre-credential text, regex, replacement regex and suffix are stored verbatim; no
			// pattern is compiled here, so a malformed regex is not rejected at this point.
			networkItem.setPreCredentialText(value);
		} else if ("pre_credential_regex".equals(name)) {
			networkItem.setPreCredentialRegex(value);
		} else if ("pre_credential_replacement_regex".equals(name)) {
			networkItem.setPreCredentialReplacementRegex(value);
		} else if ("pre_credential_suffix".equals(name)) {
			networkItem.setPreCredentialSuffix(value);
		} else if ("authentication_assistance".equals(name)) {
			// Element names do not always match setter names: "authentication_assistance" feeds
			// the assistance text, the "pre_credential_link_*" pair feeds the help-link fields,
			// and "conflict" feeds the conflict behaviour. A search by setter name will therefore
			// not find the XML name.
			networkItem.setAuthenticationAssistanceText(value);
		} else if ("disable_domain".equals(name)) {
			networkItem.setDisableDomain(XmlUtil.getStringAsBoolean(value, networkItem.getDisableDomain()));
		} else if ("submit_behavior".equals(name)) {
			networkItem.setSubmitBehavior(XmlUtil.getStringAsInt(value, networkItem.getSubmitBehavior()));
		} else if ("name".equals(name)) {
			networkItem.setName(value);
		} else if ("description".equals(name)) { 
			networkItem.setDescription(value);
		} else if ("validation_url".equals(name)) {
			networkItem.setValidationUrl(value);
		} else if ("validation_grep".equals(name)) {
			networkItem.setValidationGrep(value);
		} else if ("registration_url".equals(name)) {
			networkItem.setRegistrationUrl(value);
		} else if ("registration_behavior".equals(name)) {
			networkItem.setRegistrationBehavior(XmlUtil.getStringAsInt(value, networkItem.getRegistrationBehavior()));
		} else if ("registration_cookie".equals(name)) {
			networkItem.setRegistrationCookie(value);
		} else if ("endpoint_url".equals(name)) {
			networkItem.setEndpointUrl(value);
		} else if ("username_description".equals(name)) {
			networkItem.setUserNameDescription(value);
		} else if ("default_username".equals(name)) {
			// The default user name, password and domain are stored as plain text, exactly as they
			// appear in the element.
			networkItem.setDefaultUserName(value);
		} else if ("password_description".equals(name)) {
			networkItem.setPasswordDescription(value);
		} else if ("default_password".equals(name)) {
			networkItem.setDefaultPassword(value);
		} else if ("default_domain".equals(name)) {
			networkItem.setDefaultDomain(value);	
		} else if ("pre_credential_link_name".equals(name)) {
			networkItem.setPreCredentialHelpLinkName(value);
		} else if ("pre_credential_link_url".equals(name)) {
			networkItem.setPreCredentialHelpLinkUrl(value);
		} else if ("conflict".equals(name)) {
			// "conflict" is converted to an int behaviour, while "ssid_conflict" below keeps its
			// list of SSIDs as a single raw string.
			networkItem.setConflictBehavior(XmlUtil.getStringAsInt(value, networkItem.getConflictBehavior()));
		} else if ("ssid_conflict".equals(name)) {
			networkItem.setConflictSsids(value);
		}  else if ("message".equals(name)) {
			networkItem.setMessage(value);
		} else if ("admin_info".equals(name)) {
			networkItem.setAdminInfo(value);
		}  else if ("profiles".equals(name)) {
			// container element; profiles arrive through addChild
		} else {
			// Any name not matched above is reported, so supporting a new element means adding a
			// branch before this else.
			unrecognizedElement(name);
		}	
	}

	/**
	 * Only a NetworkItem parent is handled. An Options child is unpacked into individual options,
	 * profiles are added once per call in delivery order, and a contact goes through setContact.
	 */
	public void addChild(Object parent, Object child, String name) {
		if (parent instanceof NetworkItem) {
			if (child instanceof Options) {
				Option[] options = ((Options)child).getOptions();
				for (int i = 0; i < options.length; i++) { ((NetworkItem)parent).addOption(options[i]); }
			} else if (child instanceof Profile) { ((NetworkItem)parent).addProfile((Profile)child); }
			else if (child instanceof Contact) { ((NetworkItem)parent).setContact((Contact)child); }
			else { unrecognizedChild(child); }
		}	
	}

	public void parseComplete(Object target) { }
}
