/*
 * Lists interface names with ifconfig -l through the command handler, keeps those starting with a
 * given prefix, then runs ifconfig once per name and parses each report into an IfconfigEntry.
 * Every command is waited on before its output is read.
 */
package com.telsavan.common.os.mac.common.network.ifconfig;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class IfconfigReader
{
    private static final Logger log = Logger.getLogger(IfconfigReader.class);
    
    private final CommandHandler cls_CommandHandler;
    
    public IfconfigReader(CommandHandler cmdHandler)
    {
        cls_CommandHandler = cmdHandler;
    }

    /**
     * Entries come back in the same order as the names from readInterfaceNames; a failure on any
     * interface propagates and no array is returned.
     */
    public IfconfigEntry[] readAllInterfaces(String namePrefix) throws Exception
    {
        log.debug("Will read all interfaces with match " + namePrefix);
        
        String[] names = readInterfaceNames(namePrefix);
        
        log.debug("Read " + names.length + " entries.");
        
        IfconfigEntry[] entrys = new IfconfigEntry[names.length];

        for (int i = 0; i < names.length; i++)
        {
            log.debug(" - Will read " + names[i]);
            entrys[i] = readInterface(names[i]);
        }
        
        return entrys;
    }
    
    public IfconfigEntry readInterface(final String name) throws Exception
    {
        CommandResponse resp = cls_CommandHandler.executeCommand(new String[]{ "ifconfig", name });
        resp.waitFor();
        
        String[] lines = resp.getOutput();
        
        IfconfigEntry entry = new IfconfigEntry(lines);
        return entry;
    }

    public String[] readInterfaceNames(String namePrefix) throws Exception
    {
        String[] output = new String[] { "" };
        String[] names = new String[0];
        
        int attempts = 0;
        // Retries while ifconfig answers with a single empty line, at most four calls, pausing 100
        // ms before each retry; if all come back blank, names holds one empty string.
        while (output.length == 1 && output[0].length() == 0 && attempts < 4)
        {
            if (attempts > 0)     
            {
                log.warn("Received a blank response from ifconfig.");
                Thread.sleep(100);
            }
            
            CommandResponse resp = cls_CommandHandler.executeCommand(new String[]{ "ifconfig", "-l" });
            resp.waitFor();
            
            output = resp.getOutput();
            
            // Only the first output line is used; newlines inside it become spaces so a wrapped
            // list still splits into separate names.
            names = output[0].replace('\n', ' ').split(" ");

            attempts++;
        }
        
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < names.length; i++)
        {
            // A null prefix keeps every name, and an empty prefix does too because every string
            // starts with the empty string.
            if      (namePrefix != null)
            {
                if (names[i].startsWith(namePrefix))
                {
                    list.add(names[i]);
                }
            }
            else
            {
                list.add(names[i]);
            }
        }

        String[] ifcNames = new String[list.size()];
        list.toArray(ifcNames);
        return ifcNames;
    }
}
