package com.telsavan.common.os.mac.common.ioreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsavan.common.command.CommandHandlerProxy;

import org.junit.After;
import org.junit.Test;

public class IoRegControllerTest {

    private static final String NO_UUID = "+-o MacBookPro5,1  <class IOPlatformExpertDevice>\n  {\n    \"model\" = <\"MacBookPro5,1\">\n  }\n";

    private static String systemId(String en0) throws Exception {
        return IoRegController.getSystemId(new CommandHandlerProxy(cmd ->
            new String[] { "ioreg".equals(cmd[0]) ? NO_UUID : en0 }));
    }

    @After
    public void clear() {
        IoRegController.clearCache();
        IoRegController.clearSystemId_ForTest();
    }

    @Test
    public void withoutAPlatformUuidTheIdComesFromTheMacAddressOfEn0() throws Exception {
        assertEquals("00000000-0000-1000-8000-001122AABBCC",
            systemId("en0: flags=8863<UP,BROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500\n\tether 00:11:22:aa:bb:cc \n"));
        clear();
        // an en0 that reports no MAC address gives no id
        assertNull(systemId("en0: flags=8863<UP,BROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500\n\tstatus: inactive\n"));
    }
}
