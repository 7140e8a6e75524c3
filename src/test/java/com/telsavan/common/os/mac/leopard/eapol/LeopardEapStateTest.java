package com.telsavan.common.os.mac.leopard.eapol;

import static org.junit.Assert.assertEquals;

import com.telsavan.common.command.CommandHandlerProxy;
import com.telsavan.common.os.mac.leopard.eapol.LeopardEapState.SummaryState;
import com.telsavan.common.util.FileUtil;

import org.junit.Test;

public class LeopardEapStateTest {

    private String output, error = "";

    private final MacEapCmd eapCmd = new MacEapCmd(new FileUtil(), new CommandHandlerProxy(cmd -> {
        assertEquals("state en1", cmd[1] + " " + cmd[2]);
        return new String[] { output, error };
    }), null);

    /** What "NetworkAssistant state en1" prints: the EAPOL state line, then the status dictionary. */
    private static String state(String eapolState, int clientStatus, int supplicantState, String... required) {
        StringBuilder properties = new StringBuilder();
        for (String r : required) {
            properties.append("\t\t<string>").append(r).append("</string>\n");
        }
        return "EAPOLControlCopyStateAndStatus(en1) = 0, state = " + eapolState + "\nStatus dict:\n"
            + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
            + "\t<key>ClientStatus</key>\n\t<integer>" + clientStatus + "</integer>\n"
            + "\t<key>EAPTypeName</key>\n\t<string>PEAP</string>\n"
            + "\t<key>RequiredProperties</key>\n\t<array>\n" + properties + "\t</array>\n"
            + "\t<key>SupplicantState</key>\n\t<integer>" + supplicantState + "</integer>\n</dict>\n</plist>\n";
    }

    private SummaryState summary(String stateOutput) {
        output = stateOutput;
        return eapCmd.getEapState("en1").getSummaryState();
    }

    @Test
    public void summaryFollowsTheEapolStateAndTheStatusDictionary() {
        assertEquals(SummaryState.AUTHENTICATED, summary(state("Running", 0, LeopardEapState.SUPP_STATE_AUTHENTICATED)));
        assertEquals(SummaryState.DISCONNECTED, summary(state("Idle", 0, LeopardEapState.SUPP_STATE_AUTHENTICATED)));
        assertEquals(SummaryState.DISCONNECTED, summary(state("Stopping", 0, LeopardEapState.SUPP_STATE_AUTHENTICATING)));
        assertEquals(SummaryState.WAITING_INPUT, summary(state("Running", LeopardEapState.CLIENT_STATUS_USER_INPUT_REQUIRED,
            LeopardEapState.SUPP_STATE_AUTHENTICATING, "UserName", "UserPassword")));
        assertEquals(SummaryState.WAITING_CERT, summary(state("Running", LeopardEapState.CLIENT_STATUS_USER_INPUT_REQUIRED,
            LeopardEapState.SUPP_STATE_AUTHENTICATING, "TLSUserTrustProceedCertificateChain")));
        assertEquals(SummaryState.DISCONNECTED, summary(state("Running", LeopardEapState.CLIENT_STATUS_FAILED,
            LeopardEapState.SUPP_STATE_HELD)));
        assertEquals(SummaryState.PROCESSING, summary(state("Starting", 0, LeopardEapState.SUPP_STATE_CONNECTING)));

        output = state("Running", 3, 3, "UserPassword");
        LeopardEapState state = eapCmd.getEapState("en1");
        assertEquals("PEAP", state.getEapTypeName());
        assertEquals("UserPassword", state.getRequiredProperties());
    }

    @Test
    public void anErrorFromTheHelperGivesTheDisconnectedState() {
        error = "NetworkAssistant: could not open en1";
        assertEquals(SummaryState.DISCONNECTED, summary(state("Running", 0, LeopardEapState.SUPP_STATE_AUTHENTICATED)));
    }
}
