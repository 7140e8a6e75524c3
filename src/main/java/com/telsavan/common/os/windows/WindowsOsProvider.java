/*
 * Serves as the Windows OS provider. The constructor builds one Wzccmd from the command handler
 * and an optional elevation listener, then shares it with the NIC provider and with the
 * application provider, whose file path provider is seeded with the special folders read from it.
 * Most machine and OS queries delegate straight to that Wzccmd, while the rest return the fixed
 * string "[Unknown]". Scripts run through the command handler from a temporary batch file, and the
 * system id comes from the first network interface's MAC address.
 */
package com.telsavan.common.os.windows;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.windows.network.WindowsNicProvider;
import com.telsavan.common.os.windows.provider.WindowsApplicationProvider;
import com.telsavan.common.os.windows.provider.WindowsFilePathProvider;
import com.telsavan.common.os.windows.util.ElevationListener;
import com.telsavan.common.os.windows.util.Wzccmd;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.JnlpUtil;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class WindowsOsProvider implements OsProvider {
	private static final Logger log = Logger.getLogger(WindowsOsProvider.class);
	
	private final OsInfo osInfo;
	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;
	private final NicProvider nicProvider;
	private final WirelessProvider wirelessProvider;
	private final Wzccmd wzccmd;
	private final WindowsApplicationProvider applicationProvider;

	public WindowsOsProvider(FileHandler fileHandler, CommandHandler commandHandler) throws Exception {
		this (fileHandler, commandHandler, null);
	}
	
	/**
	 * Order matters here: wzccmd must exist before the NIC and application providers, which both
	 * receive it. Its special folders are read during construction, so a failure there surfaces as
	 * an exception from this constructor.
	 */
	public WindowsOsProvider(FileHandler fh, CommandHandler ch, ElevationListener lodgingElevationListener) throws Exception {
		log.info(Util.getClassName(this) + " is intializing...");
		osInfo = OsConstants.getOsInfo();
		fileHandler = fh;
		commandHandler = ch;
		// No wireless provider is built for Windows, so getWirelessProvider always returns null.
		wirelessProvider = null;
		wzccmd = new Wzccmd(commandHandler, lodgingElevationListener);
		nicProvider = new WindowsNicProvider(wzccmd);
		applicationProvider = 
			new WindowsApplicationProvider(wzccmd, new WindowsFilePathProvider(wzccmd.getSpecialFolders()));
	}

	public OsInfo getOsInfo() { return osInfo; }

	public FileHandler getFileHandler() { return fileHandler; }

	public CommandHandler getCommandHandler() { return commandHandler; }

	public NicProvider getNicProvider() { return nicProvider; }

	public WirelessProvider getWirelessProvider() { return wirelessProvider; }

	public ApplicationProvider getApplicationProvider() { return applicationProvider; }

	/**
	 * JnlpUtil is tried first, and wzccmd opens the page only when that returns false. A malformed
	 * URL is logged and dropped without opening anything, while other exceptions propagate.
	 */
	public void openBrowser(String url) throws Exception {
		try {
			if (!JnlpUtil.openBrowser(new URL(url))) { wzccmd.openBrowser(url); }
		} catch (MalformedURLException ex) {
			log.warn("URL '" + url + "' was malformed.  Will not open browser.");
		}
	}

	public String generateSupportFile() {
		return null;
	}
	
	/**
	 * Writes the content to a new temp .bat file, runs it by absolute path and blocks until it
	 * exits. If the file cannot be deleted right away, it is left for deletion at JVM exit.
	 */
	public void runScript(String content, boolean waitToComplete) throws Exception {
		File post = File.createTempFile("xpc_post_", ".bat");
		this.fileHandler.writeFile(post, content);
		this.commandHandler.executeCommand(new String[] {post.getAbsolutePath()}).waitFor();
		if (!post.delete()) { post.deleteOnExit(); }
	}

	public void renewIp(NetworkInterface nicToRenew) {
	}
	
	public Wzccmd getWzccmd() { return wzccmd; }
	
	/**
	 * Only the interface at index 0 is checked. With interfaces [A with an empty MAC, B with a
	 * MAC], the result stays "[Unknown]". Any exception while listing is logged without its cause
	 * and also yields "[Unknown]".
	 */
	public String getSystemId() {
		String systemId = "[Unknown]";
		if (this.nicProvider != null) {
			try {
				NetworkInterfaces nis = this.nicProvider.getAllInterfaces(false);
				if (nis != null && nis.getInterfaceCount() > 0) {
					NetworkInterface ni = nis.getInterface(0);
					if (ni != null && ni.getMacAddress() != null && ni.getMacAddress().length() > 0) {
						systemId = ni.getMacAddress();
					}
				}
			} catch (Exception ex) {
				log.error("Error while getting all interfaces for system id.");
			}
		}
		return systemId;
	}
	
	public String getComputerManufacturer() { return wzccmd.getComputerManufacturer(); }
	public String getComputerModel() { return wzccmd.getComputerModel(); }
	public String getComputerCpuName() { return "[Unknown]"; }
	public String getComputerInstalledRam() { return "[Unknown]"; }
	public boolean isOnDomain() { return this.wzccmd.isPartOfDomain(); }
	public String getOsName() { return this.wzccmd.getOsName(); }
	public String getOsServicePack() { return this.wzccmd.getOsServicePack(); }
	public String getOsBits() { return "[Unknown]"; }
}
