/*
 * Merges several P2p programs into one. The two name queries call each included program in array
 * order and flatten the results into a single String array. Shutoff and uninstall forward the same
 * ProcessDetails to every included program in turn.
 */
package com.telsavan.common.os.windows.p2p;

import com.telsavan.common.os.windows.util.ProcessDetails;
import com.telsavan.common.util.Util;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CompositeP2p implements P2p {
	private static final Logger log = Logger.getLogger(CompositeP2p.class);
	
	public static final String COMPOSITE_P2P = "ANY";
	private final P2p[] includedP2ps;

	/**
	 * The caller's array is kept as is, not copied, so later edits to it change which programs
	 * this composite covers.
	 */
	public CompositeP2p(P2p[] programs) {
		this.includedP2ps = programs;
	}
	
	public String[] getInstalledNames(ProcessDetails details) {
		log.debug("Will check if " + Util.getClassName(this) + " is installed...");
		
		//For now if we can find anything then we know there is something out there.
		ArrayList installedNames = new ArrayList();
		for (int i = 0; i < this.includedP2ps.length; i++) {
			String[] installed = this.includedP2ps[i].getInstalledNames(details);
			// A null result from a member is skipped and duplicates are kept. For example,
			// {"EMULE"}, null and {"EMULE"} yield {"EMULE", "EMULE"}.
			for (int j = 0; installed != null && j < installed.length; j++) { installedNames.add(installed[j]); }
		}
		
		String[] strArray = new String[installedNames.size()];
		installedNames.toArray(strArray);
		
		return strArray;
	}
	
	public String[] getRunningNames(ProcessDetails details) {
		log.debug("Will check if " + Util.getClassName(this) + " is installed...");
		
		//For now if we can find anything then we know there is something out there.
		ArrayList runningNames = new ArrayList();
		for (int i = 0; i < this.includedP2ps.length; i++) {
			String[] running = this.includedP2ps[i].getRunningNames(details);
			for (int j = 0; running != null && j < running.length; j++) { runningNames.add(running[j]); }
		}
		
		String[] strArray = new String[runningNames.size()];
		runningNames.toArray(strArray);
		
		return strArray;
	}

	public void shutoff(ProcessDetails details) {
		// No exception is caught, so a runtime exception from one program stops the calls to the
		// programs after it.
		for (int i = 0; i < this.includedP2ps.length; i++) { this.includedP2ps[i].shutoff(details); }
	}

	public void uninstall(ProcessDetails details) {
		for (int i = 0; i < this.includedP2ps.length; i++) { this.includedP2ps[i].uninstall(details); }
	}
}
