package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;

/**
 * Handles the lookup for the system profiler as it relates
 * to the airport card
 */
public class SystemProfilerAirport {
	/**
	 * Cached for the life of the process after the first successful read. Later calls reuse it
	 * whatever CommandHandler they pass.
	 */
	private static Plist PLIST = null;

	/**
	 * Uses system_profiler to read data about the wireless card. 
	 * @param commandHandler
	 * @return
	 * @throws Exception
	 */
	public final static Plist getPlist(CommandHandler commandHandler) throws Exception {
		// If running the command or parsing its output throws, PLIST stays null, and the next call
		// runs system_profiler again.
		if (PLIST == null) {
			CommandResponse response = commandHandler.executeCommand(new String[] {	"/usr/sbin/system_profiler",
																					"SPAirPortDataType", 
																					"-xml" });
			// Waits for the process to finish so that the full XML output is joined and parsed.
			response.waitFor();
			PLIST = PlistConstants.readPlist(Util.join(response.getOutput()));
		}
		return PLIST;
	}

	/**
	 * Returns the dict holding the wireless card values from the plist graph.
	 * @return
	 */
	private static Dict getBaseDict(CommandHandler commandHandler) throws Exception {
		// The path is root array[0], then the first entry of "_items". Any missing level or failed
		// cast throws, and getWirelessValue turns that into "".
		Dict ob = (Dict)getPlist(commandHandler).getArray().getValue(0);
		ob = (Dict)ob.getArray("_items", new ValueArray()).getValue(0);
		// After Leopard the card dict sits one level deeper, as element 0 of the array held by the
		// first pair.
		if (!OsConstants.isMacLeopardOrBefore())
			ob = (Dict)((ValueArray)ob.getPair(0).getValue()).getValue(0);
		return ob;
	}
	
	/**
	 * Returns the slug code for the wireless card type
	 * @return
	 */
	public static String getWirelessCardType(CommandHandler commandHandler) {
		return getWirelessValue(commandHandler, "spairport_wireless_card_type");
	}
	
	/**
	 * Returns the slug code for the wireless card's firmware version
	 * @return String 		- card's firmware version
	 */
	public static String getWirelessCardFirmwareVersion(CommandHandler commandHandler) {
		return getWirelessValue(commandHandler, "spairport_wireless_firmware_version");
	}
	
	/**
	 * Returns the card's supported PHY modes.
	 * @param commandHandler	- command handler object
	 * @return String 			- the PHY modes code
	 */
	public static String getWirelessCardPhys(CommandHandler commandHandler) {
		return getWirelessValue(commandHandler, "spairport_supported_phymodes");
	}
	
	/**
	 * Looks up a value of the wireless card, or "" if unavailable.
	 * @param commandHandler
	 * @param type
	 * @return
	 */
	public static String getWirelessValue(CommandHandler commandHandler, String type) {
		// Every failure, including a failed system_profiler run, gives "" rather than an
		// exception.
		try {
			Dict dict = getBaseDict(commandHandler);
			if (dict == null)
				return "";
			return dict.getString(type, "");
		} catch (Exception ex) {
			return "";
		}
	}
}
