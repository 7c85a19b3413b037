/*
 * A named counter backed by one AtomicLong, starting at zero, so increments, decrements, adds and
 * sets from many threads apply without locking; every mutator except set returns the value after
 * the change.
 */
package org.talvito.nina.stat.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计项基本实现
 * 
 */
public class Stat extends AbstractStatBasic {

    public Stat(String groupName, String name, boolean enabled) {
        super(groupName, name, enabled);
    }

    private final AtomicLong value = new AtomicLong();


    public long increment() {
        return value.incrementAndGet();
    }

    public long decrement() {
        return value.decrementAndGet();
    }

    public long add(long count) {
        return value.addAndGet(count);
    }

    public void set(long count) {
        value.set(count);
    }
    
    /**
     * 统计数值, 使用AtomicLong作为数值原子操作
     * 
     */
    public AtomicLong getValue() {
        return value;
    }

}
