/*
 * Declares a marker annotation with no members for fields, kept at runtime so reflection can
 * detect its presence.
 */
package pk.gov.rendanix.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SqlExclude { }
