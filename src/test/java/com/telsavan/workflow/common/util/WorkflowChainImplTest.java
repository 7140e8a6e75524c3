package com.telsavan.workflow.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.StepBackwardSelection;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.request.StartRevertRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class WorkflowChainImplTest {

    private static final DoneRequest DONE = new DoneRequest("test");
    private final List<String> calls = new ArrayList<>();
    private final List<DispatchRequest> forwarded = new ArrayList<>();

    private final WorkflowChainImpl chain = new WorkflowChainImpl(null, new AsyncHandler() {
        public void processAsync(DispatchRequest request) {
            forwarded.add(request);
        }
        public void processAsync(DispatchResponse response) {
        }
    });

    /** A block that records its calls; doProcess answers its scripted requests in turn, then Done. */
    private class Block implements WorkflowBlock {
        final String name;
        final LinkedList<DispatchRequest> answers;
        boolean active = true;
        DataType[] needs = {}, gives = {};

        Block(String name, DispatchRequest... answers) {
            this.name = name;
            this.answers = new LinkedList<>(Arrays.asList(answers));
            chain.addBlock(this);
        }
        public DataType[] getPrerequisites() { return needs; }
        public DataType[] getGuaranteedOutput() { return gives; }
        public boolean reset() { calls.add(name + ".reset"); return active; }
        public DispatchRequest doProcess(boolean revert) {
            calls.add(name + (revert ? ".revert" : ".process"));
            return answers.isEmpty() ? DONE : answers.poll();
        }
        public DispatchRequest addSelection(DispatchResponse selection, boolean revert) {
            calls.add(name + ".select");
            return DONE;
        }
        public GuiTab getWorkflowTab() { return null; }
    }

    private static DispatchRequest form(String name) {
        return new DispatchRequest() {
            public String toString() { return name; }
        };
    }

    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    @Test
    public void blocksRunInOrderUntilOneAsksTheUser() {
        DispatchRequest question = form("question");
        new Block("a");
        new Block("b", question);
        new Block("c");
        assertSame(question, chain.doProcess());
        assertCalls("a.process", "b.process");
        assertTrue(chain.addSelection(new DispatchResponse() { }) instanceof DoneRequest);
        assertCalls("b.select", "c.process");
    }

    @Test
    public void anAsyncDoneMovesOnAndForwardsWhatTheNextBlockAsks() {
        DispatchRequest question = form("question");
        new Block("a", form("wait"));
        new Block("b", question);
        chain.doProcess();
        chain.processAsync(DONE);
        assertEquals(Arrays.asList(question), forwarded);
        assertCalls("a.process", "b.process");
    }

    @Test
    public void stepBackwardPassesOverBlocksThatWereNotActive() {
        DispatchRequest again = form("again");
        new Block("a", DONE, again);
        new Block("b").active = false;
        new Block("c", form("c"));
        chain.doProcess();
        calls.clear();
        assertSame(again, chain.addSelection(new StepBackwardSelection()));
        assertCalls("c.reset", "b.reset", "a.reset", "a.process");
    }

    @Test
    public void stepBackwardOntoABlockWithNothingToAskMovesForwardAgain() {
        DispatchRequest again = form("again");
        new Block("a");
        new Block("b", form("b"), again);
        new Block("c");
        chain.doProcess();
        chain.addSelection(new DispatchResponse() { });
        calls.clear();
        // c asked nothing and finished the chain; back from c lands on b, which asks again
        assertSame(again, chain.addSelection(new StepBackwardSelection()));
        assertCalls("c.reset", "b.reset", "b.process");
    }

    @Test(timeout = 5000)
    public void stepBackwardOntoBlocksThatAllFinishEndsTheChain() {
        new Block("a", form("a"));
        new Block("b");
        chain.doProcess();
        chain.addSelection(new DispatchResponse() { });
        calls.clear();
        assertTrue(chain.addSelection(new StepBackwardSelection()) instanceof DoneRequest);
        assertCalls("b.reset", "a.reset", "a.process", "b.process");
    }

    @Test
    public void startRevertRunsTheBlocksBackwardsFromTheLastAndRestartGoesForwardAgain() {
        new Block("a");
        new Block("b", new StartRevertRequest());
        new Block("c");
        new Block("d");
        assertTrue(chain.doProcess() instanceof DoneRequest);
        assertCalls("a.process", "b.process", "d.revert", "c.revert", "b.revert", "a.revert");

        chain.restart();
        chain.doProcess();
        assertCalls("a.reset", "b.reset", "c.reset", "d.reset", "a.process", "b.process", "c.process", "d.process");
    }

    @Test
    public void aChainIsValidOnlyWhenEachPrerequisiteComesFromAnEarlierBlock() {
        assertFalse(chain.isValid());
        Block network = new Block("network");
        network.gives = new DataType[] { DataType.SELECTED_NETWORK };
        Block item = new Block("item");
        item.needs = new DataType[] { DataType.SELECTED_NETWORK };
        assertTrue(chain.isValid());
        item.needs = new DataType[] { DataType.SELECTED_NETWORK, DataType.SELECTED_PROFILE };
        assertFalse(chain.isValid());
    }
}
