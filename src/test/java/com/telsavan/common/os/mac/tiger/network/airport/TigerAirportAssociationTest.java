package com.telsavan.common.os.mac.tiger.network.airport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;
import com.telsavan.common.util.FileUtil;

import org.junit.Test;

public class TigerAirportAssociationTest {

    private String output;

    private final TigerAirportReader reader = new TigerAirportReader(new FileUtil(),
        new CommandHandlerProxy(cmd -> new String[] { output }));

    private boolean associatedTo(String airportStatus) throws Exception {
        output = airportStatus;
        return reader.getCurrentAssociation("CampusNet").isAssociatedTo("CampusNet");
    }

    @Test
    public void tigerAssociationFollowsTheLinkStatusAndRates() throws Exception {
        String joined = "     commQuality: 75\n      linkStatus: ESS\n        portType: Client\n"
            + "      lastTxRate: 54\n lastAssocStatus: 0\n           BSSID: 0:11:24:aa:bb:cc\n            SSID: CampusNet\n";
        assertTrue(associatedTo(joined));
        assertFalse(associatedTo(joined.replace("SSID: CampusNet", "SSID: Home")));
        assertFalse(associatedTo("AirPort: Off\n"));
        assertFalse(associatedTo(joined.replace("ESS", "Disabled")));
        assertFalse(associatedTo(joined.replace("ESS", "Searching")));
        // still waiting for the certificate exchange
        assertFalse(associatedTo(joined.replace("lastTxRate: 54", "lastTxRate: 1").replace("lastAssocStatus: 0", "lastAssocStatus: 1")));
        assertFalse(associatedTo(joined.replace("lastAssocStatus: 0", "lastAssocStatus: 2")));
    }
}
