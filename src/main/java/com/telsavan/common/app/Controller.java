/*
 * Wires a GUI and a Dispatcher together and then feeds them requests. The constructor builds the
 * GUI, builds the dispatcher from the application's first response handler, and starts a thread
 * that queues that handler's first request. Tab callbacks are turned into label arrays or
 * selections and sent straight to the GUI. Requests and responses are passed to the dispatcher. A
 * terminate request or selection first queues a wait message, then stops the dispatcher on its own
 * thread and shuts the GUI down or exits.
 */
package com.telsavan.common.app;

import com.telsavan.common.app.gui.ExternalInterface;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.app.gui.GuiTabChangeListener;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.Dispatcher;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.dispatch.ResponseHandler;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.Util;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Controller implements GuiTabChangeListener, AsyncHandler
{
	//Static Variables
	private final static Logger log = Logger.getLogger(Controller.class);

	//Instance Variables
	private final ExternalInterface
		cls_Gui;
	private final Dispatcher
		cls_Dispatcher;
	private final GuiShutdownListener
		cls_GuiShutdownListener;

	/**
	 * The GUI is created first because the Dispatcher constructor takes it. Passing this before
	 * the fields are set means callbacks made during construction can see a null dispatcher.
	 */
	public Controller(Application cls_Application, GuiShutdownListener cls_GuiShutdownListener) throws Exception
	{
		//Create GUI
		this.cls_GuiShutdownListener = cls_GuiShutdownListener;
		cls_Gui = cls_Application.getGui(this);

		//Create dispatcher
		final ResponseHandler
			cls_InitialResponseHandler = cls_Application.getResponseHandler(this, this);
		cls_Dispatcher = new Dispatcher(cls_InitialResponseHandler, cls_Gui);

		//Add initial request
		Util.runThread(
			"InitThread",
			new Runnable()
			{
				public void run()
				{
					DispatchRequest
						cls_RequestToProcess = null;

					log.info("Adding first request into dispatcher.");
					try
					{
						cls_RequestToProcess = cls_InitialResponseHandler.doProcess();
						cls_Dispatcher.processAsync(cls_RequestToProcess);
					}
					catch(Exception e)
					{
						log.error("An error occurred during system initialization.", e);
						// Any failure while building or queueing the first request becomes an
						// ErrorRequest carrying the stack trace, so it still reaches the
						// dispatcher.
						cls_RequestToProcess = new ErrorRequest(
							"Loading Error",
							"An error occurred during loading.<br><br>" + Util.getStackTrace(e),
							false,
							false);
						cls_Dispatcher.processAsync(cls_RequestToProcess);
					}
				}
			});
	}

	/**
	 * Stops only the dispatcher; unlike the terminate path, the shutdown listener is not called.
	 */
	public void shutdown()
	{
		cls_Dispatcher.stop();
	}

	public void waitFor() throws Exception
	{
		log.warn("Will wait for dispatcher to exit.");
		cls_Dispatcher.waitFor();
		log.warn("Done waiting for dispatcher to exit.");
	}

	/**
	 * Null tabs are left out of the names, and i_Selected is the index among those names, e.g.
	 * [null, A, B] with B selected gives ["A","B"] and index 1. It stays -1 when nothing matches.
	 */
	public void tabsChanged(GuiTab[] cls_Tabs, GuiTab cls_Selected)
	{
		log.debug("Notified that tabs changed with selection at " + cls_Selected);
		ArrayList
			list_Tabs = new ArrayList();
		String
			arr_Tabs[] = null;
		int
			i_Selected = -1;

		for(int i = 0; i < cls_Tabs.length; i++)
		{
			if(cls_Tabs[i] != null)
			{
				log.debug("Handling tab '" + cls_Tabs[i].getResourceString() + "'.");
				list_Tabs.add(cls_Tabs[i].getResourceString().getValue());
				// GuiTab does not override equals, so only the same instance counts as selected.
				if(cls_Tabs[i].equals(cls_Selected)) i_Selected = list_Tabs.size() - 1;
			}
		}   //for(int i = 0; i < cls_Tabs.length; i++)

		arr_Tabs = new String[list_Tabs.size()];
		list_Tabs.toArray(arr_Tabs);
		cls_Gui.setTabs(arr_Tabs, i_Selected);
	}

	public void selectionChanged(GuiTab cls_Selected)
	{
		log.debug("Notified that tab selection changed.");
		// Selects by the tab's label text; the int overload below selects by position.
		cls_Gui.setSelectedTab(cls_Selected.getResourceString().getValue());
	}

	public void selectionChanged(int i_Selected)
	{
		log.debug("Notified that tab selection changed.");
		cls_Gui.setSelectedTab(i_Selected);
	}

	public void processAsync(DispatchRequest cls_DispatchRequest)
	{
		// Covers calls made through this before the constructor has assigned the dispatcher.
		if(cls_Dispatcher != null)
		{
			// The wait message is queued before the closing thread starts, and the terminate
			// request itself is still forwarded at the end of this method.
			if(cls_DispatchRequest instanceof com.telsavan.common.dispatch.TerminateRequest)
			{
				log.warn("User has requested to terminate application.");
				cls_Dispatcher.processAsync(
					new com.telsavan.common.dispatch.WaitRequest(
					"Please Wait...",
					"The application is closing.",
					"/info.gif"));
				Util.runThread(
					"Closing",
					new Runnable()
					{
						public void run()
						{
							try
							{
								// Only a hint to let other runnable threads go first; the
								// scheduler may ignore it.
								Thread.yield();
							}
							catch(Exception e) {}

							log.warn("Will stop dispatcher.");
							cls_Dispatcher.stop();
							log.warn("Application is exiting.");
							// Without a shutdown listener the whole JVM exits with status 0.
							if(cls_GuiShutdownListener != null)
							{
								cls_GuiShutdownListener.shutdown();
							}
							else
							{
								System.exit(0);
							}
						}
					});
			}

			cls_Dispatcher.processAsync(cls_DispatchRequest);
		}   //if(cls_Dispatcher != null)
	}

	public void processAsync(DispatchResponse cls_DispatchResponse)
	{
		// Checked before the null guard. Unlike a terminate request, the terminate selection
		// itself is never forwarded to the dispatcher.
		if(cls_DispatchResponse instanceof com.telsavan.common.dispatch.TerminateSelection)
		{
			log.warn("User has requested to terminate application.");
			cls_Dispatcher.processAsync(new com.telsavan.common.dispatch.WaitRequest(
				"Please Wait...", "The application is closing.",
				"/info.gif"));
			Util.runThread(
				"Closing",
				new Runnable()
				{
					public void run()
					{
						try
						{
							Thread.yield();
						}
						catch(Exception e) {}
						log.warn("Will stop dispatcher.");
						cls_Dispatcher.stop();
						log.warn("Application is exiting.");
						if(cls_GuiShutdownListener != null)
						{
							cls_GuiShutdownListener.shutdown();
						}
						else
						{
							System.exit(0);
						}
					}
				});
		}
		else if(cls_Dispatcher != null)
		{
			cls_Dispatcher.processAsync(cls_DispatchResponse);
		}
	}

}
