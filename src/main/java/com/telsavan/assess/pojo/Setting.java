package com.telsavan.assess.pojo;

import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingRuntime;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.compare.Datatype;
import com.telsavan.common.compare.Operator;
import com.telsavan.common.util.XmlUtil;

/**
 * Encapsulates a single setting defined in the configuration.
 * This includes its current value (as defined in the configuration), the minimum acceptable value,
 * and an often-translated name.
 *
 */
public class Setting {
	/**
	 * Element and attribute names used by getXml. Renaming one changes the XML this class writes.
	 */
	public static final String ELEMENT_SETTING = "setting";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_OPERATOR = "operator";
	public static final String ATTRIBUTE_ADDTL_VALUE_OPERATOR = "av_operator";
	public static final String ATTRIBUTE_ADDTL_VALUE_DATATYPE = "av_datatype";
	public static final String ATTRIBUTE_IS_REQUIRED = "is_required";
	public static final String ATTRIBUTE_CAN_AUTO_FIX = "can_auto_fix";
	public static final String ATTRIBUTE_AUTO_FIX_REQUIRES_ELEVATION = "auto_fix_requires_elevation";
	public static final String ATTRIBUTE_ENFORCE_ADDITIONAL_VALUE = "enforce_additional_value";

	public static final String ELEMENT_CORRECT_TEXT = "correct_text";
	public static final String ELEMENT_INCORRECT_TEXT = "incorrect_text";
	public static final String ELEMENT_AS_REPAIRED_TEXT = "as_repaired_text";
	public static final String ELEMENT_WHEN_REPAIRED_TEXT = "when_repaired_text";
	public static final String ELEMENT_REQUIRED_VALUE = "required_value";
	public static final String ELEMENT_ADDITIONAL_VALUE = "additional_value";
	public static final String ELEMENT_UNENFORCED_VALUE = "unenforced_value";
	public static final String ELEMENT_HELP_LINK = "help_link";
	public static final String ELEMENT_ORIGINALS = "originals";
	public static final String ELEMENT_ORIGINAL_REQUIRED_VALUE = "original_required_value";
	public static final String ELEMENT_ORIGINAL_ADDITIONAL_VALUE = "original_additional_value";
	public static final String ELEMENT_ORIGINAL_UNENFORCED_VALUE = "original_unenforced_value";
    
	public static final Settings.SettingId DEFAULT_SETTING_ID = Settings.SettingId.NONE;
	public static final boolean DEFAULT_IS_REQUIRED = true;
	public static final boolean DEFAULT_DISPLAY = true;
	public static final boolean DEFAULT_ENFORCE_ADDITIONAL_VALUE = false;
	public static final boolean DEFAULT_CAN_AUTO_FIX = true;
	public static final boolean DEFAULT_AUTO_FIX_REQUIRES_ELEVATION = false;
	
	public static final Operator DEFAULT_OPERATOR = Operator.EQUAL;
	public static final Operator DEFAULT_ADDTL_VALUE_OPERATOR = Operator.EQUAL;
	public static final Datatype DEFAULT_ADDTL_VALUE_DATATYPE = Datatype.STRING;

	/**
	 * -1 means "not set". While it is negative, getSettingIdAsLong falls back to the enum's id.
	 * The two setSettingId overloads never touch each other's field.
	 */
	private long settingIdAsLong = -1;
    private Settings.SettingId settingId = DEFAULT_SETTING_ID;
	private boolean isRequired = DEFAULT_IS_REQUIRED;
	private Operator operator = DEFAULT_OPERATOR;
	private Operator avOperator = DEFAULT_ADDTL_VALUE_OPERATOR;
	private Datatype avDatatype = DEFAULT_ADDTL_VALUE_DATATYPE;
	private boolean display = DEFAULT_DISPLAY;
	private boolean enforceAdditionalValue = DEFAULT_ENFORCE_ADDITIONAL_VALUE;
	private boolean canAutoFix = DEFAULT_CAN_AUTO_FIX;
	private boolean autoFixRequiresElevation = DEFAULT_AUTO_FIX_REQUIRES_ELEVATION;
	private String labelWhenIncorrect = "";
	private String labelWhenRepaired = "";
	private String helpLink = "";
	
	/**
	 * Built in the field initializer, so every constructor, including the copy constructor, gets a
	 * new runtime. getXml reads the original values from it when includeOriginals is true.
	 */
	private final SettingRuntime runtime = new SettingRuntime(this);
    private SettingValue requiredValue;
    private final SettingInstall install;
    
    /**
     * requiredValue and install must be non-null, because getXml and the value accessors
     * dereference them without checks.
     */
    public Setting() {
    	this.requiredValue = new SettingValue();
    	this.install = new SettingInstall();
    }
    
