/*
 * Pairs an event with a name, which defaults to its runtime class's fully qualified name; that
 * constructor throws NullPointerException on a null event.
 */
package org.talvito.nina.event;

/**
 * 用来包装Event的Context
 *
 */
public class EventContext<T> {

    private final String name;

    private final T event;

    public EventContext(T event) {
        this.name = event.getClass().getName();
        this.event = event;
    }

    public EventContext(String name, T event) {
        this.name = name;
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public T getEvent() {
        return event;
    }

}
