/*
 * Declares a named type that reports the Java class used to store its values.
 */
package com.telsavan.common.util;

public interface AbstractDataType {

	public abstract String name();
	public abstract Class getStorageDataClass();
}
