/*
 * Pairs an element name with the helper that ParseManager registers under that name (upper-cased),
 * which need not equal the helper's own getElement().
 */
package com.telsavan.common.parse;

public final class ElementAssignment {

    private final String element;
    private final ElementHelper helper;

    public ElementAssignment(String element, ElementHelper helper) {
        this.element = element;
        this.helper = helper;
    }

    public String getElement() {
        return element;
    }

    public ElementHelper getHelper() {
        return helper;
    }

}
