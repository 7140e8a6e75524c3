/*
 * Drives a workflow chain and turns start-over signals into a restarted chain. The constructor
 * builds the chain and lets the WorkflowBuilder fill it. doProcess asks the chain for its next
 * request and addResponse feeds a response back in; both pass the resulting request through
 * handleRequest before returning it. That is where a StartOverRequest is expanded, either by a
 * full reset of the shared SelectionHandler or by a restart that keeps the chosen network, content
 * and interface and moves to the next network item. Each restart seeds the SelectionHandler before
 * calling the chain's doProcess.
 */
package com.telsavan.workflow;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.app.gui.GuiTabChangeListener;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.ResponseHandler;
import com.telsavan.common.dispatch.StartOverRequest;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.selection.StartOverSelection;
import com.telsavan.workflow.common.util.WorkflowBuilder;
import com.telsavan.workflow.common.util.WorkflowChain;
import com.telsavan.workflow.common.util.WorkflowChainImpl;

import org.apache.log4j.Logger;

public class Workflow implements ResponseHandler
{
   private static final Logger log = Logger.getLogger(Workflow.class);
   private final SelectionHandler cls_SelectionHandler;
   private final GuiTabChangeListener cls_TabListener;
   private final WorkflowChain cls_WorkflowChain; 
   
   public Workflow(SelectionHandler selectionHandler, GuiTabChangeListener tabListener, AsyncHandler asyncHandler, WorkflowBuilder workflowBuilder)
   {
      cls_SelectionHandler = selectionHandler;
      cls_TabListener = tabListener;
      
      // populateWorkflow is handed the newly built chain, and the Workflow keeps no reference to
      // the builder afterwards.
      cls_WorkflowChain = new WorkflowChainImpl(cls_TabListener, asyncHandler);
      workflowBuilder.populateWorkflow(cls_WorkflowChain);      
   }
   
   
   public DispatchRequest doProcess()
   {
      DispatchRequest request1 = cls_WorkflowChain.doProcess();
      log.debug("Workflow.doProcess received response " + request1 + ".  Will handle the request...");
      
      DispatchRequest request2 = handleRequest(request1);
      log.debug("Workflow.doProcess handled response and now will respond with " + request2);
      return request2;
   }


   @Override
   public DispatchRequest addResponse(DispatchResponse response)
   {
      DispatchRequest request;
      // A StartOverSelection bypasses the chain and triggers a full reset at its starting point;
      // every other response goes to the chain as a selection.
      if (response instanceof StartOverSelection)
      {
         log.info("Dispatcher.addResponse: Workflow received a StartOver selection.");
         StartOverSelection sos = (StartOverSelection)response;
         request = startOver(sos.getStartingPoint());
      }
      else
      {
         log.info("Dispatcher.addResponse: Workflow received selection: " + response);
         request = cls_WorkflowChain.addSelection(response);
      }
 
      log.debug("Dispatcher.addResponse: Request received from non-bootstrap block: " + request);
      // Either branch's request may itself be a StartOverRequest, so it passes through
      // handleRequest before being returned.
      DispatchRequest result = handleRequest(request);
      
      log.info("Displatcher.addResponse: Returning: " + result);
      return result;
   }

   
   private DispatchRequest handleRequest(DispatchRequest request)
   {
      log.debug("Dispatcher.handleRequest: Workflow will process: " + request);
      
      // Any request that is not a StartOverRequest is returned unchanged.
      if (request instanceof StartOverRequest)
      {
         log.info("Dispatcher.handleRequest: \n\nWILL PROCESS START OVER REQUEST \n\n");
         request = processStartOver((StartOverRequest)request);
         log.info("Dispatcher.handleRequest: \n\n**** DONE PROCESSING START OVER RESQUEST\n\n");
      }
      log.info("Dispatcher.handleRequest: HandleRequest is returning: " + request);
      return request;
   }
   

