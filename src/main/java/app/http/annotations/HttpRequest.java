/*
 * Declares a runtime-retained method annotation that needs a method string and has an optional
 * path, empty by default, and a hasBody flag, false by default.
 */
package app.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequest {
    String method();

    String path() default "";

    boolean hasBody() default false;
}
