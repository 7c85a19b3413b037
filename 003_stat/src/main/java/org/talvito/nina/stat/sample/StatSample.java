/*
 * Holds one stat's group, name and value at a sample time. Jackson writes its getters as the
 * properties sampleTime, group, name and value.
 */
package org.talvito.nina.stat.sample;

import org.talvito.nina.stat.model.Stat;

/**
 * 统计项在某一采样时刻的快照, 写成一行JSON
 */
public class StatSample {

    private long sampleTime;

    private String group;

    private String name;

    private long value;

    public StatSample() {
    }

    public StatSample(long sampleTime, String group, String name, long value) {
        this.sampleTime = sampleTime;
        this.group = group;
        this.name = name;
        this.value = value;
    }

    /**
     * Reads the stat's group name, name and current value.
     */
    public StatSample(long sampleTime, Stat stat) {
        // The value is read once, so the sample keeps what the stat held at that moment.
        this(sampleTime, stat.getGroupName(), stat.getName(), stat.getValue().get());
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
