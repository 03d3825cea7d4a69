package com.http.opensourcesdk;

/**
 * 网络请求回调, 总在主线程调用, 每个请求恰好一次.
 * HttpEvent: aResponseErr 为 HTTP 状态 (200) 或 -1, aEventDescription 为服务器返回码 ("1" 成功), 从不为 null.
 * HttpResult: 成功且有结果时, aId 为 HashMap 或 ArrayList<HashMap<String,Object>>.
 */
public interface HTTPObserver {
	/**
	 * HttpSession ignores the return values. Each request calls exactly one of the two methods.
	 */
	boolean HttpEvent(int aResponseErr, String aEventDescription);

	<T> boolean HttpResult(T aId, int apiId);
}
