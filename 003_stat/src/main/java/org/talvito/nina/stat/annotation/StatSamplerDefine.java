/*
 * Names the stat class a sampler handles; the service requires it on every sampler bean and keys
 * samplers by this exact class.
 */
package org.talvito.nina.stat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.talvito.nina.stat.model.Stat;

/**
 * 统计采样器注解，指定采样的统计类型
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatSamplerDefine {
    Class<? extends Stat> type();
}
