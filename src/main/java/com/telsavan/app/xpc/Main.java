/*
 * Prints a fixed notice to standard output and passes Util.reportAbuse a message naming this
 * class; the arguments go unused.
 */
package com.telsavan.app.xpc;

import com.telsavan.common.util.Util;

public class Main {
    public static void main(String[] args) {
        System.out.println("\n\n\nProperty of Example Corp.  Use requires a license.\n\nIncorrect parameters: <guid> <interface_name> <ssid_name>\n\nPlease verify that network connectivity is available.\n\n");
        Util.reportAbuse("Trying to load " + Main.class.getName() + " class.");
    }
}
