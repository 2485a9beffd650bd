/*
 * Declares a runtime-retained field annotation holding an index string, which is the text
 * "default" when not given.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Unique {
    String index() default "default";
}
