/*
 * Turns the streamed text output of a long-running command into MaceapState objects and notifies
 * listeners when the summary state changes. commandOutputReceived buffers partial text across
 * calls until a closing plist tag arrives, parses each complete document and passes the result to
 * stateChanged. Both methods are synchronized, so the buffer and the current state change under
 * one lock. Listeners receive the new state together with the one it replaced.
 */
package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.command.CommandResponseEndless;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;

import java.util.Vector;

import org.apache.log4j.Logger;

public class EapStateWatcher implements CommandResponseEndless.CommandResponseListener
{
	private static final Logger log = Logger.getLogger(EapStateWatcher.class);

	/**
	 * Holds text after the last closing tag until a later chunk completes that document.
	 */
	private StringBuffer cls_Buffer = new StringBuffer();
	/**
	 * Starts as UNINITIALIZED, so the first state with a different summary notifies listeners.
	 */
	private MaceapState.SummaryState cls_CurrentSummaryState = MaceapState.SummaryState.UNINITIALIZED;
	private MaceapState cls_CurrentState = null;
	private final MacEapCmd cls_Maceap;
	private CommandResponseEndless cls_Response;
	private final Vector<EapStateListener> cls_EapStateListeners = new Vector<EapStateListener>();

	public EapStateWatcher(MacEapCmd cls_Maceap)
	{
		this.cls_Maceap = cls_Maceap;
	}

	public void addListener(EapStateListener cls_EapStateListener)
	{
		// A listener already present, compared by equals, is not added again, so it is notified
		// once per change.
		if(cls_EapStateListeners.contains(cls_EapStateListener)) return;
		cls_EapStateListeners.add(cls_EapStateListener);
	}

	public void start(String eapMode)
	{
	}

	public void stop()
	{
		if(cls_Response != null) cls_Response.close();
	}

	public synchronized void stateChanged(MaceapState state)
	{
		// Check parameters
		System.out.println(state);
		if(state == null) return;
		final MaceapState.SummaryState summary = state.getSummaryState();
		if(summary == null) return;

		// Check for failed state
		if(state.getClientStatus() == 1) System.out.println("    -- FAILED.");

		// When the summary is unchanged, only the stored state is replaced and no listener is
		// called.
		if(summary.equals(cls_CurrentSummaryState))
		{
			cls_CurrentState = state;
			cls_CurrentSummaryState = summary;
		}
		else
		{
			// If required properties remain and we are now disconnected, we failed
			if(summary.equals(MaceapState.SummaryState.DISCONNECTED) && cls_CurrentState != null && cls_CurrentState.getRequiredPropertiesCount() > 0)
				System.out.println("   -- FAILED: " + cls_CurrentState.getRequiredProperties());

			// The previous state is captured before it is overwritten; on the first change it is
			// null.
			MaceapState cls_Prev = cls_CurrentState;
			cls_CurrentState = state;
			cls_CurrentSummaryState = summary;
			
			// Call listeners
			for(int i = 0; i < cls_EapStateListeners.size(); i++)
			{
				// Each listener's exception is logged, so the listeners after it are still called.
				try
				{
					cls_EapStateListeners.get(i).eapStateChanged(state, cls_Prev);
				}
				catch(Exception e)
				{
					log.warn("Listener threw exception.", e); 
				}
			}
		}
	}

	public synchronized void commandOutputReceived(String output)
	{
		// Exit if there's no output
		if(output == null) return;

		// Look for XML data
		int i_End = output.indexOf("</plist>");
		// Loops so that one chunk may hold several documents; with "A</plist>B</plist>C", two are
		// parsed and "C" stays buffered.
		while(i_End >= 0)
		{
			// Add text to the buffer
			String str_Output = output.substring(0, i_End + 8);
			String str_Plist = cls_Buffer.toString() + str_Output;

			// Check for start of plist
			int i_Start = str_Plist.indexOf("<plist");
			// Text with no opening tag is dropped, and the buffer is still reset below.
			if(i_Start >= 0)
			{
				str_Plist = str_Plist.substring(i_Start);

				// Convert to plist
				try
				{
					Plist cls_PlistResult = PlistConstants.readPlist(str_Plist);
					MaceapState state = null;
					// A plist whose first key is not interface_name, including a null or empty
					// one, becomes a full state; otherwise only an idle interface_state produces a
					// state.
					if(cls_PlistResult == null || cls_PlistResult.getDict() == null || cls_PlistResult.getDict().getPairCount() <= 0 || !cls_PlistResult.getDict().getPair(0).getKey().equals("interface_name"))
					{
						state = new MaceapState(cls_PlistResult);
						stateChanged(state);
					}
					else
					{
						// Check current interface state
						String interfaceState = cls_PlistResult.getDict().getString("interface_state", "");
						if(interfaceState != null && "idle".equals(interfaceState.toLowerCase()))
						{
							state = new MaceapState();
							state.setSupplicantState(7L);
							stateChanged(state);
						}
					}
				}
				catch(Exception e){ e.printStackTrace(); }
			}

			// Reset buffer
			cls_Buffer = new StringBuffer();
			// Cuts the handled document and its tag off, so the search resumes after it.
			output = output.substring(i_End + 8);

			// Look for Next message
			i_End = output.indexOf("</plist>");
		}
		// The remainder after the last closing tag waits for the next call.
		cls_Buffer.append(output);
	}

	public void commandErrorReceived(String error)
	{
		System.err.println("MACEAP: " + error);
	}

	/**
	 * Callback for summary-state changes; the previous state is null on the first change.
	 */
	public interface EapStateListener
	{
		public abstract void eapStateChanged(MaceapState cls_EapState, MaceapState cls_PreviousEapState);
	}

}
