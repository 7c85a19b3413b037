package org.talvito.nina.stat.sample;

import org.springframework.stereotype.Component;
import org.talvito.nina.stat.annotation.StatSamplerDefine;
import org.talvito.nina.stat.model.Stat;

@Component
@StatSamplerDefine(type = Stat.class)
public class StatSampler {
    /**
     * Base sampler for plain Stat: takes the current value and resets it to zero for the next
     * interval in one atomic step, so no increment is lost in between.
     */
    public StatSample sample(long sampleTime, Stat stat) {
        // 快照数据并恢复默认值
        return new StatSample(sampleTime, stat.getGroupName(), stat.getName(),
                stat.getValue().getAndSet(0L));
    }
}