    /**
     * this() must run first so requiredValue exists before its value setters are called. A null id
     * ends up as NONE.
     */
    public Setting(Settings.SettingId id, String value, String additionalValue) {
    	this();
    	this.setSettingId(id);
    	this.getRequiredValue().setValue(value);
    	this.getRequiredValue().setAdditionalValue(additionalValue);
    }
    
    /**
     * Copy constructor
     * @param setting
     */
    @SuppressWarnings("unused")
	public Setting(Setting setting) {
    	// Does not assign settingIdAsLong, so the copy reports its numeric id from the enum. The
    	// runtime is new rather than copied.
    	this.settingId = setting.getSettingId();
    	this.isRequired = setting.getIsRequired();
    	this.display = setting.getDisplay();
    	this.enforceAdditionalValue = setting.getEnforceAdditionalValue();
    	this.canAutoFix = setting.getCanAutoFix();
    	this.autoFixRequiresElevation = setting.getAutoFixRequiresElevation();
    	this.labelWhenIncorrect = setting.getLabelWhenIncorrect();
    	this.labelWhenRepaired = setting.getLabelWhenRepaired();
    	this.helpLink = setting.getHelpLink();
    	
    	// New SettingValue and SettingInstall objects are built from the source's, so the copy
    	// does not share those two objects with the source.
    	this.requiredValue = new SettingValue(setting.getRequiredValue());
    	this.operator = setting.getOperator();
    	this.avOperator = setting.getAvOperator();
    	this.avDatatype = setting.getAvDatatype();
    	
    	this.install = new SettingInstall (setting.getInstall ());
    }
    
    public SettingInstall getInstall () {  return install;    }
    
    public SettingRuntime getRuntime () {  return runtime;  }

	public long getId() {  return this.getSettingId().getId();  }
    
    /**
     * Gets the setting's id (as SettingId enum).
     * @return Id of the setting.
     */
    public Settings.SettingId getSettingId() {  return settingId;  }
    
    /**
     * Example: after setSettingId(42L) this returns 42. With the default -1 it returns
     * getSettingId().getId().
     */
    public long getSettingIdAsLong() {  return (this.settingIdAsLong >= 0) ? this.settingIdAsLong : this.getSettingId().getId();  }

    /**
     * Sets the setting's id.
     * @param id Id of the setting.
     */
    public void setSettingId(Settings.SettingId id) {  
    	// Null is mapped to NONE, so getSettingId never returns null and getId and getXml can call
    	// methods on it.
    	this.settingId = (id != null) ? id : DEFAULT_SETTING_ID;  
    }
    
    /**
     * Stores only the number. getSettingId and getId still report the enum, while getXml writes
     * this number as the id attribute.
     */
    public void setSettingId(long id) {
    	this.settingIdAsLong = id;
    }
    
    public Operator getOperator() {  return operator;  }
	/**
	 * These three setters accept null. However, getXml calls getName() or getId() on the values,
	 * so they must be non-null before serializing.
	 */
	public void setOperator(Operator operator) {  this.operator = operator;  }
	
    public Operator getAvOperator() {  return avOperator;  }
	public void setAvOperator(Operator avOperator) {  this.avOperator = avOperator;  }
	
    public Datatype getAvDatatype() {  return avDatatype;  }
	public void setAvDatatype(Datatype avDatatype) {  this.avDatatype = avDatatype;  }

	/**
     * Gets the label to include in the assessment report when the setting is incorrect.
     * @return Label indicating the setting's failure.
     */
    public String getLabelWhenIncorrect() {  return labelWhenIncorrect;  }

    /**
     * Sets the label to include in the assessment report when the setting is incorrect.
     * @param label Label indicating the setting's failure.
     */
    public void setLabelWhenIncorrect(String label) {  this.labelWhenIncorrect = (label == null) ? "" : label;  }

    /**
     * Gets the label to include in the assessment report when the setting has been repaired.
     * @return Label indicating the setting's repair status.
     */
    public String getLabelWhenRepaired() {  return labelWhenRepaired;  }

    /**
     * Sets the label to include in the assessment report when the setting has been repaired.
     * @param label Label indicating the setting's repair status.
     */
    public void setLabelWhenRepaired(String label) {  this.labelWhenRepaired = (label == null) ? "" : label;  }

    /**
     * Gets whether or not the setting is required.
     * @return Indicates whether or not the setting is required.
     */
    public boolean getIsRequired() {  return isRequired;  }
    
    /**
     * Sets whether or not the setting is required.
     * @param isRequired Indicates whether or not the setting is required.
     */
    public void setIsRequired(boolean isRequired) {  this.isRequired = isRequired;  }
    
    /**
     * Gets the setting's required value.
     * In addition to the string value, there is an optional enumeration that can indicate what type of value it should be interpreted as.
     * There is also the possibility that the value is not enforced.
     * @return Required value for the setting.
     */
    public SettingValue getRequiredValue() {  return requiredValue;  }

