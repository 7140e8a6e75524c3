package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: Condition is a single element of a Section's testing conditions.  Each
 * Condition is of a particular type and then can be compared with a value.  This value may
 * be converted into a particular operational selection like type of OS packages to use, or
 * the NetworkInterfaceTypes to look for.</p>
 */
public class Condition {

	// Constants
	public static final String CONDITION_ELEMENT = "condition";
	public static final String KEY_ATTRIBUTE = "key";
	public static final String OPERATOR_ATTRIBUTE = "operator";
	public static final String CONDITION_WILDCARD = "*";

	/**
	 * <p>Description: Enum that specifies the possible key types that the condition can test.  Individual
	 * condition types will include data based on these keys.</p>
	 */
	public static enum ConditionKey {
		OS,
		VERSION,
		TYPE;
	}

	/**
	 * <p>Description: Enum that specifies the possible conditional operators for the Condition.  Individual
     *  condition types may filter operators.</p>
	 */
	public static enum ConditionOperator {
		EQ,
		LT,
		LE,
		GE,
		NE;
	}

	/**
	 * Data that supports the condition.
	 */
	private ConditionKey key = ConditionKey.OS;
	private ConditionOperator operator = ConditionOperator.EQ;
	private String value = "";

	/**
	 * Constructor.  Properties set with setters.
	 */
	public Condition() {}

	/**
	 *
	 * Constructor that sets the Condition parameters.
	 * @param key
	 * @param operator
	 * @param value
	 */
	public Condition(ConditionKey key, ConditionOperator operator, String value) {
		this.key = key;
		this.operator = operator;
		this.value = value;
	}

	public void setKey(ConditionKey key) {
		// A null key falls back to OS; the three-argument constructor stores what it is given.
		this.key = key != null ? key : ConditionKey.OS;
	}

	public ConditionKey getKey() {
		return key;
	}

	public void setOperator(ConditionOperator operator) {
		// A null operator falls back to EQ.
		this.operator = operator != null ? operator : ConditionOperator.EQ;
	}

	public ConditionOperator getOperator() {
		return operator;
	}

	public void setValue(int value) {
		setValue("" + value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 *
	 * @return the condition's tag with all of the condition data incorporated.
	 */
	public String getXml() {
		// Builds the condition element with the key and operator enum names as attributes and the
		// value as element data.
		return	"<" + CONDITION_ELEMENT + 
		XmlUtil.createAttribute(KEY_ATTRIBUTE, getKey().name()) +
		XmlUtil.createAttribute(OPERATOR_ATTRIBUTE, getOperator().name()) + ">" + 
		XmlUtil.createElementData(getValue()) + XmlUtil.createElementClose(CONDITION_ELEMENT);
	}

	/**
	 *
	 * @param types Integers representing network types.
	 * @return the set of types that this condition accepts from the incoming list.
	 */
	public int[] calculateSupportedInterfaceTypes(int[] types) {

		// Only TYPE conditions filter; any other key returns the very array passed in.
		if (getKey() != ConditionKey.TYPE) {
			return types;
		}

		int conditionTypeValue;
		try {
			// A value that is not an integer is treated as type 1.
			conditionTypeValue = Integer.valueOf(getValue());
		}
		catch (NumberFormatException e) {
			// If for some reason it's not an int, fall back to type 1.
			conditionTypeValue = 1;
		}

		// EQ keeps the matches, and every other operator (LT, LE, GE, NE) keeps the non-matches.
		// For example, types {1,2,3} with value 2 give {2} under EQ and {1,3} otherwise.
		// Duplicates are kept, so {2,2} under EQ gives {2,2}.
		List validList = new ArrayList();

		// Based on the operator, sort out the valid list...
		if (getOperator() == ConditionOperator.EQ) {
			// If its equals, then it will be valid when it matches
			for (int i = 0; i < types.length; i++) {
				if (types[i] == conditionTypeValue) {
					validList.add(conditionTypeValue);
				}
			}
		}
		else {
			// If not equals, then it will be true when it doesn't match
			for (int i = 0; i < types.length; i++) {
				if (types[i] != conditionTypeValue) {
					validList.add(types[i]);
				}
			}
		}

		// Convert the list to int[]
		int[] validTypes = new int[validList.size()];
		for (int i = 0; i < validTypes.length; i++) {
			// The raw list holds auto-boxed Integers, so the cast and unboxing recover the ints.
			validTypes[i] = ( (Integer) validList.get(i)).intValue();
		}

		return validTypes;
	}
}
