/*
 * Marks an object that can render itself as an XML string through getXml.
 */
package com.telsavan.common.util;

public interface Xmlable {
    String getXml();
}
