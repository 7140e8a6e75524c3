package com.telsavan.common.os.common;

/**
 * An interface for reading information about the wireless associated/available
 * states.
 *
 */
public interface WirelessAssociation {

    public boolean isEnabled();

    public boolean isAssociated();

    public String getSsid();

    public boolean isAssociatedTo(String ssid);

    public boolean isWpa2();
}
