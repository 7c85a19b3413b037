package org.talvito.nina.event;

/**
 * 事件发布接口
 *
 */
public interface EventNotifier {
    /**
     * 异步发布EventContext
     *
     * @param context EventContext
     */
    void post(EventContext<?> context);

    /**
     * 同步发布EventContext
     *
     * @param context EventContext
     */
    void postSync(EventContext<?> context);

    /**
     * 异步发布Event
     *
     * @param event Event
     * @see EventNotifier#post(EventContext)
     */
    <T> void post(T event);

    /**
     * 同步发布Event
     *
     * @param event Event
     * @see EventNotifier#postSync(EventContext)
     */
    <T> void postSync(T event);

    /**
     * 用name注册EventListener，对应post的eventName
     *
     * @param eventName EventContext关联的名称
     * @param listener  监听器
     */
    void register(String eventName, EventListener<?> listener);

    /**
     * 用name移除一个EventListener
     *
     * @param eventName EventContext关联的名称
     * @param listener  监听器
     */
    void unregister(String eventName, EventListener<?> listener);

    /**
     * 注册 EventListener - 对应post的event class
     *
     * @param eventClass EventContext关联的类型
     * @param listener   监听器
     */
    void register(Class<?> eventClass, EventListener<?> listener);

    /**
     * 移除一个EventListener
     *
     * @param eventClass EventContext关联的类型
     * @param listener   监听器
     */
    void unregister(Class<?> eventClass, EventListener<?> listener);

}
