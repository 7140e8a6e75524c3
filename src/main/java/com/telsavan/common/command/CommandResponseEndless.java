package com.telsavan.common.command;

import com.telsavan.common.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a process and hands its stdout and stderr to the listener as each chunk is read, with no
 * buffering until exit. It also answers "Password:" prompts on stderr with the stored password.
 */
public class CommandResponseEndless {
    /** New line. */
    public static final String      NEW_LINE                            = System.getProperty("line.separator");

    /** Password prompt. */
    private static final String     PASSWORD                            = "Password:";
    
    /** Types. */
    private static final int        OUTPUT                              = 0;
    private static final int        ERROR                               = 1;

    /** Command line. */
    private final String            cls_CommandLine;

    /** Process. */
    private final Process           cls_Process;
    
    /** The password. */
    private final String            cls_Password;

    /** Exit code. */
    private int                     cls_ExitCode                        = -1;

    /** Command response listener. */
    private CommandResponseListener cls_CommandResponseListener          = null;

    /** Continue running. */
    private volatile boolean        cls_ContinueRunning                 = true;

    /** Threads. */
    private Thread                  cls_OutThread                       = null;
    private Thread                  cls_ErrThread                       = null;

    /**
     * Instantiate a new object.
     * 
     * @param commandLine - the command.
     * @param process - the process.
     * @param password - sudo password
     * @param commandResponseListener - the listener receiving output and errors.
     */
    public CommandResponseEndless(String commandLine, Process process, String password, CommandResponseListener commandResponseListener) throws IOException {
        super();

        // Set some basic stuff.
        //
        cls_CommandResponseListener = commandResponseListener;
        cls_CommandLine = commandLine;
        cls_Process = process;
        cls_Password = password;

        // If we have a process, send the password (if any) and
        // handle the process on a separate thread.
        //
        if (process != null) {
            // Nothing is written to stdin when the password is null or empty.
            if ((password != null) && (password.length() > 0)) {
                setSudoPassword(process, password);
            }

            // The constructor returns at once, because waiting and reading happen on the
            // "RunCommand" thread. getExitValue stays -1 until handleProcess reaches setExitValue.
            Util.runThread("RunCommand", new Runnable() {
                public void run() {
                    handleProcess();
                }
            });
        }
    }

    /**
     * Set the listener.
     * @param commandResponseListener.
     */
    public void setListener(CommandResponseListener commandResponseListener) {
        cls_CommandResponseListener = commandResponseListener;
    }

    /**
     * Set the sudo password.
     */
    public void setSudoPassword(Process process, String password) {
        OutputStream os = null;

        try {
            os = process.getOutputStream();
            // The password is followed by a newline and flushed so the process can read it right
            // away. getBytes uses the platform default charset. An IOException, for example from
            // an already closed stdin, is dropped without notice.
            os.write(password.getBytes());
            os.write('\n');
            os.flush();
        } catch (IOException e) {
            // We ignore.
        }
    }

    /**
     * Get the Exit Value.
     * @return Exit Value.
     */
    public int getExitValue() {
        return(cls_ExitCode);
    }

    /**
     * Set the Exit Value.
     * @param exitCode.
     */
    protected void setExitValue(int exitCode) {
        cls_ExitCode = exitCode;
        // Also clears the flag that the eater loops check between reads.
        cls_ContinueRunning = false;
    }

    /**
     * Add output.
     * @param string - string to add as an output.
     */
    protected synchronized void addOutput(String string) {
        // Synchronized so that chunks from the two eater threads reach the listener one at a time.
        if ((string != null) && (cls_CommandResponseListener != null)) {
            cls_CommandResponseListener.commandOutputReceived(string);
        }
    }

    /**
     * Add error.
     * @param string - string to add as an error.
     */
    protected synchronized void addError(String string) {
        if ((string != null) && (string.length() > 0)) {
            // A resend happens only when the chunk starts with the prompt. The prompt is then cut
            // from the text: "Password:Sorry" reaches the listener as "Sorry", and a bare
            // "Password:" arrives as an empty string.
            if ((cls_Password != null) && (cls_Password.length() > 0) && (string.startsWith(PASSWORD))) {
                setSudoPassword(cls_Process, cls_Password);
                if (string.length() == PASSWORD.length()) {
                    string = "";
                } else {
                    string = string.substring(PASSWORD.length());
                }
            }
            
            if (cls_CommandResponseListener != null) {
                cls_CommandResponseListener.commandErrorReceived(string);
            }
        }
    }

    /**
     * Set a particular exception. Currently does nothing.
     * @param exception - the exception.
     */
    private void setException(IOException exception) {

    }

