/*
 * Builds an ArrayList for its element and appends each finished child object in document order.
 * Attributes and text are ignored.
 */
package com.telsavan.common.parse;

import java.util.ArrayList;

public class ArrayHelper extends BasicHelper {

    public ArrayHelper(String element) {
        super(element);
    }

    public Object getNewInstance() {
        return new ArrayList();
    }

    /**
     * Discards every attribute and text value, whether or not the name matches this helper's
     * element.
     */
    public void setValue(Object o, String element, String value) {
        if (this.getElement().equals(element)) {
            return;
        }
    }

    public void parseComplete(Object o) {
    }

    /**
     * Called by Parser with the list as parent once a child element's object is complete. Parents
     * that are not ArrayLists are left untouched.
     */
    public void addChild(Object parent, Object child, String childLabel) {
        if (parent instanceof ArrayList) {
            ((ArrayList) parent).add(child);
            return;
        }
    }

}
