/*
 * Declares a field annotation kept at runtime, so reflection can read its string value, which is
 * empty unless set.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Default {
    String value() default "";
}
