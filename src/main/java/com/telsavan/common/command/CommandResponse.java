package com.telsavan.common.command;

import com.telsavan.common.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * This class is a collection of the output, error, and response data from an invocation of a process or command.
 * It is typically used for non OS-protected commands, but it does feature the ability to perform sudo commands
 * so long as the sudo password is properly supplied and the {@link #addError(String) } method is able to provide
 * some insight into the state of the command.
 * The normal workflow for usage is as follows:
 * <ol>
 * <li>Create the {@link CommandResponse} with the command line and Process object.</li>
 * <li>Use the {@link #waitFor() } method to wait for the command to complete.</li>
 * <li>Call {@link #getOutput() } and/or {@link #getError() } to view the response data.</li>
 * <li>Check {@link #getExitValue() } to determine whether the application terminated correctly.</li>
 * <li>Call {@link #close() } if the command objects and streams have leaked.</li>
 * </ol>
 * 
 *
 */
public class CommandResponse {
	private static final Logger log = Logger.getLogger(CommandResponse.class);
	public static final String NEW_LINE = System.getProperty("line.separator");

	//Prompt prefix on the error stream that triggers sending the sudo password.
	private static final String PASSWORD = "Password:";
	private static final int OUTPUT = 0;
	private static final int ERROR = 1;

	//Error line that is filtered out of the error data.
	private static final String ANNOYING = "cp: /Library/Preferences/SystemConfiguration/preferences.plist.old: Permission denied\n";
	
	private final String cls_CommandLine;	
	private final Process cls_Process;
	private final String cls_Password;
	/**
	 * This stays -1 until the process exits, so it is still -1 after a timeout or failure.
	 */
	private int cls_ExitCode = -1;
	/**
	 * This thread only sleeps for maxWaitMillis. waitFor joins it, so waitFor returns on
	 * completion, on failure or on timeout, whichever comes first.
	 */
	private final Thread cls_BlockingThread;
	private IOException cls_Exception = null;
	private LinkedBlockingQueue<String> cls_OutputQueue = new LinkedBlockingQueue<String>();
	private LinkedBlockingQueue<String> cls_ErrorQueue = new LinkedBlockingQueue<String>();
	/**
	 * These are null until waitFor caches them. Before that, each getOutput or getError call
	 * drains the queue, so lines are consumed by the first caller.
	 */
	private String[] cls_Output = null;
	private String[] cls_Error = null;

	private String cls_LastOutput = "";
	private String cls_LastError = "";

	/**
	 * Creates a {@link CommandResponse} object with a maximum blocking period and sudo support.
	 * 
	 * @param cl_CommandLine
	 * @param cls_Process
	 * @param maxWaitMillis
	 * @param cls_Password
	 * @throws IOException
	 */
	public CommandResponse(final String cl_CommandLine, final Process cls_Process, final int maxWaitMillis, String cls_Password) throws IOException {
		this.cls_CommandLine = cl_CommandLine;
		this.cls_Process = cls_Process;
		this.cls_Password = cls_Password;
		// The sleeper is assigned before the handler thread starts, so setExitValue and
		// setException always find it.
		this.cls_BlockingThread = Util.runThread("Command", new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(maxWaitMillis);
				} catch (InterruptedException e) {
				}
			}
		});
		
		if(cls_Process != null) {
			// The password is written up front and again for each "Password:" prompt seen in
			// addError.
			if(cls_Password != null && cls_Password.length() > 0)
				setSudoPassword(cls_Process, cls_Password);

			Util.runThread("RunCommand", new Runnable() {
				@Override
				public void run() {
					handleProcess();
				}
			});
		}
	}

	/**
	 * Sends the sudo password, followed by a newline, to the initiating {@link Process}.
	 * Sub-classes may override this method when special handling is necessary.
	 * 
	 * @param cls_Process
	 * @param cls_Password
	 */
	public void setSudoPassword(Process cls_Process, String cls_Password) {
		try {
			OutputStream out = cls_Process.getOutputStream();
			out.write(cls_Password.getBytes());
			out.write('\n');
			out.flush();
		}
		catch (IOException e) {
		}
	}	

	/**
	 * Returns the exit value of the {@link Process}.
	 * 
	 * @return
	 */
	public int getExitValue() {
		return cls_ExitCode;
	}

	/**
	 * Specifies that the process has completed.
	 * 
	 * @param i_ExitCode
	 */
	protected void setExitValue(int i_ExitCode) {
		cls_ExitCode = i_ExitCode;
		// Interrupting the sleeper ends the join in waitFor early.
		cls_BlockingThread.interrupt();
	}

	/**
	 * Returns the {@link BlockingQueue} containing the output lines from the command.
	 * 
	 * @return
	 */
	public BlockingQueue<String> getOutputQueue() {
		return cls_OutputQueue;
	}

	/**
	 * Returns the {@link BlockingQueue} containing the error lines from the command.
	 * 
	 * @return
	 */
	public BlockingQueue<String> getErrorQueue() {
		return cls_ErrorQueue;
	}
	
	/**
	 * Returns a cached representation of the output from the {@link Process}.
	 * 
	 * @return
	 */
	public String[] getOutput() {
		return cls_Output != null ? cls_Output : getFromQueue(cls_OutputQueue);
	}

	/**
	 * Returns a cached representation of the error output from the {@link Process}.
	 * 
	 * @return
	 */
	public String[] getError() {
		return cls_Error != null ? cls_Error : getFromQueue(cls_ErrorQueue);
	}
	
	private String[] getFromQueue(BlockingQueue<String> queue) {
		ArrayList<String> stringList =  new ArrayList<String>();
		queue.drainTo(stringList);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < stringList.size(); i++) {
			buf.append((String) stringList.get(i));
		}
		// The chunks already end in line breaks. They are joined, then split on NEW_LINE. On a
		// "\n" system, "a\n" and "b\n" give ["a", "b"], and an empty queue gives [""].
		return buf.toString().split(NEW_LINE);
	}
	
	/**
	 * Adds a line to the output data.
	 * 
	 * @param s_Output
	 */
	protected synchronized void addOutput(String s_Output) {
		if (s_Output != null) {
			cls_OutputQueue.add(s_Output);
		}
	}

	/**
	 * Adds a line to the error data, answering a password prompt with the sudo password if one was supplied.
	 * 
	 * @param s_Error
	 */
	protected synchronized void addError(String s_Error) {
		if(s_Error != null && s_Error.length() > 0) {
			// Only the prompt prefix is removed. "Password:foo\n" keeps "foo\n".
			if(cls_Password != null && cls_Password.length() > 0 && s_Error.startsWith(PASSWORD)) {
				setSudoPassword(cls_Process, cls_Password);
				
				if(s_Error.length() == PASSWORD.length())
					s_Error = "";
				else
					s_Error = s_Error.substring(PASSWORD.length());
			}
			// The reader appends '\n', so the line matches this constant including its trailing
			// newline.
			if(!s_Error.equals(ANNOYING)) {
				// The line already ends with the '\n' the reader appended.
				cls_ErrorQueue.add(s_Error);

			}
		}
	}

	private void setException(IOException e) {
		this.cls_Exception = e;
		cls_BlockingThread.interrupt();
	}
	
	/**
	 * Blocks the current thread until the {@link Process} completes execution.
	 * 
	 * @throws IOException
	 */
	public void waitFor() throws IOException {
		try {
			if (log.isDebugEnabled())
				log.debug("  - Will block thread waiting for response.");
			// join ends when the sleeper is interrupted or times out. The InterruptedException
			// here means the calling thread itself was interrupted.
			cls_BlockingThread.join();
		} catch (InterruptedException e) {
			log.debug("  - Blocking thread complete.");
		}

		// A failure from the handler thread is rethrown on the caller's thread.
		if(cls_Exception != null)
			throw cls_Exception;

		// After a timeout the process may still be running. This caches only what has arrived so
		// far.
		cls_Output = getFromQueue(cls_OutputQueue);
		cls_Error = getFromQueue(cls_ErrorQueue);
		
		if (log.isDebugEnabled()) {
			String s_Output = Util.join(cls_Output);
			// Only changes between successive waitFor calls are logged.
			if(s_Output == null || s_Output.length() == 0) {
				cls_LastOutput = s_Output;
			}
			else if(!this.cls_LastOutput.equals(s_Output)) {
				this.cls_LastOutput = s_Output;
				log.debug("[CPN~]   - Out: '" + s_Output.replace('\n', '_') + "'");
			}
			else {
				log.debug("  - Out unchanged.");
			}

			s_Output = Util.join(cls_Error);
			if(s_Output == null || s_Output.length() == 0) {
				cls_LastError = s_Output;
			}
			else if(!this.cls_LastError.equals(s_Output)) {
				this.cls_LastError = s_Output;
				log.debug("[CPN~]   - Err: '" + s_Output.replace('\n', '_') + "'");
			}
			else {
				log.debug("  - Err unchanged.");
			}
		}
	}

	/**
	 * Destroys the {@link Process} and clears any stored exception, likely in response to an error condition.
	 */
	public void close() {
		try {
			cls_Process.destroy();
		} catch (Throwable t) {
		}
		// Clearing the exception stops a later waitFor from rethrowing it.
		cls_Exception = null;
	}
	
	private void handleProcess() {
		InputStreamReader isrOut = null;
		InputStreamReader isrErr = null;
		try {
			if(cls_Process == null)
				throw new Exception("Could not execute command: " + cls_CommandLine);

			isrOut = new InputStreamReader(cls_Process.getInputStream(), "UTF-8");
			isrErr = new InputStreamReader(cls_Process.getErrorStream(), "UTF-8");

			InputStreamEaterQ iseOut = new InputStreamEaterQ(isrOut, this, OUTPUT);
			Thread tOut = new Thread(iseOut);
			tOut.setName("OutEater");
			tOut.start();

			InputStreamEaterQ iseErr = new InputStreamEaterQ(isrErr, this, ERROR);
			Thread tErr = new Thread(iseErr);
			tErr.setName("ErrorEater");
			tErr.start();

			// Both streams are drained on their own threads, so the process cannot stall on a full
			// pipe while this thread waits.
			int i_ExitCode = cls_Process.waitFor();

			// The readers are joined first, so every line is queued before waitFor wakes.
			tOut.join();
			tErr.join();
			setExitValue(i_ExitCode);
		}
		catch(IOException ioe) {
			System.out.println("handleProcess IOException: " + ioe);
			setException(ioe);
		}
		catch(Exception e) {
			System.out.println("handleProcess non-IOException: " + e);
			setException(new IOException("Could not execute command. " + e));
		}
		finally {
			if(isrOut != null) {
				try {
					isrOut.close();
				} catch(IOException ioe) {}
				isrOut = null;
			}
			if(isrErr != null) {
				try {
					isrErr.close();
				} catch(IOException ioe) {}
				isrErr = null;
			}
		}
	}
	
	public class InputStreamEaterQ implements Runnable {
		private final BufferedReader cls_In;
		private final CommandResponse cls_Response;
		private final int cls_Type;

		public InputStreamEaterQ(java.io.InputStreamReader in, CommandResponse cls_Response, int i_Type) {
			this.cls_In = new BufferedReader(in);
			this.cls_Response = cls_Response;
			this.cls_Type = i_Type;
		}

		public void run() {	
			try {
				String s_Input;
				while ((s_Input = cls_In.readLine()) != null) {
					if(cls_Type == OUTPUT)
						cls_Response.addOutput(s_Input + '\n');
					else
						cls_Response.addError(s_Input + '\n');
				}
			}
			catch(IOException ioe) {
				System.out.println("InputStreamEater IOException: " + ioe);
			}			
			catch(Exception e) {
				System.out.println("InputStreamEater non-IOException: " + e);
			}
		}
	}
	
	public void writeInput(String i) throws IOException {
		// Closing the writer closes the process's standard input, so the process sees end of input
		// after this call.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(cls_Process.getOutputStream()));
		out.write(i);
		if(i == null || !i.endsWith("\n"))
			out.write("\n");
		out.flush();
		try {
			out.close();
		} catch(IOException e) {}
	}

}
