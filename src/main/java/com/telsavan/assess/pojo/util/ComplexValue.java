package com.telsavan.assess.pojo.util;

/**
 * This class provides methods for working with values that contain multiple values.
 * 
 */
public class ComplexValue {

	// Instance properties
	private final String[] cls_Values;

	/**
	 * Creates a new instance of ComplexValue.
	 * 
	 * @param value
	 *            The complex value.
	 */
	public ComplexValue(String value) {
		// A null input is kept as one null value and an empty input as one "" value, so the count
		// is never zero.
		cls_Values = ComplexValue.parse(value);
	}

	/**
	 * Indicates whether or not this object represents a single value.
	 * 
	 * @return True if this object represents a single value.
	 */
	public boolean isSingleValue() {
		return cls_Values.length == 1;
	}

	/**
	 * Returns the number of values in this object.
	 * 
	 * @return The number of values in this object.
	 */
	public int getValueCount() {
		return cls_Values.length;
	}

	/**
	 * Returns just one element of the complex value.
	 * 
	 * @param index
	 *            The 0-based index indicating the element to return.
	 * @return The value requested.
	 */
	public String getValue(int index) {
		// Throws ArrayIndexOutOfBoundsException when index is outside 0 to getValueCount() - 1.
		return cls_Values[index];
	}

	/**
	 * Parses a complex value into its component values.
	 * 
	 * @param value
	 *            The value to parse.
	 * @return One or more parsed values.
	 */
	public static String[] parse(String value) {
		String[] ret;

		if (value == null)
			ret = new String[] { null };
		else if (value.length() == 0)
			ret = new String[] { "" };
		else if (value.startsWith("[") && value.endsWith("]")) {
			// Only a value wrapped in brackets is split, e.g. "[a],[b]" gives "[a" and "b]". An
			// element that itself contains "],[" is split as well.
			ret = value.split("\\],\\[");

			if (ret.length > 0) {
				// The first element loses its leading bracket, then the last loses its trailing
				// one. With a single element both steps act on the same string: "[a]" becomes
				// "a]", then "a".
				ret[0]               = ret[0].substring(1, ret[0].length());
				ret[ret.length - 1] = ret[ret.length - 1].substring(0, ret[ret.length - 1].length() - 1);
			}

		} else
			ret = new String[] { value };

		return ret;
	}

}
