package com.telsavan.common.command;

import com.telsavan.common.util.Util;

import java.io.IOException;

import org.apache.log4j.Logger;

public class CommandHandlerImpl implements CommandHandler {
	private static Logger log = Logger.getLogger(CommandHandlerImpl.class);

	public static CommandHandlerImpl TEST = new CommandHandlerImpl();
	
	public CommandResponse executeCommand(String[] commands) throws IOException {
		return executeCommand(commands, null);
	}
	
	/**
	 * Executes a command list and returns a {@link CommandResponse} object.
	 * 
	 * @param commands
	 * @param password
	 * @return
	 * @throws IOException
	 */
	public CommandResponse executeCommand(String[] commands, String password) throws IOException {
		// Waits 60000 ms, which is one minute.
		return executeCommand(commands, password, 60000); //1 minute timeout
	}
	
	/**
	 * Executes a command list and returns a {@link CommandResponse} object after the specified blocking period.
	 * 
	 * @param commands
	 * @param maxWaitMillis
	 * @return
	 * @throws IOException
	 */
	public CommandResponse executeCommand(String[] commands, int maxWaitMillis) throws IOException {
		return executeCommand(commands, null, maxWaitMillis);
	}
	
	/**
	 * Executes a command list with an optional sudo password and returns a {@link CommandResponse} object after the specified blocking period.
	 * 
	 * @param commands
	 * @param password
	 * @param maxWaitMillis
	 * @return
	 * @throws IOException
	 */
	public CommandResponse executeCommand(String[] commands, String password, int maxWaitMillis) throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("[CPN~] CMD: " + Util.join(commands, ' '));
		}

		// A null or empty command list returns null, not a response, so callers must check.
		if(commands != null && commands.length > 0) {
			Runtime runtime = Runtime.getRuntime();
			// exec with an array runs the program without a shell, so the arguments are not
			// re-split. The joined string only labels the response.
			return new CommandResponse(Util.join(commands, ' '), runtime.exec(commands), maxWaitMillis, password);
		}
		else {
			log.warn("Zero parameters were supplied to execute.");
			return null;
		}
	}
}