   public DispatchRequest startOver(StartingPoint startingPoint)
   {
      // A null starting point defaults to CONFIGURE.
      if (startingPoint == null)
      {
         startingPoint = StartingPoint.CONFIGURE;
      }
      
      // The handler and chain are reset first. Only then are ARGUMENTS (an empty argument list)
      // and STARTING_POINT seeded before the chain runs again.
      cls_SelectionHandler.reset();
      cls_WorkflowChain.restart();
      
      cls_SelectionHandler.setObject(WorkflowConstants.DataType.ARGUMENTS, new Arguments(new String[0]));
      cls_SelectionHandler.setObject(WorkflowConstants.DataType.STARTING_POINT, startingPoint);
      DispatchRequest request = cls_WorkflowChain.doProcess();
      
      log.debug("Workflow.startOver will return: " + request);
      return request;
   }

   
   public DispatchRequest processStartOver(StartOverRequest request)
   {
      DispatchRequest result = null;
      // false discards the selections through startOver; true keeps the selected network context
      // and advances to the following network item.
      if (request.getKeepSelectionHandler() == false)
      {
         log.info("StartOverRequest received with keep selectionhandler set to false.");
         result = startOver(request.getStartingPoint());
      }
      else
      {
         log.info("StartOverRequest received with keep SelectionHandler set to true.");
         log.info("\n\nWILL RESET INFORMATION....");
         
         // Selections are read before the chain restarts and written back after it.
         // SELECTED_NETWORK_ITEM and SELECTED_NETWORK must be set, because the item's name and the
         // network are dereferenced.
         SelectionHandler sh = cls_SelectionHandler;
         Network network = (Network)sh.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
         NetworkItem selectedItem = (NetworkItem)sh.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
         final String selectedItemName = selectedItem.getName();
         Profile profile = (Profile)sh.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
         Content content = (Content)cls_SelectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CONTENT);
         NetworkInterface nic = (NetworkInterface)cls_SelectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
         
         cls_WorkflowChain.restart();
         
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_CONTENT, content);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.STARTING_POINT, StartingPoint.CONFIGURE);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_BEHAVIOR, WorkflowConstants.WorkflowBehavior.CONFIGURE);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_INTERFACE, nic);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_NETWORK, network);
         
         // The next item is looked up by the previous item's name, captured before the restart.
         NetworkItem nextNetworkItem = network.getNextNetworkItem(selectedItemName);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM, nextNetworkItem);
         // Values tied to the previous item's configuration are cleared to null, and
         // IS_SECONDARY_PASS is set to TRUE for the repeated run.
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.DESIRED_SSID_NAME, null);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.DESIRED_PSK, null);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.DESIRED_SECURITY_TYPE, null);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.DESIRED_SUPPLICANT_PROFILE_NAME, null);  
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK, null);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.IS_SECONDARY_PASS, Boolean.TRUE);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.CURRENT_SNAPSHOT, null);
         cls_SelectionHandler.setObject(WorkflowConstants.DataType.MODIFICATIONS, null);
         
         // A profile value other than -1 decides: 1 shows pre-credentials and any other value
         // hides them. With no profile, or a profile at -1, the selected item's flag decides. For
         // example, a profile at 0 clears SELECTED_CREDENTIAL even when the item's flag is true.
         boolean showPreCredentials = false;
         if (profile != null && profile.getShowPreCredentials() != -1)
         {
            showPreCredentials = profile.getShowPreCredentials() == 1;
         }
         else if (selectedItem != null)
         {
            showPreCredentials = selectedItem.getShowPreCredentials();
         }
         
         if (!showPreCredentials)
         {
            cls_SelectionHandler.setObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL, null);
         }
                  
         log.debug("Before calling workchain.doProcess:\n" + cls_SelectionHandler.print());
         result = cls_WorkflowChain.doProcess();
         
         // if the restarted workflow chain returned a StartOverRequest, process that one too
         if (result instanceof StartOverRequest)
         {
            log.debug("Workflow.processStartOver received a StartOverRequest response.  Will process again...");
            // Each nested pass with keep set to true advances one more network item, and the
            // recursion ends when a pass yields anything other than a StartOverRequest.
            result = processStartOver((StartOverRequest)result);
         }
         log.debug("Workflow.processStartOver will return request: " + result);
      }

      
      return result;
   }

}
