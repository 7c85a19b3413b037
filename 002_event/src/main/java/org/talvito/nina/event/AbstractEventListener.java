/*
 * Base for listeners that the injected EventNotifier registers under the subclass's event class
 * once injection completes, and unregisters under the same class when the container destroys the
 * bean.
 */
package org.talvito.nina.event;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * EventListener的继承抽象类。
 */
public abstract class AbstractEventListener<T> implements EventListener<T> {

    @Autowired
    private EventNotifier eventNotifier;

    /**
     * 返回EventContext的类型
     *
     * @return event class
     */
    protected abstract Class<?> getEventClass();

    /**
     * 注册事件监听器
     */
    @PostConstruct
    protected void init() {
        // A null class fails startup here, before any registration happens.
        if (getEventClass() == null) {
            throw new IllegalStateException(getClass().getName() + ".getEventClass()返回null");
        }
        eventNotifier.register(getEventClass(), this);
    }

    /**
     * 销毁事件监听器
     */
    @PreDestroy
    protected void destroy() {
        Class<?> eventClass = getEventClass();
        // Teardown skips a null class rather than throwing.
        if (eventClass != null) {
            eventNotifier.unregister(eventClass, this);
        }
    }

}
