/*
 * Tests EventNotifierImpl in a context that holds it and a StringListener bean, which is expected
 * to receive String events without an explicit register call. The listener records each context
 * together with the thread that ran it, so a test can tell synchronous from asynchronous delivery.
 * Async checks wait up to five seconds. Because the MBean name is fixed, each test must close its
 * context before another one starts.
 */
package org.talvito.nina.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class EventNotifierImplTest {

    /**
     * Listens for String events and queues what it gets, with the thread that got it.
     */
    public static class StringListener extends AbstractEventListener<String> {

        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

        @Override
        protected Class<?> getEventClass() {
            return String.class;
        }

        @Override
        public void onEvent(EventContext<String> context) {
            received.add(new Object[] { context, Thread.currentThread() });
        }
    }

    public static class NullClassListener extends StringListener {

        @Override
        protected Class<?> getEventClass() {
            return null;
        }
    }

    private AnnotationConfigApplicationContext context;

    private EventNotifier notifier;

    private StringListener listener;

    @Before
    public void setUp() {
        context = new AnnotationConfigApplicationContext(EventNotifierImpl.class, StringListener.class);
        notifier = context.getBean(EventNotifier.class);
        listener = context.getBean(StringListener.class);
    }

    @After
    public void tearDown() {
        context.close();
    }

    @SuppressWarnings("unchecked")
    private EventContext<String> poll() throws InterruptedException {
        Object[] got = listener.received.poll(5, TimeUnit.SECONDS);
        return got == null ? null : (EventContext<String>) got[0];
    }

    @Test
    public void postAndPostSyncReachTheClassListener() throws Exception {
        notifier.postSync("sync");
        Object[] got = listener.received.poll();
        assertEquals("sync", ((EventContext<?>) got[0]).getEvent());
        assertEquals(String.class.getName(), ((EventContext<?>) got[0]).getName());
        // Synchronous delivery runs on the test thread.
        assertSame(Thread.currentThread(), got[1]);

        EventContext<String> posted = new EventContext<String>("async");
        notifier.post(posted);
        // The very context object that was posted arrives, not a copy.
        assertSame(posted, poll());
    }

    @Test
    public void nameListenerGetsItsEventsUntilUnregistered() throws Exception {
        StringListener byName = new StringListener();
        notifier.register("greeting", byName);
        EventContext<String> hello = new EventContext<String>("greeting", "hello");
        notifier.post(hello);
        assertSame(hello, byName.received.poll(5, TimeUnit.SECONDS)[0]);

        notifier.unregister("greeting", byName);
        notifier.post(new EventContext<String>("greeting", "again"));
        // The marker goes through the same queue after "again", and the dispatcher takes events in
        // order. Once the marker has arrived, "again" was already dispatched, to no one.
        notifier.post("marker");
        assertEquals("marker", poll().getEvent());
        assertTrue(byName.received.isEmpty());
        assertTrue(listener.received.isEmpty());

        EventNotifierImpl impl = context.getBean(EventNotifierImpl.class);
        context.close();
        // Closing the context is expected to leave no listener under the String class name.
        assertFalse(impl.getEvents().contains(String.class.getName()));
    }

    @Test
    public void listenerWithoutEventClassStopsStartup() {
        // The setUp context is closed first so its MBean name is free for the new context.
        context.close();
        try {
            new AnnotationConfigApplicationContext(EventNotifierImpl.class, NullClassListener.class);
            fail("startup should fail");
        }
        catch (BeanCreationException e) {
            // The root cause is found through Spring's nested wrapping.
            assertTrue(e.getMostSpecificCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void eventsAttributeOverJmx() throws Exception {
        ObjectName name = new ObjectName("org.talvito.nina.event:type=EventNotifier");
        // Reads the Events attribute over JMX, where only the String class name should be listed.
        String[] events = (String[]) ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Events");
        assertEquals(Arrays.asList(String.class.getName()), Arrays.asList(events));
        context.close();
        // stop must have unregistered the MBean.
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }
}
