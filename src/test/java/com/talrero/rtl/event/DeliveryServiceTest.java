/*
 * Exercises the DeliveryService singleton with system property events. Synchronous listeners run
 * on the thread that raises the event. Asynchronous listeners run on a thread named "Event
 * Delivery", and while batching is on they wait until submit. Each listener records its thread
 * name in its own queue, and both listeners are removed after every test because the listener
 * lists are static.
 */
package com.talrero.rtl.event;

import static org.junit.Assert.*;

import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.portal.event.impl.SystemPropertyEvent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Local delivery of raised events to synchronous and asynchronous listeners. */
public class DeliveryServiceTest
{
    /**
     * Bounded to ten entries; add throws IllegalStateException once the queue is full instead of
     * blocking the delivering thread.
     */
    private final BlockingQueue<String> async = new ArrayBlockingQueue<String>(10);
    private final BlockingQueue<String> sync = new ArrayBlockingQueue<String>(10);

    /**
     * Keeping the lambdas in fields means the same instances are added and removed; a fresh lambda
     * passed to remove would not be equal to the registered one.
     */
    private final ISystemPropertyEvent.IListener asyncListener = ev -> async.add(Thread.currentThread().getName());
    private final ISystemPropertyEvent.ISynchronousListener syncListener = ev -> sync.add(Thread.currentThread().getName());

    @After
    public void removeListeners()
    {
        ISystemPropertyEvent.Listeners.remove(asyncListener);
        ISystemPropertyEvent.SynchronousListeners.remove(syncListener);
    }

    @Test
    public void synchronousListenersRunOnTheRaisingThreadOthersOnTheDeliveryThread() throws Exception
    {
        ISystemPropertyEvent.SynchronousListeners.add(syncListener);
        ISystemPropertyEvent.Listeners.add(asyncListener);
        // Synchronous delivery starts before the raise, so the synchronous listener has already
        // run when raise returns and poll needs no wait.
        DeliveryService.getInstance().startLocalSynchronousDelivery(null);

        new SystemPropertyEvent().raise();
        assertEquals(Thread.currentThread().getName(), sync.poll());

        // Asynchronous delivery starts only after the raise; the event raised earlier is still
        // expected to reach the asynchronous listener within five seconds.
        DeliveryService.getInstance().startLocalAsynchronousDelivery(null);
        assertEquals("Event Delivery", async.poll(5, TimeUnit.SECONDS));
        // Starting asynchronous delivery must not call the synchronous listener a second time.
        assertTrue(sync.isEmpty());
    }

    @Test
    public void removedListenerGetsNoMoreEvents() throws Exception
    {
        DeliveryService.getInstance().startLocalAsynchronousDelivery(null);
        ISystemPropertyEvent.Listeners.add(asyncListener);
        new SystemPropertyEvent().raise();
        assertNotNull(async.poll(5, TimeUnit.SECONDS));

        ISystemPropertyEvent.Listeners.remove(asyncListener);
        ISystemPropertyEvent.SynchronousListeners.add(syncListener);
        new SystemPropertyEvent().raise();
        assertNotNull(sync.poll());
        // Half a second with nothing arriving shows the removed listener missed the second event,
        // while the synchronous poll shows that event was raised.
        assertNull(async.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void batchedEventsWaitForSubmit() throws Exception
    {
        DeliveryService service = DeliveryService.getInstance();
        service.startLocalAsynchronousDelivery(null);
        // processEventBatch(null) runs before the batch processor is fetched and enabled.
        service.processEventBatch(null);
        ISystemPropertyEvent.Listeners.add(asyncListener);
        ISystemPropertyEvent.SynchronousListeners.add(syncListener);
        EventBatchProcessor batch = service.getEventBatchProcessor();
        batch.setBatchEnabled(true);

        new SystemPropertyEvent().raise();
        new SystemPropertyEvent().raise();
        // Synchronous listeners are not held back by the batch: both calls happen during raise.
        assertEquals(2, sync.size());
        // Nothing may reach the asynchronous listener until submit.
        assertNull(async.poll(300, TimeUnit.MILLISECONDS));

        batch.submit();
        assertNotNull(async.poll(5, TimeUnit.SECONDS));
        assertNotNull(async.poll(5, TimeUnit.SECONDS));
        // After submit, batching is expected to be switched off again.
        assertFalse(batch.isBatchEnabled());
    }
}
