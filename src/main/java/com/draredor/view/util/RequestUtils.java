package com.draredor.view.util;

import com.draredor.view.domain.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jennifer.core.OID;
import jennifer.core.SystemOidUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

public class RequestUtils {

	private RequestUtils() { }

	/**
	 * session user 키
	 */
	public final static String JENNIER5_SESSION_USER = "jennifer5user";

	/**
	 * request count
	 */
	public final static AtomicInteger REQUEST_NUMBER = new AtomicInteger(0);

	/**
	 * request count 증가
	 *
	 * @return int request number
	 */
	public static int incrementAndGet() {
		if(REQUEST_NUMBER.get() < 0 || REQUEST_NUMBER.get() == Integer.MAX_VALUE) REQUEST_NUMBER.set(0);
		return REQUEST_NUMBER.incrementAndGet();
	}

	/**
	 * HttpServletRequest 리턴
	 *
	 * @param request WebRequest
	 * @return HttpServletRequest
	 */
	public static HttpServletRequest getRequest(WebRequest request) {
		return ((ServletWebRequest)request).getRequest();
	}

	/**
	 * request client ip 리턴
	 *
	 * @return String request client ip
	 */
	public static String getRemoteAddr(WebRequest request) {
		return getRequest(request).getRemoteAddr();
	}

	/**
	 * request remote host 리턴
	 *
	 * @return String request remote host
	 */
	public static String getRemoteHost(WebRequest request) {
		return getRequest(request).getRemoteHost();
	}

	/**
	 * request RequestURI 리턴
	 *
	 * @return String
	 */
	public static String getRequestURI(WebRequest request) {
		return getRequest(request).getRequestURI();
	}

	/**
	 * session 리턴
	 *
	 * @return HttpSession
	 */
	public static HttpSession getSession(WebRequest request) {
		return getRequest(request).getSession();
	}

	/**
	 * servlet context 리턴
	 *
	 * @return ServletContext
	 */
	public static ServletContext getContext(WebRequest request) {
		return getSession(request).getServletContext();
	}

	/**
	 * context attribute 리턴
	 *
	 * @return Object
	 */
	public static Object getAttribute(WebRequest request, String name) {
		return getContext(request).getAttribute(name);
	}

	/**
	 * session user 리턴
	 *
	 * @return LoginUser
	 */
	public static LoginUser getUser(WebRequest request) {
		return (LoginUser)getSession(request).getAttribute(JENNIER5_SESSION_USER);
	}

	/**
	 * sid 별 agents list 리턴
	 *
	 * @return List<Integer> agents oid list
	 * @throws JSONException
	 */
	public static List<Integer> getAccessibleAgents(WebRequest request, short sid) throws JSONException {
		final LoginUser loginUser = (LoginUser)getSession(request).getAttribute(JENNIER5_SESSION_USER);
		JSONObject jsonObj = new JSONObject(loginUser.getGroup().getTarget());
		return JSONUtil.toList(jsonObj.getJSONArray(String.valueOf(sid)));
	}

	/**
	 * sid 별 host list 리턴
	 *
	 * @return List<Integer> host oid list
	 */
	public static List<Integer> getAccessibleHosts(WebRequest request, short sid) throws JSONException {
		final LoginUser loginUser = (LoginUser)getSession(request).getAttribute(JENNIER5_SESSION_USER);
		List<Integer> accessibleHosts = new ArrayList<Integer>();
		JSONObject jsonObj = new JSONObject(loginUser.getGroup().getTarget());
		List<Integer> accessibleAgents = JSONUtil.toList(jsonObj.getJSONArray(String.valueOf(sid)));

		if (accessibleAgents != null) {
			int max = accessibleAgents.size();
			for(int i=0; i<max; i++){
				OID oidObj = new OID(accessibleAgents.get(i));
				OID hostOidOBj = SystemOidUtil.getHostOid(oidObj);
				if(accessibleHosts.contains(hostOidOBj.getOid()) == false)
				{
					accessibleHosts.add(hostOidOBj.getOid());
				}
			}

			return accessibleHosts;
		}

		return null;
	}
}
