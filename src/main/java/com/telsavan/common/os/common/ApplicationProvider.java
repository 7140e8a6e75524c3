package com.telsavan.common.os.common;

import java.io.File;
import java.io.IOException;

/**
 * Defines an application provider. This is a store or other service for information concerning cross platform
 * capabilities for interacting with various applications.
 */
public interface ApplicationProvider {

    /**
     * Represents the possible outcomes for installing an application.
     */
    public enum InstallResult {
        /**
         * isFailure() treats any id of zero or below as a failure, so new failure results must
         * keep ids at or below 0 and new success results above it.
         */
        FAILED_TO_UNZIP_FILE(-2),
        FAILED_TO_LOAD_FILE(-1),
        GENERAL_FAILURE(0),
        SUCCESS(1),
        SUCCESS_INSTALLER_RUNNING(2);

        private final int id;

        private InstallResult(int id) {
            this.id = id;
        }

        /**
         * @return true if the install failed, otherwise false.
         */
        public boolean isFailure() {
            // GENERAL_FAILURE (0) counts as a failure. SUCCESS_INSTALLER_RUNNING (2) counts as
            // success even though the installer may still be running.
            return id <= 0;
        }
    }

    /**
     * State codes shared by setServiceState and getServiceState. SERVICE_ERROR and
     * SERVICE_NOT_FOUND are results a read can report. STOPPED and RUNNING are the usual desired
     * states when setting.
     */
    public static final int SERVICE_ERROR = -2;
    public static final int SERVICE_STOPPED = 0;
    public static final int SERVICE_RUNNING = 1;
    public static final int SERVICE_NOT_FOUND = 2;

    /**
     * Defines if the given application is installed.
     *
     * @param appName The application name or identifier.
     *
     * @return true if the application is likely installed, otherwise false.
     */
    public boolean isApplicationInstalled(String appName);

    /**
     * Returns the application version of the given application name
     *
     * @param appName The application name or identifier.
     *
     * @return the application version.
     */
    public String getApplicationVersion(String appName);

    /**
     * Kills any instance or process that is running the given application.
     *
     * @param appName The application name or identifier.
     */
    public void killApplication(String appName);

    /**
     * Launches the given application.
     * 
     * @param exeName The application name or identifier.
     */
    public void launchApplication(String exeName);

    /**
     * Sets the state of the given service.
     * 
     * @param appName The application name or identifier.
     * @param desiredServiceState By default this will be stopped or running. Those are the 
     *      most common. 
     */
    public void setServiceState(String appName, int desiredServiceState);
    
    /**
     * Gets the service state.
     * 
     * @param appName The application name or identifier.
     */
    public int getServiceState(String appName);

    /**
     * Gets the amount of the processes running given the application name.
     * 
     * @param name The application name or identifier.
     * @return The total count running of the service or process.
     */
    public int getProcessCount(String name)
            throws IOException;

    /**
     * Unzips and runs the given installer in the given application name
     * identifier path.
     *
     * @param zipFile         The zip file containing the installer.
     * @param installerName   The name of the zip entry file containing the actual installer.
     * @param installerOption The cli options to be passed to the installer to tell it to do a silent
     *                        install.
     * @return The process result.
     * @throws java.io.IOException if it fails to unzip or is unable to run
     *                             or unable to get the exit value.
     */
    public InstallResult installApplication(File zipFile, String installerName, String installerOption)
            throws IOException;

    /**
     * Refreshes any of the cache or cached pojos in the provider.
     */
    public void refresh();

}
