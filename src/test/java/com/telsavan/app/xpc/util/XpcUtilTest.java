package com.telsavan.app.xpc.util;

import static org.junit.Assert.assertEquals;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Section;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import org.junit.Test;

public class XpcUtilTest {

    private final SelectionHandlerImpl selections = new SelectionHandlerImpl();

    private static void setting(Section section, SettingId id, String onMachine) {
        Setting setting = new Setting(id, "1", "");
        setting.getRuntime().setCurrentValue(new SettingValue(onMachine, ""));
        section.addSetting(setting);
    }

    @Test
    public void workflowVariablesComeFromTheCurrentSelections() {
        String text = "${USER_NAME}/${DOMAIN}:${PASSWORD} ${SSID} ${BASE_URL} ${MAC_ADDRESS} ${IP_ADDRESS} ${INTERFACE_TYPE} ${UNKNOWN}";
        // nothing selected yet: the variables are emptied
        assertEquals("/: ", XpcUtil.replaceVariables("${USER_NAME}/${DOMAIN}:${PASSWORD} ${SSID}", selections));

        Credential credential = new Credential();
        credential.setUserName("jdoe");
        credential.setDomain("CAMPUS");
        credential.setPassword("pw");
        selections.setObject(DataType.SELECTED_CREDENTIAL, credential);
        selections.setObject(DataType.DESIRED_SSID_NAME, "CampusNet");
        Network network = Network.getInstance("Campus");
        network.setRefreshUrl("http://localhost:8080/nets/campus.xml");
        selections.setObject(DataType.SELECTED_NETWORK, network);
        NetworkInterface wifi = new NetworkInterface();
        wifi.setMacAddress("a4:5e:60:aa:bb:cc");
        wifi.setIpAddress("10.20.30.40");
        wifi.setInterfaceType(2);
        selections.setObject(DataType.SELECTED_INTERFACE, wifi);
        assertEquals("jdoe/CAMPUS:pw CampusNet http://localhost:8080/nets A4:5E:60:AA:BB:CC 10.20.30.40 2 ${UNKNOWN}",
            XpcUtil.replaceVariables(text, selections));

        // the registration URL takes the credential just typed, encoded
        Credential typed = new Credential();
        typed.setUserName("j doe&co");
        assertEquals("http://localhost:8080/reg?u=j+doe%26co",
            XpcUtil.replaceVariables("http://localhost:8080/reg?u=${USER_NAME}", selections, true, typed));
    }

    @Test
    public void settingVariablesTellWhetherTheSettingIsCorrectNow() {
        Section section = new Section();
        setting(section, SettingId.MAC_SSID, "1");
        setting(section, SettingId.WIRELESS_NETWORK_PROFILE, "0");
        Profile profile = new Profile();
        profile.addSection(section);
        selections.setObject(DataType.SELECTED_PROFILE, profile);
        assertEquals("ssid=1 profile=0 eap= junk=${SETTING_x} none=${SETTING_0}", XpcUtil.replaceVariables(
            "ssid=${SETTING_40012} profile=${SETTING_40001} eap=${SETTING_60005} junk=${SETTING_x} none=${SETTING_0}", selections));
    }
}
