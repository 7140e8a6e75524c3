/*
 * Writes temporary shell scripts into the user temp directory that feed commands to
 * /usr/sbin/scutil --prefs, runs them with /bin/sh through CommandHandlerImpl, and then deletes
 * them. enumGuidList has to run first, because it fills guidList with one "<id>/Proxies" path per
 * line of the network-service listing. setProxyOnAllGuids and allProxySettingsMatch both loop over
 * that shared list. Setting writes one scutil session that edits the proxy dictionary at every
 * path according to the HttpProxyBehavior type, then commits and applies. Checking reads each path
 * back with d.show and compares the parsed result with the wanted behavior.
 */
package com.telsavan.common.os.mac.common.network.scutil;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.network.networksetup.HttpProxyBehavior;
import com.telsavan.common.os.mac.common.network.networksetup.HttpProxyBehavior.HttpProxyType;
import com.telsavan.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Applies and checks HTTP proxy settings on every network service through scutil,
 * setting each place that the system preferences panel would.
 */
public class ScUtilInterface {
	private static final Logger log = Logger.getLogger(ScUtilInterface.class);
	/**
	 * Preference paths of the form "<id>/Proxies", added only by parseLine. The list is empty
	 * until enumGuidList runs, and each later call appends without clearing, so paths can repeat.
	 */
	private ArrayList<String> guidList;
	
	public ScUtilInterface() {
		guidList = new ArrayList<String>();
	}
	
	/**
	 * Writes the one-line "sclist" shell script that pipes "list /NetworkServices" into scutil
	 * --prefs. FileWriter replaces any earlier file of that name, and the script must exist before
	 * enumGuidList runs it.
	 */
	private void genScListCmd() throws IOException {
		File scListScript = new File(FileUtil.getUserTmpDir(), "sclist");
		BufferedWriter out = new BufferedWriter(new FileWriter(scListScript));
		out.append("echo \"list /NetworkServices\" | /usr/sbin/scutil --prefs");
		out.close();
	}
	
	private void cleanUpScListCmd() {
		File scListScript = new File(FileUtil.getUserTmpDir(), "sclist");
		// If the delete fails, removal is put off until the JVM exits.
		if (scListScript.exists() && !scListScript.delete()) {
			scListScript.deleteOnExit();
		}
	}
	
	private void parseLine(String line) {
		line = line.trim();
		// Keeps only the text between the first and second '='. For example, "key = ABC" adds
		// "ABC/Proxies". A line with no '=' is skipped, and so is "key =", because split drops
		// trailing empty strings and leaves one part.
		String[] parts = line.split("=");
		if (parts != null && parts.length >= 2) {
			String guid = parts[1].trim();
			log.info("Adding : " + guid + "/Proxies");
			guidList.add(guid + "/Proxies");
		}
	}
	
