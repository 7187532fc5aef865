package com.valrevio.base.beanmanager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * One field found by BeanManager.getAllFieldByannotion: the field, its name and the annotation
 * that was looked for.
 */
public class FieldAttr {

    private String fieldName;
    private Field field;
    private Annotation ann;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Annotation getAnn() {
        return ann;
    }

    public void setAnn(Annotation ann) {
        this.ann = ann;
    }
}
