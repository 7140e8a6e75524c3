/*
 * Answers commands through a listener instead of a process. The listener's first returned string
 * becomes output and its second becomes error.
 */
package com.telsavan.common.command;

import com.telsavan.common.util.Util;

import java.io.IOException;

public class CommandHandlerProxy implements CommandHandler {
	private final CommandListener cls_Listener;
	
	public CommandHandlerProxy(CommandListener commandListener) {
		cls_Listener = commandListener;
	}

	@Override
	public CommandResponse executeCommand(String[] cl_Commands, String s_Password) throws IOException {
		// The password is ignored; the listener sees only the commands.
		return executeCommand(cl_Commands);
	}

	@Override
	public CommandResponse executeCommand(String[] cl_Commands) throws IOException {
		String[] as_Output = cls_Listener.commandProcessed(cl_Commands);
		CommandResponse cmdResponse = new CommandResponse(Util.join(cl_Commands), null, 30000, null); //30 second max
		if(as_Output.length > 0)
			cmdResponse.addOutput(as_Output[0]);
		if(as_Output.length > 1)
			cmdResponse.addError(as_Output[1]);
		
		// setExitValue interrupts the blocking thread, so waitFor returns at once instead of
		// waiting out the 30 seconds.
		cmdResponse.setExitValue(0);
		return cmdResponse;
	}
	
	public interface CommandListener {
		String[] commandProcessed(String[] as_Commands);
	}

}
