/*
 * Runs a command array and returns its CommandResponse, optionally with a second string.
 */
package com.telsavan.common.command;

import java.io.IOException;

public interface CommandHandler {
	public CommandResponse executeCommand(String[] commands) throws IOException;
	public CommandResponse executeCommand(String[] commands, String admin) throws IOException;
}
