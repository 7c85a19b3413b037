package org.talvito.nina.event;

/**
 * Event Listener
 */
public interface EventListener<T> {

    /**
     * 接收到Event触发的回调方法
     *
     * @param context - the EventContext instance.
     */
    void onEvent(EventContext<T> context);

}
