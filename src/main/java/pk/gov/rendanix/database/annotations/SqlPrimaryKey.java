/*
 * Declares a runtime-retained field annotation with three settings that default to autogenerate
 * true, increment 1 and seed 1 when omitted.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SqlPrimaryKey {
    boolean autogenerate() default true;
    int increment() default 1;
    int seed() default 1;
}
