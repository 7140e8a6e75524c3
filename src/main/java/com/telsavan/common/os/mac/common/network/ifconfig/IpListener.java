/*
 * Callbacks for reporting a received IP address, a timeout, or an address being removed.
 */
package com.telsavan.common.os.mac.common.network.ifconfig;

public interface IpListener
{
    public abstract void ipReceived(String ipReceived);
    
    public abstract void timeoutOccurred();
    
    public abstract void ipRemoved();
}
