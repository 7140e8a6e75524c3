package com.telsavan.common.os.mac.snowleopard.network.networksetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SnowLeopardNetworkSetupReaderTest {

    /** What networksetup prints, by its arguments. */
    private final Map<String, String> networksetup = new HashMap<>();

    private final SnowLeopardNetworkSetupReader reader = new SnowLeopardNetworkSetupReader(new CommandHandlerProxy(
        cmd -> new String[] { networksetup.getOrDefault(String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length)), "") }), null);

    @Test
    public void preferredNetworksAndLocationsAreListed() {
        networksetup.put("-listpreferredwirelessnetworks en1", "Preferred networks on en1:\n\tCampusNet\n\tHome Net\n");
        assertArrayEquals(new String[] { "CampusNet", "Home Net" }, reader.getPreferredWirelessNetworks("en1"));
        assertTrue(reader.isSsidPreferred("en1", "Home Net"));
        assertFalse(reader.isSsidPreferred("en1", "Campus"));
        networksetup.put("-listpreferredwirelessnetworks en1", "Preferred networks on en1:\n");
        assertEquals(0, reader.getPreferredWirelessNetworks("en1").length);

        networksetup.put("-listlocations", "Automatic\nCampus\n");
        assertArrayEquals(new String[] { "Automatic", "Campus" }, reader.getAllLocations());
        assertTrue(reader.hasLocation("Campus"));
        assertFalse(reader.hasLocation("Home"));
    }

    @Test
    public void currentNetworkIsTheTextAfterTheLabel() {
        networksetup.put("-getairportnetwork en1", "Current Wi-Fi Network: CampusNet\n");
        assertEquals("CampusNet", reader.getCurrentSsid("en1"));
        assertTrue(reader.isAssociatedTo("en1", "CampusNet"));
        networksetup.put("-getairportnetwork en1", "You are not associated with an AirPort network.\n");
        assertEquals("", reader.getCurrentSsid("en1"));
        assertFalse(reader.isAssociatedTo("en1", "CampusNet"));
    }
}
