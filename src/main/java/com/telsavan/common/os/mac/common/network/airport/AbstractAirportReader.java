/*
 * Base for wireless providers that drive the airport command-line tool at PATH. The connect
 * methods are final. connect picks open, PSK or dot1x by WirelessType, and PSK with no usable key
 * falls back to open. The open and PSK paths build an airport argument list and pass it to
 * execute. The dot1x path, disconnect and association queries are left to subclasses, which reach
 * the shared handlers through the getters.
 */
package com.telsavan.common.os.mac.common.network.airport;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.util.FileHandler;

import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class AbstractAirportReader implements WirelessProvider {
	private static final Logger log = Logger
			.getLogger(AbstractAirportReader.class);
	public static final String PATH = "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport";
	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;

	public AbstractAirportReader(FileHandler fileHandler,
			CommandHandler commandHandler) {
		this.fileHandler = fileHandler;
		this.commandHandler = commandHandler;
	}

	protected final CommandHandler getCommandHandler() {
		return this.commandHandler;
	}

	protected final FileHandler getFileHandler() {
		return this.fileHandler;
	}

	public abstract WirelessAssociation getCurrentAssociation(String logicalGuid)
			throws Exception;

	/**
	 * Failures are only logged at debug level; callers get no error back.
	 */
	public final void connectToOpenSsid(String logicalGuid, String ssid) {
		String[] command = new String[] { PATH, "-A", "--ssid=" + ssid };
		try {
			execute(command, true);
		} catch (Exception e) {
			log.debug("An error occurred while connecting to open ssid " + ssid);
		}
	}

	public final void connectToPskSsid(String logicalGuid, String ssid,
			String psk) {
		// A null or empty key, or "NONE" in any case, counts as no key.
		if (psk == null || psk.length() == 0 || "NONE".equalsIgnoreCase(psk)) {
			connectToOpenSsid(logicalGuid, ssid);
		} else {
			String[] command = new String[] { PATH, "-A", "--ssid=" + ssid,
					"--password=" + psk };
			try {
				execute(command, true);
			} catch (Exception e) {
				log.debug("An error occurred while connecting to psk ssid "
						+ ssid);
			}
		}
	}

	public final void connect(String logicalGuid, String ssid,
			WirelessType wirelessType, String psk) {
		// Any type other than OPEN or PSK, null included, goes to the dot1x path.
		if (WirelessType.OPEN.equals(wirelessType))
			connectToOpenSsid(logicalGuid, ssid);
		else if (WirelessType.PSK.equals(wirelessType))
			connectToPskSsid(logicalGuid, ssid, psk);
		else
			connectToDot1xSsid(logicalGuid, ssid);
	}

	public abstract void connectToDot1xSsid(String logicalGuid, String ssid);

	public abstract void disconnect(String logicalGuid) throws Exception;

	public abstract void abandon() throws IOException;

	public abstract void associationComplete() throws Exception;

	/**
	 * Runs the command, waits for it and returns its output lines. With failImmediately, the first
	 * output is returned as is. Otherwise blank output (no lines, or one empty line) is retried up
	 * to four more times 100 ms apart, so there are at most five runs, and output that is still
	 * blank is logged and returned.
	 */
	protected String[] execute(String[] command, boolean failImmediately)
			throws Exception {
		CommandResponse response = commandHandler.executeCommand(command);
		response.waitFor();
		String[] result = response.getOutput();
		if (failImmediately)
			return result;
		int count = 0;
		while (count < 4
				&& (result.length == 0 || (result.length == 1 && result[0]
						.length() == 0))) {
			log.debug("Airport returned a blank response.  Will retry.");
			Thread.sleep(100);
			response = commandHandler.executeCommand(command);
			response.waitFor();
			result = response.getOutput();
			count++;
		}
		if (result.length == 0
				|| (result.length == 1 && result[0].length() == 0))
			log.error("Unable to get a response from airport.");
		return result;
	}
}
