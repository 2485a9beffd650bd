/*
 * Declares a runtime-retained field annotation with a required string value, which every use must
 * supply because it has no default.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SqlDataType {
    String value();
}
