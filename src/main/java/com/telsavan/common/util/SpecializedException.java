/*
 * Checked exception that adds no members beyond its serialization version.
 */
package com.telsavan.common.util;

public class SpecializedException extends Exception {
	private static final long serialVersionUID = 1L;
}
