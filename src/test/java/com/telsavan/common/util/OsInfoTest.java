package com.telsavan.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OsInfoTest {

    @Test
    public void releasesCompareByNumberNotByPrefix() {
        OsInfo yosemite = new OsInfo(OsConstants.OS_MAC, "10.10");
        assertTrue(yosemite.isMacYosemite());
        assertFalse(yosemite.isMacPuma());
        assertFalse(yosemite.isMacMavericksOrBefore());
        assertTrue(yosemite.isMacYosemiteOrLater());

        OsInfo elCapitan = new OsInfo(OsConstants.OS_MAC, "10.11");
        assertTrue(elCapitan.isMacElCapitan());
        assertFalse(elCapitan.isMacYosemite());
        assertFalse(elCapitan.isMacLionOrBefore());

        assertTrue(new OsInfo(OsConstants.OS_MAC, "10.1").isMacPuma());
        assertFalse(new OsInfo("linux", "10.10").isMacYosemite());
    }
}
