/*
 * Generic client for a CRUD service on the server. Each instance prefixes the endpoint names with
 * a path built from its concrete class name, and sends every operation through RPCEngine.callPRC.
 * Reads pass the cache flag as true and writes pass false, with results going to the caller's
 * BaseNetCallBack.
 */
package com.valrevio.base.sdk;

import com.ralriro.entity.QueryBase;
import com.ralriro.entity.dataobject.BaseDTO;
import com.valrevio.base.net.BaseNetCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK里面定义的服务基类
 */
public class BaseRPCService<T extends BaseDTO, Q extends QueryBase> implements IRPCService {

	public String serviceName;
	public String INTERFACE_ADD = "add.do";
	public String INTERFACE_UPDATE = "update.do";
	public String INTERFACE_QUERY = "query.do";
	public String INTERFACE_QUERY_BYID = "queryById.do";
	public String INTERFACE_QUERY_PAGE = "queryPageByQuery.do";
	public String INTERFACE_DEL = "del.do";
	protected RPCEngine engine;

	public BaseRPCService(RPCEngine engine) {
		init(engine);

	}

	/**
	 * Leaves engine null, so setEngine must be called before any operation, since each operation
	 * dereferences engine.
	 */
	public BaseRPCService() {
		init(null);
	}

	/**
	 * Runs inside the constructor, so an overriding initOther executes before the subclass's own
	 * field initializers.
	 */
	private void init(RPCEngine engine) {
		this.engine = engine;
		// A subclass named UserService yields /userservice/, so INTERFACE_ADD becomes
		// /userservice/add.do; the prefixing happens once per instance.
		this.serviceName = "/" + this.getClass().getSimpleName().toLowerCase() + "/";
		INTERFACE_ADD = serviceName + INTERFACE_ADD;
		INTERFACE_UPDATE = serviceName + INTERFACE_UPDATE;
		INTERFACE_QUERY = serviceName + INTERFACE_QUERY;
		INTERFACE_QUERY_BYID = serviceName + INTERFACE_QUERY_BYID;
		INTERFACE_QUERY_PAGE = serviceName + INTERFACE_QUERY_PAGE;
		INTERFACE_DEL = serviceName + INTERFACE_DEL;
		// 子类实现的初始化
		this.initOther(engine);
	}

	/**
	 * 其他业务的初始化
	 * 
	 * @param engine
	 *            设计的时候一个服务都需要通一个RPCEngine.
	 * 
	 */
	public void initOther(RPCEngine engine) {

	}

	// ============封装每个通用接口=================

	public <G> void save(final T dto, final BaseNetCallBack<G> callback) {
		engine.callPRC(INTERFACE_ADD, dto, false, null, callback);

	}

	public <G> void query(Q whereCase, BaseNetCallBack<G> callBack) {

		engine.callPRC(INTERFACE_QUERY, whereCase, true, null, callBack);
	}

	public <G> void queryById(Long id, BaseNetCallBack<G> callback) {
		// Wraps the id in a one-entry map under the key id before it is serialised.
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id", id);
		engine.callPRC(INTERFACE_QUERY_BYID, param, true, null, callback);
	}

	public <G> void updateById(final T updateData, final BaseNetCallBack<G> callback) {
		engine.callPRC(INTERFACE_UPDATE, updateData, false, null, callback);

	}

	public <G> void delById(Q whereCase, final BaseNetCallBack<G> callback) {
		engine.callPRC(INTERFACE_DEL, whereCase, false, null, callback);
	}

	@Override
	public void setEngine(RPCEngine engine) {
		this.engine = engine;
	}
}
