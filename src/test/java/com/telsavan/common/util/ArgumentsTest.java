package com.telsavan.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgumentsTest {

    @Test
    public void valueOptionsTakeTheFollowingWordsAndFlagsStandAlone() {
        Arguments args = new Arguments(new String[] { "-url", "file:/tmp/campus.xml", "-name", "Campus", "Wi-Fi", "",
            "-sub", "Staff", "-username", "jdoe", "-password", "-secret", "-ip", "10.0.0.5", "-guid", "en1",
            "-no_refresh", "-use_current_location", "-notemp" });
        assertEquals("file:/tmp/campus.xml", args.getNetworkUrl());
        assertEquals("Campus Wi-Fi", args.getNetworkName());
        assertEquals("Staff", args.getNetworkItemName());
        assertEquals("jdoe", args.getUsername());
        assertEquals("-secret", args.getPassword());
        assertEquals("10.0.0.5", args.getIpAddress());
        assertEquals("en1", args.getInterfaceGuid());
        assertTrue(args.getNoRefresh());
        assertTrue(args.getUseCurrentLocation());
        assertFalse(args.isTemporary());
        assertFalse(args.isRevert() || args.isContinue() || args.isHidden());

        Arguments none = new Arguments(new String[0]);
        assertFalse(none.hasNetworkName() || none.hasNetworkUrl() || none.hasNetworkItemName() || none.hasInterfaceGuid());
        assertTrue(none.isTemporary());
    }

    @Test
    public void continueAndRevertChooseWhereTheWizardStarts() {
        Arguments install = new Arguments(new String[] { "-continue", "install" });
        assertTrue(install.isContinue() && install.isContinueInstall());
        assertFalse(install.isContinueRevert());
        Arguments revert = new Arguments(new String[] { "-continue", "revert" });
        assertTrue(revert.isContinueRevert());
        assertFalse(revert.isContinueInstall());
        assertFalse(new Arguments(new String[] { "-continue", "later" }).isContinue());
        assertTrue(new Arguments(new String[] { "-revert" }).isRevert());
    }
}
