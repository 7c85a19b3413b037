package org.talvito.nina.scheduler;

/**
 * 排程任务, 以名称标识
 */
public interface ScheduledTask extends Runnable {

    /**
     * 返回任务名称
     *
     * @return 任务名称
     */
    String getName();
}
