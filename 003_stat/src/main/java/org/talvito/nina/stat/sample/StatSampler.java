package org.talvito.nina.stat.sample;

import org.springframework.stereotype.Component;
import org.talvito.nina.stat.annotation.StatSamplerDefine;
import org.talvito.nina.stat.model.Stat;

@Component
@StatSamplerDefine(type = Stat.class)
public class StatSampler {
    /**
     * Base sampler for plain Stat: copies the current value, then resets it to zero for the next
     * interval.
     */
    public StatSample sample(long sampleTime, Stat stat) {
        // 快照数据
        StatSample statSample = new StatSample(sampleTime, stat);
        // 恢复默认值
        stat.getValue().set(0L);
        return statSample;
    }
}
