/*
 * Holds process-wide enrollment settings in public static fields. setIsEnrollmentSystem records
 * the flag and, only when it is true, the guid and authorization token returned by the getters;
 * passing false keeps any earlier guid and token.
 */
package com.telsavan.common.util;

public class WizardUtil {
	public static boolean IS_ENROLLMENT_SYSTEM = false;
	public static String ARG_ENROLLMENT_GUID = "";
	public static String ARG_AUTHORIZATION_TOKEN = "";
	
	public static void setIsEnrollmentSystem(boolean isEnrollmentSystem, String guid, String authToken) {
		IS_ENROLLMENT_SYSTEM = isEnrollmentSystem;
		if (isEnrollmentSystem) {
			ARG_ENROLLMENT_GUID = guid;
			ARG_AUTHORIZATION_TOKEN = authToken;
		}
	}
	
	public static boolean isEnrollmentSystem() {
		return IS_ENROLLMENT_SYSTEM;
	}
	
	public static String getEnrollmentGuid() {
		return ARG_ENROLLMENT_GUID;
	}
	
	public static String getAuthorizationToken() {
		return ARG_AUTHORIZATION_TOKEN;
	}
}
