/*
 * Drives the c/g task pair through completion using a list-backed executor, so the test decides
 * when queued listeners run. It checks that listeners are posted only on completion and that one
 * added later is still posted. It also checks that an exception completes the task for good: later
 * b calls return false, and later a or bb calls throw.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskTest {
    private final List<Runnable> posted = new ArrayList<>();
    /**
     * Queues each listener run instead of running it, so posting and running can be checked
     * separately.
     */
    private final Executor executor = posted::add;
    private final List<b<String>> calls = new ArrayList<>();
    private final a<String> listener = calls::add;

    private void runPosted() {
        while (!posted.isEmpty()) {
            posted.remove(0).run();
        }
    }

    @Test
    public void listenersRunOnceOnTheirExecutorWhenTheTaskCompletes() {
        c<String> source = new c<>();
        b<String> task = source.uK();
        task.a(executor, listener);
        // An incomplete task posts nothing.
        assertTrue(posted.isEmpty());

        source.bb("done");
        // Completion only posts the listener, and the executor here has not run it yet.
        assertTrue(calls.isEmpty());
        runPosted();
        assertEquals(List.of(task), calls);
        assertTrue(task.HG());
        assertNull(task.getException());

        // A listener added after completion is posted right away. After running, calls reaches 2,
        // which shows the first listener was not posted again.
        task.a(executor, listener);
        runPosted();
        assertEquals(2, calls.size());
    }

    @Test
    public void anExceptionCompletesTheTaskOnce() {
        c<String> source = new c<>();
        b<String> task = source.uK();
        Exception failure = new Exception("failed");
        source.a(failure);
        task.a(executor, listener);
        runPosted();
        assertEquals(1, calls.size());
        assertFalse(task.HG());
        assertSame(failure, task.getException());

        // A second completion is refused and the first exception stays stored.
        assertFalse(source.b(new Exception("later")));
        assertSame(failure, task.getException());
        assertThrows(IllegalStateException.class, () -> source.a(new Exception("later")));
        assertThrows(IllegalStateException.class, () -> source.bb("later"));
        runPosted();
        assertEquals(1, calls.size());
    }
}
