/* 平台替身（host platform stand-in）：开放接口注解，网关 OpenApiGateway 据此发现控制器和路由。 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ApiMapping {
    String value() default "";
}
