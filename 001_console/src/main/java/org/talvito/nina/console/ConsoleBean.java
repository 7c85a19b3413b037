package org.talvito.nina.console;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type for runtime discovery; empty value means no suggested name was given.
 */
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConsoleBean {
    /**
     * @return the suggested name, if any (or empty String otherwise)
     */
    String value() default "";
}
