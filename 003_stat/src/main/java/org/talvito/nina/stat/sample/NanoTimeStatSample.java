/*
 * Holds one snapshot of a nanosecond timing stat: the inherited sample fields plus how many timed
 * calls it covers.
 */
package org.talvito.nina.stat.sample;

import org.talvito.nina.stat.model.NanoTimeStat;

public class NanoTimeStatSample extends StatSample {

    private long count;

    public NanoTimeStatSample() {
    }

    public NanoTimeStatSample(long sampleTime, String group, String name,
                              long value, long count) {
        super(sampleTime, group, name, value);
        this.count = count;
    }

    public NanoTimeStatSample(long sampleTime, NanoTimeStat stat) {
        super(sampleTime, stat);
        // Hold the stat's lock here, as NanoTimeStatSampler does, so count and value come from the
        // same interval.
        this.count = stat.getCount().get();
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
