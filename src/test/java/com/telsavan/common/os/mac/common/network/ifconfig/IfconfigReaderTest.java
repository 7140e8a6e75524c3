package com.telsavan.common.os.mac.common.network.ifconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Test;

public class IfconfigReaderTest {

    /** What ifconfig prints, by its arguments; a list answers one entry per call. */
    private final Map<String, LinkedList<String>> ifconfig = new HashMap<>();

    private void answer(String args, String... outputs) {
        ifconfig.put(args, new LinkedList<>(Arrays.asList(outputs)));
    }

    private final IfconfigReader reader = new IfconfigReader(new CommandHandlerProxy(cmd -> {
        LinkedList<String> outputs = ifconfig.get(String.join(" ", cmd).substring("ifconfig ".length()));
        return new String[] { outputs.size() > 1 ? outputs.poll() : outputs.peek() };
    }));

    @Test
    public void interfacesOfThePrefixAreReadFromTheirOutput() throws Exception {
        answer("-l", "lo0 gif0 stf0 en0 en1 en2 fw0 p2p0\n");
        answer("en0", "en0: flags=8863<UP,BROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500\n"
            + "\tether 3c:07:54:11:22:33 \n"
            + "\tnd6 options=1<PERFORMNUD>\n\tmedia: autoselect (none)\n\tstatus: inactive\n");
        answer("en1", "en1: flags=8863<UP,BROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500\n"
            + "\tether a4:5e:60:aa:bb:cc \n\tinet6 fe80::a65e:60ff:feaa:bbcc%en1 prefixlen 64 scopeid 0x5 \n"
            + "\tinet 10.20.30.40 netmask 0xffffff00 broadcast 10.20.30.255\n"
            + "\tnd6 options=1<PERFORMNUD>\n\tmedia: autoselect\n\tstatus: active\n");
        // the Tiger form: media and status on one line
        answer("en2", "en2: flags=8863<UP,BROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500\n"
            + "\tinet 10.211.55.2 netmask 0xffffff00 broadcast 10.211.55.255\n\tether 00:1c:42:00:00:08 \n"
            + "\tmedia: autoselect (100baseTX <full-duplex>) status: active\n\tsupported media: autoselect 10baseT/UTP\n");

        IfconfigEntry[] entries = reader.readAllInterfaces("en");
        assertEquals(3, entries.length);
        IfconfigEntry wired = entries[0], wifi = entries[1], virtual = entries[2];
        assertEquals("en0", wired.getName());
        assertEquals("8863", wired.getFlags());
        assertEquals("1500", wired.getMtu());
        assertFalse(wired.isUp());
        assertEquals("", wired.getIpAddress());
        assertTrue(wired.isNic());
        assertFalse(wired.isVirtualNic());

        assertEquals("a4:5e:60:aa:bb:cc", wifi.getMacAddress());
        assertEquals("10.20.30.40", wifi.getIpAddress());
        assertEquals("0xffffff00", wifi.getNetmask());
        assertEquals("10.20.30.255", wifi.getBroadcast());
        assertTrue(wifi.isUp());

        assertTrue(virtual.isUp());
        assertTrue(virtual.isVirtualNic());
        assertEquals("10baseT/UTP", virtual.getSupportedMedia());

        assertArrayEquals(new String[] { "lo0", "gif0", "stf0", "en0", "en1", "en2", "fw0", "p2p0" }, reader.readInterfaceNames(null));
    }

    @Test
    public void aBlankInterfaceListIsAskedForAgain() throws Exception {
        answer("-l", "", "", "lo0 en0 en1\n");
        assertArrayEquals(new String[] { "en0", "en1" }, reader.readInterfaceNames("en"));
        assertEquals(1, ifconfig.get("-l").size());
    }
}
