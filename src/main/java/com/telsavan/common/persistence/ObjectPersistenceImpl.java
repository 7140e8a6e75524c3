/*
 * Chooses a storage back end: the Web Start service when its construction succeeds, otherwise
 * files placed directly in the system temporary directory.
 */
package com.telsavan.common.persistence;

public abstract class ObjectPersistenceImpl implements ObjectPersistence
{
    public static final ObjectPersistence getInstance() throws InvalidPersistenceException
    {
        // Check for web start persistence first...
        try
        {
            return new WebStartPersistence();
        }
        catch(InvalidPersistenceException e)
        {
            return new TemporaryFilePersistence("");
        }
    }
}
