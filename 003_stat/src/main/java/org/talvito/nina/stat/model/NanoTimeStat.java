package org.talvito.nina.stat.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 纳秒计时
 * 
 */
public class NanoTimeStat extends Stat {
    
    public NanoTimeStat(String groupName, String name, boolean enabled) {
        super(groupName, name, enabled);
    }

    /**
     * Per-thread start time, so one shared stat can time concurrent calls independently.
     */
    private final ThreadLocal<Long> beginTime = new ThreadLocal<Long>();
    
    private final AtomicLong count = new AtomicLong();

    /**
     * 开始本次计数点，重复调用end方法获得多个计数点
     */
    public void begin() {
        beginTime.set(System.nanoTime());
    }

    /**
     * 结束之前线程的计数点
     */
    public void end() {
        long current = System.nanoTime();
        // Throws if begin was never called on this thread, since unboxing a missing start fails.
        long point = beginTime.get();
        long elapsed = current - point;
        // value holds total elapsed nanoseconds and count the number of calls; average is value /
        // count. Both change under the lock the sampler takes, so a sample never sees one alone.
        synchronized (this) {
            getValue().addAndGet(elapsed);
            getCount().incrementAndGet();
        }
    }

    /**
     * 次数
     * 
     * @return 次数
     */
    public AtomicLong getCount() {
        return count;
    }
}
