package com.telsavan.common.os.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.SupportGenerator;

/**
 * Defines an operating system provider that wraps the most common utilities.
 * This interface serves as the <em>tree like</em> root of utility services provided by
 * EZ2CT and further defined by its implementations.
 */
public interface OsProvider
        extends SupportGenerator, BrowserProvider {

    /**
     * @return The <code>FileHandler</code> service.
     */
    public FileHandler getFileHandler();

    /**
     * @return The <code>CommandHandler</code> service.
     */
    public CommandHandler getCommandHandler();

    /**
     * @return The <code>OsInfo</code> service.
     */
    public OsInfo getOsInfo();

    /**
     * @return The <code>NicProvider</code> service.
     */
    public NicProvider getNicProvider();

    /**
     * @return The <code>WirelessProvider</code> service.
     */
    public WirelessProvider getWirelessProvider();

    /**
     * @return The <code>ApplicationProvider</code> service.
     */
    public ApplicationProvider getApplicationProvider();

    /**
     * Opens the browser with the given URL.
     *
     * @param url The URL to be opened.
     * @throws Exception If the operation fails.
     */
    public void openBrowser(String url)
            throws Exception;

    /**
     * Runs the given script.
     *
     * @param script            The path to the script.
     * @param waitForCompletion <code>true</code> to wait for the script to finish.
     * @throws Exception If an unknown error occurs.
     */
    public void runScript(String script, boolean waitForCompletion)
            throws Exception;

    /**
     * Renews the IP for the given interface.
     *
     * @param ni The network interface with the IP to be renewed.
     */
    public void renewIp(NetworkInterface ni);

    /**
     * @return The system's unique identifier.
     */
    public String getSystemId();

    /**
     * @return The manufacturer of the computer.
     */
    public String getComputerManufacturer();

    /**
     * @return The manufacturer name/model.
     */
    public String getComputerModel();

    /**
     * @return The name of the CPU installed in the computer.
     */
    public String getComputerCpuName();

    /**
     * @return The amount of installed RAM in a formatted string.
     */
    public String getComputerInstalledRam();

    /**
     * @return <code>true</code> if the computer is logged into a domain otherwise <code>false</code>
     */
    public boolean isOnDomain();

    /**
     * @return The operating system's service pack level as a user readable string.
     */
    public String getOsServicePack();

    /**
     * @return The operating system's number of bits as a string.
     */
    public String getOsBits();

}
