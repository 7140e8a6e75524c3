/*
 * Holds one snapshot of an EAP client's status, read from a property-list dictionary. parse copies
 * the top-level keys and those in the nested AdditionalProperties dict into fields, and appends
 * list entries to vectors. Each lookup passes the field's current value as its default, so a key
 * missing from the dict leaves that field unchanged. getSummaryState then combines the supplicant
 * state, the client status and the required properties into one SummaryState. The name methods
 * turn the numeric codes into readable text for toString, and a static counter gives each instance
 * a sequence id that only toString uses.
 */
package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;

import java.util.Vector;

public class MaceapState {
	/**
	 * getSummaryState returns one of these values. Its checks never produce UNINITIALIZED.
	 */
	public static enum SummaryState {
		DISCONNECTED,
		PROCESSING,
		WAITING_INPUT,
		WAITING_CERT,
		WAITING_UNCERTAIN,
		AUTHENTICATED,
		UNINITIALIZED
	}
	
	public static enum EapolState {
		Idle,
		Starting,
		Running,
		Stopping
	}

	/**
	 * This counter is shared by every instance. Each new object takes its current value as id and
	 * then increments it, so the first object built gets 1 and the second gets 2.
	 */
	private static int counter = 1;

	private int id = counter++;
	
	/*
	 * Static strings
	 */
	public static final String ADDITIONAL_PROPERTIES = "AdditionalProperties";
	/**
	 * parse reads the four TLS keys from here down only inside the AdditionalProperties dict. It
	 * reads the keys from CLIENT_STATUS down from the top-level dict.
	 */
	public static final String TLS_NEGOTIATED_CIPHER = "TLSNegotiatedCipher";
	public static final String TLS_SERVER_CERTIFICATE_CHAIN = "TLSServerCertificateChain";
	public static final String TLS_SESSION_WAS_RESUMED = "TLSSessionWasResumed";
	public static final String TLS_TRUST_CLIENT_STATUS = "TLSTrustClientStatus";	
	public static final String CLIENT_STATUS = "ClientStatus";
	public static final String CONFIGURATION_GENERATION = "ConfigurationGeneration";
	public static final String DOMAIN_SPECIFIC_ERROR = "DomainSpecificError";
	public static final String EAP_TYPE = "EAPType";
	public static final String EAP_TYPE_NAME = "EAPTypeName";
	public static final String IDENTITY_ATTRIBUTES = "IdentityAttributes";
	public static final String MODE = "Mode";
	public static final String REQUIRED_PROPERTIES = "RequiredProperties";
	public static final String SUPPLICANT_STATE = "SupplicantState";
	public static final String TIMESTAMP = "Timestamp";
	public static final String UNIQUE_IDENTIFIER = "UniqueIdentifier";
	
	/*
	 * Supplicant state statics
	 */
	public static final int SUPP_STATE_DISCONNECTED = 0;
	/**
	 * getSummaryState compares supplicantState against these codes, and getSupplicantStateName
	 * maps them to names. Only LOGOFF, INACTIVE, HELD and AUTHENTICATED change the summary; every
	 * other code, including DISCONNECTED (0), falls through to PROCESSING unless the client status
	 * is 3.
	 */
	public static final int SUPP_STATE_CONNECTING = 1;
	public static final int SUPP_STATE_ACQUIRED = 2;
	public static final int SUPP_STATE_AUTHENTICATING = 3;
	public static final int SUPP_STATE_AUTHENTICATED = 4;
	public static final int SUPP_STATE_HELD = 5;
	public static final int SUPP_STATE_LOGOFF = 6;
	public static final int SUPP_STATE_INACTIVE = 7;
	
