/*
 * A DispatchResponse that carries one AWT Component, set in the constructor and returned by
 * getComponent. toString passes only the class to Util.createToString, never the component.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;

import java.awt.Component;

public class RemoveSelection implements DispatchResponse {
    
    private Component component;
    
    public RemoveSelection(Component component) {
        this.component = component;
    }
    
    public Component getComponent() {
        return component;
    }

    @Override
    public String toString() {
        return Util.createToString(this.getClass());
    }
    
}
