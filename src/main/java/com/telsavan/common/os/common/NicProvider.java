package com.telsavan.common.os.common;

import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;

/**
 * Defines the methods used to interact with the network interface cards
 * in a cross-platform manner.
 */
public interface NicProvider {

    /**
     * Refreshes any of the cached data the provider might have stored.
     */
    public void refresh();

    /**
     * Retrieves all interfaces present on the system.
     *
     * @param ignoreCache <code>true</code> if the cache should be ignored otherwise <code>false</code>.
     */
    public NetworkInterfaces getAllInterfaces(boolean ignoreCache) throws Exception;

    /**
     * Retrieves the interface by the given logical guid.
     *
     * @param logicalGuid The logical guid.
     *
     * @return <code>null</code> if there is no match for the given guid or the interface that matches.
     */
    public NetworkInterface getInterface(String logicalGuid) throws Exception;

}
