/*
 * Builds a Content from a contents element: the checksum element's text is set directly, while the
 * payload arrives as an already parsed Xmlable child through addChild rather than as text.
 */
package com.telsavan.common.pojo.parse;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.util.Xmlable;

public class ContentsHelper extends BasicHelper {

	public ContentsHelper() {
		super("contents");
	}
	
	public Object getNewInstance() {
		return new Content();
	}
	
	public void setValue(Object _obj, String _elem, String _value) {
		Content _cont = (Content)_obj;
		if (!"contents".equals(_elem)) {
			if ("checksum".equals(_elem)) _cont.setChecksum(_value);
			else if ("content".equals(_elem)) {
				// the content itself arrives as a child in addChild
			}
			else unrecognizedElement(_elem);
		}
	}

	public void addChild(Object _parent, Object _child, String _name) {
		// Only an Xmlable child under a Content parent is passed to setContent; any other pairing
		// goes to unrecognizedChild.
		if (_parent instanceof Content && _child instanceof Xmlable) ((Content)_parent).setContent((Xmlable)_child);
		else unrecognizedChild(_child);
	}

	public void parseComplete(Object _obj) {
	}

}