	/*
	 * Client status statics
	 */
	public static final int CLIENT_STATUS_OK = 0;
	/**
	 * getClientStatusName maps these codes to names. Within getSummaryState, only
	 * USER_INPUT_REQUIRED (3) changes the outcome.
	 */
	public static final int CLIENT_STATUS_FAILED = 1;	
	public static final int CLIENT_STATUS_ALLOCATION_FAILED = 2;
	public static final int CLIENT_STATUS_USER_INPUT_REQUIRED = 3;
	public static final int CLIENT_STATUS_CONFIGURATION_INVALID = 4;
	public static final int CLIENT_STATUS_PROTOCOL_NOT_SUPPORTED = 5;
	public static final int CLIENT_STATUS_SERVER_CERTIFICATUS_NOT_TRUSTED = 6;
	public static final int CLIENT_STATUS_INNER_PROTOCOL_NOT_SUPPORTED = 7;	
	public static final int CLIENT_STATUS_INTERNAL_ERROR = 8;
	public static final int CLIENT_STATUS_USER_CANCELLED_AUTHENTICATION = 9;
	public static final int CLIENT_STATUS_UNKNOWN_ROOT_CERTIFICATE = 10;
	public static final int CLIENT_STATUS_NO_ROOT_CERTIFICATE = 11;
	public static final int CLIENT_STATUS_CERTIFICATE_EXPIRED = 12;
	public static final int CLIENT_STATUS_CERTIFICATE_NOT_YET_VALID = 13;
	public static final int CLIENT_STATUS_CERTIFICATE_REQUIRES_CONFIRMATION = 14;
	public static final int CLIENT_STATUS_USER_INPUT_NOT_POSSIBLE = 15;
	
	/*
	 * Client status pseudo-statics
	 */
	public static final int CLIENT_STATUS_CONFIGURATION_INCOMPLETE = 0x03;
	/**
	 * CONFIGURATION_INCOMPLETE above shares the value 3 with USER_INPUT_REQUIRED, so
	 * getClientStatusName shows it as UserInputRequired. ERROR_STARTING lies outside the 0 to 15
	 * range and has its own case there.
	 */
	public static final int CLIENT_STATUS_ERROR_STARTING = 1000;	
	
	/*
	 * Required properties
	 */
	private static final String WAITING_USERNAME = "UserName";
	/**
	 * The isWaiting methods look for these names among requiredProperties. Vector.contains
	 * compares with equals, so a match must be exact and case-sensitive.
	 */
	private static final String WAITING_PASSWORD = "UserPassword";
	private static final String WAITING_CERT_ACCEPTANCE = "TLSUserTrustProceedCertificateChain";
		
	/*
	 * Members
	 */
	private long tlsNegotiatedCipher;
	/**
	 * parse only appends to these vectors and never clears them. Calling parse twice on one
	 * instance therefore repeats every list entry, while the scalar fields are simply overwritten.
	 */
	private Vector<String> tlsServerCertificateChain = new Vector<String>();
	private boolean tlsSessionWasResumed = false;
	private long tlsTrustClientStatus = 0;
	private long clientStatus = 0;
	private long configurationGeneration = 0;
	private long domainSpecificError = 0;
	private long eapType = 0;
	private String eapTypeName = "";
	private Vector<String> identityAttributes = new Vector<String>();
	private long mode = 0;
	private Vector<String> requiredProperties = new Vector<String>();
	private long supplicantState = 0;
	private long timestamp = 0;
	private String uniqueIdentifier = "";
	
	/**
	 * CTOR
	 */
	public MaceapState() {
	}
	
	/**
	 * CTOR
	 * @param plist
	 */
	public MaceapState(Plist plist) {
		// A null plist, or one with no dict, leaves every field at its default: zeros, false,
		// empty strings and empty vectors.
		if (plist != null && plist.getDict() != null) {
			parse(plist.getDict());
		}
	}

	public long getTlsNegotiatedCipher() {
		return tlsNegotiatedCipher;
	}

	public void setTlsNegotiatedCipher(long tlsNegotiatedCipher) {
		this.tlsNegotiatedCipher = tlsNegotiatedCipher;
	}

	public boolean getTlsSessionWasResumed() {
		return tlsSessionWasResumed;
	}

	public void setTlsSessionWasResumed(boolean tlsSessionWasResumed) {
		this.tlsSessionWasResumed = tlsSessionWasResumed;
	}

	public long getTlsTrustClientStatus() {
		return tlsTrustClientStatus;
	}

