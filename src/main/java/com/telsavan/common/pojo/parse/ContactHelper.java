/*
 * Maps the text of each named child element under a contact element onto a new Contact for the
 * BasicHelper parser; nested child objects are passed to unrecognizedChild, and parseComplete does
 * nothing.
 */
package com.telsavan.common.pojo.parse;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.pojo.Contact;

public class ContactHelper extends BasicHelper {

	public ContactHelper() {
		super("contact");
	}
	
	public Object getNewInstance() {
		return new Contact();
	}
	
	public void setValue(Object _obj, String _elem, String _value) {
		Contact _cont = (Contact)_obj;
		// The enclosing contact element carries no value of its own and is skipped; any other
		// unknown name goes to unrecognizedElement.
		if (!"contact".equals(_elem)) {
			if ("message".equals(_elem)) _cont.setMessage(_value);
			else if ("name".equals(_elem)) _cont.setName(_value);
			else if ("email".equals(_elem)) _cont.setEmail(_value);
			else if ("phone".equals(_elem)) _cont.setPhone(_value);
			else if ("url".equals(_elem)) _cont.setUrl(_value);
			else if ("im".equals(_elem)) _cont.setIm(_value);
			else unrecognizedElement(_elem);
		}
	}

	public void addChild(Object _parent, Object _child, String _name) {
		unrecognizedChild(_child);
	}

	public void parseComplete(Object _obj) {
	}

}
