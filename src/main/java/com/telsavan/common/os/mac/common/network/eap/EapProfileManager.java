/*
 * Declares the operations a caller uses to manage EAP wireless profiles: reload them for a named
 * Wi-Fi device, look one up by name or unique identifier, add or delete one, check a keychain
 * password, resolve conflicts for a profile, and commit the result. Profiles are handled as
 * LeopardEapProfile objects.
 */
package com.telsavan.common.os.mac.common.network.eap;

import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.util.SpecializedException;

import java.io.IOException;

public interface EapProfileManager
{
    public abstract void refresh(String wifiDeviceName);

    public abstract boolean isKeychainPasswordCorrect(Maccmd.Keychain keychain, String macKeychainPassword, 
                                                      String macLoginUsername, String macLoginPassword);

    public abstract LeopardEapProfile getProfileByName(String profileName);

    public abstract void deleteProfile(String profileName);

    public abstract void addProfile(LeopardEapProfile profile, String wifiDeviceName);

    /**
     * The only method here declared to throw checked exceptions; it takes the keychain password
     * and whether conflicting Wi-Fi profiles should be removed.
     */
    public abstract void commit(String correctKeychainPassword, boolean removeConflictingWifiProfiles)
        throws IOException, SpecializedException;

    public abstract void resolveConflicts(LeopardEapProfile profile,
                                          String deviceName, 
                                          boolean removeConflictingWifiProfiles,
                                          String keychainPassword);

    public abstract LeopardEapProfile getProfileByUniqueIdentifier(String profileId);
}
