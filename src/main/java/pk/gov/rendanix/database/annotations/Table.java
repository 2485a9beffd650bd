/*
 * Declares a runtime-retained annotation for types, carrying a name that defaults to empty and a
 * version that defaults to 1.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    String name() default "";
    int version() default 1;
}
