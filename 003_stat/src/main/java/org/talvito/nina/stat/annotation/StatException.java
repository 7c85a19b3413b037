/*
 * Marks a method whose thrown exceptions the aspect counts; a blank group falls back to the
 * target's class name, and a blank name to the method name.
 */
package org.talvito.nina.stat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识这个方法执行异常次数记录到名称为 exception-{group} name为参数的Stat
 * 如果参数group为空则使用全类名作为组名，如果name为空则使用方法名作为名称
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatException {
    String group() default "";
    String name() default "";
}
