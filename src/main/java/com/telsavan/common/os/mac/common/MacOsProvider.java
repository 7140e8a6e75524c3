package com.telsavan.common.os.mac.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.common.ioreg.IoRegController;
import com.telsavan.common.os.mac.common.network.MacNicProvider;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;
import com.telsavan.common.os.mac.common.provider.MacApplicationProvider;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportReader;
import com.telsavan.common.os.mac.leopard.network.networksetup.LeopardNetworkSetupReader;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.os.mac.tiger.network.airport.TigerAirportReader;
import com.telsavan.common.os.mac.tiger.network.networksetup.TigerNetworkSetupReader;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.Util;

import java.io.File;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Builds every provider once in the constructor, picking the airport and network setup readers by
 * macOS release. Subclasses supply support file generation and script running.
 */
public abstract class MacOsProvider
        implements OsProvider {

    private static final Logger log = Logger.getLogger(MacOsProvider.class);

    private final OsInfo osInfo = OsConstants.getOsInfo();
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;

    private final NicProvider nicProvider;
    private final WirelessProvider wirelessProvider;
    private final NetworkSetupReader networkSetupReader;
    private final MacApplicationProvider applicationProvider;
    private final Maccmd maccmd;

    /**
     * Creates or defines the OS Provider for mac.
     *
     * @param fileHandler    The file handler to be used for the provider.
     * @param commandHandler The command handler to be used for the provider.
     */
    public MacOsProvider(FileHandler fileHandler, CommandHandler commandHandler) {
        this.fileHandler = fileHandler;
        this.commandHandler = commandHandler;

        // Created first because the application provider and the Leopard and later readers all
        // take it.
        this.maccmd = new Maccmd(commandHandler);

        // Setup the application provider.
        this.applicationProvider = new MacApplicationProvider(fileHandler, commandHandler, maccmd);

        // First handle known versions of mac, i.e. Tiger and Leopard.
        // Any other version goes into the Snow Leopard branch.
        if (OsConstants.isMacTigerOrBefore()) {
            this.wirelessProvider = new TigerAirportReader(fileHandler, commandHandler);
            this.networkSetupReader = new TigerNetworkSetupReader(commandHandler);
        } else if (OsConstants.isMacLeopard()) {
            this.wirelessProvider = new LeopardAirportReader(commandHandler, maccmd);
            this.networkSetupReader = new LeopardNetworkSetupReader(commandHandler);
        } else {
            // Built before the airport reader in this branch because that reader takes it as its
            // concrete type. The cast holds since the field was just assigned this type.
            this.networkSetupReader = new SnowLeopardNetworkSetupReader(commandHandler, maccmd);
            // Every branch assigns networkSetupReader before the nic provider below is built, and
            // that provider shares the same reader.
            this.wirelessProvider = new SnowLeopardAirportReader(commandHandler, (SnowLeopardNetworkSetupReader) this.networkSetupReader);
        }

        // Setup the nic provider with the network setup reader.
        this.nicProvider = new MacNicProvider(commandHandler, this.networkSetupReader);
    }

    @Override
    public OsInfo getOsInfo() {
        return osInfo;
    }

    @Override
    public FileHandler getFileHandler() {
        return fileHandler;
    }

    @Override
    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    @Override
    public NicProvider getNicProvider() {
        return nicProvider;
    }

    @Override
    public WirelessProvider getWirelessProvider() {
        return wirelessProvider;
    }

    public NetworkSetupReader getNetworkSetupReader() {
        return this.networkSetupReader;
    }

    @Override
    public ApplicationProvider getApplicationProvider() {
        return this.applicationProvider;
    }

    public final Maccmd getMaccmd() {
        return maccmd;
    }

    @Override
    public void openBrowser(String urlInput)
            throws Exception {
        // Tries Safari, then Firefox, by checking for their app bundles. Otherwise plain open lets
        // the OS pick the handler. Only the Safari branch logs the command output.
        File sp = new File("/Applications/Safari.app");

        if (sp.exists()) {
            log.debug("Using Safari to open URL '" + urlInput + "' using '" + sp.getAbsolutePath() + "'.");

            CommandResponse cr =
                    this.getCommandHandler().executeCommand(new String[]{"open", "-a", sp.getAbsolutePath(), urlInput});
            cr.waitFor();

            log.info("OUTPUT: " + Util.join(cr.getOutput()) + Util.join(cr.getError()));
        } else {
            sp = new File("/Applications/Firefox.app");
            if (sp.exists()) {
                log.debug("Using Firefox to open URL.");
                this.getCommandHandler().executeCommand(new String[]{"open", "-a", sp.getAbsolutePath(), urlInput})
                        .waitFor();
            } else {
                log.debug("Punting to the OS to decide how to open the URL.");
                this.getCommandHandler().executeCommand(new String[]{"open", urlInput}).waitFor();
            }
        }
    }

    public abstract String generateSupportFile();

    /**
     * Appends one framed section per command: the command with its newlines flattened to spaces,
     * then stdout, then stderr. Any failure is written into buf as a stack trace instead of
     * thrown, so one failing command does not stop the support file.
     */
    protected void handle(StringBuffer buf, String[] command) {
        buf.append("\n\n----------------------------------------------------\n");
        buf.append("\nWill execute: " + Util.join(command).replace("\n", " ") + "\n");
        try {
            CommandResponse cr = this.commandHandler.executeCommand(command);
            cr.waitFor();
            String[] out = cr.getOutput();

            buf.append("-- OUT:\n");
            for (int i = 0; i < out.length; i++) {
                buf.append(out[i]);
                buf.append('\n');
            }

            out = cr.getError();
            // Stderr is left out when it is empty or when its first line is null or empty, even if
            // later lines hold text.
            if (out.length > 0 && out[0] != null && out[0].length() > 0) {
                buf.append("-- ERROR:\n");
                for (int i = 0; i < out.length; i++) {
                    buf.append(out[i]);
                    buf.append('\n');
                }
            }
        } catch (Exception e) {
            log.error("Error while generating support file.", e);
            buf.append("Error while generating support file: \n" + Util.getStackTrace(e));
        }
        buf.append("----------------------------------------------------");
    }

    @Override
    public abstract void runScript(String script, boolean waitForCompletion) throws Exception;

    @Override
    public void renewIp(NetworkInterface ni) {
        // Failures are logged, not thrown, so callers get no signal that the renew failed.
        try {
            networkSetupReader.setNetworkServiceState(ni.getName(), false);
        } catch (Exception e) {
            log.error("An error occurred while renewing ip for '" + ni.getName() + "'.", e);
        }

        try {
            networkSetupReader.setNetworkServiceState(ni.getName(), true);
        } catch (Exception e) {
            log.error("An error occurred while renewing ip for '" + ni.getName() + "'.", e);
        }
    }

    @Override
    public String getSystemId() {
        String systemId;
        try {
            systemId = IoRegController.getSystemId(commandHandler);
        } catch (Exception e) {
            log.error("Unable to read system ID.", e);
            // The fallback is a new random UUID, so the ID differs on every call that fails to
            // read it.
            systemId = UUID.randomUUID().toString();
        }
        return systemId;
    }

    @Override
    public String getComputerManufacturer() {
        String manufacturer;
        try {
            manufacturer =
                    IoRegController.getComputerManufacturer(commandHandler);
        } catch (Exception e) {
            log.error("Unable to read computer manufacturer.", e);
            // Bracketed values mark a fallback rather than a value read from the machine.
            manufacturer = "[Apple]";
        }
        return manufacturer;
    }

    @Override
    public String getComputerModel() {
        String model;
        try {
            model = IoRegController.getComputerModel(commandHandler);
        } catch (Exception e) {
            log.error("Unable to read computer model.", e);
            model = "[Unknown]";
        }
        return model;
    }

    // Cached output of /usr/bin/arch, shared by all instances.
    private static String arch = null;

    @Override
    public String getComputerCpuName() {
        // Cached in a static field after the first successful run. A failure leaves it null, so
        // the next call runs the command again.
        if (arch == null) {
            try {
                CommandResponse cr = commandHandler.executeCommand(new String[]{"/usr/bin/arch"});
                cr.waitFor();
                // Output lines are joined into one string. getOsBits looks for "64" in it.
                arch = Util.join(cr.getOutput());
            } catch (Exception e) {
                log.error("Error occurred while getting cpu name.", e);
            }
        }
        return arch == null ? "" : arch;
    }

    @Override
    public String getComputerInstalledRam() {
        // Always this fixed placeholder; no RAM lookup is done here.
        return "[Unknown]";
    }

    @Override
    public boolean isOnDomain() {
        // Always false; no domain lookup is done here.
        return false;
    }

    @Override
    public String getOsServicePack() {
        return OsInfo.getMacUpdateLevel();
    }

    @Override
    public String getOsBits() {
        // For example, "x86_64" contains "64" and gives "64", and "i386" gives "32". An empty arch
        // from a failed command gives "" rather than a guess.
        String capabilities = getComputerCpuName();
        if (capabilities == null || capabilities.length() == 0) {
            return "";
        }

        if (capabilities.contains("64")) {
            return "64";
        }

        return "32";
    }
}
