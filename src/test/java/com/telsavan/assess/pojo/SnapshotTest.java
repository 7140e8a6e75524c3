package com.telsavan.assess.pojo;

import static org.junit.Assert.assertEquals;

import com.telsavan.app.xpc.workflow.SnapshotHandler;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import org.junit.Test;

public class SnapshotTest {

    private static NetworkItem item(String name, String... profiles) {
        NetworkItem item = new NetworkItem(name);
        for (String p : profiles) {
            Profile profile = new Profile();
            profile.setName(p);
            Section section = new Section();
            Setting ssid = new Setting(Settings.SettingId.MAC_SSID, "1", "CampusNet");
            ssid.getRuntime().getOriginalValue().setValue("0");
            ssid.getRuntime().getOriginalValue().setAdditionalValue("OldNet");
            section.addSetting(ssid);
            profile.addSection(section);
            item.addProfile(profile);
        }
        return item;
    }

    @Test
    public void snapshotKeepsOnlyTheChosenItemAndProfileWithTheirOriginalValues() throws Exception {
        Network network = Network.getInstance("Campus");
        network.addNetworkItem(item("Guest", "open"));
        NetworkItem staff = item("Staff", "tiger", "mac");
        network.addNetworkItem(staff);
        NetworkInterface wifi = new NetworkInterface();
        wifi.setName("Wi-Fi");
        wifi.setLogicalGuid("en1");

        SelectionHandlerImpl selections = new SelectionHandlerImpl();
        selections.setObject(DataType.SELECTED_NETWORK, network);
        selections.setObject(DataType.SELECTED_NETWORK_ITEM, staff);
        selections.setObject(DataType.SELECTED_PROFILE, staff.getProfile(1));
        selections.setObject(DataType.SELECTED_INTERFACE, wifi);
        selections.setObject(DataType.CURRENT_OS_VERSION, "10.11");
        selections.setObject(DataType.ORIGINAL_SSID, "OldNet");
        Snapshot written = new SnapshotHandler(selections).getSnapshot();

        Content content = (Content) new ParseManager(ConfigConstants.CONFIG_ELEMENTS).parse(new Content(written).getXml());
        Snapshot read = (Snapshot) content.getContent();
        assertEquals("Prior to Campus", read.getName());
        assertEquals(written.getTimestamp(), read.getTimestamp());
        assertEquals("en1", read.getInterfaceGuid());
        assertEquals("10.11", read.getOsVersion());
        assertEquals("OldNet", read.getOriginalSsid());
        assertEquals(1, read.getNetwork().getNetworkItemCount());
        assertEquals("Staff", read.getNetworkItem().getName());
        assertEquals(1, read.getNetworkItem().getProfileCount());
        assertEquals("mac", read.getProfile().getName());
        Setting ssid = read.getProfile().getSettingById(Settings.SettingId.MAC_SSID);
        assertEquals("1", ssid.getValue());
        assertEquals("0", ssid.getRuntime().getOriginalValue().getValue());
        assertEquals("OldNet", ssid.getRuntime().getOriginalValue().getAdditionalValue());
    }
}
