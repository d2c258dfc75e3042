/*
 * Retained at runtime so SpiLoader can read it reflectively; value names a provider class, or the
 * provider a field should receive.
 */
package cool.taomu.framework.spi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在类上为扩展命名；在字段上要求注入该名称的扩展，singleton 为 true 时同名字段共用一个实例。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Spi {
    String value();

    boolean singleton() default false;
}
