/*
 * Times annotated methods and counts the exceptions they throw, using two around advices. Each
 * advice takes the group and name from the annotation; a blank group falls back to the target's
 * class name and a blank name falls back to the method name. It prefixes the group with time- or
 * exception- and fetches the shared stat from StatFactory. Timing wraps the call in begin and end
 * on a NanoTimeStat, while exception counting increments a plain Stat only when the call throws,
 * then rethrows the same throwable. A join point whose signature is not a method signature is
 * logged and runs without any statistics.
 */
package org.talvito.nina.stat;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvito.nina.stat.annotation.StatException;
import org.talvito.nina.stat.annotation.StatTime;
import org.talvito.nina.stat.model.NanoTimeStat;
import org.talvito.nina.stat.model.Stat;

/**
 * 功能: 用切面的方式执行统计任务
 * 
 * 规则: 1. 在供统计的方法上加上 @StatTime注解，可以指定group和name
 *       2. 拦截到方法时会把group增加time-作为前辍，统计时间的单位是nanoseconds
 *       
 */
@Aspect
public class StatAspect {
    
    private static final Logger logger = LoggerFactory.getLogger(StatAspect.class);
    
    
    /**
     * Blank covers null, empty and whitespace-only values; the fallback uses the target object's
     * runtime class, so calls on a subclass are grouped under the subclass's name.
     */
    private String getGroup(String group, ProceedingJoinPoint pjp) {
        if (StringUtils.isBlank(group)) {
            return pjp.getTarget().getClass().getName();
        }
        return group;
    }
    private String getName(String name, Signature signature) {
        if (StringUtils.isBlank(name)) {
            return signature.getName();
        }
        return name;
    }

    /**
     * end is called in finally, so a call that throws is still timed; for example, a blank group
     * on a target of class com.a.Foo gives the group time-com.a.Foo, and a blank name uses the
     * method's name.
     */
    @Around("@annotation(statTime)")
    public Object executeStatTime(ProceedingJoinPoint pjp, StatTime statTime) throws Throwable {
        Object[] args = pjp.getArgs();
        Signature signature = pjp.getSignature();
        if (signature instanceof MethodSignature) {
            String group = "time-" + getGroup(statTime.group(), pjp);
            String name = getName(statTime.name(), signature);
            NanoTimeStat stat = StatFactory.getStat(NanoTimeStat.class, group, name);
            stat.begin();
            try {
                return pjp.proceed(args);
            }
            finally {
                stat.end();
            }
        }
        
        logger.error("不支持的拦截切面[{}]", signature);
        return pjp.proceed(args);
    }
    

    /**
     * Only a failing call touches the registry, so successful calls do no lookup; the original
     * throwable is rethrown unchanged after counting.
     */
    @Around("@annotation(statException)")
    public Object executeStatException(ProceedingJoinPoint pjp, StatException statException) throws Throwable {
        Object[] args = pjp.getArgs();
        Signature signature = pjp.getSignature();
        if (signature instanceof MethodSignature) {
            try {
                return pjp.proceed(args);
            }
            catch (Throwable t) {
                String group = "exception-" + getGroup(statException.group(), pjp);
                String name = getName(statException.name(), signature);
                Stat stat = StatFactory.getStat(Stat.class, group, name);
                stat.increment();
                throw t;
            }
        }
        
        logger.error("不支持的拦截切面[{}]", signature);
        return pjp.proceed(args);
    }

}
