/*
 * Runs the macOS ioreg command through a CommandHandler and parses its text into IoRegClass
 * property maps, kept in a static per-section cache. Every hardware getter here reads the
 * IOPlatformExpertDevice section through getIoRegClass, so after a successful query they share one
 * parsed result until clearCache is called. getSystemId keeps its own static cache, separate from
 * the section map, and falls back to the en0 MAC address when no platform UUID is found.
 * clearSystemId_ForTest resets that second cache.
 */
package com.telsavan.common.os.mac.common.ioreg;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.network.ifconfig.IfconfigEntry;
import com.telsavan.common.os.mac.common.network.ifconfig.IfconfigReader;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class IoRegController {
	
	private static final Logger log = Logger.getLogger(IoRegController.class);
	
	public static final String UUID_MAC_ADDRESS_MASK = "00000000-0000-1000-8000-";
	
	/**
	 * Keyed by section name. Only outputs that parsed without error are stored here, through
	 * setSectionOutput.
	 */
	private static HashMap<String,IoRegClass> MAPPING = new HashMap<String,IoRegClass>();
	
	public static final String SECTION_IO_PLATFORM_EXPERT_DEVICE = "IOPlatformExpertDevice";
	
	public static final String IO_PLATFORM_UUID = "IOPlatformUUID";
	public static final String IO_SERIAL_NUMBER = "serial-number";
	public static final String IO_MANUFACTURER = "manufacturer";
	public static final String IO_MODEL = "model";
	
	private static String SYSTEM_ID = null;

	/**
	 * Gets the IoRegClass entry for this section name.
	 * @param sectionName
	 * @return
	 * @throws IOException
	 */
	public static final IoRegClass getIoRegClass(CommandHandler commandHandler, String sectionName) throws IOException {
		if(MAPPING.get(sectionName) != null) {
			return MAPPING.get(sectionName);
		}
		
		String[] args = null;
		// The "-w 0" flag lifts ioreg's line-width limit so long values are not cut short. Tiger
		// or earlier runs without -rd1.
		if(OsConstants.isMacTigerOrBefore()) {
			args = new String[] { "ioreg", "-w", "0", "-c", sectionName };
		} else {
			args = new String[] { "ioreg", "-w", "0", "-rd1", "-c", sectionName };
		}
		
		CommandResponse cr = commandHandler.executeCommand(args);
		cr.waitFor();
		
		String error = Util.join(cr.getError());
		String output = Util.join(cr.getOutput());
		// Any stderr text takes priority over output. In that case, or when the output is empty,
		// an empty IoRegClass is returned and nothing is cached, so the next call runs ioreg again
		// and every getValue on this result returns null.
		if(error != null && error.length() > 0) {
			log.error("The following error was returned while querying system Id: " + error);
		} else if(output != null && output.length() > 0) {
			return setSectionOutput(sectionName, output);
		}
		
		return new IoRegClass("");
	}
	
	/**
	 * Resets the cache.
	 */
	public static void clearCache() {
		MAPPING.clear();
	}
	
	/**
	 * Parses the output for this section name and caches the result.
	 * @param sectionName
	 * @param output
	 * @return
	 */
	protected static IoRegClass setSectionOutput(String sectionName, String output) {
		// Replaces any entry already cached for the same section name.
		IoRegClass irc = new IoRegClass(output);
		MAPPING.put(sectionName, irc);
		return irc;
	}
	
	/**
	 * For use in tests to clear the system Id cache.  Using this in production would defeat the purpose of the caching.
	 */
	public static final void clearSystemId_ForTest() {
		SYSTEM_ID = null;
	}
	
	/**
	 * Get's the OS's system ID.
	 * @return
	 * @throws Exception
	 */
	public static final String getSystemId(CommandHandler commandHandler) throws Exception {
		// An empty cached ID is treated as uncached.
		if(SYSTEM_ID != null && SYSTEM_ID.length() > 0) {
			return SYSTEM_ID;
		}
		
		String spId = null;
		
		IoRegClass ioRegClass = getIoRegClass(commandHandler, IoRegController.SECTION_IO_PLATFORM_EXPERT_DEVICE);
		spId = ioRegClass.getValue(IO_PLATFORM_UUID);
		
		// Falls back to the en0 MAC address. For example 00:11:22:aa:bb:cc becomes
		// 00000000-0000-1000-8000-001122AABBCC. Without en0 or its MAC address, null or empty is
		// returned, not thrown.
		if(spId == null || spId.length() == 0) {
			IfconfigReader ir = new IfconfigReader(commandHandler);
			IfconfigEntry en0 = ir.readInterface("en0");
			if(en0 != null) {
				String macAddress = en0.getMacAddress();
				if(macAddress != null && macAddress.length() > 0) {
					macAddress = macAddress.replace(":", "").toUpperCase();
					spId = UUID_MAC_ADDRESS_MASK + macAddress;
				}
			}
		}
		
		// A null or empty result is stored too, but the check at the top treats it as missing, so
		// the lookup is repeated on the next call.
		SYSTEM_ID = spId;
		
		return spId;
	}
	
	public static final String getOsSerialNumber(CommandHandler commandHandler) throws Exception {
		IoRegClass ioRegClass = getIoRegClass(commandHandler, IoRegController.SECTION_IO_PLATFORM_EXPERT_DEVICE);
		return ioRegClass.getValue(IO_SERIAL_NUMBER);
	}
	
	public static final String getComputerManufacturer(CommandHandler commandHandler) throws Exception {
		IoRegClass ioRegClass = getIoRegClass(commandHandler, IoRegController.SECTION_IO_PLATFORM_EXPERT_DEVICE);
		// The default applies only when the key is absent. A key that is present with an empty
		// value returns the empty string.
		return ioRegClass.getValue(IO_MANUFACTURER, "Apple Inc.");
	}
	
	public static final String getComputerModel(CommandHandler commandHandler) throws Exception {
		IoRegClass ioRegClass = getIoRegClass(commandHandler, IoRegController.SECTION_IO_PLATFORM_EXPERT_DEVICE);
		return ioRegClass.getValue(IO_MODEL);
	}
	
	public static final String getComputerModelName(CommandHandler commandHandler) throws Exception {
		IoRegClass ioRegClass = getIoRegClass(commandHandler, IoRegController.SECTION_IO_PLATFORM_EXPERT_DEVICE);
		String model = ioRegClass.getValue(IO_MODEL);
		
		// Models longer than three characters lose their last three, for example "ABCDEF" becomes
		// "ABC". Shorter models and null are returned unchanged.
		if(model != null && model.length() > 3) {
			model = model.substring(0, model.length() - 3);
		}
		
		return model;
	}
}
