package com.telsavan.app.xpc.gui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.TerminateRequest;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.request.ContinueConfigurationConfirmationRequest;
import com.telsavan.workflow.common.block.request.RevertConfirmationRequest;
import com.telsavan.workflow.common.block.request.StartRevertRequest;
import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The form answers each confirmation request of BootstrapBlock with the selection it waits for.
 */
public class ConfirmationFormTest {

    private DispatchResponse answer;

    private BootstrapBlock block(String... args) {
        SelectionHandlerImpl handler = new SelectionHandlerImpl();
        handler.setObject(DataType.ARGUMENTS, new Arguments(args));
        Snapshot snapshot = new Snapshot();
        snapshot.setNetwork(Network.getInstance("Campus"), null, null);
        // Only the last snapshot is read on these paths.
        PersistenceHelper persistence = (PersistenceHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PersistenceHelper.class }, (proxy, method, arguments) -> new Content(snapshot));
        return new BootstrapBlock(handler, null, persistence);
    }

    private DispatchRequest answer(BootstrapBlock block, DispatchRequest request, boolean yes) {
        ConfirmationForm form = new ConfirmationForm(selection -> { answer = selection; return true; }, (ConfirmationRequest) request);
        if (yes) {
            form.nextClicked();
        } else {
            form.backClicked();
        }
        return block.addSelection(answer, false);
    }

    @Test
    public void yesContinuesAndNoTerminates() {
        BootstrapBlock revert = block("-revert");
        DispatchRequest request = revert.doProcess(false);
        assertTrue(request instanceof RevertConfirmationRequest);
        assertEquals("Campus", ((ConfirmationRequest) request).getText());
        assertTrue(answer(revert, request, true) instanceof StartRevertRequest);

        BootstrapBlock install = block("-continue", "install");
        request = install.doProcess(false);
        assertTrue(request instanceof ContinueConfigurationConfirmationRequest);
        assertTrue(answer(install, request, true) instanceof DoneRequest);

        install = block("-continue", "install");
        assertTrue(answer(install, install.doProcess(false), false) instanceof TerminateRequest);
    }
}