	public void setTlsTrustClientStatus(long tlsTrustClientStatus) {
		this.tlsTrustClientStatus = tlsTrustClientStatus;
	}

	public long getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(long clientStatus) {
		this.clientStatus = clientStatus;
	}

	public long getConfigurationGeneration() {
		return configurationGeneration;
	}

	public void setConfigurationGeneration(long configurationGeneration) {
		this.configurationGeneration = configurationGeneration;
	}

	public long getDomainSpecificError() {
		return domainSpecificError;
	}

	public void setDomainSpecificError(long domainSpecificError) {
		this.domainSpecificError = domainSpecificError;
	}

	public long getEapType() {
		return eapType;
	}

	public void setEapType(long eapType) {
		this.eapType = eapType;
	}

	public String getEapTypeName() {
		return eapTypeName;
	}

	public void setEapTypeName(String eapTypeName) {
		this.eapTypeName = eapTypeName;
	}

	public long getMode() {
		return mode;
	}

	public void setMode(long mode) {
		this.mode = mode;
	}

	public long getSupplicantState() {
		return supplicantState;
	}

	public void setSupplicantState(long supplicantState) {
		this.supplicantState = supplicantState;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void addTlsServerCertificate(String certificate) {
		tlsServerCertificateChain.add(certificate);
	}
	
	public int getTlsServerCertificateCount() {
		return tlsServerCertificateChain.size();
	}
	
	/**
	 * An out-of-range index returns null rather than throwing, so callers must check for null. The
	 * two getters below behave the same way.
	 */
	public String getTlsServerCertificate(int index) {
		if (index >= 0 && index < tlsServerCertificateChain.size())
			return tlsServerCertificateChain.get(index);
		return null;
	}
	
	public void addIdentityAttributes(String attribute) {
		identityAttributes.add(attribute);
	}
	
	public int getIdentityAttributesCount() {
		return identityAttributes.size();
	}
	
	public String getIdentityAttributes(int index) {
		if (index >= 0 && index < identityAttributes.size())
			return identityAttributes.get(index);
		return null;
	}
	
	public String getIdentityAttributes() {
		// Returns the Vector's list form, such as "[UserName, UserPassword]", or "[]" when empty.
		// toString prints this.
		return identityAttributes.toString();
	}
	
	public void addRequiredProperties(String property) {
		requiredProperties.add(property);
	}
	
	public int getRequiredPropertiesCount() {
		return requiredProperties.size();
	}
	
	public String getRequiredProperties(int index) {
		if (index >= 0 && index < requiredProperties.size())
			return requiredProperties.get(index);
		return null;
	}

	public String getRequiredProperties() {
		return requiredProperties.toString();
	}
	
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * Parse the dict out.  
	 * @param dict
	 */
	public void parse(Dict dict) {
		// AdditionalProperties is optional. When it is missing, the four TLS fields and the
		// certificate chain keep the values they already had.
		Dict dictAdditional = dict.getDict(ADDITIONAL_PROPERTIES, null);
		if (dictAdditional != null) {
			// Passing the getter as the default means a missing key changes nothing. On a fresh
			// object with no TLSNegotiatedCipher key, the field stays 0.
			setTlsNegotiatedCipher(dictAdditional.getInteger(TLS_NEGOTIATED_CIPHER, getTlsNegotiatedCipher()));
			ValueArray arrayChain = dictAdditional.getArray(TLS_SERVER_CERTIFICATE_CHAIN, null);
			if (arrayChain != null) {
				// Certificates are added in array order, so index 0 of the chain matches element 0
				// of the plist array.
				for (int i = 0; i < arrayChain.getValueCount(); i++) 
					addTlsServerCertificate(arrayChain.getValue(i).getString());
			}
			setTlsSessionWasResumed(dictAdditional.getBoolean(TLS_SESSION_WAS_RESUMED, getTlsSessionWasResumed()));
			setTlsTrustClientStatus(dictAdditional.getInteger(TLS_TRUST_CLIENT_STATUS, getTlsTrustClientStatus())); 
		}
		// The top-level keys follow. Each one uses the same current-value default, so a partial
		// dict updates only the keys it contains.
		setClientStatus(dict.getInteger(CLIENT_STATUS, getClientStatus()));
		setConfigurationGeneration(dict.getInteger(CONFIGURATION_GENERATION, getConfigurationGeneration()));
		setDomainSpecificError(dict.getInteger(DOMAIN_SPECIFIC_ERROR, getDomainSpecificError()));
		setEapType(dict.getInteger(EAP_TYPE, getEapType()));
		setEapTypeName(dict.getString(EAP_TYPE_NAME, getEapTypeName()));
		
		ValueArray arrayIdentity = dict.getArray(IDENTITY_ATTRIBUTES, null);
		if (arrayIdentity != null) {
			for (int i = 0; i < arrayIdentity.getValueCount(); i++)
				addIdentityAttributes(arrayIdentity.getValue(i).getString());
		}
		
		setMode(dict.getInteger(MODE, getMode()));
		
		ValueArray arrayRequired = dict.getArray(REQUIRED_PROPERTIES, null);
		if (arrayRequired != null) {
			for (int i = 0; i < arrayRequired.getValueCount(); i++)
				addRequiredProperties(arrayRequired.getValue(i).getString());
		}
		
		setSupplicantState(dict.getInteger(SUPPLICANT_STATE, getSupplicantState()));
		// Timestamp is read through getDate rather than getInteger, with the current timestamp as
		// the default. The result is stored in a plain long.
		setTimestamp(dict.getDate(TIMESTAMP, getTimestamp()));
		setUniqueIdentifier(dict.getString(UNIQUE_IDENTIFIER, getUniqueIdentifier()));
	}
		
	/**
	 * The order of the checks decides the result. Example: supplicant 5 (held) with client status
	 * 0 gives DISCONNECTED, but held with client status 3 returns a waiting state, because the
	 * client-status check runs before the held check. Supplicant 4 gives AUTHENTICATED whatever
	 * the client status.
	 */
	public SummaryState getSummaryState() {
		/*
		 * Logged off or inactive supplicants are disconnected
		 */
		if (getSupplicantState() == SUPP_STATE_LOGOFF || getSupplicantState() == SUPP_STATE_INACTIVE)
			return SummaryState.DISCONNECTED;

		if (getSupplicantState() == SUPP_STATE_AUTHENTICATED)
			return SummaryState.AUTHENTICATED;

		// The user input required requires a little more investigation
		if (getClientStatus() == CLIENT_STATUS_USER_INPUT_REQUIRED) {
			// A request for a user name or password takes priority over certificate acceptance. If
			// both kinds of name are listed, the result is WAITING_INPUT. Status 3 with no
			// recognised required property, or an empty list, gives WAITING_UNCERTAIN.
			if (isWaitingOnUserName() || isWaitingOnUserPassword())
				return SummaryState.WAITING_INPUT;
			else if (isWaitingForCertAcceptance())
				return SummaryState.WAITING_CERT;
			return SummaryState.WAITING_UNCERTAIN;
		}
			
		/*
		 * Held, logged off and inactive end up disconnected, all other states processing
		 */
		if (getSupplicantState() == SUPP_STATE_HELD || 
		    getSupplicantState() == SUPP_STATE_LOGOFF || 
		    getSupplicantState() == SUPP_STATE_INACTIVE)
			return SummaryState.DISCONNECTED;
		
		// Reached for supplicant codes 0 to 3 and any unlisted code whenever client status is not
		// 3. Example: supplicant 2 (acquired) with client status 0 returns PROCESSING.
		return SummaryState.PROCESSING;
	}
	
	/**
	 * Checks whether acceptance of the server certificate chain
	 * is being waited on
	 */
	public boolean isWaitingForCertAcceptance() {
		// requiredProperties only changes through parse or addRequiredProperties, so this check
		// reflects whatever those calls have appended.
		return requiredProperties.contains(WAITING_CERT_ACCEPTANCE);
	}
	
	/**
	 * Checks whether a user name is being waited on
	 */	
	public boolean isWaitingOnUserName() {
		return requiredProperties.contains(WAITING_USERNAME);
	}
	
	/**
	 * Checks whether a user password is being waited on
	 */	
	public boolean isWaitingOnUserPassword() {
		return requiredProperties.contains(WAITING_PASSWORD);
	}

	public String getSupplicantStateName() {
		// The long is cast to int before the switch because case labels must be int constants. A
		// code with no case, such as 9, produces "Unknown(9)".
		switch((int)getSupplicantState()) {
		case SUPP_STATE_DISCONNECTED:
			return "Disconnected";
		case SUPP_STATE_CONNECTING:
			return "Connecting";
		case SUPP_STATE_ACQUIRED:
			return "Acquired";
		case SUPP_STATE_AUTHENTICATING:
			return "Authenticating";
		case SUPP_STATE_AUTHENTICATED:
			return "Authenticated";
		case SUPP_STATE_HELD:
			return "Held";
		case SUPP_STATE_LOGOFF:
			return "LoggedOff";
		case SUPP_STATE_INACTIVE:
			return "Inactive";		
		}
		return "Unknown(" + (int)getSupplicantState() + ")";
	}

	public String getClientStatusName() {
		// 1000 maps to "ErrorStarting", 3 maps to "UserInputRequired", and any other unlisted
		// code, such as 16, produces "Unknown(16)".
		switch((int)getClientStatus()) {
		case CLIENT_STATUS_OK:
			return "Ok";
		case CLIENT_STATUS_FAILED:
			return "Failed";
		case CLIENT_STATUS_ALLOCATION_FAILED:
			return "AllocationFailed";
		case CLIENT_STATUS_USER_INPUT_REQUIRED:
			return "UserInputRequired";
		case CLIENT_STATUS_CONFIGURATION_INVALID:
			return "ConfigurationInvalid";
		case CLIENT_STATUS_PROTOCOL_NOT_SUPPORTED:
			return "ProtocolNotSupported";
		case CLIENT_STATUS_SERVER_CERTIFICATUS_NOT_TRUSTED:
			return "ServerCertificateNotTrusted";
		case CLIENT_STATUS_INNER_PROTOCOL_NOT_SUPPORTED:
			return "InnerProtocolNotSupported";
		case CLIENT_STATUS_INTERNAL_ERROR:
			return "InternalError";
		case CLIENT_STATUS_USER_CANCELLED_AUTHENTICATION:
			return "UserCancelledAuthentication";
		case CLIENT_STATUS_UNKNOWN_ROOT_CERTIFICATE:
			return "UnknownRootCertificate";
		case CLIENT_STATUS_NO_ROOT_CERTIFICATE:
			return "NoRootCertificate";
		case CLIENT_STATUS_CERTIFICATE_EXPIRED:
			return "CertificateExpired";
		case CLIENT_STATUS_CERTIFICATE_NOT_YET_VALID:
			return "CertificateNotYetValid";
		case CLIENT_STATUS_CERTIFICATE_REQUIRES_CONFIRMATION:
			return "CertificateRequiredConfirmation";
		case CLIENT_STATUS_USER_INPUT_NOT_POSSIBLE:
			return "UserInputNotPossible";
		case CLIENT_STATUS_ERROR_STARTING:
			return "ErrorStarting";			
		}
		return "Unknown(" + (int)getClientStatus() + ")";
	}
	
	@Override
	public String toString() {
		// The value printed after "State:" is the negotiated cipher, and "Tls:" shows the trust
		// client status. The last segment is only the number of server certificates, not the
		// certificates themselves.
		return "[" + id +
				"- State: " +	getTlsNegotiatedCipher() +
				", Tls:" + getTlsTrustClientStatus() + 
				", Client:" + getClientStatus() +
				", ConfigGen:" + getConfigurationGeneration() + 
				", Domain:" + getDomainSpecificError() + 
				", Mode:" + getMode() + 
				", SupState:" + getSupplicantStateName() +
				" - " + getRequiredProperties() +
				" - " + getIdentityAttributes() +
				" - " + getTlsServerCertificateCount() +
				"]";
	}
}
