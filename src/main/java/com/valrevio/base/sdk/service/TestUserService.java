/*
 * Service for TestUserDTO records filtered by TestUserQuery; each override only delegates to
 * BaseRPCService, so request building, the engine and the meaning of the callback type G all come
 * from the base class.
 */
package com.valrevio.base.sdk.service;

import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

public class TestUserService extends BaseRPCService<TestUserDTO, TestUserQuery> {

    /**
     * The no-argument form leaves engine setup to BaseRPCService's default constructor.
     */
    public  TestUserService(){}
    /**
     * Passes the given engine straight to the base class.
     */
    public TestUserService(RPCEngine engine){
        super(engine);
    }
    
    @Override
    public <G> void save(TestUserDTO savaData, BaseNetCallBack<G> callBack) {
        super.save(savaData, callBack);
    }
    
    @Override
    public <G> void query(TestUserQuery query,BaseNetCallBack<G> callBack) {
        super.query(query, callBack);
    }
    
    @Override
    public <G> void updateById(TestUserDTO updateData, BaseNetCallBack<G> callBack) {
        super.updateById(updateData, callBack); 
    }
    
    
    @Override
    public <G> void delById(TestUserQuery query, BaseNetCallBack<G> callBack) {
    	super.delById(query, callBack);
    }
    
}
