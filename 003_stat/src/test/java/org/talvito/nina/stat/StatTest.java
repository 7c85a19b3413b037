/*
 * Tests the stat module. An AspectJ-proxied Worker's timed and exception-counted calls should show
 * up in stats fetched from StatFactory. A StatService run every second should write each stat's
 * sample as a JSON line to a dated log file and reset the stat. A sampler without
 * StatSamplerDefine should stop startup. Sampling that races against updates should lose no
 * counts.
 */
package org.talvito.nina.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.talvito.nina.scheduler.Scheduler;
import org.talvito.nina.stat.annotation.StatException;
import org.talvito.nina.stat.annotation.StatTime;
import org.talvito.nina.stat.model.NanoTimeStat;
import org.talvito.nina.stat.model.Stat;
import org.talvito.nina.stat.sample.NanoTimeStatSample;
import org.talvito.nina.stat.sample.NanoTimeStatSampler;
import org.talvito.nina.stat.sample.StatSampler;

import com.fasterxml.jackson.databind.ObjectMapper;

public class StatTest {

    public static class Worker {

        /**
         * With no group given, the timing stat is expected under group "time-" plus the class
         * name, and under the method name.
         */
        @StatTime
        public void work() {
        }

        /**
         * This call is expected to count into group "exception-worker".
         */
        @StatException(group = "worker")
        public void fail(RuntimeException e) {
            throw e;
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    public static class AspectConfig {

        @Bean
        public StatAspect statAspect() {
            return new StatAspect();
        }

        @Bean
        public Worker worker() {
            return new Worker();
        }
    }

    @Configuration
    @ComponentScan("org.talvito.nina.stat.sample")
    public static class ServiceConfig {

        @Bean
        public Scheduler scheduler() {
            return new Scheduler();
        }

        @Bean
        public StatService statService() {
            StatService statService = new StatService();
            // Six stars fire every second, well inside the five-second wait in firstLine.
            statService.setSampleSaveCron("* * * * * *");
            return statService;
        }
    }

    /**
     * The class lacks StatSamplerDefine, so adding it to the context should stop startup.
     */
    public static class UndefinedSampler extends StatSampler {
    }

    @Test
    public void aspectTimesCallsAndCountsExceptions() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AspectConfig.class);
        try {
            Worker worker = context.getBean(Worker.class);
            worker.work();
            worker.work();
            NanoTimeStat time = StatFactory.getStat(NanoTimeStat.class, "time-" + Worker.class.getName(), "work");
            assertEquals(2, time.getCount().get());
            // Two calls give a count of 2 and a positive nanosecond total.
            assertTrue(time.getValue().get() > 0);

            RuntimeException thrown = new RuntimeException();
            try {
                worker.fail(thrown);
                fail();
            }
            catch (RuntimeException e) {
                assertSame(thrown, e);
            }
            // The exception is counted once, under "exception-" plus the annotation's group.
            assertEquals(1, StatFactory.getStat(Stat.class, "exception-worker", "fail").getValue().get());
        }
        finally {
            context.close();
        }
    }

    private File logFile(String group, String name) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File("logs/stats/" + group + "/" + name + ".log." + day);
        // The file is deleted first so only lines from this run are read; the path is relative to
        // the working directory.
        file.delete();
        return file;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> firstLine(File file) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5 s until the sampler has written something.
        while (!file.exists() || file.length() == 0) {
            assertTrue(file + " not written", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        // Jackson reads small JSON numbers as Integer and numbers past the int range as Long. That
        // is why the value is compared with int 7 and the millisecond sampleTime is cast to Long.
        return new ObjectMapper().readValue(Files.readAllLines(file.toPath()).get(0), Map.class);
    }

    @Test
    public void serviceWritesAndResetsSamples() throws Exception {
        Stat stat = StatFactory.getStat(Stat.class, "test-stat", "plain");
        // The values are set before the context starts so the first sample carries them.
        stat.set(7);
        NanoTimeStat time = StatFactory.getStat(NanoTimeStat.class, "test-time", "timed");
        time.getValue().set(3000);
        time.getCount().set(3);
        File statFile = logFile("test-stat", "plain");
        File timeFile = logFile("test-time", "timed");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ServiceConfig.class);
        try {
            Map<String, Object> line = firstLine(statFile);
            assertEquals("plain", line.get("name"));
            assertEquals(7, line.get("value"));
            line = firstLine(timeFile);
            assertEquals("test-time", line.get("group"));
            assertEquals(3000, line.get("value"));
            assertEquals(3, line.get("count"));
            assertTrue((Long) line.get("sampleTime") > 0);
            // Writing a sample is expected to reset the stat to zero.
            assertEquals(0, stat.getValue().get());
            assertEquals(0, time.getCount().get());
        }
        finally {
            context.close();
        }
    }

    @Test
    public void samplerWithoutDefineStopsStartup() {
        try {
            new AnnotationConfigApplicationContext(ServiceConfig.class, UndefinedSampler.class);
            fail();
        }
        catch (BeanCreationException e) {
            assertTrue(e.getMostSpecificCause().getMessage().contains("StatSamplerDefine"));
        }
    }

    @Test
    public void samplingDuringUpdatesLosesNothing() throws Exception {
        // These stats are built directly, not through StatFactory, so nothing else touches them.
        final Stat stat = new Stat("test", "busy", true);
        final NanoTimeStat time = new NanoTimeStat("test", "busy", true);
        final int calls = 1000000;
        Thread worker = new Thread() {

            @Override
            public void run() {
                for (int i = 0; i < calls; i++) {
                    stat.increment();
                    time.begin();
                    time.end();
                }
            }
        };
        worker.start();
        long values = 0;
        long counts = 0;
        // Each sample is expected to take and reset the value in one step, so the samples plus
        // what is left after join must equal calls exactly. If the samples totalled 999,400, the
        // stat must still hold 600.
        while (worker.isAlive()) {
            // The sample time plays no part here, so 0 is passed.
            values += new StatSampler().sample(0, stat).getValue();
            counts += ((NanoTimeStatSample) new NanoTimeStatSampler().sample(0, time)).getCount();
        }
        // Joining first makes the worker's last updates visible before the remainder is read.
        worker.join();
        assertEquals(calls, values + stat.getValue().get());
        assertEquals(calls, counts + time.getCount().get());
    }
}
