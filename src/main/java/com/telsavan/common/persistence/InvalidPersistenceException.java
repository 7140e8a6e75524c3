/*
 * Checked exception that persistence code throws on failure, carrying a message and an optional
 * underlying cause.
 */
package com.telsavan.common.persistence;

public class InvalidPersistenceException extends Exception
{
    public static final long serialVersionUID = 1;

    public InvalidPersistenceException(String description, Exception innerException)
    {
        super(description, innerException);
    }
}
