/*
 * Registers samplers at startup and periodically appends one JSON line per registered stat to
 * daily log files. At initialization, if a cron expression was set, it collects every StatSampler
 * bean from the Spring context and keys each by the stat class named in its StatSamplerDefine
 * annotation. It then schedules a task that calls sample. Each run walks StatFactory's global map,
 * has the sampler for each stat's class produce a sample, and writes the samples under
 * logs/stats/{group}. With no cron expression, nothing is registered or scheduled.
 */
package org.talvito.nina.stat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.talvito.nina.core.lang.JsonUtils;
import org.talvito.nina.scheduler.ScheduledTask;
import org.talvito.nina.scheduler.Scheduler;
import org.talvito.nina.stat.annotation.StatSamplerDefine;
import org.talvito.nina.stat.model.Stat;
import org.talvito.nina.stat.sample.StatSample;
import org.talvito.nina.stat.sample.StatSampler;

/**
 * 实例统计管理器
 * 
 */
public class StatService implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(StatService.class);

    /**
     * spring上下文引用
     */
    private ApplicationContext applicationContext;

    /**
     * 采样/写统计日志 的cron表达式
     */
    private String sampleSaveCron;
    

    /**
     * Injected by the container; it runs the sampling task on the configured cron expression.
     */
    @Resource
    private Scheduler scheduler;

    /**
     * 统计采样器
     */
    private Map<Class<? extends Stat>, StatSampler> samplers = new HashMap<Class<? extends Stat>, StatSampler>();


    /**
     * 初始化统计管理器，启动任务调度表等
     *
     */
    @PostConstruct
    protected void init() {
        // A null cron expression disables sampling entirely, so the setter must run before
        // initialization to have any effect.
        if (sampleSaveCron != null) {
            for (StatSampler sampler : applicationContext.getBeansOfType(StatSampler.class).values()) {
                StatSamplerDefine statSamplerDefine = sampler.getClass().getAnnotation(StatSamplerDefine.class);
                
                // A sampler without the annotation has no stat type to be keyed under, so it
                // aborts startup.
                if (statSamplerDefine == null) {
                    FormattingTuple message = MessageFormatter.format("统计采样器[{}]没有注解StatSamplerDefine", sampler.getClass());
                    logger.error(message.getMessage());
                    throw new IllegalStateException(message.getMessage());
                }
                 
                // At most one sampler is allowed per stat class; a second one for the same type
                // aborts startup.
                if (samplers.containsKey(statSamplerDefine.type())) {
                    FormattingTuple message = MessageFormatter.format("注册重复的统计采样器[{}]", statSamplerDefine.type());
                    logger.error(message.getMessage());
                    throw new IllegalStateException(message.getMessage());
                }
                
                samplers.put(statSamplerDefine.type(), sampler);
                
            }

            // Scheduled only once every sampler is registered, so the task never reads the map
            // while it is filled and a failed startup leaves no task behind.
            scheduler.schedule(new ScheduledTask() {

                @Override
                public void run() {
                    StatService.this.sample();
                }

                @Override
                public String getName() {
                    return "统计采样";
                }
            }, sampleSaveCron);
        }
    }

    /**
     * Spring calls this before the PostConstruct method, so init can already read the context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }


    /**
     * 采样并写到日志文件。这个函数由排程器调用。
     *
     */
    private void sample() {

        // The timestamp and the file date come from one Calendar reading so they agree;
        // Calendar.MONTH is zero-based, so March gives 2 and the filename format adds one to print
        // 03.
        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = calendar.getTime().getTime();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        List<StatSample> samples = new ArrayList<StatSample>();

        // Samplers are looked up by the stat's exact runtime class, so a subclass of a registered
        // type that has no sampler of its own is logged and skipped.
        for (ConcurrentMap<String, Stat> group : StatFactory.stats.values()) {
            for (Stat stat : group.values()) {
                StatSampler sampler = samplers.get(stat.getClass());
                if (sampler == null) {
                    logger.error("没有给统计类型 [{}] 注册统计采样器", stat.getClass());
                    continue;
                }
                // All samples are taken before any file is written, so the time spent on file
                // output does not spread the sampling moment across stats.
                samples.add(sampler.sample(currentTimeMillis, stat));
            }
        }

        for (StatSample sample : samples) {
            // The path is relative, resolved against the process working directory, and the group
            // becomes a directory name such as time-com.a.Foo.
            String dir = String.format("logs/stats/%s", sample.getGroup());
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String format = "%s/%s.log.%04d-%02d-%02d";
            String filename = String.format(format, dir, sample.getName(), year, month + 1, day);
            String content = JsonUtils.object2String(sample);
            FileOutputStream fileOutputStream = null;
            try {
                // The file is opened in append mode, so each run adds one line per stat to that
                // day's file, and a new file starts when the date changes.
                fileOutputStream = new FileOutputStream(filename, true);
                fileOutputStream.write(content.getBytes());
                fileOutputStream.write(System.getProperty("line.separator").getBytes());
                fileOutputStream.flush();
                
            }
            catch (FileNotFoundException e) {
                // A write failure for one sample is printed, and the remaining samples are still
                // written.
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closed in finally so the handle is released even when a write fails.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }


    /**
     * 执行采样、写日志任务的cron表达式
     * 
     */
    public String getSampleSaveCron() {
        return sampleSaveCron;
    }
    /**
     * Must be set by configuration before init runs; changing it afterwards does not reschedule
     * anything.
     */
    public void setSampleSaveCron(String sampleSaveCron) {
        this.sampleSaveCron = sampleSaveCron;
    }

}
