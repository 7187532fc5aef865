package com.valrevio.base.beanmanager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that BeanManager.setBean fills with the bean registered under name(), through the
 * field's public setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RefBean {

    /**
     * Key of the bean in BeanManager, e.g. "userService".
     */
    String name();
}
