/*
 * Drives a Step subclass through the status dispatcher singleton. The parent step hears a
 * dispatched upload status and finishes with it, and its child then receives that same status
 * through execute. A second dispatch checks that the finished parent is fed nothing more.
 */
package com.belraren.mobile.ui.record.flow.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belraren.mobile.ui.record.flow.dispatch.StatusDispatcher;
import com.belraren.mobile.ui.record.flow.status.Status;
import com.belraren.mobile.ui.record.flow.status.UploadedStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The publish flow: a step that finishes stops listening and hands its status on to its children. */
public class StepTest {

    /** Finishes on the first UploadedStatus it hears; records what it hears and what it is given. */
    private static class UploadWaitStep extends Step {
        /**
         * Counts onStatusReceived calls, while executed counts execute calls; the test compares
         * each against one.
         */
        final List<Status> heard = new ArrayList<>();
        final List<Status> executed = new ArrayList<>();

        @Override
        public void execute(Status status) {
            executed.add(status);
        }

        @Override
        protected void onStatusReceived(Status status) {
            heard.add(status);
            if (status instanceof UploadedStatus) {
                // The status is passed to finish, and the test expects that very object to reach
                // each child's execute.
                finish(status);
            }
        }
    }

    @Test
    public void finishedStepRunsChildrenAndHearsNoMore() {
        UploadWaitStep parent = new UploadWaitStep();
        UploadWaitStep child = new UploadWaitStep();
        parent.addChildren(child);
        // The child is taken off the dispatcher so the status reaches it only through the parent's
        // finish, not by hearing the dispatch as well.
        StatusDispatcher.getInstance().removeListener(child);

        UploadedStatus uploaded = new UploadedStatus("r1", "http://remote/v.mp4");
        StatusDispatcher.getInstance().dispatch(uploaded);
        assertEquals(1, parent.heard.size());
        assertEquals(1, child.executed.size());
        assertSame(uploaded, child.executed.get(0));

        StatusDispatcher.getInstance().dispatch(new UploadedStatus("r2", "http://remote/w.mp4"));
        // The count stays at one after the second dispatch, which shows that finishing removed the
        // parent as a listener.
        assertEquals(1, parent.heard.size());
    }
}
