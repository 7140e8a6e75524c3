package com.telsavan.common.os.windows.p2p;

import com.telsavan.common.os.windows.util.ProcessDetails;

/**
 * A detectable P2P program. Every call takes the same process snapshot.
 */
public interface P2p {
	public String[] getInstalledNames(ProcessDetails details);
	public String[] getRunningNames(ProcessDetails details);
	public void shutoff(ProcessDetails details);
	public void uninstall(ProcessDetails details);
}
