package com.telsavan.common.os.common;

/**
 * Defines an interface that exposes functionality for interacting with the
 * target platforms software update resources.
 */
public interface SoftwareUpdateProvider {

    /**
     * Opens the target platforms software or Windows Update GUI to allow the
     * user to check for and install updates.
     */
    public void openSoftwareUpdateGui();

    /**
     * Sets the software updates value.
     * @param selections Whether software updates are enabled.
     * @param interval The number of hours between checks.
     */
    public void setSoftwareUpdates(boolean selections, long interval);

    /**
     * Returns <code>true</code> if software updates are enabled otherwise <code>false</code> is returned.
     * @return True if updates are enabled otherwise false is returned.
     */
    public boolean isSoftwareUpdatesEnabled();

    /**
     * Software update interval in hours.
     * @return The update interval for software checks.
     */
    public long getSoftwareUpdateInterval();

    /**
     * Gets a titled list of the items waiting for software updates.
     * 
     * @param prefix
     *            Text to place before each string in the list.
     * @return List of updates.
     */
    public String[] getPending(String prefix);

    /**
     * Does the machine have a particular updated installed.
     * 
     * @param hotfixId The MS KB Article ID for the update.
     * @return true if installed, otherwise false.
     */
    public boolean isHotfixInstalled(String hotfixId);

    /**
     * Date of last Automatic Update detection; i.e. workstation checks the WSUS server for information about available updates.
     * @return value of last Automatic Update detection; i.e. workstation checks the WSUS server for information about available updates.
     */
    public long getAutoUpdateLastDetect();

    /**
     * Date of last Automatic Update download; i.e. workstation downloaded updates.
     * @return value of last Automatic Update download; i.e. workstation downloaded updates.
     */
    public long getAutoUpdateLastDownload();

    /**
     * Date of last Automatic Update install; i.e. workstation installed the downloaded updates.
     * @return value of last Automatic Update install; i.e. workstation installed the downloaded updates.
     */
    public long getAutoUpdateLastInstall();

}
