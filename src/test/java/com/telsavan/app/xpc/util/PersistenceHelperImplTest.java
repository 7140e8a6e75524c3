package com.telsavan.app.xpc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsavan.app.xpc.workflow.SnapshotUtil;
import com.telsavan.assess.pojo.ConfigConstants;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.persistence.ObjectPersistenceImpl;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceHelperImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PersistenceHelperImpl persistence;
    private final String tmpdir = System.getProperty("java.io.tmpdir");

    @Before
    public void setUp() throws Exception {
        // the temporary-file persistence puts its folders under this property's folder
        System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
        persistence = new PersistenceHelperImpl(ObjectPersistenceImpl.getInstance(), new ParseManager(ConfigConstants.CONFIG_ELEMENTS));
    }

    @After
    public void tearDown() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private File stored(String type) {
        return new File(folder.getRoot(), type).listFiles()[0];
    }

    private static void replace(File file, String from, String to) throws Exception {
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    private static Network network(String name) {
        Network network = Network.getInstance(name);
        NetworkItem item = new NetworkItem("Staff");
        Profile profile = new Profile();
        profile.setName("mac");
        item.addProfile(profile);
        network.addNetworkItem(item);
        return network;
    }

    @Test
    public void savedConfigurationIsFoundByItsNameAndAnEditedOneFailsItsChecksum() throws Exception {
        assertFalse(persistence.saveNetworkConfig(new Content(network(""))));
        assertFalse(persistence.saveNetworkConfig(new Content(new Snapshot())));
        assertTrue(persistence.saveNetworkConfig(new Content(network("Campus/Lab: 2.0"))));
        assertArrayEquals(new String[] { "Campus/Lab: 2.0" }, persistence.getNetworkConfigNames());

        Content content = persistence.getNetworkConfig("Campus/Lab: 2.0");
        assertTrue(content.isValid());
        assertEquals("Staff", ((Network) content.getContent()).getNetworkItem(0).getName());

        replace(stored("CONFIGURATION"), "Staff", "Guest");
        content = persistence.getNetworkConfig("Campus/Lab: 2.0");
        assertFalse(content.isValid());
        assertEquals("Guest", ((Network) content.getContent()).getNetworkItem(0).getName());

        assertTrue(persistence.deleteNetworkConfig("Campus/Lab: 2.0"));
        assertEquals(0, persistence.getNetworkConfigNames().length);
        assertNull(persistence.getNetworkConfig("Campus/Lab: 2.0"));
    }

    @Test
    public void onlyTheLastSnapshotIsKeptAndOnlyAReadableOneIsReturned() throws Exception {
        assertNull(persistence.getLastSnapshot());
        SelectionHandlerImpl selections = new SelectionHandlerImpl();
        for (String name : new String[] { "Old", "Campus" }) {
            Network network = network(name);
            selections.setObject(DataType.SELECTED_NETWORK, network);
            selections.setObject(DataType.SELECTED_NETWORK_ITEM, network.getNetworkItem(0));
            selections.setObject(DataType.SELECTED_PROFILE, network.getNetworkItem(0).getProfile(0));
            SnapshotUtil.captureSnapshot(persistence, selections, "before configuration.");
        }
        Content last = persistence.getLastSnapshot();
        assertTrue(last.isValid());
        assertEquals("Campus", ((Snapshot) last.getContent()).getNetwork().getName());

        File file = stored("SNAPSHOT");
        Files.write(file.toPath(), new Content(network("Campus")).getXml().getBytes("UTF-8"));
        assertNull(persistence.getLastSnapshot());
        Files.write(file.toPath(), "garbage".getBytes("UTF-8"));
        assertNull(persistence.getLastSnapshot());
    }
}
