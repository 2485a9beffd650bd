/*
 * Declares a runtime-retained field annotation whose single boolean flag, autogenerate, is true
 * unless the use site sets it false.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PrimaryKey {
    boolean autogenerate() default true;
}
