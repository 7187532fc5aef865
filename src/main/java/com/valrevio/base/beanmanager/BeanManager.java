/*
 * Keeps one static name-to-object map that serves both as a bean registry and as a store for
 * parameters passed between screens. Registering a bean first fills each of its @RefBean fields by
 * calling the matching setter with the bean already stored under the annotation's name, then
 * stores the bean itself. Lookup by class derives the name from the simple class name with its
 * first letter lowercased, and on a miss creates and registers a new instance. Referenced beans
 * must therefore be registered before the beans that use them.
 */
package com.valrevio.base.beanmanager;

import com.valrevio.base.tool.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的beanManager
 * */
public class BeanManager

{

    /**
     * Shared by the bean and parameter methods alike; only the setBean methods synchronize on it.
     */
    public final static Map<String,Object> beanMap = new HashMap<String, Object>();




    public static <T> T getBean(String beanName){



        // Unchecked cast: a value of another type fails with ClassCastException where the caller
        // assigns it.
        return (T) beanMap.get(beanName);

    }
    public static <T> T getBean(Class cls){


        // Same naming as genBeanName: a class named UserService maps to "userService".
        String beanName =  cls.getSimpleName().substring(0,1).toLowerCase() +cls.getSimpleName().substring(1);
        Object obj =  beanMap.get(beanName);
        if(obj != null){
            return  (T) obj;
        }else{
            try {
                // Needs an accessible no-argument constructor; if construction or field injection
                // fails, the error is logged and the result is null.
                BeanManager.setBean(cls.newInstance());//设置bean

                obj = (T) beanMap.get(beanName);
            } catch (InstantiationException e) {
                Logger.e(BeanManager.class.getSimpleName(),"",e);
            } catch (IllegalAccessException e) {
                Logger.e(BeanManager.class.getSimpleName(),"",e);
            } catch (Exception e) {
                Logger.e(BeanManager.class.getSimpleName(),"",e);
            }


            return (T)obj;
        }




    }

    public static void setBean(String beanName,Object bean) throws Exception {

        // Fields are injected before the put, so a failed injection leaves the map unchanged; an
        // existing entry with the same name is replaced.
        synchronized (beanMap) {
            initFields(bean,getAllFieldByannotion(bean.getClass(), RefBean.class));
            beanMap.put(beanName, bean);
        }
    }

    public static void setBean(Object bean) throws Exception {
        String beanName = genBeanName(bean);

        synchronized (beanMap) {
            initFields(bean,getAllFieldByannotion(bean.getClass(), RefBean.class));
            beanMap.put(beanName, bean);
        }
    }

    /**初始化带@RefBean的字段属性
     * */
    public static void initFields(Object bean,List<FieldAttr> fields) throws Exception {

        if(fields == null || fields.size() ==0){
            return ;
        }

        //初始化属性
        for (int i = 0; i < fields.size(); i++) {
            FieldAttr fa = fields.get(i);
            RefBean refBean = (RefBean) fa.getAnn();
            if (refBean != null) {
                String refBeanName = refBean.name();
                Object refbeanEntity = beanMap.get(refBeanName);
                if (refbeanEntity == null) {
                    // A referenced bean that is not yet registered fails the whole registration.
                    throw new Exception(":" + bean +":"+ refBeanName);
                }

                //设置好属性
                String filedName = fa.getFieldName();

                // For a field "dao" the setter is "setDao", looked up as a public method whose
                // single parameter is exactly the field's declared type.
                String methodName = "set" + filedName.substring(0, 1).toUpperCase() + filedName.substring(1);

                try {

                    Method me = bean.getClass().getMethod(methodName, fa.getField().getType());
                    me.invoke(bean,refbeanEntity);

                } catch (Exception e) {

                    throw new Exception("methodName:" + methodName + ",bean:" + bean+",filedname:"+fa.getFieldName());
                }




            }
        }
    }


    /**得到拥有某个annotion的所有field
     * */
    public static List<FieldAttr> getAllFieldByannotion(Class cls,Class annotion){

        // getDeclaredFields covers only the class's own fields, so @RefBean fields declared in
        // superclasses are not injected.
        Field[] field = cls.getDeclaredFields();
        List<FieldAttr> result = new ArrayList();

        for(int i = 0; i< field.length; i++){
            Annotation ann = field[i].getAnnotation(annotion);
            if(ann != null) {
                FieldAttr fa = new FieldAttr();
                fa.setFieldName(field[i].getName());
                fa.setField(field[i]);

                fa.setAnn(ann);
                result.add(fa);
            }


        }

        return result;


    }

    public static String genBeanName(Object obj){
        String engineBeanName = obj.getClass().getSimpleName().substring(0,1).toLowerCase() +obj.getClass().getSimpleName().substring(1);
        return engineBeanName;
    }

    public static void addParam(String k, Object v) {
        // Stores the value as is, with no field injection and no lock.
        beanMap.put(k, v);
    }

    /**
     * Key under which storeParamsToBeanManager keeps its value; the screen it hands to takes it
     * once with getParam(PARAMS_KEY).
     */
    public static final String PARAMS_KEY = "_params";

    /**
     * Hands params to the next screen: kept under PARAMS_KEY, replacing what was there.
     */
    public static void storeParamsToBeanManager(Object params) {
        addParam(PARAMS_KEY, params);
    }

    public static boolean containsValue(Object v){
        // HashMap.containsValue scans every entry, so its cost grows with the map.
        return beanMap.containsValue(v);
    }

    public static Object getParam(String k) {
        // Take-once read: the entry is removed, whereas obtainParam reads it and leaves it in
        // place.
        return beanMap.remove(k);
    }

    public static Object obtainParam(String k) {
        return beanMap.get(k);
    }

    public static void main(String[] args) throws Exception {

    }

}
