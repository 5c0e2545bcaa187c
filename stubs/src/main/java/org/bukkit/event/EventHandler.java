// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** True: the handler is not called for an event that an earlier handler cancelled. */
    boolean ignoreCancelled() default false;
}
