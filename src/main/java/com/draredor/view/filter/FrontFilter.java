/*
 * Servlet filter that decides per request whether to pass it on, using URL regex patterns read
 * once from an XML file in init. init fills two pattern lists. doFilter tests the servlet path
 * against the no-check list first and then the checked list. config seeds the session user and
 * no-cache headers on a session's first request. Requests whose path matches neither list are not
 * passed down the chain.
 */
package com.draredor.view.filter;

import com.draredor.view.LogUtil;
import com.draredor.view.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FrontFilter implements Filter {
	/**
	 * Static, so it is shared by every instance; init overwrites it with each form-login element's
	 * login-page attribute, and the last one read wins.
	 */
	private static String LOGIN_FORM_PATH = "/login";

	protected FilterConfig filterConfig = null;
	protected String configLocation = null;
	/**
	 * Both lists hold Java regexes built from the config's url patterns; they are filled only in
	 * init and only read by doFilter afterward.
	 */
	private final List<String> noneCheckPatterns = new ArrayList<String>();
	private final List<String> checkPatterns = new ArrayList<String>();

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// configLocation is joined to the web application's real root directory with a file
		// separator, so it must be relative to that root.
		this.configLocation = filterConfig.getInitParameter("configLocation");

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities while reading the config file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilderFactory.setExpandEntityReferences(false);

			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new File(filterConfig.getServletContext().getRealPath("/") + File.separator + this.configLocation));

			NodeList nodeList = document.getElementsByTagName("http");
			if (nodeList != null) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element)nodeList.item(i);

					NodeList formLogin = element.getElementsByTagName("form-login");
					for (int j = 0; formLogin != null && j < formLogin.getLength(); j++) {
						Element url = (Element)formLogin.item(j);

						LOGIN_FORM_PATH = url.getAttribute("login-page");
					}

					NodeList urlList = element.getElementsByTagName("url");
					for (int j = 0; urlList != null && j < urlList.getLength(); j++) {
						Element url = (Element)urlList.item(j);

						// A url whose filters attribute is exactly "none" goes to the list let
						// through without checks; every other url, with any filters value or none,
						// goes to the checked list.
						if ("none".equals(url.getAttribute("filters"))) {
							noneCheckPatterns.add(url.getAttribute("pattern").replace("**", ".*"));
						} else {
							checkPatterns.add(url.getAttribute("pattern").replace("**", ".*"));
						}
					}
				}
			}
		} catch (Exception e) {
            // Rethrowing from init makes any parse or config error stop the filter from starting.
            LogUtil.warn(e);
            throw new ServletException(e);
        }
	}

	public void destroy() {
		this.filterConfig = null;
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		// getSession() creates a session when none exists, so config always has one to read and
		// write.
		HttpSession session = request.getSession();

		config(request, response, session);

		String path = request.getServletPath();
		// The no-check list is tested first, so a path in both lists takes this branch.
		if (noneCheckPattern(path)) {
			// indexOf > 0 ignores a match at position 0. Asset requests are forwarded with the
			// context path and "/patch" plus digits and dots removed, e.g. "/ctx/patch1.2/js/a.js"
			// becomes "/js/a.js".
			if (request.getRequestURI().indexOf("/css2/") > 0 || request.getRequestURI().indexOf(".css") > 0 || request.getRequestURI().indexOf(".js") > 0 || request.getRequestURI().indexOf(".ico") > 0 || request.getRequestURI().indexOf( "/jui/") > 0) {
				RequestDispatcher dispacther = servletRequest.getRequestDispatcher(request.getRequestURI().substring(request.getContextPath().length()).replaceAll("/patch[0-9.]*", ""));
				dispacther.forward(request, response);
			} else {
				filterChain.doFilter(servletRequest, servletResponse);
			}
		} else if (checkPattern(path)) {
			// Only a checked-pattern match reaches the chain here; a path in neither list gets no
			// chain call and no forward, and nothing more is written to the response.
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}
	
	/**
	 * Runs on every request but acts only while the session lacks jennifer5user, storing the user
	 * from HttpUtils.getUser and setting the content type and no-cache headers. Setting a null
	 * user leaves the attribute unset under the Servlet API, so this repeats on the next request.
	 */
	private void config(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		if (session.getAttribute("jennifer5user") == null) {
			session.setAttribute("jennifer5user", HttpUtils.getUser(request, true));

			response.setContentType("text/html; charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Expires", "0");
			response.setHeader("Pragma", "no-cache");
		}
	}

	/**
	 * String.matches needs the whole path to match, so the pattern "/login" matches "/login" but
	 * not "/login/x". Null or empty paths never match.
	 */
	private boolean noneCheckPattern(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		for (String pattern : noneCheckPatterns) {
			if (url.matches(pattern)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same whole-path matching as noneCheckPattern, applied to the checked list.
	 */
	private boolean checkPattern(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		for (String pattern : checkPatterns) {
			if (url.matches(pattern)) {
				return true;
			}
		}

		return false;
	}
}
