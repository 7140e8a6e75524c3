package com.telsavan.common.os.mac.common.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandlerProxy;

import org.junit.Test;

public class MacSoftwareUpdateProviderTest {

    private static boolean upToDate(String stderr) {
        return new MacSoftwareUpdateProvider(new CommandHandlerProxy(cmd ->
            new String[] { "Software Update Tool\nFinding available software\n", stderr }), null, null).isSoftwareUpToDate();
    }

    @Test
    public void aListingThatFailsIsNotUpToDate() {
        assertTrue(upToDate("No new software available.\n"));
        assertFalse(upToDate("Can't connect to the Apple Software Update server.\n"));
    }
}
