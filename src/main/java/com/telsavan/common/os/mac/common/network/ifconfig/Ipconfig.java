/*
 * Asks ipconfig for an interface's DHCP lease time and returns the trimmed first output line, or
 * "0" when the command writes to stderr, prints nothing, reports an (os/kern) message, or throws.
 */
package com.telsavan.common.os.mac.common.network.ifconfig;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.util.Util;

/**
 * Runs commands against ipconfig.
 */
public class Ipconfig
{
    static private final String PATH = "ipconfig";

    /**
     * Find the DHCP lease time for an interface using ipconfig:
     *     ipconfig getoption en1 lease_time
     */
    public final static String getDhcpLeaseTime(final CommandHandler cmdHandler, final String guid)
    {
        try
        {
            CommandResponse resp = cmdHandler.executeCommand(new String[]{ PATH, "getoption", guid, "lease_time" });
            resp.waitFor();

            if (Util.join(resp.getError()).length() > 0) return "0";
            
            String rval = resp.getOutput()[0];
            rval = (rval != null ? rval.trim() : null);
            
            // A null first line throws here and is caught below, so it too yields "0", as does
            // output with no lines at all.
            if (rval.length() == 0 || hasError(rval)) return "0";
                
            return rval;
        }
        catch (Exception e)
        {
            return "0";
        }
    }

    private final static boolean hasError(final String output)
    {
        return output.indexOf("(os/kern)") >= 0;
    }
}
