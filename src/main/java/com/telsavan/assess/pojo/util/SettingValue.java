package com.telsavan.assess.pojo.util;

import com.telsavan.common.compare.CompareUtil;
import com.telsavan.common.compare.Datatype;
import com.telsavan.common.compare.Operator;

/**
 * This class provides extra capabilities for working with setting values.  
 * 
 */
public class SettingValue {

	// Instance properties
	private String cls_Value;
	private String cls_AdditionalValue;
	private String cls_UnenforcedValue;

	/**
	 * Creates a new instance of SettingValue with an empty value.
	 */
	public SettingValue() {
		cls_Value           = "";
		cls_AdditionalValue = "";
		cls_UnenforcedValue = "";
	}

	/**
	 * Creates a new instance of SettingValue with the specified value.
	 * 
	 * @param value              The value.
	 * @param addtlValue The additional value.
	 */
	public SettingValue(String value, String addtlValue) {
		// Unlike the setters, this constructor stores nulls as given. getValue() can then return
		// null, and equalsLiteral() would throw on it.
		cls_Value           = value;
		cls_AdditionalValue = addtlValue;
		cls_UnenforcedValue = "";
	}

	/**
	 * Special copy constructor.
	 * 
	 * @param value The setting value.
	 */
	public SettingValue(SettingValue value) {
		// Requires a non-null value.
		cls_Value           = value.getValue();
		cls_AdditionalValue = value.getAdditionalValue();
		cls_UnenforcedValue = value.getUnenforcedValue();
	}

	/**
	 * Sets this setting value.
	 * 
	 * @param value The new value.
	 */
	public void setValue(String value) {
		cls_Value = (value == null ? "" : value);
	}

	/**
	 * Returns this value.
	 * 
	 * @return This value.
	 */
	public String getValue() {
		return (cls_Value);
	}

	/**
	 * Sets the additional value aspect of this value.
	 * 
	 * @param value The new additional value.
	 */
	public void setAdditionalValue(String value) {
		cls_AdditionalValue = (value == null ? "" : value);
	}

	/**
	 * Returns the additional value aspect of this value.
	 * 
	 * @return The additional value aspect of this value.
	 */
	public String getAdditionalValue() {
		return (cls_AdditionalValue);
	}

	/**
	 * Sets the unenforced value aspect of this value.
	 * 
	 * @param value The new unenforced value.
	 */
	public void setUnenforcedValue(String value) {
		cls_UnenforcedValue = (value == null ? "" : value);
	}

	/**
	 * Returns the unenforced value aspect of this value.
	 * 
	 * @return The unenforced value aspect of this value.
	 */
	public String getUnenforcedValue() {
		return (cls_UnenforcedValue);
	}

	/**
	 * Returns the value of this expressed as a long.
	 * 
	 * @return The value of this expressed as a long.
	 */
	public long getValueAsLong() {
		String value = getValue();

		// Empty gives 0 and unparsable text gives -1. A stored "-1" and "abc" therefore both
		// return -1.
		if (value.length() == 0) {
			return (0L);
		} else {
			try {
				return (Long.parseLong(value));
			} catch (NumberFormatException e) {
				return (-1);
			}
		}
	}

	/**
	 * Indicates whether or not this object has the same value as the value specified.
	 * 
	 * @param value                   The value this object is compared to.
	 * @param compareAdditionalValues Indicates whether or not additional values should be compared.
	 * @return True if this object has the same value as the value specified.
	 */
	public boolean equalsLiteral(SettingValue value, boolean compareAdditionalValues) {
		// Null gives false. Values must match exactly, as case-sensitive strings, with no numeric
		// comparison.
		boolean ret = false;

		if (value != null) {
			ret = getValue().equals(value.getValue());

			if (ret && compareAdditionalValues)
				ret = getAdditionalValue().equals(value.getAdditionalValue());
		}

		return ret;
	}

	/**
	 * Determines whether this value is considered to be the required value.
	 * @param op The operator used to compare the values.
	 * @param value The current value to compare against this (required) value.
	 * @param cmpAddtl A boolean indicating whether or not to compare additional values.
	 * @param avOp The operator used to compare the additional values.
	 * @param avDatatype The datatype used to compare the additional values.
	 * @return True if this value qualifies when compared to the value specified.
	 */
	public boolean qualifies(Operator op, SettingValue value, boolean cmpAddtl, Operator avOp, Datatype avDatatype) {
		boolean ret = false;

		if (value != null) {
			Datatype datatype = Datatype.STRING;

			// Numeric comparison applies only when both sides parse as long. "10" vs "9" compares
			// as numbers, but "10" vs "9a" compares as strings.
			try {
				Long.parseLong(getValue());
				Long.parseLong(value.getValue());

				datatype = Datatype.NUMBER;
			} catch (NumberFormatException e) {
				// Not numeric, compare as strings
			}

			// The current value is passed first and the required value second.
			ret = CompareUtil.qualifies(datatype, op, value.getValue(), getValue());

			if (ret && cmpAddtl) {
				// This is an any-match. It succeeds as soon as one element of the current
				// additional value qualifies against one element of the required one. An empty
				// required value parses to a single "" element.
				ComplexValue requiredValue = new ComplexValue(getAdditionalValue());

				if (requiredValue.getValueCount() > 0) {
					ret = false;
					
					for (int i = 0; (!ret && i < requiredValue.getValueCount()); i++) {
						ComplexValue testValue = new ComplexValue(value.getAdditionalValue());

						for (int j = 0; (!ret && j < testValue.getValueCount()); j++)
							ret = CompareUtil.qualifies(avDatatype, avOp, testValue.getValue(j), requiredValue.getValue(i));
					}
				}
			}
		}

		return ret;
	}

	@Override
	public SettingValue clone() {
		// Fields are assigned directly, bypassing the setters, so nulls survive the copy.
		SettingValue ret = new SettingValue();

		ret.cls_Value           = this.cls_Value;
		ret.cls_AdditionalValue = this.cls_AdditionalValue;
		ret.cls_UnenforcedValue = this.cls_UnenforcedValue;

		return (ret);
	}

	@Override
	public String toString() {
		return ("[SettingValue value: " + getValue() + " addtlValue: " + getAdditionalValue() + "]");
	}

}
