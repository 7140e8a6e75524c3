/*
 * Thrown by ParseManager when any SAX, I/O or other failure stops a parse; the cause is kept.
 */
package com.telsavan.common.parse;

public class InvalidXmlException extends Exception {

    public static final long serialVersionUID = 1L;

    public InvalidXmlException(Throwable cause) {
        super(cause);
    }

    public InvalidXmlException(String message, Throwable cause) {
        super(message, cause);
    }

}
