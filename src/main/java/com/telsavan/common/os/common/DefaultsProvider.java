package com.telsavan.common.os.common;

/**
 * Provides functionality that allows the caller to read and write to the
 * operating system default storage in a cross platform manner. For example,
 * a registry or a plist file.
 */
public interface DefaultsProvider {

    /**
     * Gets a boolean value from defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @param defaultValue  The default value to return in case the value does not exist or can not be read.
     * @return The stored boolean value.
     */
    public boolean getBoolean(String storeLocation, String key, boolean defaultValue);

    /**
     * Gets an integer value from defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @return The stored integer value.
     */
    public int getInt(String storeLocation, String key);

    /**
     * Gets an integer value from defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @param defaultValue  The default value to return in case the value does not exist or can not be read.
     * @return The stored integer value.
     */
    public int getInt(String storeLocation, String key, int defaultValue);

    /**
     * Gets a string value from defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @return The stored string value.
     */
    public String getString(String storeLocation, String key);

    /**
     * Writes an integer value to defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @param newValue      The value to write.
     * @return True if the write was successful, otherwise false.
     */
    public boolean write(String storeLocation, String key, int newValue);

    /**
     * Writes a boolean value to defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @param newValue      The value to write.
     * @return True if the write was successful, otherwise false.
     */
    public boolean write(String storeLocation, String key, boolean newValue);

    /**
     * Writes a string value to defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key in the defaults to be read.
     * @param newValue      The value to write.
     * @return True if the write was successful, otherwise false.
     */
    public boolean write(String storeLocation, String key, String newValue);

    /**
     * Deletes a key from defaults.
     *
     * @param storeLocation The location of the default settings.
     * @param key           The key to delete.
     * @return True if the delete was successful, otherwise false.
     */
    public boolean delete(String storeLocation, String key);

}
