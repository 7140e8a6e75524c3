/*
 * Contract for storing string data keyed by an object type and name: read one, save or replace
 * one, delete one, or list every name stored under a type.
 */
package com.telsavan.common.persistence;

public interface ObjectPersistence 
{
    public abstract String read(String objectType, String objectName) throws InvalidPersistenceException;
    public abstract void save(String objectType, String objectName, String objectData) throws InvalidPersistenceException;
    public abstract void delete(String objectType, String objectName) throws InvalidPersistenceException;
    public abstract String[] getAll(String objectType) throws InvalidPersistenceException;
}
