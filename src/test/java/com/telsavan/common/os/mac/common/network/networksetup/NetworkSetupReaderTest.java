package com.telsavan.common.os.mac.common.network.networksetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;
import com.telsavan.common.os.mac.leopard.network.networksetup.LeopardNetworkSetupReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NetworkSetupReaderTest {

    /** What networksetup prints, by its arguments. */
    private final Map<String, String> networksetup = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    private final NetworkSetupReader reader = new LeopardNetworkSetupReader(new CommandHandlerProxy(cmd -> {
        assertEquals("/usr/sbin/networksetup", cmd[0]);
        String args = String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length));
        calls.add(args);
        return new String[] { networksetup.getOrDefault(args, "") };
    }));

    @Test
    public void hardwarePortsAreReadOnceAndFoundByDevice() throws Exception {
        networksetup.put("-listallhardwareports", "\nHardware Port: Ethernet\nDevice: en0\nEthernet Address: 3c:07:54:11:22:33\n"
            + "\nHardware Port: Wi-Fi\nDevice: en1\nEthernet Address: a4:5e:60:aa:bb:cc\n"
            + "\nVLAN Configurations\n===================\n");
        HardwarePort wifi = reader.getHardwarePort("en1");
        assertEquals("a4:5e:60:aa:bb:cc", wifi.getMacAddress());
        assertTrue(wifi.isAirport());
        assertFalse(wifi.isEthernet());
        assertTrue(reader.getHardwarePort("en0").isEthernet());
        assertNull(reader.getHardwarePort("en5"));
        assertEquals(Arrays.asList("-listallhardwareports"), calls);
    }

    @Test
    public void serviceOfAnInterfaceIsTheFirstEnabledOneInServiceOrder() {
        networksetup.put("-listnetworkserviceorder", "An asterisk (*) denotes that a network service is disabled.\n"
            + "(1) Ethernet\n(Hardware Port: Ethernet, Device: en0)\n\n"
            + "(*) AirPort Old\n(Hardware Port: AirPort, Device: en1)\n\n"
            + "(3) Wi-Fi\n(Hardware Port: Wi-Fi, Device: en1)\n\n"
            + "(4) Bluetooth PAN\n(Hardware Port: Bluetooth PAN, Device: en3)\n");
        networksetup.put("-getnetworkserviceenabled AirPort Old", "Disabled\n");
        networksetup.put("-getnetworkserviceenabled Wi-Fi", "Enabled\n");
        assertEquals("Wi-Fi", reader.getNetworkServiceByInterfaceName("en1"));
        assertNull(reader.getNetworkServiceByInterfaceName("en7"));

        networksetup.put("-listallnetworkservices", "An asterisk (*) denotes that a network service is disabled.\n"
            + "Ethernet\n*AirPort Old\nWi-Fi\n");
        assertArrayEquals(new String[] { "Ethernet", "Wi-Fi" }, reader.getAllEnabledNetworkServices());
        assertTrue(reader.doesNetworkServiceExist("AirPort Old"));
        assertFalse(reader.doesNetworkServiceExist("An asterisk (*) denotes that a network service is disabled."));
        networksetup.put("-getnetworkserviceenabled Gone", "** Error: The parameters were not valid.\n");
        assertFalse(reader.getNetworkServiceState("Gone"));
    }

    @Test
    public void serviceInfoGivesTheAddressesAndTheIpv6Mode() throws Exception {
        networksetup.put("-getinfo Wi-Fi", "DHCP Configuration\nIP address: 10.20.30.40\nSubnet mask: 255.255.255.0\n"
            + "Router: 10.20.30.1\nIPv6: Automatic\nIPv6 IP address: none\nIPv6 Router: none\n"
            + "Wi-Fi ID: a4:5e:60:aa:bb:cc\n");
        networksetup.put("-getinfo Ethernet", "Manual Configuration\nIP address: 192.168.1.9\nSubnet mask: 255.255.255.0\n"
            + "Router: (null)\nIPv6: Manual\nIPv6 IP address: 2001:db8::9\nIPv6 Prefix Length: 64\nIPv6 Router: 2001:db8::1\n");
        ServiceInfo wifi = reader.getServiceInfo("Wi-Fi");
        assertTrue(wifi.isDhcp());
        assertEquals("10.20.30.40", wifi.getIpAddress());
        assertEquals("10.20.30.1", wifi.getRouter());
        assertTrue(reader.getIpv6Behavior("Wi-Fi").isAutomatic());

        ServiceInfo wired = reader.getServiceInfo("Ethernet");
        assertFalse(wired.isDhcp());
        assertEquals("", wired.getRouter());
        Ipv6Behavior ipv6 = wired.getIpv6Behavior();
        assertTrue(ipv6.isManual());
        assertEquals("2001:db8::9", ipv6.getIpv6Address());
        assertEquals("64", ipv6.getIpv6PrefixLength());
        assertEquals("2001:db8::1", ipv6.getIpv6Router());
        assertTrue(reader.getIpv6Behavior(null).isOff());
    }

    @Test
    public void airportPowerAndMacAddressAreReadFromTheAnswer() {
        networksetup.put("-getairportpower en1", "Wi-Fi Power (en1): Off\n");
        assertFalse(reader.getAirportPower("en1"));
        networksetup.put("-getairportpower en1", "Wi-Fi Power (en1): On\n");
        assertTrue(reader.getAirportPower("en1"));

        networksetup.put("-getmacaddress en1", "Ethernet Address: a4:5e:60:aa:bb:cc (Device: en1)\n");
        assertEquals("a4:5e:60:aa:bb:cc", reader.getMacAddress("en1"));
        networksetup.put("-getmacaddress en9", "** Error: The parameters were not valid.\n");
        assertNull(reader.getMacAddress("en9"));
    }
}
