/*
 * Declares the two factories Controller calls at startup: one builds the GUI, the other supplies
 * the dispatcher's first response handler.
 */
package com.telsavan.common.app;

import com.telsavan.common.app.gui.ExternalInterface;
import com.telsavan.common.app.gui.GuiTabChangeListener;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.ResponseHandler;

public interface Application
{
	public ResponseHandler getResponseHandler(GuiTabChangeListener gui_TabChangeListener, AsyncHandler cls_AsyncHandler);
	public ExternalInterface getGui(AsyncHandler cls_AsyncHandler);
}
