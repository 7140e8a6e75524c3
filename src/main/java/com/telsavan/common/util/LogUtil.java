/*
 * Sends log4j output to a file named after the product inside a chosen directory. It attaches a
 * file appender to the root logger and records the path in the shared LOG_FILE field and the
 * 'cpn.log' system property. logToTempDirectory picks a product-named folder under the temp
 * directory and delegates. A startup banner with product, build, Java, OS and code base details is
 * then written through the new appender.
 */
package com.telsavan.common.util;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogUtil {

    /** Creates a class wide static log. */
    private static final Logger log = Logger.getLogger(LogUtil.class);

    /** The log file. */
    public static File LOG_FILE = null;

    /**
     * Starts logging to a directory named after the product inside the temp directory.
     */
    public static void logToTempDirectory() {
        log.debug("Will start logging to temp directory.");
        logToDirectory(new File(Util.getTempDirectory(), Resources.ResourceString.PRODUCT_NAME.getValue()));
    }

    public static void logToDirectory(File directory) {
        try {
            LOG_FILE = new File(directory, Resources.ResourceString.PRODUCT_NAME.getValue() + ".log");
            log.info("Will log to " + LOG_FILE.getAbsolutePath() + ".");
            FileAppender logfileAppender = new BanishedWords.BanishedWordFileAppender();
            logfileAppender.setName("TempDirectoryAppender");
            // set it to append if it is less than 50MB in size...
            boolean append = LOG_FILE.length() < 50 * 1000 * 1000;
            logfileAppender.setAppend(append);
            logfileAppender.setFile(LOG_FILE.getAbsolutePath());
            System.out.println("Will log to: " + LOG_FILE.getAbsolutePath());
            logfileAppender.setLayout(new PatternLayout("%d{MMddyy HH:mm:ss} %-5p: %m %x (%F:%L-%t)%n"));
            // Opens the file with the name and append mode set above, so it must follow setFile
            // and setAppend.
            logfileAppender.activateOptions();
            System.getProperties().setProperty("cpn.log", LOG_FILE.getAbsolutePath());
            // Attached to the root logger so events from every logger reach the file, alongside
            // any existing appenders.
            Logger.getRootLogger().addAppender(logfileAppender);
            Logger logfilelog = Logger.getLogger(LogUtil.class);

            StringBuilder message = new StringBuilder();
            message.append("Starting...").append('\n');
            message.append("   ").append(Resources.ResourceString.PRODUCT_NAME.getValue()).append('\n');
            message.append("   ").append("Version " + Resources.ResourceString.BUILD_LABEL.getValue())
                    .append('\n');
            message.append("   ").append("By " + Resources.ResourceString.COMPANY_NAME.getValue()).append('\n');
            message.append("   ").append(Resources.ResourceString.COPYRIGHT.getValue()).append('\n');
            message.append("   ").append("Java Version: " + System.getProperty("java.vm.version")).append('\n');
            message.append("   ").append("OS Version: " + System.getProperty("os.version")).append('\n');
            message.append("   ").append("Architecture: " + System.getProperty("os.arch")).append('\n');
            message.append("   ").append("Code Base: " + JnlpUtil.getCodeBase()).append('\n');
            message.append("   ").append("For support, contact " + Resources.ResourceString.PRODUCT_SUPPORT_EMAIL.getValue())
                    .append('\n');

            // Written at WARN so the banner still passes logger thresholds set as high as WARN.
            logfilelog.warn(message.toString());
            try {
                logfilelog.warn("OS Name: " + System.getProperty("os.name"));
                logfilelog.warn("OS Version: " + System.getProperty("os.version"));
                logfilelog.warn("OS Architecture: " + System.getProperty("os.arch"));
                logfilelog.warn("Java Version: " + System.getProperty("java.version"));
                logfilelog.warn("Java VM Version: " + System.getProperty("java.vm.version"));
                logfilelog.warn("All Properties: " + System.getProperties().toString());
            } catch (Exception ex) {
                // ignore
            }
            logfilelog.warn("Logging to " + LOG_FILE.getAbsolutePath());
        } catch (Exception e) {
            log.error("Captured an error while initializing log in directory "
                    + directory.getAbsolutePath() + ".", e);
        }
    }
}
