package com.telsavan.assess.pojo.util;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.util.Constants;
import com.telsavan.common.util.Util;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Maintains runtime state for a setting.
 *
 */
public class SettingRuntime {

	/**
	 * Log object.
	 */
	private static final Logger log = Logger.getLogger(SettingRuntime.class);

	// POJO properties
	private final Setting         cls_Setting;
	private SettingValue          cls_OriginalValue;
	private SettingValue          cls_CurrentValue;
	private int                   cls_IncorrectNotificationCount;
	private boolean               cls_WasSkipped;
	private boolean               cls_WasNotified;
	private Constants.FixPreventionReason cls_FixPreventionReason;
	private boolean               cls_OriginalIsOverridden;

	/**
	 * Creates a new instance of SettingRuntime.
	 *
	 * @param setting The setting maintained by this object.
	 */
	public SettingRuntime(Setting setting) {
		// Both values start empty, and the setters swap null for an empty value, so the getters
		// never return null.
		cls_OriginalValue              = new SettingValue();
		cls_CurrentValue               = new SettingValue();
		cls_IncorrectNotificationCount = 0;
		cls_WasSkipped                 = false;
		cls_WasNotified                = false;
		cls_FixPreventionReason        = Constants.FixPreventionReason.NONE;
		cls_OriginalIsOverridden       = false;
		// Most methods below dereference cls_Setting, so they need a non-null setting.
		cls_Setting                      = setting;
	}

	/**
	 * Resets the number of incorrect notifications to zero.
	 */
	public void resetNotificationCount() {
		cls_IncorrectNotificationCount = 0;
	}

	/**
	 * Increments the number of incorrect notifications.
	 */
	public void incrementIncorrectNotificationCount() {
		// There is no upper bound. Only resetNotificationCount() brings the count back to zero.
		cls_IncorrectNotificationCount++;
		log.debug("Notification count for setting '" + (cls_Setting != null ? cls_Setting.getSettingId() : "NULL") + "' is being incremented to " + cls_IncorrectNotificationCount);
	}

	/**
	 * Returns the number of incorrect notifications represented in section details 
	 * 
	 * @return The number of incorrect notifications represented in section details
	 */
	public int getIncorrectNotificationCount() {
		return cls_IncorrectNotificationCount;
	}

	/**
	 * Indicates whether or not the user requested to skip this setting when prompted to repair it.
	 * 
	 * @return True if the user requested to skip this setting when prompted to repair it.
	 */
	public boolean getWasSkipped() {
		return cls_WasSkipped;
	}

	/**
	 * Sets whether or not the user requested to skip this setting when prompted to repair it.
	 * 
	 * @param value True if the user requested to skip this setting when prompted to repair it.
	 */
	public void setWasSkipped(boolean value) {
		cls_WasSkipped = value;
	}

	/**
	 * Indicates whether or not the user was notified regarding this setting.
	 * 
	 * @return True if the user was notified regarding this setting.
	 */
	public boolean getWasNotified() {
		return cls_WasNotified;
	}

	/**
	 * Indicates that the user has been notified regarding this setting.
	 */
	public void setWasNotified() {
		// This flag is one-way; no method here clears it.
		cls_WasNotified = true;
	}

	/**
	 * Returns the reason why the setting was not repaired.
	 * 
	 * @return The reason why the setting was not repaired.
	 */
	public Constants.FixPreventionReason getFixPreventionReason() {
		return cls_FixPreventionReason;
	}

	/**
	 * Sets the reason why the setting was not repaired.
	 * 
	 * @param value The reason why the setting was not repaired.
	 */
	public void setFixPreventionReason(Constants.FixPreventionReason value) {
		cls_FixPreventionReason = value;
	}

	/**
	 * Returns the current value of the setting this object controls.
	 * 
	 * @return The current value of the setting this object controls.
	 */
	public SettingValue getCurrentValue() {
		return (cls_CurrentValue);
	}

	/**
	 * Sets the current value of the setting this object controls.
	 * 
	 * @param value The current value.
	 */
	public void setCurrentValue(SettingValue value) {
		cls_CurrentValue = (value == null ? new SettingValue() : value);
	}

	/**
	 * Returns the original value of the setting this object controls.
	 * 
	 * @return The original value of the setting this object controls.
	 */
	public SettingValue getOriginalValue() {
		return (cls_OriginalValue);
	}

	/**
	 * Sets the original value of the setting this object controls.
	 * 
	 * @param value The original value.
	 */
	public void setOriginalValue(SettingValue value) {
		// The caller's instance is kept as the original, not a copy, so later changes to that
		// object show up here.
		cls_OriginalValue = (value == null ? new SettingValue() : value);

		// The current value is a clone so that changing it leaves the original untouched.
		// Otherwise getIsOriginalValue() would always be true.
		setCurrentValue(value == null ? new SettingValue() : value.clone());
	}

	/**
	 * Overrides the return value of getOriginalValue().
	 * 
	 * @param value          The original value returned by getOriginalValue().
	 * @param addtlValue     The original additional value returned by getOriginalValue().
	 * @param unenforceValue The original unenforced value returned by getOriginalValue().
	 */
	public void overrideOriginalValue(String value, String addtlValue, String unenforceValue) {
		// This edits the existing original object in place, and the setters turn null arguments
		// into "". Any caller still holding that instance sees the change.
		cls_OriginalIsOverridden = true;

		getOriginalValue().setValue(value);
		getOriginalValue().setAdditionalValue(addtlValue);
		getOriginalValue().setUnenforcedValue(unenforceValue);
	}

