package com.telsavan.assess.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsavan.common.compare.Datatype;
import com.telsavan.common.compare.Operator;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.pojo.Content;

import org.junit.Test;

public class NetworkTest {

    /** A configuration in the form the configuration server ships, every level with non-default values. */
    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents><checksum>0</checksum><content>\n"
        + "<network subnets=\"10.0.0.0/8\" expiration=\"2030-01-01\" version=\"1\" contract_state=\"2\" gui_flags=\"1\">\n"
        + "<name>Campus</name><refresh_url>http://localhost:8080/nets/campus.xml</refresh_url>\n"
        + "<licensee>Campus IT</licensee><license>ABCD-1234</license>\n"
        + "<unsupported_os_message>Use a Mac</unsupported_os_message>\n"
        + "<contact><name>Help Desk</name><email>help@campus.example</email></contact>\n"
        + "<network_items><network_item fix_automatically=\"0\" show_pre_creds=\"0\" enable_remote_upload=\"4\" dhcp_wait=\"30\">\n"
        + "<name>Staff</name><registration_url>http://localhost:8080/reg?u=${USER_NAME}</registration_url>\n"
        + "<registration_behavior>2</registration_behavior>\n"
        + "<profiles><profile show_pre_creds=\"1\"><name>Mac WPA2</name>\n"
        + "<conditions><condition key=\"OS\" operator=\"EQ\">mac</condition>"
        + "<condition key=\"VERSION\" operator=\"NE\">10.4</condition></conditions>\n"
        + "<sections><section id=\"1\">\n"
        + "<setting id=\"40012\" is_required=\"0\" can_auto_fix=\"0\" enforce_additional_value=\"1\" operator=\"CN\" av_operator=\"SW\" av_datatype=\"3\">\n"
        + "<incorrect_text>Join ${ADDITIONAL_VALUE}</incorrect_text><required_value>1</required_value>\n"
        + "<additional_value>CampusNet</additional_value><unenforced_value>u &amp; v</unenforced_value></setting>\n"
        + "<setting id=\"61006\" is_install=\"1\" require_reboot=\"1\"><required_value>ABCDEF</required_value>\n"
        + "<install_cab_name>ca.pkg</install_cab_name></setting>\n"
        + "</section></sections><options><option id=\"7\">p</option></options></profile></profiles>\n"
        + "<options><option id=\"3\">i</option></options></network_item></network_items>\n"
        + "<options><option id=\"2\">b</option><option id=\"1\">a</option></options>\n"
        + "</network></content></contents>\n";

    private final ParseManager parser = new ParseManager(ConfigConstants.CONFIG_ELEMENTS);

    private Network parse(String xml) throws Exception {
        return (Network) ((Content) parser.parse(xml)).getContent();
    }

    @Test
    public void configurationIsReadIntoEveryLevelAndWrittenBackUnchanged() throws Exception {
        Network network = parse(CONFIG);
        assertEquals("http://localhost:8080/nets", network.getBaseUrl());
        assertTrue(network.getGuiFlag_HideOptions());
        assertEquals(Network.PURCHASED_LICENSE, network.getContractState());
        assertEquals("help@campus.example", network.getContact().getEmail());
        assertEquals("a", network.getOptions().getValue(1));

        NetworkItem item = network.getNetworkItemByName("Staff");
        assertFalse(item.getFixAutomatically());
        assertFalse(item.getShowPreCredentials());
        assertTrue(item.isRemoteUploadEnabledForStateInfo());
        assertEquals(2, item.getRegistrationBehavior());
        assertEquals(30, item.getDhcpWaitSeconds());
        assertEquals("i", item.getOptions().getValue(3));

        Profile profile = item.getProfile(0);
        assertEquals(1, profile.getShowPreCredentials());
        assertEquals(Condition.ConditionKey.VERSION, profile.getCondition(1).getKey());
        assertEquals(Condition.ConditionOperator.NE, profile.getCondition(1).getOperator());
        assertEquals("10.4", profile.getCondition(1).getValue());
        assertEquals("p", profile.getOptions().getValue(7));

        Setting ssid = profile.getSettingById(Settings.SettingId.MAC_SSID);
        assertFalse(ssid.getIsRequired());
        assertFalse(ssid.getCanAutoFix());
        assertTrue(ssid.getEnforceAdditionalValue());
        assertEquals(Operator.CONTAINS, ssid.getOperator());
        assertEquals(Operator.STARTS_WITH, ssid.getAvOperator());
        assertEquals(Datatype.NUMBER, ssid.getAvDatatype());
        assertEquals("CampusNet", ssid.getAdditionalValue());
        assertEquals("u & v", ssid.getUnenforcedValue());
        Setting ca = profile.getSettingById(Settings.SettingId.PEAP_TRUSTED_CA_LIST);
        assertEquals("abcdef", ca.getValue());
        assertTrue(ca.getInstall().getIsInstall());
        assertTrue(ca.getInstall().getRequireReboot());
        assertEquals("ca.pkg", ca.getInstall().getInstallCabName());

        String written = new Content(network).getXml();
        assertEquals(written, new Content(parse(written)).getXml());
    }

    @Test
    public void unknownNamesAndNumbersFallBackToTheDefaults() throws Exception {
        Network network = parse(CONFIG.replace("contract_state=\"2\"", "contract_state=\"x\"")
            .replace("key=\"OS\" operator=\"EQ\"", "key=\"CPU\" operator=\"ABOUT\"")
            .replace("operator=\"CN\"", "operator=\"??\"").replace("dhcp_wait=\"30\"", "dhcp_wait=\"soon\""));
        assertEquals(Network.EVAL_LICENSE, network.getContractState());
        NetworkItem item = network.getNetworkItem(0);
        assertEquals(NetworkItem.DEFAULT_DHCP_WAIT_SECONDS, item.getDhcpWaitSeconds());
        Condition condition = item.getProfile(0).getCondition(0);
        assertEquals(Condition.ConditionKey.TYPE, condition.getKey());
        assertEquals(Condition.ConditionOperator.EQ, condition.getOperator());
        assertEquals(Setting.DEFAULT_OPERATOR, item.getProfile(0).getSettingById(Settings.SettingId.MAC_SSID).getOperator());
    }

    @Test
    public void aConfigCutOffPartWayIsRefusedAndLeavesTheNextParseIntact() throws Exception {
        try {
            parse(CONFIG.substring(0, CONFIG.indexOf("Use a Mac")));
            fail("a cut-off config parsed");
        } catch (InvalidXmlException expected) {
        }
        assertEquals("Use a Mac", parse(CONFIG).getUnsupportedOsMessage());
    }

    @Test
    public void licenceKeysAreRefused() throws Exception {
        Network network = parse(CONFIG);
        assertFalse(network.isLicensed());
        for (String key : new String[] { "ABCD-1234", "", "0000-0000-0000-0000" }) {
            network.setLicense(key);
            assertFalse(key, network.isLicensed());
        }
        network.setLicense("ABCD-1234");
        String written = network.getXml();
        assertTrue(written.contains("<license>ABCD-1234</license>"));
        assertFalse(parse(new Content(network).getXml()).isLicensed());
    }
}
