package com.telsavan.gui;

import com.telsavan.common.app.gui.ExternalInterface;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.dispatch.StartOverRequest;
import com.telsavan.common.dispatch.TerminateRequest;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.BrowserProvider;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.component.XpcTabs;
import com.telsavan.gui.factor.XpcGuiFrame;
import com.telsavan.gui.form.UpdatableForm;
import com.telsavan.gui.form.WaitForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.MenuProvider;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
*	This class is the main driver behind the GUI.  It receives dispatch requests,
*	obtains the matching form from the <code>FormProvider</code> and displays it,
*	and passes user selections on to the <code>AsyncHandler</code>.
*/
public class GuiController implements ExternalInterface, FormListener
{ 
	// Constants: //////////////////////////////////////////////////////////////

	/**
	*	Logger for this class.
	*/
	private static final Logger log = Logger.getLogger(GuiController.class);


	// Private Data Members: ///////////////////////////////////////////////////

	/**
	*	This is the main GUI frame.
	*/
	private final XpcGuiFrame cls_Frame;
	

	/**
	 * Supplies a new form for any request the current form does not absorb through UpdatableForm.
	 */
	private FormProvider cls_FormProvider;

	
	/**
	 * One reusable wait form. Every WaitRequest updates and reshows this instance instead of
	 * building a new one.
	 */
	private WaitForm cls_WaitForm;

	
	/**
	 * The form most recently chosen for display. It is changed only under cls_SyncObject. The
	 * overlay itself runs later on the event thread, so this can be ahead of what is on screen.
	 */
	private XpcForm cls_CurrentForm;


	private final AsyncHandler cls_AsyncHandler;
	
	private final BrowserProvider cls_BrowserProvider;

	/**
	 * Listener notified when the application shuts down.
	 */
	private final GuiShutdownListener cls_GuiShutdownListener;


	// Constructors: ///////////////////////////////////////////////////////////

	public GuiController(GuiShutdownListener cls_GuiShutdownListener, 
						 FormProvider cls_FormProvider,
						 MenuProvider cls_MenuProvider,
						 AsyncHandler cls_AsyncHandler,
						 boolean bo_IsVisible,
						 BrowserProvider cls_BrowserProvider)
	{
		super();
		this.cls_GuiShutdownListener = cls_GuiShutdownListener;
		// cls_BrowserProvider here is the constructor argument, which shadows the field that is
		// not assigned until below.
		cls_WaitForm = new WaitForm(this, 
									new WaitRequest("Please Wait...", 
													"We are loading the system configuration information.",
													"/loading.gif"),
									cls_BrowserProvider);
		cls_CurrentForm = cls_WaitForm;
		
		this.cls_BrowserProvider = cls_BrowserProvider;
		this.cls_FormProvider  = cls_FormProvider;
		this.cls_AsyncHandler  = cls_AsyncHandler;
		this.cls_Frame         = new XpcGuiFrame(cls_MenuProvider,cls_GuiShutdownListener);

		// The first form is overlaid directly on the constructing thread, not through invokeLater.
		getMainPanel().overlayForm(cls_CurrentForm);

		cls_Frame.setVisible(bo_IsVisible);
	}
	
	

	/**
	 * Fetched from the frame on every call rather than cached.
	 */
	private MainPanel getMainPanel()
	{
		return cls_Frame.getMainPanel();
	}


	/**
	 * Returns a reference to the tabs on the frame.
	 * 
	 * @return The tabs component.
	 */
	public XpcTabs getTabs ()
	{
		return getMainPanel().getTabs();
	}
	

	/**
	 * Returns the index position of the currently selected tab.
	 * 
	 * @return The index position of the currently selected tab.
	 */
	public int getSelectedTab()
	{
		return getTabs().getSelectedTab();
	}


	/** 
	*	Returns the main GUI frame.
	*
	*	@return The frame.
	*/
	public XpcGuiFrame getFrame()
	{
		return cls_Frame;
	}


	/** 
	*	Sets the list of tabs that will display on the page.
	*
	*	@param	tabNames
	*				The array of tab names.
	*	@param selectedTab
	*				The currently select tab index.
	*/
	public void setTabs(String[] tabNames, int selectedTab)
	{
        getTabs().setTabNames(tabNames, selectedTab);
	}


	/**
	 * Selects the specified tab.
	 * 
	 * @param tabName
	 *            The name of the tab to select.
	 */
	public void setSelectedTab(String tabName)
	{
		getTabs().setSelectedTab(tabName);
	}


