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
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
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
    private SelectionHandlerImpl handler;

    private BootstrapBlock block(String... args) {
        handler = new SelectionHandlerImpl();
        handler.setObject(DataType.ARGUMENTS, new Arguments(args));
        Snapshot snapshot = new Snapshot();
        snapshot.setNetwork(Network.getInstance("Campus"), null, null);
        snapshot.setOs(OsConstants.OS_MAC);
        snapshot.setOsVersion("10.11");
        // Only the last snapshot, the OS and the snapshot's interface are read on these paths.
        PersistenceHelper persistence = proxy(PersistenceHelper.class, new Content(snapshot));
        OsProvider mac = proxy(OsProvider.class, new OsInfo(OsConstants.OS_MAC, "10.11"), proxy(NicProvider.class, new NetworkInterface()));
        return new BootstrapBlock(handler, mac, persistence);
    }

    /** Answers each call with the first of the values whose type fits. */
    private static <T> T proxy(Class<T> type, Object... values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, arguments) -> {
            for (Object value : values) {
                if (method.getReturnType().isInstance(value)) {
                    return value;
                }
            }
            return null;
        }));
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
        assertTrue(handler.getObject(DataType.SELECTED_SNAPSHOT) instanceof Snapshot);

        BootstrapBlock install = block("-continue", "install");
        request = install.doProcess(false);
        assertTrue(request instanceof ContinueConfigurationConfirmationRequest);
        assertTrue(answer(install, request, true) instanceof DoneRequest);

        install = block("-continue", "install");
        assertTrue(answer(install, install.doProcess(false), false) instanceof TerminateRequest);
    }
}