    /**
     * Sets the setting's required value.
     * @param requiredValue Required value for the setting.
     */
    public void setRequiredValue(SettingValue requiredValue) {  this.requiredValue = requiredValue;  }
    
    /**
     * Gets whether or not the setting should be used in the assessment report.
     * @return Indicates whether or not the setting should be displayed.
     */
    public boolean getDisplay() {  return display;  }

    /**
     * Sets whether or not the setting should be used in the assessment report.
     * @param display Indicates whether or not the setting should be displayed.
     */
    public void setDisplay(boolean display) {  this.display = display;  }

    public boolean getEnforceAdditionalValue() {  return enforceAdditionalValue;  }
    public void setEnforceAdditionalValue(boolean enforceAdditionalValue) {  this.enforceAdditionalValue = enforceAdditionalValue;  }
    
    /**
     * Gets whether or not the setting can be fixed when it's out of compliance.
     * @return Indicates whether or not the setting can be fixed.
     */
    public boolean getCanAutoFix() {  return canAutoFix;  }
    
    /**
     * Sets whether or not the setting can be fixed when it's out of compliance.
     * @param canAutoFix Indicates whether or not the device can be repaired.
     */
    public void setCanAutoFix(boolean canAutoFix) {  this.canAutoFix = canAutoFix;  }
    
    /**
     * Gets whether or not the setting requires elevation to repair.
     * @return Indicates whether or not the repair requires UAC to appear.
     */
    public boolean getAutoFixRequiresElevation() {  return autoFixRequiresElevation;  }
    
    /**
     * Sets whether or not the setting requires elevation to repair.
     * @param autoFixRequiresElevation Indicates whether or not the repair requires UAC to appear.
     */
    public void setAutoFixRequiresElevation(boolean autoFixRequiresElevation) {  this.autoFixRequiresElevation = autoFixRequiresElevation;  }
    
    /**
     * Gets a help link relevant for this setting.
     * @return Link to a help page.
     */
    public String getHelpLink() {
    	String link = this.helpLink;
    	if (this.getSettingId() == SettingId.WIRELESS_NETWORK_PROFILE &&
    			link.length() != 0 &&
    			link.indexOf("${DEFAULT_HELP}") >= 0) {
    	}
    	return link;
    }
    
    /**
     * Sets a help link relevant for this setting.
     * @param link Link to a help page.
     */
    public void setHelpLink(String link) {  this.helpLink = (link == null) ? "" : link;  }

    /**
     * For the two trusted CA list ids the value is lower-cased, e.g. "ABC" becomes "abc", and a
     * null value throws there. Every other id returns the value unchanged.
     */
    public static String translate(SettingId settingId, String value) {
    	if ((settingId == SettingId.EAP_TYPE) ||
    			(settingId == SettingId.PEAP_INNER_TUNNEL)) {
    		return value;
    	} else if ((settingId == SettingId.PEAP_TRUSTED_CA_LIST) ||
    				(settingId == SettingId.PEAP_TLS_TRUSTED_CA_LIST)) {
    		return value.toLowerCase();
    	} else {
    		return value;
    	}
    }
    
    /**
     * Identity for every id. getXml passes the required and original values through it.
     */
    public static String untranslate(SettingId settingId, String value) {
    	return value;
    }

