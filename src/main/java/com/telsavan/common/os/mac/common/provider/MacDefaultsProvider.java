/*
 * Reads, writes and deletes macOS preference values by running the defaults command through the
 * CommandHandler, after turning a .plist file name into a domain. Typed getters and writers all
 * pass through the private read and write, which add a type flag such as -int, -bool or -string
 * when one is given. Failures are logged and mapped to a default value, an empty string or false
 * instead of being thrown.
 */
package com.telsavan.common.os.mac.common.provider;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.DefaultsProvider;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class MacDefaultsProvider implements DefaultsProvider {
    private static final Logger log = Logger.getLogger(MacDefaultsProvider.class);
    
    private final CommandHandler commandHandler;
    
    public MacDefaultsProvider(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    @Override
    public final boolean getBoolean(String domain, String key, boolean defaultValue) {
        // A missing or unparseable value reads as -1 and yields defaultValue; otherwise 0 is false
        // and any positive number is true. A stored negative number also yields defaultValue.
        int i = getInt(domain, key);
        
        if (i < 0) {
            return defaultValue;
        } else {
            return i > 0;
        }
    }

    @Override
    public final int getInt(String domain, String key) {
        return getInt(domain, key, -1);
    }
    
    @Override
    public final int getInt(String domain, String key, int defaultValue) {
        String value = read(domain, key, "-int");
        int result;
        
        // Empty output, including the empty string read returns after an exception, gives
        // defaultValue; text that is not a plain integer is logged and also gives defaultValue.
        if (value == null || value.length() <= 0) {
            return defaultValue; 
        } else {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log.error("An error occurred while trying to format '" + value + "'.", e);
                result = defaultValue;
            }
            
            return result;
        }
    }

    @Override
    public final String getString(String domain, String key) {
        return read(domain, key, "-string");
    }

    @Override
    public final boolean write(String domain, String key, int value) {
        return write(domain, key, value + "", "-int");
    }

    @Override
    public final boolean write(String domain, String key, boolean value) {
        // Booleans are written as TRUE or FALSE with the -bool flag, while getBoolean reads them
        // back through the -int path.
        return write(domain, key, value ? "TRUE" : "FALSE", "-bool");
    }

    @Override
    public final boolean write(String domain, String key, String value) {
        // The empty data type makes the private write leave out any type flag.
        return write(domain, key, value, "");
    }

    @Override
    public final boolean delete(String domain, String key) {
        String d = convertFileNameToDomain(domain);
        
        String[] command = new String[] {"defaults", "delete", d, key};
        
        try {
            // true only means the command ran and was waited on without an exception; the tool's
            // output and error text are not checked.
            commandHandler.executeCommand(command).waitFor();
            return true;
        } catch (Exception e) {
            log.error("An error occurred while deleting defaults for '" + d + "' and '" + key + "'.", e);
            return false;
        }
    }
    
    private final String read(String domain, String key, String dataType) {
        String d = convertFileNameToDomain(domain);
        String[] command;
        
        if (dataType != null && dataType.length() > 0) {
            command = new String[] {"defaults", "read", d, key, dataType};
        } else {
            command = new String[] {"defaults", "read", d, key };
        }
        
        try {
            CommandResponse response = commandHandler.executeCommand(command); 
            response.waitFor();
            
            // Output lines are joined into one returned string; error text is printed to standard
            // error but does not change the result.
            String value = Util.join(response.getOutput());
            
            log.debug("Response: " + value);
            
            if (Util.join(response.getError()).length() > 0) {
                System.err.println("ERROR: " + Util.join(response.getError()));
            }
            
            return value;
        } catch (Exception e) {
            log.error("An error occurred while reading defaults for '" + d + "' and '" + key + "' as datatype " + dataType + ".", e);
            return "";
        }
    }
    
    private final boolean write(String domain, String key, String value, String dataType) {
        String d = convertFileNameToDomain(domain);
        String[] command;
        
        if (dataType != null && dataType.length() > 0) {
            command = new String[] {"defaults", "write", d, key, dataType, value};
        } else {
            command = new String[] {"defaults", "write", d, key, value};
        }
        
        try {
            commandHandler.executeCommand(command).waitFor();
            return true;
        } catch (Exception e) {
            log.error("An error occurred while writing defaults for '" + d + "' and '" + key + "' with value " + value + ".", e);
            return false;
        }
    }
    
    private static String convertFileNameToDomain(String filename) {
        String domain = filename;
        
        // Only a trailing .plist in any letter case is removed, e.g. a.b.plist or X.PLIST become
        // a.b and X; other names pass through unchanged.
        if (domain.toLowerCase().endsWith(".plist")) {
            domain = domain.substring(0, domain.length() - 6);
        }
        
        return domain;
    }
}
