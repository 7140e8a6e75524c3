/*
 * Single-method contract for producing support-file content as a String.
 */
package com.telsavan.common.util;

public interface SupportGenerator {
	public String generateSupportFile();
}
