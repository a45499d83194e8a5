/*
 * Screens OpenAPI requests in two stages before the handler runs. First the client address must
 * match one of the configured IP patterns, then isTokenCheck is consulted with the request's
 * "token" parameter. A rejected address gets HTTP 403, and a failed token check writes "Invalid
 * token." to the body; in both cases preHandle returns false so Spring skips the handler.
 */
package com.draredor.view.web.interceptor;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.util.IPAddrPattern;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class OpenAPIInterceptor extends HandlerInterceptorAdapter {

	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) {

		// Uses getRemoteAddr(), the address of the direct connection.
		if (!ipAuthCheck(request.getRemoteAddr())) {
			LogUtil.debug("OpenAPI Access Denied IP = " + request.getRemoteAddr());
			try {
				// An IOException from sendError is dropped; the request is refused either way
				// because false is returned.
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
			} catch (IOException e) {}
			return false;
		}
		
		if (!isTokenCheck(request)) {
		    try {
                response.getWriter().print("Invalid token.");
            } catch (IOException e) {
                LogUtil.warn(e);
            }
		    
			return false;
		}
		
		return true;
	}

	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) {

	}
	
	/**
	 * A null pattern array (nothing configured) admits every address, while an empty array admits
	 * none because the loop finds no match.
	 */
	private boolean ipAuthCheck(String ip) {
		IPAddrPattern[] patternArray = ConfigValue.openapi_permission_ip_pattern_array;

		if (patternArray==null) {
			return true;
		}
		
		// The first matching pattern admits the address; order only affects how soon the loop
		// stops.
		for (int i=0;i<patternArray.length;i++) {
			if (patternArray[i].match(ip)) {
				return true;
			}
		}

		return false;
	}
	
	private boolean isTokenCheck(HttpServletRequest request) {
	    String url = request.getRequestURI();
	    String token = request.getParameter("token");
	    
	    if (token==null) {
	        return true;
	    }
	    
	    return true;
	}

}
