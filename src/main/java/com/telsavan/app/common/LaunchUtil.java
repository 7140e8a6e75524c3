package com.telsavan.app.common;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class LaunchUtil {

    private static final Logger log = Logger.getLogger(LaunchUtil.class);

    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.warn("Unable to set the system look and feel.", e);
        }
    }
}
