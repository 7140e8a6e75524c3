/*
 * Collects a per-task trace in memory and writes it to a file under a tracing directory, while
 * also forwarding each message to a log4j logger. Tracing is switched on and off by whether that
 * directory exists: setEnabled creates or deletes it, and each instance checks it once in its
 * constructor. Messages and block markers accumulate in a StringBuffer between construction and
 * save, which appends a closing line and hands the text to writeTraceFile. writeTraceFile checks
 * the directory again, so a trace whose directory has since been removed writes nothing.
 */
package com.telsavan.common.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class TraceFile
{
    private static final Logger log = Logger.getLogger(TraceFile.class);

    /**
     * Used only for the file-name prefix in writeTraceFile; the start and stop lines inside the
     * text use Util.FULL_DATE instead.
     */
    private static final SimpleDateFormat FULL_DATE = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

    private static final File TEMP_DIR;
    private static final File TRACE_DIR;

    private static final String LINE_SEPARATOR = "\n------------------------------------------------------------\n";

    private final String fileName;
    private final boolean enabled;
    private final StringBuffer text;
    private final Logger logger;
    private final boolean timestamp;

    static {
        // Both paths are fixed at class load, so every instance and setEnabled work on the same
        // "tracing" folder under a product-named folder in the temp directory.
        TEMP_DIR = new File(Util.getTempDirectory(), Resources.ResourceString.PRODUCT_NAME.getValue());
        TRACE_DIR = new File(TEMP_DIR, "tracing");
        // If tracing is already on at class load, files left from earlier runs are deleted one by
        // one; failed deletes are ignored, and a subdirectory that is not empty stays.
        if (TRACE_DIR.exists()) {
            log.info("Tracing is enabled to " + TRACE_DIR.getAbsolutePath());
            File[] files = TRACE_DIR.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } else {
            log.info("Tracing is not enabled.");
        }
    }

    public TraceFile(String fileName, boolean timestamp, Logger logger)
    {
        this.fileName = fileName;
        this.logger = logger;

        // Checked once: a later setEnabled call does not change this instance, and when false no
        // buffer exists, so writeBlock, append and save all skip their buffering.
        this.enabled = TRACE_DIR.exists();

        this.timestamp = timestamp;

        if (this.enabled) {
            this.text = new StringBuffer();
            // The start line is written at construction, so the trace records when the instance
            // was made, not when the first message arrived.
            this.text.append("Starting at " + Util.FULL_DATE.format(new Date()) + "."+LINE_SEPARATOR+"\n");
        } else {
            this.text = null;
        }
    }

    public boolean isEnabled()
    {
        // Also true when only the logger is at DEBUG, so callers can use it to skip building
        // messages even when no trace file will be written.
        return this.enabled || (logger != null && logger.isDebugEnabled());
    }

    public void startBlock(String blockName)
    {
        writeBlock("STARTING BLOCK: " + blockName);
    }

    public void stopBlock(String blockName)
    {
        writeBlock("STOPPING BLOCK: " + blockName);
    }

    /**
     * Separator lines around the marker make blocks stand out in the saved file; markers are never
     * sent to a logger.
     */
    private void writeBlock(String block)
    {
        if (this.enabled) {
            this.text.append(LINE_SEPARATOR);
            this.text.append("  " + block);
            this.text.append(LINE_SEPARATOR+"\n");
        }
    }

    public void debug(String message)
    {
        append(Level.DEBUG, message, null);
    }

    public void info(String message)
    {
        append(Level.INFO, message, null);
    }

    public void warn(String message)
    {
        append(Level.WARN, message, null);
    }

    public void warn(String message, Throwable t)
    {
        append(Level.WARN, message, t);
    }

    public void error(String message)
    {
        append(Level.ERROR, message, null);
    }

    public void error(String message, Throwable t)
    {
        append(Level.ERROR, message, t);
    }

    public void debug(Logger logger, String message)
    {
        append(Level.DEBUG, message, null, logger);
    }

    public void info(Logger logger, String message)
    {
        append(Level.INFO, message, null, logger);
    }

    public void warn(Logger logger, String message)
    {
        append(Level.WARN, message, null, logger);
    }

    public void warn(Logger logger, String message, Throwable t)
    {
        append(Level.WARN, message, t, logger);
    }

    public void error(Logger logger, String message)
    {
        append(Level.ERROR, message, null, logger);
    }

    public void error(Logger logger, String message, Throwable t)
    {
        append(Level.ERROR, message, t, logger);
    }

    public void append(Priority level, String message, Throwable throwable)
    {
        append(level, message, throwable, this.logger);
    }

    /**
     * Logging and buffering are independent: the message goes to thatLogger when it is non-null
     * and enabled for the level, and to the buffer whenever tracing was on at construction. Only
     * the message text is buffered; the throwable reaches the logger alone.
     */
    public void append(Priority level, String message, Throwable throwable, Logger thatLogger)
    {
        if (thatLogger != null) {
            if (thatLogger.isEnabledFor(level)) {
                thatLogger.log(level, message, throwable);
            }
        }

        if (this.enabled) {
            this.text.append(message);
            this.text.append('\n');
        }
    }

    public void save()
    {
        save(this.timestamp);
    }

    /**
     * Each call appends another stopping line and writes the whole text again, so saving twice
     * gives a file with two stopping lines; the argument overrides the constructor's timestamp
     * choice for this write only.
     */
    public void save(boolean timestamp)
    {
        if (this.enabled) {
            this.text.append(LINE_SEPARATOR+"Stopping at " + Util.FULL_DATE.format(new Date()) + ".\n");
            log.info("Saving trace file " + this.fileName + (timestamp ? " with timestamp." : " without timestamp."));
            writeTraceFile(this.fileName, timestamp, this.text.toString());
        }
    }

    /**
     * Once the directory is gone, enabled instances keep buffering, but the existence check in
     * writeTraceFile makes their saves write nothing.
     */
    public static final void setEnabled(boolean b)
    {
        if (b) {
            if (!TRACE_DIR.exists()) TRACE_DIR.mkdirs();
        } else {
            Util.delete(TRACE_DIR);
            Util.deleteOnExit(TRACE_DIR);
        }
    }

    public static final boolean isTracingEnabled()
    {
        return TRACE_DIR.exists();
    }

    /**
     * With timestamp true the name gets a yyyyMMdd_HHmmss_SSS prefix and an underscore, so
     * repeated saves of one trace go to separate files; without it every save targets the same
     * path. Any failure, including Throwables beyond I/O errors, is logged at debug and swallowed.
     */
    public static final void writeTraceFile(String fileName, boolean timestamp, String text)
    {
        if (isTracingEnabled()) {
           try {
                if (timestamp) {
                    fileName = FULL_DATE.format(new Date()) + "_" + fileName;
                }

                FileUtil.write(new File(TRACE_DIR, fileName).getAbsolutePath(), text);
            } catch (Throwable t) {
                log.debug("Unable to update the trace file: " + fileName);
            }
        }
    }
}