    /**
     * Close.
     */
    public void close() {
        // A null or already finished process is tolerated, because any failure from destroy is
        // ignored.
        cls_ContinueRunning = false;

        if (cls_ErrThread != null) {
            cls_ErrThread.interrupt();
        }

        if (cls_OutThread != null) {
            cls_OutThread.interrupt();
        }

        try {
            cls_Process.destroy();
        } catch (Throwable t) {
            // We ignore.
        }
    }

    /**
     * Handle the process: read its output and error streams until it exits.
     */
    private void handleProcess() {
        InputStream inputStream = null;
        InputStream errorStream = null;

        try {
            if (cls_Process == null) {
                throw new Exception("Could not execute command: " + cls_CommandLine);
            }

            // We need to provide a way to read the inputStream
            // without filling up its buffers which creates a deadlock.
            //
            inputStream = cls_Process.getInputStream();
            errorStream = cls_Process.getErrorStream();
            // Both streams are drained on their own threads. A full pipe buffer on either one
            // would block the process, and waitFor would never return.
            InputStreamEaterQ outputStreamEater = new InputStreamEaterQ(inputStream, this, OUTPUT);
            cls_OutThread = new Thread(outputStreamEater);
            cls_OutThread.setName("OutEater");
            cls_OutThread.start();

            InputStreamEaterQ errorStreamEater = new InputStreamEaterQ(errorStream, this, ERROR);
            cls_ErrThread = new Thread(errorStreamEater);
            cls_ErrThread.setName("ErrorEater");
            cls_ErrThread.start();

            // Wait for the process to exit.
            //
            int exitCode = cls_Process.waitFor();

            System.err.println("EXIT CODE IS " + exitCode);
            
            // Join back up the threads.
            //
            cls_OutThread.join();
            cls_ErrThread.join();

            // We are finished with the process, so we set this up to
            // exit with what we have.
            //
            setExitValue(exitCode);
            
            // Reset the threads.
            //
            cls_OutThread = null;
            cls_ErrThread = null;
        } catch (IOException e) {
            // setException has an empty body, so failures here are only printed, and the exit code
            // stays -1.
            System.out.println("handleProcess IOException: " + e);
            setException(e);
        } catch (Exception e) {
            System.out.println("handleProcess non-IOException: " + e);
            setException(new IOException("Could not execute command. " + e));
        } finally {
            // Both streams are closed whether the wait finished or failed. Errors from close are
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    // We ignore.
                }
                inputStream = null;
            }

            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException ex) {
                    // We ignore.
                }
                errorStream = null;
            }
        }
    }

    /**
     * Input stream eater.
     */
    public class InputStreamEaterQ implements Runnable {
        /** Input stream. */
        private final InputStream                   cls_In;

        /** Command Response. */
        private final CommandResponseEndless                  cls_Response;

        /** Max output. */
        private static final int                    MAX_OUTPUT              = 4000 * 1024;

        /** Type. */
        private final int                           cls_Type;

        /**
         * Instantiate a new object.
         * @param in - input stream
         * @param response - the response receiving the data.
         * @param type - output or error.
         */
        public InputStreamEaterQ(InputStream in, CommandResponseEndless response, int type) {
            // 4000 * 1024 = 4,096,000 bytes for the buffer and again for the read array, so each
            // eater holds about 8 MB.
            cls_In = new BufferedInputStream(in, MAX_OUTPUT);
            
            cls_Response = response;
            cls_Type = type;

        }

        /**
         * Run.
         */
        public void run() {
            byte buf[] = new byte[MAX_OUTPUT];
            int count = 0;

            // The outer loop goes back into read after an exception for as long as the flag stays
            // set. End of stream ends the loop.
            while (cls_ContinueRunning == true) {
                try {
                    count = 0;

                    while ((count = cls_In.read(buf, 0, buf.length)) >= 0) {
                        if (count > 0) {
                            // Each read is decoded on its own with the platform default charset.
                            // Chunk boundaries follow reads, not lines.
                            String string = new String(buf, 0, count);
                            if (cls_Type == OUTPUT) {                          
                                cls_Response.addOutput(string);
                            } else {
                                cls_Response.addError(string);
                            }                            
                        }
                    }

                    System.err.println("Couldn't Read.");
                    break;
                } catch (IOException e) {
                    System.out.println("InputStreamEater IOException: " + e);
                } catch (Exception e) {
                    System.out.println("InputStreamEater non-IOException: " + e);
                }
                System.err.println(" - Looping");
            }
            System.err.println("EATER EXITING...");
        }
    }

    /**
     * Command Response Listener.
     */
    public interface CommandResponseListener {
        /**
         * Once output has been received from the process, this will be called.
         * @param output
         */
        public void commandOutputReceived(String output);

        /**
         * Once error has been received from the process, this will be called.
         * @param error
         */
        public void commandErrorReceived(String error);
    }
}
