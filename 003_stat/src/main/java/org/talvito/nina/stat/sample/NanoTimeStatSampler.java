package org.talvito.nina.stat.sample;

import org.springframework.stereotype.Component;
import org.talvito.nina.stat.annotation.StatSamplerDefine;
import org.talvito.nina.stat.model.NanoTimeStat;
import org.talvito.nina.stat.model.Stat;

/**
 * 纳秒计时统计的采样器，采样后重置耗时及次数
 */
@Component
@StatSamplerDefine(type = NanoTimeStat.class)
public class NanoTimeStatSampler extends StatSampler {
    /**
     * Snapshot first, then zero both value and count, so each sample covers only the interval
     * since the previous one; done under the stat's lock, which end() also takes, so no timed call
     * is lost or split between two samples.
     */
    @Override
    public StatSample sample(long sampleTime, Stat stat) {
        NanoTimeStat nanoTimeStat = (NanoTimeStat) stat;
        synchronized (nanoTimeStat) {
            NanoTimeStatSample nanoTimeStatSample = new NanoTimeStatSample(sampleTime, nanoTimeStat);
            nanoTimeStat.getValue().set(0L);
            nanoTimeStat.getCount().set(0L);
            return nanoTimeStatSample;
        }
    }
}