	/**
	 * Fills guidList by running the listing script and passing each output line to parseLine. An
	 * IOException is printed, and the list keeps whatever was added before it.
	 */
	public void enumGuidList() {
		// Get the list of guids from ScUtil
		File scListScript = new File(FileUtil.getUserTmpDir(), "sclist");
		CommandHandler handler = new CommandHandlerImpl();
		// The path is built before genScListCmd writes the file; both use the same "sclist" name
		// in the same directory.
		String[] cmd = new String[] {"/bin/sh", scListScript.getAbsolutePath()};
		
		log.info("Loading GUID list...");
		try {
			genScListCmd();
			CommandResponse resp = handler.executeCommand(cmd);
			// Waits for the process so that getOutput holds the full listing before it is parsed.
			resp.waitFor();
			
			for (int i = 0; i < resp.getOutput().length; i++) {
				log.info("ScUtil Output : " + resp.getOutput()[i]);
				parseLine(resp.getOutput()[i]);
			}
			cleanUpScListCmd();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a session that strips all HTTP, auto-discovery and auto-config proxy keys from every
	 * path, which leaves no proxy enabled. Commit and apply come once after the loop, so every
	 * service changes in one locked session.
	 */
	private void writeDisableProxyScript() throws IOException {
		File proxyScript = new File(FileUtil.getUserTmpDir(), "scproxyscript");
		BufferedWriter out = new BufferedWriter(new FileWriter(proxyScript));
		
		out.append("open\n"); // open session
		out.append("lock\n"); // lock session (prevents conflict with other instances)
		for (int i = 0; i < guidList.size(); i++) {
			// For each path, get loads its dictionary into scutil's working copy, the d.* lines
			// edit that copy, and set writes it back. Without set, the edits would be dropped.
			out.append("get " + guidList.get(i) + "\n"); // selects guid context
				out.append("d.remove ProxyAutoConfigEnable\n");
				out.append("d.remove ProxyAutoDiscoveryEnable\n");
				out.append("d.remove HTTPEnable\n");
				out.append("d.remove HTTPPort\n");
				out.append("d.remove HTTPProxy\n");
				out.append("d.remove ProxyAutoConfigURLString\n");
			out.append("set " + guidList.get(i) + "\n");
		}
		out.append("commit\n"); // commit config changes to persistent store
		out.append("apply\n");  // apply config changes to active network
		out.append("unlock\n"); // unlock session
		out.append("quit\n"); // close session
		out.close();
	}
	
	/**
	 * Sets a manual proxy on every path. HTTPEnable becomes 1, the port comes from
	 * getHttpProxyPort and the host from getServerOnly. Both automatic keys and the PAC URL are
	 * removed so that only the manual proxy stays in effect. In d.add, "#" marks the value as a
	 * number.
	 */
	private void writeStaticProxyScript(HttpProxyBehavior client) throws IOException {
		File proxyScript = new File(FileUtil.getUserTmpDir(), "scproxyscript");
		BufferedWriter out = new BufferedWriter(new FileWriter(proxyScript));
		
		out.append("open\n"); // open session
		out.append("lock\n"); // lock session (prevents conflict with other instances)
		for (int i = 0; i < guidList.size(); i++) {
			out.append("get " + guidList.get(i) + "\n"); // selects guid context
				out.append("d.remove ProxyAutoConfigEnable\n");
				out.append("d.remove ProxyAutoDiscoveryEnable\n");
				out.append("d.add HTTPEnable # 1\n");
				out.append("d.add HTTPPort # " + client.getHttpProxyPort() + "\n");
				out.append("d.add HTTPProxy " + client.getServerOnly() + "\n");
				out.append("d.remove ProxyAutoConfigURLString\n");
			out.append("set " + guidList.get(i) + "\n");
		}
		out.append("commit\n"); // commit config changes to persistent store
		out.append("apply\n");  // apply config changes to active network
		out.append("unlock\n"); // unlock session
		out.append("quit\n"); // close session
		out.close();
	}
	
	/**
	 * Turns on only ProxyAutoDiscoveryEnable on every path and removes the manual and PAC keys.
	 */
	private void writeAutoDetectProxyScript() throws IOException {
		File proxyScript = new File(FileUtil.getUserTmpDir(), "scproxyscript");
		BufferedWriter out = new BufferedWriter(new FileWriter(proxyScript));
		
		out.append("open\n"); // open session
		out.append("lock\n"); // lock session (prevents conflict with other instances)
		for (int i = 0; i < guidList.size(); i++) {
			out.append("get " + guidList.get(i) + "\n"); // selects guid context
				out.append("d.remove ProxyAutoConfigEnable\n");
				out.append("d.add ProxyAutoDiscoveryEnable # 1\n");
				out.append("d.remove HTTPEnable\n");
				out.append("d.remove HTTPPort\n");
				out.append("d.remove HTTPProxy\n");
				out.append("d.remove ProxyAutoConfigURLString\n");
			out.append("set " + guidList.get(i) + "\n");
		}
		out.append("commit\n"); // commit config changes to persistent store
		out.append("apply\n");  // apply config changes to active network
		out.append("unlock\n"); // unlock session
		out.append("quit\n"); // close session
		out.close();
	}
	
	/**
	 * Turns on ProxyAutoConfigEnable and stores the PAC URL from getHttpProxyAutoconfUrl on every
	 * path. It removes auto-discovery and the manual keys.
	 */
	private void writeAutoConfigProxyScript(HttpProxyBehavior client) throws IOException {
		File proxyScript = new File(FileUtil.getUserTmpDir(), "scproxyscript");
		BufferedWriter out = new BufferedWriter(new FileWriter(proxyScript));
		
		out.append("open\n"); // open session
		out.append("lock\n"); // lock session (prevents conflict with other instances)
		for (int i = 0; i < guidList.size(); i++) {
			out.append("get " + guidList.get(i) + "\n"); // selects guid context
				out.append("d.add ProxyAutoConfigEnable # 1\n");
				out.append("d.remove ProxyAutoDiscoveryEnable\n");
				out.append("d.remove HTTPEnable\n");
				out.append("d.remove HTTPPort\n");
				out.append("d.remove HTTPProxy\n");
				out.append("d.add ProxyAutoConfigURLString " + client.getHttpProxyAutoconfUrl() + "\n");
			out.append("set " + guidList.get(i) + "\n");
		}
		out.append("commit\n"); // commit config changes to persistent store
		out.append("apply\n");  // apply config changes to active network
		out.append("unlock\n"); // unlock session
		out.append("quit\n"); // close session
		out.close();
	}
	
	/**
	 * Writes the "scproxyupdate" wrapper, which redirects "scproxyscript" into scutil, and then
	 * writes the session body for the proxy type. Both files must exist before the wrapper runs.
	 * For a type outside these five, no body is written, so the wrapper reads whatever
	 * "scproxyscript" already exists, if any.
	 */
	private void createScUtilProxyUpdateScript(HttpProxyBehavior client) throws IOException {
		File proxyUpdate = new File(FileUtil.getUserTmpDir(), "scproxyupdate");
		BufferedWriter out = new BufferedWriter(new FileWriter(proxyUpdate));
		out.append("/usr/sbin/scutil --prefs < \"" + FileUtil.getUserTmpDir() + "/scproxyscript\"");
		out.close();
		
		if (client.getHttpProxyType().equals(HttpProxyType.DISABLED)) {
			writeDisableProxyScript();
		} else if (client.getHttpProxyType().equals(HttpProxyType.MANUAL)) {
			writeStaticProxyScript(client);
		} else if (client.getHttpProxyType().equals(HttpProxyType.AUTODETECT)) {
			writeAutoDetectProxyScript();
		} else if (client.getHttpProxyType().equals(HttpProxyType.AUTO_BY_URL)) {
			writeAutoConfigProxyScript(client);
		} else if (client.getHttpProxyType().equals(HttpProxyType.AUTO_OR_BY_URL)) {
			writeAutoOrByUrl(client);
		}
	}
	
	private void writeAutoOrByUrl(HttpProxyBehavior client) throws IOException {
		// When the system version string starts with "10.5", the PAC URL setup is used. Any other
		// version gets auto-discovery instead, and the URL is not written.
		if (MacUtil.getSystemSoftwareVersion().startsWith("10.5")) {
			writeAutoConfigProxyScript(client);
		} else {
			writeAutoDetectProxyScript();
		}
	}
	
	/**
	 * Removes both files written by createScUtilProxyUpdateScript, and falls back to deletion at
	 * exit when a delete fails.
	 */
	private void cleanUpScUtilProxyUpdateScript() {
		File scProxyUpdate = new File(FileUtil.getUserTmpDir(), "scproxyupdate");
		if (scProxyUpdate.exists() && !scProxyUpdate.delete()) {
			scProxyUpdate.deleteOnExit();
		}
		
		File scProxyScript = new File(FileUtil.getUserTmpDir(), "scproxyscript");
		if (scProxyScript.exists() && !scProxyScript.delete()) {
			scProxyScript.deleteOnExit();
		}
	}
	
	/**
	 * Needs enumGuidList first, since it writes a session over guidList. The scutil exit value is
	 * only logged, not checked. A write or run IOException is printed, and then the cleanup step
	 * is not reached.
	 */
	public void setProxyOnAllGuids(HttpProxyBehavior client) {
		File proxyUpdate = new File(FileUtil.getUserTmpDir(), "scproxyupdate");
		CommandHandler handler = new CommandHandlerImpl();
		String[] cmd = new String[] {"/bin/sh", proxyUpdate.getAbsolutePath()};
		
		try {
			createScUtilProxyUpdateScript(client);
			CommandResponse resp = handler.executeCommand(cmd);
			resp.waitFor();
			log.info("ScUtil result : " + resp.getExitValue());
			
			cleanUpScUtilProxyUpdateScript();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes "scproxyget", a wrapper that redirects "scgetscript" into scutil. The session only
	 * loads one path, prints it with d.show and quits. No open, lock or commit is needed because
	 * nothing is changed.
	 */
	private void createScUtilQueryProxyScript(String guid) throws IOException {
		File scProxyGet = new File(FileUtil.getUserTmpDir(), "scproxyget");
		File scProxyGetScript = new File(FileUtil.getUserTmpDir(), "scgetscript");
		BufferedWriter out = new BufferedWriter(new FileWriter(scProxyGet));
		out.append("/usr/sbin/scutil --prefs < \"" + scProxyGetScript.getAbsolutePath() + "\"");
		out.close();
		
		BufferedWriter out2 = new BufferedWriter(new FileWriter(scProxyGetScript));
		out2.append("get " + guid + "\n");
		out2.append("d.show\n");
		out2.append("quit\n");
		out2.close();
	}
	
	/**
	 * Removes both query files, falling back to deletion at exit.
	 */
	private void cleanUpScUtilQueryProxyScript() {
		File scProxyGet = new File(FileUtil.getUserTmpDir(), "scproxyget");
		File scProxyGetScript = new File(FileUtil.getUserTmpDir(), "scgetscript");
		if (scProxyGet.exists() && !scProxyGet.delete()) {
			scProxyGet.deleteOnExit();
		}
		if (scProxyGetScript.exists() && !scProxyGetScript.delete()) {
			scProxyGetScript.deleteOnExit();
		}
	}
	
	/**
	 * Returns true only if each service's current settings equal client under
	 * HttpProxyBehavior.equals. It stops at the first mismatch, and an empty list returns true. A
	 * failure writing the query script returns false. An IOException while running it is printed,
	 * and that service counts as not matching.
	 */
	public boolean allProxySettingsMatch(HttpProxyBehavior client) {
		boolean result = true;
		// Checking result in the loop condition ends the loop after an IOException sets it to
		// false.
		for (int i = 0; result && i < guidList.size(); i++) {
			try {
				createScUtilQueryProxyScript(guidList.get(i));
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			File proxyUpdate = new File(FileUtil.getUserTmpDir(), "scproxyget");
			CommandHandler handler = new CommandHandlerImpl();
			String[] cmd = new String[] {"/bin/sh", proxyUpdate.getAbsolutePath()};
			
			try {
				CommandResponse resp = handler.executeCommand(cmd);
				resp.waitFor();
				
				HttpProxyBehavior currentSettings = new HttpProxyBehavior();
				// A fresh HttpProxyBehavior is filled from the d.show output lines, so the
				// comparison sees only what scutil reports for this path.
				currentSettings.parse(resp.getOutput());
				if (!client.equals(currentSettings)) {
					result = false;
					// Cleans up here because the early return skips the cleanup at the end of the
					// loop body.
					cleanUpScUtilQueryProxyScript();
					return result;
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			
			cleanUpScUtilQueryProxyScript();
		}
		return result;
	}
}
