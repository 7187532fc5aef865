/*
 * Keeps named counters in memory and writes the whole list to shared preferences under
 * RED_POINT_KEY after every change. init must run first: it fetches the SharedPreferenceUtil and
 * rebuilds the list and the name index from the stored text. The list and the map hold the same
 * RedPoint objects, so each new name is added to both. Add or minus on an unknown name creates
 * that name.
 */
package com.valrevio.base.redpoint;

import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.google.gson.reflect.TypeToken;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.tool.SharedPreferenceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小红点服务，暂时不提供跟服务器的通信，只用于项目内部 建议将它作为一个SingleBean 实现红点数量的自动持久化
 */
@SingleBean
public class RedPointService {

	public static final String RED_POINT_KEY = "_redPoint";

	private SharedPreferenceUtil util;
	/**
	 * Name index over redPoints; its values are the list's own objects, so count changes made
	 * through it are persisted.
	 */
	private Map<String, RedPoint> redPointMaps = new HashMap<String, RedPoint>();
	private List<RedPoint> redPoints = new ArrayList<RedPoint>();

	protected void init() {
		this.util = BeanManager.getBean(SharedPreferenceUtil.class);
		String point = util.getVal(RED_POINT_KEY);
		if (StringUtil.isNotBlank(point)) {
			Type type = new TypeToken<List<RedPoint>>() {
			}.getType();
			this.redPoints = SerializableTool.deserializeList(point, type);
			if (redPoints != null && redPoints.size() > 0) {
				redPointMaps.clear();
				for (RedPoint rp : redPoints) {
					redPointMaps.put(rp.getName(), rp);
				}
			}
		}
	}

	/**
	 * 有使用到红点的地方都要实现该方法
	 */
	protected boolean cleanAllRedPoint() {
		redPoints = new ArrayList<RedPoint>();
		redPointMaps.clear();
		return persistence();
	}

	protected boolean cleanChildRedPointByPname(String predName) {
		return false;
	}

	public RedPoint redPointByName(String name) {
		if (StringUtil.isBlank(name)) {
			// Blank names get a fresh RedPoint that is not stored, while unknown names return
			// null.
			return new RedPoint();
		}
		return redPointMaps.get(name);
	}

	/**
	 * 添加红点
	 */
	public boolean redPointAdd(int addCount, String... redPointNames) {
		if (redPointNames == null || redPointNames.length == 0) {
			// No names means nothing changed, so nothing is written and true is returned.
			return true;
		}
		for (String name : redPointNames) {
			RedPoint r = redPointMaps.get(name);
			if (r == null) {
				r = new RedPoint(name);
				redPoints.add(r);
				redPointMaps.put(name, r);
			}
			r.addCount(addCount);
		}

		return persistence();
	}

	/**
	 * 减少红点
	 */
	public boolean redPointMinus(int minusCount, String... redPointNames) {
		if (redPointNames == null || redPointNames.length == 0) {
			return true;
		}
		for (String name : redPointNames) {
			RedPoint r = redPointMaps.get(name);
			if (r == null) {
				// 这里容错Min值为0，如果当前没有注册，则默认存进去
				r = new RedPoint(name);
				redPoints.add(r);
				redPointMaps.put(name, r);
			}
			r.minutCount(minusCount);
		}
		return persistence();
	}

	/**
	 * Serialises the full list, not only the changed entries, and returns the preference write
	 * result, or true when the list is null.
	 */
	protected boolean persistence() {
		if (redPoints != null) {
			String redPoint = SerializableTool.serialize(redPoints);
			return util.putSharedPreferences(RED_POINT_KEY, redPoint);
		}
		return true;
	}
}
