/*
 * Delivers events to listeners registered under an event name; registering by class uses the class
 * name. postSync calls each listener on the caller's thread in turn. post only queues the event,
 * and one daemon dispatcher thread takes events in order and hands each listener to a two-thread
 * pool, so listeners of one async event may run at the same time. start must run before queued
 * events are delivered. It also registers this object as an MBean under a fixed name, so a second
 * started instance in the same JVM fails to register.
 */
package org.talvito.nina.event;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件发布实现: 异步事件先进入事件队列, 由分发线程交给线程池执行监听器
 *
 */
public class EventNotifierImpl implements EventNotifier, EventNotifierMBean {

    private static final Logger logger = LoggerFactory.getLogger(EventNotifierImpl.class);

    private static final String OBJECT_NAME = "org.talvito.nina.event:type=EventNotifier";

    /**
     * Each list is copy-on-write, so dispatch can iterate while listeners are added or removed. A
     * name stays in the map after its list empties.
     */
    private final ConcurrentMap<String, List<EventListener<?>>> listeners
            = new ConcurrentHashMap<String, List<EventListener<?>>>();

    private final BlockingQueue<EventContext<?>> eventQueue = new LinkedBlockingQueue<EventContext<?>>();

    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    private final Thread dispatcher = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                // The interrupt from stop ends take with an InterruptedException. The flag check
                // catches an interrupt that arrives while dispatch is running.
                while (!Thread.currentThread().isInterrupted()) {
                    dispatch(eventQueue.take());
                }
            }
            catch (InterruptedException e) {
                // 停止分发
            }
        }
    }, "nina-event-dispatcher");

    /**
     * 启动分发线程并注册MBean
     */
    @PostConstruct
    public void start() throws Exception {
        // As a daemon, the thread does not keep the JVM alive if stop is never called.
        dispatcher.setDaemon(true);
        dispatcher.start();
        ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(OBJECT_NAME));
    }

    /**
     * 注销MBean并停止线程
     */
    @PreDestroy
    public void stop() throws Exception {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(OBJECT_NAME));
        // Events still waiting in the queue are not delivered after this.
        dispatcher.interrupt();
        pool.shutdown();
    }

    private void dispatch(final EventContext<?> context) {
        // Listeners are looked up when the event is dispatched, not when it is posted, so changes
        // made in between apply to it.
        for (final EventListener<?> listener : getListeners(context.getName())) {
            pool.execute(new Runnable() {

                @Override
                public void run() {
                    fire(listener, context);
                }
            });
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void fire(EventListener listener, EventContext context) {
        try {
            listener.onEvent(context);
        }
        catch (RuntimeException e) {
            // Only RuntimeExceptions are caught and logged; an Error still reaches the calling
            // thread or the pool.
            logger.error("事件[{}]的监听器[{}]执行失败", context.getName(), listener, e);
        }
    }

    private List<EventListener<?>> getListeners(String eventName) {
        List<EventListener<?>> list = listeners.get(eventName);
        // An unknown name gives an empty list, so unregistering from it changes nothing.
        return list != null ? list : Collections.<EventListener<?>>emptyList();
    }

    @Override
    public void post(EventContext<?> context) {
        eventQueue.offer(context);
    }

    @Override
    public void postSync(EventContext<?> context) {
        for (EventListener<?> listener : getListeners(context.getName())) {
            fire(listener, context);
        }
    }

    @Override
    public <T> void post(T event) {
        post(new EventContext<T>(event));
    }

    @Override
    public <T> void postSync(T event) {
        postSync(new EventContext<T>(event));
    }

    @Override
    public void register(String eventName, EventListener<?> listener) {
        List<EventListener<?>> list = listeners.get(eventName);
        if (list == null) {
            list = new CopyOnWriteArrayList<EventListener<?>>();
            // If another thread stored a list first, that list is used, so both listeners end up
            // in the same list.
            List<EventListener<?>> prev = listeners.putIfAbsent(eventName, list);
            list = (prev != null ? prev : list);
        }
        // Nothing stops duplicates, so a listener added twice is called twice.
        list.add(listener);
    }

    @Override
    public void unregister(String eventName, EventListener<?> listener) {
        getListeners(eventName).remove(listener);
    }

    @Override
    public void register(Class<?> eventClass, EventListener<?> listener) {
        register(eventClass.getName(), listener);
    }

    @Override
    public void unregister(Class<?> eventClass, EventListener<?> listener) {
        unregister(eventClass.getName(), listener);
    }

    @Override
    public int getQueueSize() {
        return eventQueue.size();
    }

    @Override
    public int getPollQueueSize() {
        return pool.getQueue().size();
    }

    @Override
    public int getPoolActiveCount() {
        return pool.getActiveCount();
    }

    @Override
    public List<String> getEvents() {
        List<String> events = new ArrayList<String>();
        for (Map.Entry<String, List<EventListener<?>>> entry : listeners.entrySet()) {
            // Names whose listeners were all unregistered are left out.
            if (!entry.getValue().isEmpty()) {
                events.add(entry.getKey());
            }
        }
        return events;
    }
}
