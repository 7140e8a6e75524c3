/*
 * Defines shared GUI tab descriptors, each titled from a resource string, and a modal prompt that
 * asks the user whether to keep using a network configuration that was found to be inconsistent.
 */
package com.telsavan.app.xpc.util;

import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.util.Resources;

import javax.swing.JOptionPane;

/**
 * Miscellaneous GUI constants that are used for persistent GUI properties.
 */
public class XpcConstants {
  
  /* Title Resources */
  public static final GuiTab WELCOME = new GuiTab(Resources.ResourceString.WELCOME_TAB_TITLE);
  /**
   * Each tab is created once, when the class loads, and the same instance is shared by all users
   * of the constant.
   */
  public static final GuiTab CONFIGURE = new GuiTab(Resources.ResourceString.CONFIGURE_TAB_TITLE);
  public static final GuiTab RECONNECT = new GuiTab(Resources.ResourceString.CONNECT_TO_NETWORK_TAB_TITLE);
  public static final GuiTab AUTHENTICATE = new GuiTab(Resources.ResourceString.AUTHENTICATE_TAB_TITLE);
  public static final GuiTab VALIDATE = new GuiTab(Resources.ResourceString.VALIDATE_CONNECTIVITY_TAB_TITLE);
  public static final GuiTab CONNECTED = new GuiTab(Resources.ResourceString.CONNECTED_TAB_TITLE);

  /**
   * Shows a yes/no/cancel warning dialog with no parent component, titled with the product name,
   * and blocks until the user answers. It returns true only for Yes; No, Cancel, or closing the
   * dialog all return false.
   */
  public static boolean warnUserOfTamperedFile() {
    String message =
        "The configuration file for the selected network is inconsistent with its original"
            + " format.\n\n"
            + "You should not use it unless you are very confident it has not been tampered with.\n\n"
            + "Do you want to continue to use it?";
    // Show the warning dialog mentioning not to take the configuration when .xpc is
    // tampered with
    int selectedOption =
        JOptionPane.showConfirmDialog(null, message, Resources.ResourceString.PRODUCT_NAME.getValue(),
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    return selectedOption == JOptionPane.YES_OPTION;
  }
}
