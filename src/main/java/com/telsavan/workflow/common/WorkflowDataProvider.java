/*
 * Gives a workflow access to its Arguments and to its selection, NicProvider, file and command
 * handlers. Of these, only the Arguments can be swapped later, through replaceArguments.
 */
package com.telsavan.workflow.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.SelectionHandler;

public interface WorkflowDataProvider {
    
    public Arguments getArguments();
    
    public void replaceArguments(Arguments arguments);
    
    public SelectionHandler getSelectionHandler();
    
    public NicProvider getNicProvider();
    
    public FileHandler getFileHandler();
    
    public CommandHandler getCommandHandler();
    
}
