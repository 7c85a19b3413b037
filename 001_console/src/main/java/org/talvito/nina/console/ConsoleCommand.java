package org.talvito.nina.console;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a console command, readable at runtime; name is required, description defaults
 * to empty.
 */
@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConsoleCommand {
    /**
     * @return name of the command
     */
    String name();

    /**
     * @return description of the command
     */
    String description() default "";
}
