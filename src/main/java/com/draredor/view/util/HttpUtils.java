package com.draredor.view.util;

import com.draredor.view.domain.LoginUser;
import com.draredor.view.enums.MOBILE_TYPE;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * request Object에서 정보를 가져오는데 필요한 정적 메서드를 제공함.
 */
public class HttpUtils {

    public final static String ENCODING = "UTF-8";
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String CONTENT_TYPE_PLAIN= "text/plain; charset=" + ENCODING;
    public final static String CONTENT_TYPE_HTML = "text/html; charset=" + ENCODING;
    public final static String CONTENT_TYPE_XML = "text/xml; charset=" + ENCODING;
    public final static String CONTENT_TYPE_JAVASCRIPT = "text/javascript; charset=" + ENCODING;

    public static boolean isMobile(String value) {
        for(MOBILE_TYPE mobile : MOBILE_TYPE.values()) {
            // Each MOBILE_TYPE string is used as a case-insensitive regex matched anywhere in
            // value, so regex metacharacters change the match. A null value throws.
            if(value.matches("(?i).*"+mobile.getType()+".*")){
                return true;
            }
        }
        return false;
    }

    /**
     * <p class="ko">
     * XMLHttpRequest를 통해 요청 한 것인지를 검사함.
     * </p>
     * @param request
     * @return
     */
    public static boolean isAjax(Object request) {
        // Throws ClassCastException when the object isn't an HttpServletRequest.
        return isAjax((HttpServletRequest) request);
    }

    /**
     * request가 Ajax를 통한 요청 값인지를 검사함.
     * @param request
     * @return
     */
    public static boolean isAjax(ServletRequest request) {
        return isAjax((HttpServletRequest) request);
    }

    /**
     * request가 Ajax를 통한 요청 값인지를 검사함.
     * @param request
     * @return
     */
    public static boolean isAjax(HttpServletRequest request) {
        // The header only has to be present; its value isn't checked.
        return request.getHeader("X-Requested-With") != null;
    }

    /**
     * popup 여부 체크.
     * @param request
     * @return
     */
    public static boolean isPopup(Object request) {
        return isPopup((HttpServletRequest) request);
    }

    /**
     * popup 여부 체크.
     * request의 servletPath가 "/popup"으로 시작하면 팝업 처리.
     * @param request
     * @return
     */
    public static boolean isPopup(ServletRequest request) {
        return isPopup((HttpServletRequest) request);
    }

    /**
     * popup 여부 체크.
     * request의 servletPath가 "/popup"으로 시작하면 팝업 처리.
     * @param pageContext
     * @return
     */
    public static boolean isPopup(PageContext pageContext) {
        return isPopup((HttpServletRequest) pageContext.getRequest());
    }

    /**
     * popup 여부 체크.
     * isPopup 파라미터가 "true"이거나 request의 servletPath가 "/popup"으로 시작하면 팝업 처리.
     * @param request
     * @return
     */
    public static boolean isPopup(HttpServletRequest request) {
        // The parameter must equal "true" exactly, case-sensitive.
        return "true".equals(request.getParameter("isPopup")) || request.getServletPath().startsWith("/popup");
    }

    public static String getPath(PageContext pageContext) {
        return ((HttpServletRequest) pageContext.getRequest()).getServletPath();
    }

    /**
     * HttpServletRequest로 부터 LoginUser Object를 추출해 냄.
     *
     * @param request 원본 리퀘스트
     * @return LoginUser객체
     */
    public static LoginUser getUser(HttpServletRequest request) {
        // Returns null when no user was stored. getSession() creates a session if there is none.
        return (LoginUser) request.getSession().getAttribute("jennifer5user");
    }

    /**
     * HttpServletRequest로 부터 LoginUser Object를 추출해 냄.
     *
     * @param request 원본 리퀘스트
     * @param anonymous 실패했을 때, 서버에서 통용되는 사용자를 생성할지의 여부
     * @return LoginUser객체
     */
    public static LoginUser getUser(HttpServletRequest request, boolean anonymous) {
        LoginUser result = getUser(request);
        // The anonymous user is built fresh and not stored in the session, so each call returns a
        // new one.
        if (result == null && anonymous) {
            result = new LoginUser();
            result.setLanguage(I18nManager.getBestLanguage(request));
            result.setBrowser(getBrowser(request));
        }
        return result;
    }

    /**
     * 브라우저 종류를 찾아냄.
     *
     * @param request
     * @return 브라우저 종류. ex) firefox, msie
     */
    public static String getBrowser(HttpServletRequest request) {
        String result = request.getHeader("User-Agent");
        if (result == null) {
            result = "";
        } else if (result.indexOf("Firefox") > -1) {
            result = "firefox";
        } else if (result.indexOf("windows") > -1 || result.indexOf("trident") > -1 || result.indexOf("MSIE") > -1) {
            result = "msie";
        } else if (result.indexOf("Opera") > -1) {
            result = "opera";
        } else if (result.indexOf("AppleWebKit") > -1 && result.indexOf("Chrome") > -1) {
            result = "chrome";
        } else if (result.indexOf("AppleWebKit") > -1 && result.indexOf("Safari") > -1) {
            result = "safari";
        }
        return result;
    }

    /**
     * @return 세션 쿠기 키 값.
     */
    public static String getSessionId() {
        // The cookie name can be overridden through the SESSION_COOKIE_NAME system property.
        return System.getProperty("SESSION_COOKIE_NAME", "JSESSIONID");
    }
}
