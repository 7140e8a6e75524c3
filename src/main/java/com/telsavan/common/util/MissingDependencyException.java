package com.telsavan.common.util;

/**
 * Exception thrown when a dependent library can't be found.
 */
public class MissingDependencyException extends RuntimeException {

	public static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the original failure is kept as the cause.
	 */
	public MissingDependencyException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
