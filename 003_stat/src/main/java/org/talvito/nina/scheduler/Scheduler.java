/*
 * Runs named tasks on Spring's ThreadPoolTaskScheduler at times set by a cron expression. Any
 * throwable is logged with the task name, so later runs still happen.
 */
package org.talvito.nina.scheduler;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;

/**
 * 任务调度器: 按cron表达式(Spring的六段格式)执行排程任务
 */
public class Scheduler {

    private static final Logger logger = LoggerFactory.getLogger(Scheduler.class);

    private final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();

    public Scheduler() {
        taskScheduler.setThreadNamePrefix("nina-scheduler-");
        // Initializing here lets schedule work without Spring lifecycle calls. With the default
        // pool size of one, runs happen on one thread at a time.
        taskScheduler.initialize();
    }

    /**
     * 按cron表达式排程任务; 任务失败只记录日志, 排程继续
     *
     * @param task 任务
     * @param cron cron表达式
     */
    public void schedule(final ScheduledTask task, String cron) {
        // CronTrigger parses the expression before scheduling, so an invalid one fails in this
        // call.
        taskScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    task.run();
                }
                catch (Throwable t) {
                    logger.error("排程任务[{}]执行失败", task.getName(), t);
                }
            }
        }, new CronTrigger(cron));
    }

    /**
     * 停止调度线程
     */
    @PreDestroy
    public void shutdown() {
        taskScheduler.shutdown();
    }
}
