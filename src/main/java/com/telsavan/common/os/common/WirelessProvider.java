package com.telsavan.common.os.common;

/**
 * An interface for various commands that connect, disconnect, and check
 * profiles/status. This by default identifies secured and unsecured SSIDs as
 * two different entities. This MUST handle the GUI for the WZC service on the
 * backend for Windows XP.
 * <p/>
 * Thread safe implementations MUST be used. On XP, WZC cannot be left to do it's thing because it will just continue to
 * retry. In addition if an integration implementation provides garbage results when this thread is hammering it, it may
 * go into a state where it will not connect to anything, as in stays offline. The XP WZC won't connect
 * to an open net even after being brought down to run a netsh wlan add request. So this one has all sorts of issues
 * all on it's own. Same for Vista and W7, by default their implementation is not thread safe, and Microsoft seems to
 * recommend that developers use the native WiFi API to write their own wireless logic without using wlansvc/wzc to do
 * anything.
 */
public interface WirelessProvider
{

    /**
     * Identifies the wireless types that can be processed. This is only used for the Windows integration currently.
     */
    public enum WirelessType
    {

        /**
         * OPEN and PSK match connectToOpenSsid and connectToPskSsid. No method of this interface
         * takes the type as an argument.
         */
        OPEN, PSK, DOT1X
    }

    /**
     * Gets the current wireless association.
     * <p/>
     * The implementation here <em>must warn</em> if there is more then one wireless card installed and log a message
     * stating which wireless card will be used by default. It is highly recommended to return the assigned value
     * through a thread safe interface.
     *
     * @return The current wireless association.
     */
    public WirelessAssociation getCurrentAssociation(String ssid)
            throws Exception;

    /**
     * Sets the wireless power state, either on or off.
     * <p/>
     * The implementation here <em>must warn</em> if there is more then one wireless card installed and log a message
     * stating which wireless card will be used by default. It is highly recommended to return the assigned value
     * through a thread safe interface.
     *
     * @param ssid    The SSID.
     * @param powerOn <code>true</code> will turn on the wireless card, <code>false</code> will turn it off.
     * @return true if it works, otherwise false
     */
    public boolean setPowerState(String ssid, boolean powerOn);

    /**
     * Connects to an open SSID using the given <code>ssid</code>.
     * <p/>
     * The implementation here <em>must warn</em> if there is more then
     * one wireless card installed and log a message stating which
     * wireless card will be used by default. It is highly recommended
     * to return the assigned value through a thread safe interface.
     * <p/>
     * <p><em> Failed implementation of this interface could leave the hardware
     * and/or operating system on that computer locked up and restricted to
     * forcefully reboot. For example, if this fails to properly support the
     * (I S R T) term, then it could leave the WZC with an invalid (W U o c)
     * value. In most calls the (I S R T) period is 1 second but has been set to
     * 0 seconds <span style="text-decoration=line-through"> (why would anybody
     * ever want something to run every 0 seconds??) </span> by the WZC service
     * and stored in the registry on the provided Windows XP computer.<br/>
     * This is caused by some unknown source that managed to reset that
     * (I S R T) timer, the current evidence suggesting that it is caused by
     * the User App (its thread gets stopped and restarted when there is an
     * issue). Or some library or magic ghost that you clean up.<br/>
     * This is the same issue that will occur if the thread or thread-pool in
     * the User App attempts to forcefully perform an action defined here while
     * it is blocked by an execution of the same method here. Some type of
     * locking implementation of some sort is required to ensure nothing destroy
     * the (I S R T) value while one of the below methods is blocking.
     * </em></p>
     *
     * @param ssid The SSID that you want WZC to connect to.
     */
    public void connectToOpenSsid(String ssid, String confFileName);

    /**
     * Connects to a pre-shared key SSID using the given <code>ssid</code> and
     * <code>psk</code>.
     * <p/>
     * The implementation here <em>must warn</em> if there is more then
     * one wireless card installed and log a message stating which
     * wireless card will be used by default. It is highly recommended
     * to return the assigned value through a thread safe interface.
     * <p/>
     * <p><em> Failed implementation of this interface could leave the hardware
     * and/or operating system on that computer locked up and restricted to
     * forcefully reboot. For example, if this fails to properly support the
     * (I S R T) term, then it could leave the WZC with an invalid (W U o c)
     * value. In most calls the (I S R T) period is 1 second but has been set to
     * 0 seconds <span style="text-decoration=line-through"> (why would anybody
     * ever want something to run every 0 seconds??) </span> by the WZC service
     * and stored in the registry on the provided Windows XP computer.<br/>
     * This is caused by some unknown source that managed to reset that
     * (I S R T) timer, the current evidence suggesting that it is caused by
     * the User App (its thread gets stopped and restarted when there is an
     * issue). Or some library or magic ghost that you clean up.<br/>
     * This is the same issue that will occur if the thread or thread-pool in
     * the User App attempts to forcefully perform an action defined here while
     * it is blocked by an execution of the same method here. Some type of
     * locking implementation of some sort is required to ensure nothing destroy
     * the (I S R T) value while one of the below methods is blocking.
     * </em></p>
     *
     * @param ssid       The SSID that you want WZC to connect to.
     * @param passphrase The shared key for the SSID.
     */
    public void connectToPskSsid(String ssid, String passphrase, String confFileName);

    /**
     * Disconnects from any associated network (generally sets a network
     * override with a type of PSK with 1 character SSID and psk, then attempts
     * to connect to that. WZC service will process/store that bad network attempt
     * and if it is still set later stay sorta disconnected till it is mercy kills
     * that network attempt. And there is no way for the local service to detect it
     * so you should call this when you are done processing networks, in an attempt
     * to further processing of the WZC service and trigger that mercy kill.
     * <p/>
     *
     * @throws Exception If any error occurs.
     * @see #connectToPskSsid(String, String, String)
     */
    public void disconnect(String ssid)
            throws Exception;

    /**
     * When a called to connect to a non-PSK/open SSID this method may be called
     * to do any cleanup stuff.
     * <p/>
     * This is not used by the backed unless it is needed. But it is there in
     * case.
     *
     * @throws Exception If any error occurs.
     */
    public void associationComplete()
            throws Exception;

    /**
     * Indicates if the SSID is in the scan list. This method must return
     * <code>true</code> or <code>false</code> or throw the exception. This is
     * one of the fundamental methods used when connecting (if the network is not
     * in the scan list we continue to scan for research). A tip on a good way to
     * implement this is to wait ~5 seconds, and then keep polling until you have
     * an offline network. Then call WlanGetAvailableNetworkList and see if your
     * SSID is in the list.
     *
     * @param ssid The SSID to retrieve.
     * @return <code>true</code> if the SSID is in the scan list else <code>false</code>.
     */
    public boolean ssidIsInScanList(String ssid, String confFileName);

    /**
     * This method returns the service to normal as close to an unmanaged and/or
     * offline state.
     *
     * @throws Exception If an error occurs.
     */
    public void abandon()
            throws Exception;

}
