package com.valrevio.base.beanmanager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that lives once per application: BeanManager.getBean / AndroidBase.getSignleBean
 * create it on first use and hand out the same object afterwards.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingleBean {
}
