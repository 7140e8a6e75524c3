/*
 * Checked exception whose message quotes the rejected value and the target type's simple name,
 * keeping the cause.
 */
package com.telsavan.common.util;

public class InvalidValueException extends Exception {
	public static final long serialVersionUID = 1L;
    public InvalidValueException(Object val, Class<?> type, Throwable cause) {
        super("Specified value '"+val+"' is invalid for type "+type.getSimpleName()+".",cause);
    }

}
