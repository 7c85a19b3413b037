/*
 * Marks a method whose run time in nanoseconds the aspect records; a blank group falls back to the
 * target's class name, and a blank name to the method name.
 */
package org.talvito.nina.stat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识这个方法执行时间用于统计 time-{group} name为参数的Stat中
 * 如果参数group为空则使用全类名作为组名，如果name为空则使用方法名作为名称
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatTime {
    
    String group() default "";
    
    String name() default "";
    
}