	/**
	 * Indicates whether or not the original value of the setting this object controls was overridden.
	 * 
	 * @return True if the original value was overridden.
	 */
	public boolean getIsOriginalValueOverridden() {
		return cls_OriginalIsOverridden;
	}

	/**
	 * <p>Bypasses the undo/revert feature on this setting.</p>
	 * 
	 * <p>This accessor sets the original value of the setting to the current value.</p>
	 */
	public void skipReverting() {
		// Fields are copied one by one rather than sharing the current instance. That way later
		// edits to the current value do not reach the original. After this call
		// getIsOriginalValue() is true. The overridden flag is left as it was.
		cls_OriginalValue.setValue(getCurrentValue().getValue());
		cls_OriginalValue.setAdditionalValue(getCurrentValue().getAdditionalValue());
		cls_OriginalValue.setUnenforcedValue(getCurrentValue().getUnenforcedValue());
	}

	/**
	 * Indicates whether or not the current value of the setting this object controls is identical to the original value.
	 * 
	 * @return True if the current value of the setting this object controls is identical to the original value.
	 */
	public boolean getIsOriginalValue() {
		// Additional values count only when the setting enforces them. Unenforced values are never
		// compared.
		return getCurrentValue().equalsLiteral(getOriginalValue(), cls_Setting.getEnforceAdditionalValue());
	}

	/**
	 * Indicates whether or not the value is currently correct.
	 * 
	 * @return True if the current value is correct.
	 */
	public boolean isCurrentValueCorrect() {
		boolean enforce = (cls_Setting != null ? cls_Setting.getEnforceAdditionalValue() : false);

		// The required value is the receiver and the current value the argument. The operator sees
		// them in that order, which matters for operators that are not symmetric.
		return (cls_Setting.getRequiredValue().qualifies(cls_Setting.getOperator(), getCurrentValue(), enforce, cls_Setting.getAvOperator(), cls_Setting.getAvDatatype()));
	}

	/**
	 * Returns an indicator of whether or not the value is currently correct.
	 * 
	 * @return Green if correct or skipped, red if incorrect and a requirement or yellow if incorrect and not a requirement.
	 */
	public Color getCurrentColor() {
		Color color;
		String name;

		// A skipped setting shows green even when incorrect. The skip flag is read through the
		// setting's runtime, not this object's own field.
		if (isCurrentValueCorrect() || cls_Setting.getRuntime().getWasSkipped()) {
			color = Color.green;
			name  = "Green";
		} else if (cls_Setting.getIsRequired()) {
			color = Color.red;
			name  = "Red";
		} else {
			color = Color.yellow;
			name  = "Yellow";
		}

		log.debug("     - Current State: " +      cls_Setting.getSettingId()          + " (" + name + ")"  + '\n' +
				"                              -- Current: " + getCurrentValue() + '\n' +
				"                              -- Required: "   + cls_Setting.getRequiredValue());

		return (color);
	}

	/**
	 * Returns the label shown when the setting is incorrect.
	 * 
	 * @return The label shown when the setting is incorrect.
	 */
	public String getDisplayText() {
		// The placeholder ADDITIONAL_VALUE is filled from the required value, not the current one.
		return (Util.replaceVariable(cls_Setting.getLabelWhenIncorrect(), "ADDITIONAL_VALUE", cls_Setting.getRequiredValue().getAdditionalValue()));
	}

	/**
	 * Returns the success label.
	 * 
	 * @return The success label.
	 */
	public String getDisplayTextAfterFix() {
		return (Util.replaceVariable(cls_Setting.getLabelWhenRepaired(), "ADDITIONAL_VALUE", cls_Setting.getRequiredValue().getAdditionalValue()));
	}

	/**
	 * Indicates whether or not this setting has associated help.
	 * 
	 * @return True if this setting has associated help.
	 */
	public boolean hasHelp() {
		// Requires getHelpLink() to return a non-null string.
		return cls_Setting.getHelpLink().length() > 0;
	}

	/**
	 * Returns the help associated with this setting.
	 * 
	 * @return The help associated with this setting.
	 */
	public String getDisplayHelp() {
		String ret = cls_Setting.getHelpLink();

		// A link of the form "<url>;<text>" yields only the text after the first ';'. Anything
		// after a second ';' is dropped, and a bare URL yields "". A value not starting with
		// "http" is used whole as the help text.
		if (ret.startsWith("http")) {
			String[] segments = ret.split(";");

			if (segments.length > 1)
				ret = segments[1];
			else
				ret = "";
		}

		return (Util.replaceVariable(ret, "ADDITIONAL_VALUE", cls_Setting.getRequiredValue().getAdditionalValue()));
	}

	/**
	 * Returns the URL associated with this setting.
	 * 
	 * @return The URL associated with this setting.
	 */
	public String getDisplayHelpUrl() {
		String helpLink = cls_Setting.getHelpLink();
		String ret;

		// Gives the part before the first ';', with no placeholder replacement. Text-only help
		// gives "".
		if (helpLink.startsWith("http"))
			ret = helpLink.split(";")[0];
		else
			ret = "";

		return ret;
	}

	/**
	 * Indicates whether or not this setting is optional.  An optional setting does not need to be 
	 * correct.
	 * 
	 * @return True if this setting is optional.
	 */
	public boolean isOptional() {
		// This is the inverse of getIsRequired(), which getCurrentColor() uses to choose yellow
		// over red.
		return (!cls_Setting.getIsRequired());
	}

}
