/*
 * Builds a Condition from a parsed "condition" element. The element's own text becomes the
 * condition value, and its "key" and "operator" entries are mapped to enum constants. A condition
 * accepts no child objects.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Condition;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.util.EnumUtil;

public class ConditionHelper extends BasicHelper {
	public ConditionHelper() {
		super("condition");
	}
	
	public Object getNewInstance() { return new Condition(); }
	
	public void setValue(Object target, String name, String value) {
		Condition condition = (Condition)target;
		
		if ("condition".equals(name)) {
			condition.setValue(value);
		} else if ("key".equals(name)) {
			// The key text is turned into a ConditionKey constant by EnumUtil, which is given TYPE
			// as the default constant.
			condition.setKey((Condition.ConditionKey)EnumUtil.parse(Condition.ConditionKey.class, value, Condition.ConditionKey.TYPE));
		}  else if ("operator".equals(name)) {
			// Same pattern for the operator, with EQ supplied as the default constant.
			condition.setOperator((Condition.ConditionOperator)EnumUtil.parse(Condition.ConditionOperator.class, value, Condition.ConditionOperator.EQ));
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) { 
		unrecognizedChild(child);
	}
	
	public void parseComplete(Object target) { }
}
