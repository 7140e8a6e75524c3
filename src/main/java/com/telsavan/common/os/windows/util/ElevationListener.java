/*
 * Callbacks for an elevation request on a resource: its start, its outcome and a password lookup.
 */
package com.telsavan.common.os.windows.util;

public interface ElevationListener 
{
	public void elevationRequested(String resource);
	public void elevationCompleted(boolean success);
	public String getElevationPassword(String resource);
}
