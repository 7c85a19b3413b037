/*
 * JMX attributes exposing notifier queue sizes, active pool thread count and event names.
 */
package org.talvito.nina.event;

import java.util.List;

import javax.management.MXBean;

@MXBean
public interface EventNotifierMBean {

    int getQueueSize();

    int getPollQueueSize();

    int getPoolActiveCount();

    List<String> getEvents();

}
