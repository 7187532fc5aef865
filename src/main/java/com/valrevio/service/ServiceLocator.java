/*
 * A singleton with no state of its own, whose getters each look up one server service interface in
 * BeanManager at call time, so callers reach the services without naming BeanManager themselves.
 * Nothing is cached here: each getter call repeats the lookup, and any sharing of instances rests
 * on BeanManager.
 */
package com.valrevio.service;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.ClickReadService;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.kdtk.sdk.service.LessonService;
import com.valrevio.kdtk.sdk.service.LiveService;
import com.valrevio.kdtk.sdk.service.ModuleService;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.valrevio.kdtk.sdk.service.UserBooksService;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.sdk.service.UserService;

/**
 * One place to reach the server's services. Each one is the bean the BeanManager holds for its
 * class (made on first use with the app's RPC engine), so every screen shares the same instance.
 */
public class ServiceLocator {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * The same lookup ResourceRepository makes directly for its book detail queries.
     */
    public BookService getBookService() {
        return BeanManager.getBean(BookService.class);
    }

    public UserBooksService getUserBooksService() {
        return BeanManager.getBean(UserBooksService.class);
    }

    public UserService getUserService() {
        return BeanManager.getBean(UserService.class);
    }

    public LessonService getLessonService() {
        return BeanManager.getBean(LessonService.class);
    }

    public UserOrderService getUserOrderService() {
        return BeanManager.getBean(UserOrderService.class);
    }

    public ModuleService getModuleService() {
        return BeanManager.getBean(ModuleService.class);
    }

    public ExamPaperService getExamPaperService() {
        return BeanManager.getBean(ExamPaperService.class);
    }

    public ResourceService getResourceService() {
        return BeanManager.getBean(ResourceService.class);
    }

    public LiveService getLiveService() {
        return BeanManager.getBean(LiveService.class);
    }

    /**
     * Like the other getters, this one makes no null check; the result is whatever BeanManager
     * returns for the class.
     */
    public ClickReadService getClickReadService() {
        return BeanManager.getBean(ClickReadService.class);
    }
}
