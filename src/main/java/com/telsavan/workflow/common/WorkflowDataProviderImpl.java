/*
 * Stores the values passed to its constructor and returns them unchanged. The four handlers are
 * final, while the Arguments reference can be overwritten, so getArguments returns whatever object
 * was stored most recently.
 */
package com.telsavan.workflow.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.SelectionHandler;

public class WorkflowDataProviderImpl implements WorkflowDataProvider {
    
    /**
     * Not final, so that replaceArguments can overwrite it. Callers that kept the earlier object
     * still hold the old one.
     */
    private Arguments arguments;
    private final SelectionHandler selectionHandler;
    private final NicProvider nicProvider;
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;
    
    /**
     * Nothing is checked here: each argument is stored as given. A null handler shows up only when
     * a caller uses its getter's result.
     */
    public WorkflowDataProviderImpl(Arguments arguments, SelectionHandler selectionHandler, NicProvider nicProvider, FileHandler fileHandler, CommandHandler commandHandler){
        this.arguments = arguments;
        this.selectionHandler = selectionHandler;
        this.nicProvider = nicProvider;
        this.fileHandler = fileHandler;
        this.commandHandler = commandHandler;
    }
    
    public Arguments getArguments() {
        return arguments;
    }
    
    /**
     * Replaces the reference only; the previous Arguments object itself is left untouched.
     */
    public void replaceArguments(Arguments arguments) {
        this.arguments = arguments;
    }
    
    public SelectionHandler getSelectionHandler() {
        return selectionHandler;
    }
    
    public NicProvider getNicProvider() {
        return nicProvider;
    }
    
    public FileHandler getFileHandler() {
        return fileHandler;
    }
    
    public CommandHandler getCommandHandler() {
        return commandHandler;
    }
    
}
