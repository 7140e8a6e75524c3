/*
 * Supplies the form for a dispatch request, given a listener that the form can call back.
 */
package com.telsavan.gui;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.util.FormListener;

public interface FormProvider
{
	public XpcForm getForm(FormListener callback, DispatchRequest request);

}