	/**
	 * Writes the setting as a "setting" element. require_reboot is written only when is_install is
	 * true. Child elements are written in this order: labels, values, optional originals, install
	 * elements, then help link. replaceAdditionalValue controls placeholder substitution in both
	 * labels and the help link.
	 */
	public String getXml (boolean includeOriginals, boolean replaceAdditionalValue) {
    	String xml = "<" + ELEMENT_SETTING +
    			XmlUtil.createAttribute (ATTRIBUTE_ID, this.getSettingIdAsLong ()) +
    			XmlUtil.createAttribute (ATTRIBUTE_IS_REQUIRED, this.getIsRequired (), DEFAULT_IS_REQUIRED) +
    			XmlUtil.createAttribute (ATTRIBUTE_CAN_AUTO_FIX, this.getCanAutoFix (), DEFAULT_CAN_AUTO_FIX) +
    			XmlUtil.createAttribute (ATTRIBUTE_AUTO_FIX_REQUIRES_ELEVATION, this.getAutoFixRequiresElevation (), DEFAULT_AUTO_FIX_REQUIRES_ELEVATION) +
    			XmlUtil.createAttribute (ATTRIBUTE_ENFORCE_ADDITIONAL_VALUE, this.getEnforceAdditionalValue (), DEFAULT_ENFORCE_ADDITIONAL_VALUE) +
    			XmlUtil.createAttribute (SettingInstall.ATTRIBUTE_IS_INSTALL, this.getInstall ().getIsInstall (), SettingInstall.DEFAULT_IS_INSTALL) +
    			XmlUtil.createAttribute (ATTRIBUTE_OPERATOR, this.getOperator ().getName (), DEFAULT_OPERATOR.getName ()) +
    			XmlUtil.createAttribute (ATTRIBUTE_ADDTL_VALUE_OPERATOR, this.getAvOperator ().getName (), DEFAULT_ADDTL_VALUE_OPERATOR.getName ()) +
    			XmlUtil.createAttribute (ATTRIBUTE_ADDTL_VALUE_DATATYPE, this.getAvDatatype ().getId (), DEFAULT_ADDTL_VALUE_DATATYPE.getId ()) +
    			((this.getInstall ().getIsInstall ()) ? XmlUtil.createAttribute (SettingInstall.ATTRIBUTE_REQUIRE_REBOOT, this.getInstall().getRequireReboot (), SettingInstall.DEFAULT_IS_INSTALL) : "") +
    			">" + '\n';
    	xml +=
    		XmlUtil.createElement (Setting.ELEMENT_INCORRECT_TEXT, this.replaceVariables (replaceAdditionalValue, this.getLabelWhenIncorrect ())) +
    		XmlUtil.createElement (Setting.ELEMENT_WHEN_REPAIRED_TEXT, this.replaceVariables (replaceAdditionalValue, this.getLabelWhenRepaired ())) +
    		XmlUtil.createElement (Setting.ELEMENT_REQUIRED_VALUE, untranslate (this.getSettingId (), this.getRequiredValue ().getValue ())) +
    		XmlUtil.createElement (Setting.ELEMENT_ADDITIONAL_VALUE, this.getRequiredValue ().getAdditionalValue ()) +
    		XmlUtil.createElement (Setting.ELEMENT_UNENFORCED_VALUE, this.getRequiredValue ().getUnenforcedValue ());
    	// Original values come from the runtime, not from requiredValue.
    	if (includeOriginals) {
	    	xml +=
	    		XmlUtil.createElementOpen (ELEMENT_ORIGINALS) +
	    		XmlUtil.createElement (Setting.ELEMENT_ORIGINAL_REQUIRED_VALUE, untranslate (this.getSettingId (), this.getRuntime ().getOriginalValue ().getValue ())) +
	    		XmlUtil.createElement (Setting.ELEMENT_ORIGINAL_ADDITIONAL_VALUE, this.getRuntime ().getOriginalValue ().getAdditionalValue ()) +
	    		XmlUtil.createElement (Setting.ELEMENT_ORIGINAL_UNENFORCED_VALUE, this.getRuntime ().getOriginalValue ().getUnenforcedValue ()) +
	    		XmlUtil.createElementClose (ELEMENT_ORIGINALS);
    	}
		// Adds nothing unless the install flag is set.
		xml += this.getInstall ().getXml ();
		// Reads the helpLink field directly rather than getHelpLink.
		xml += XmlUtil.createElement (ELEMENT_HELP_LINK, this.replaceVariables (replaceAdditionalValue, this.helpLink)) +
			XmlUtil.createElementClose (ELEMENT_SETTING);
		return xml;
    }
    
    @Override
	public String toString() {  return "[Setting id=" + this.getSettingId() + " name=\"" + this.getLabelWhenIncorrect() + "\"]";  }
    
    /**
     * These delegate to whatever requiredValue currently holds. After setRequiredValue(null) they
     * throw.
     */
    public String getValue() {  return this.getRequiredValue().getValue();  }
    public void setValue(String value) {  this.getRequiredValue().setValue(value);  }

    public String getAdditionalValue() {  return this.getRequiredValue().getAdditionalValue();  }
    public void setAdditionalValue(String additionalValue) {  this.getRequiredValue().setAdditionalValue(additionalValue);  }

    public String getUnenforcedValue() {  return this.getRequiredValue().getUnenforcedValue();  }
    public void setUnenforcedValue(String u) {  this.getRequiredValue().setUnenforcedValue(u);  }
    
    // Substitutes the ${ADDITIONAL_VALUE} placeholder with the setting's additional value.
    private String replaceVariables (boolean replaceAdditionalValue, String text) {
    	// Substitution happens only when the flag is true and the additional value is non-empty.
    	// Otherwise "${ADDITIONAL_VALUE}" stays in the text literally. Example: "Requires
    	// ${ADDITIONAL_VALUE}" with "WPA2" gives "Requires WPA2". text must be non-null; the label
    	// and help link setters guarantee this.
    	if (replaceAdditionalValue && 
    			this.getAdditionalValue () != null && this.getAdditionalValue ().length () > 0) {
    		text = text.replace ("${ADDITIONAL_VALUE}", this.getAdditionalValue ());
    	}
    	return text;
    }
}
