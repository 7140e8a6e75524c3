package com.telsavan.common.os.common;

/**
 * Defines and interface that exposes functionality for interacting with the
 * default operating system browser.
 */
public interface BrowserProvider {

    /**
     * Opens the browser with the given URL.
     *
     * @param url The URL to be opened.
     * @throws Exception If the operation fails.
     */
    public void openBrowser(String url)
            throws Exception;
}
