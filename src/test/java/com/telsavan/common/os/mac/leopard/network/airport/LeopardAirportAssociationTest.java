package com.telsavan.common.os.mac.leopard.network.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class LeopardAirportAssociationTest {

    /** What "airport -I" prints, one answer per call. */
    private final LinkedList<String> answers = new LinkedList<>();

    private final SnowLeopardAirportReader reader = new SnowLeopardAirportReader(new CommandHandlerProxy(cmd -> {
        assertEquals("-I", cmd[1]);
        return new String[] { answers.poll() };
    }), null);

    private LeopardAirportAssociation association(String... outputs) throws Exception {
        answers.addAll(Arrays.asList(outputs));
        return (LeopardAirportAssociation) reader.getCurrentAssociation("en1");
    }

    @Test
    public void associationIsReadFromTheAirportStatus() throws Exception {
        LeopardAirportAssociation joined = association("     agrCtlRSSI: -52\n     agrExtRSSI: 0\n          state: running\n"
            + "        op mode: station \n     lastTxRate: 144\n        maxRate: 144\nlastAssocStatus: 0\n"
            + "    802.11 auth: open\n      link auth: wpa2\n          BSSID: 0:1a:2b:3c:4d:5e\n"
            + "           SSID: CampusNet\n            MCS: 15\n        channel: 36,1\n");
        assertTrue(joined.isAssociatedTo("CampusNet"));
        assertFalse(joined.isAssociatedTo("Campus"));
        assertTrue(joined.isWpa2());
        assertFalse(joined.isWpa());
        assertEquals(144, joined.getLastTxRate());

        LeopardAirportAssociation off = association("AirPort: Off\n");
        assertFalse(off.isEnabled());
        assertFalse(off.isAssociated());

        assertFalse(association("          state: scanning\n           SSID: CampusNet\n").isAssociated());
        assertFalse(association("          state: init\n           SSID: \n").isAssociated());
    }

    @Test
    public void aBlankAirportAnswerIsAskedForAgain() throws Exception {
        assertTrue(association("", "", "          state: running\n           SSID: CampusNet\n").isAssociatedTo("CampusNet"));
        assertTrue(answers.isEmpty());
    }
}