	/**
	 * Selects the specified tab by index position.
	 * 
	 * @param tabIndex
	 *            The tab index position.
	 */
	public void setSelectedTab(int tabIndex)
	{
		getTabs().setSelectedTab(tabIndex);
	}

	
	/**
	 * Serialises addRequest, which can be called from any thread, including the event thread
	 * through the error path below.
	 */
	private final Object cls_SyncObject = new Object();


	@Override
	public void addRequest(DispatchRequest request)
	{
		log.debug("GuiController received request: " + request);
		
		// Shutdown runs on its own thread and this method does not return here. The terminate
		// request still falls through and is passed to the form provider.
		if ( request instanceof TerminateRequest )
		{
			log.warn("User has requested to terminate application.");
			Util.runThread("Closing", new Runnable()
			{
				@Override
				public void run()
				{
					log.warn("Application is exiting.");
					// Without a shutdown listener the JVM exits directly with status 0.
					if ( cls_GuiShutdownListener != null )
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
		
		synchronized (cls_SyncObject)
		{
			// Make sure there is a current form to work with.
			if ( cls_CurrentForm == null )
			{
				WaitRequest request2 = new WaitRequest("", "", "/loading.gif");
				cls_CurrentForm = new WaitForm(this, request2, cls_BrowserProvider);
			}
			
			XpcForm newForm = null;
			// Handle a wait request.
			if ( request instanceof WaitRequest )
			{
				newForm = cls_WaitForm;
				cls_WaitForm.update(request);
			}
			
			// In all other cases, get the next form from the form provider.
			else
			{
				// A start-over is handed to the async handler and leaves the displayed form
				// unchanged. Returning inside synchronized still releases the lock.
				if ( request instanceof StartOverRequest )
				{
					log.debug("\n\nStarting Over...\n\n");
					cls_AsyncHandler.processAsync(request);
					return;
				}

				// See if the current form can handle the request via the UpdatableForm interface.
				if ( cls_CurrentForm != null && cls_CurrentForm instanceof UpdatableForm )
				{
					// If update returns true, the current form has absorbed the request and stays
					// on screen. If it returns false, the provider supplies a replacement.
					if ( ((UpdatableForm)cls_CurrentForm).update(request) )
					{
						newForm = cls_CurrentForm;
					}
					else
					{
						newForm = cls_FormProvider.getForm(this, request);
					}
				}
				else
				{
					newForm = cls_FormProvider.getForm(this, request);
				}
			}
			boolean bo_Overlay = false;
			synchronized (cls_CurrentForm)
			{
				// If a new form has been returned.
				if ( newForm != null && newForm != cls_CurrentForm )
				{
					bo_Overlay = true;
					cls_CurrentForm = newForm;
					log.debug("Setting current form to: " + cls_CurrentForm);
				}
			}
			if ( bo_Overlay )
			{
				final XpcForm threadForm = newForm;
				final DispatchRequest threadRequest = request;
				// Swing components must be changed on the event dispatch thread, so the overlay is
				// queued. cls_SyncObject is no longer held when it runs.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							getMainPanel().overlayForm(threadForm);
						}
						catch (Throwable t) 
						{	
							log.error("An error occurred while attempting to display " +
							         	"form '" + threadForm + "' for request '" + threadRequest + 
							         	"'.", t);
							// A failure while showing an ErrorRequest is only logged, not
							// re-reported. This stops an endless chain of error forms.
							if ( !(threadRequest instanceof ErrorRequest) )
							{
								addRequest(new ErrorRequest(	"Unexpected Error", 
															"An error occurred while " +
															"displaying the current page.  " +
															"<br><br>" +
															"<b>Error:</b> Unable to handle " +
															"request '" + threadRequest +
															"' to display page '" + threadForm + 
															"'.", 
															false,
															false));
							}
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void errorOccurred(Throwable exception) 
	{
		log.warn("GuiController has been notified of error.", exception);
	}
	

	// Public Methods: /////////////////////////////////////////////////////////

	public void shutdown()
	{
		log.info("Will dispose of Frame...");
		if ( cls_Frame != null )
		{
			cls_Frame.dispose();
		}
	}
	

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean selectionMade(DispatchResponse response)
	{
		log.debug("GuiController received selection: " + response);
		
		cls_AsyncHandler.processAsync(response);
		// Always reports the selection as accepted, because the outcome of async processing is not
		// known here. A list item that gets true stops reporting further clicks.
		return true;
	}

}
