/*
 * Adapts the servlet lifecycle to the JSP page hooks. The container calls init, which stores the
 * config and then calls jspInit. Each request goes through service, which casts to the HTTP types
 * and passes them to _jspService. destroy forwards to jspDestroy. Every hook is empty here, so a
 * subclass overrides _jspService to produce output.
 */
package com.draredor.view.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

public class JspPage implements HttpJspPage {

    private ServletConfig config;

    public void jspDestroy() {

    }

    public void jspInit() {

    }

    public void init(ServletConfig config) throws ServletException {
        this.config = config;
        jspInit();
    }

    public ServletConfig getServletConfig() {
        return config;
    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException,
            IOException {
        // The casts throw ClassCastException if the container ever passes non-HTTP request or
        // response objects.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        _jspService(httpRequest, httpResponse);
    }

    public String getServletInfo() {
        // This depends on init having stored the config; called before init, config is null and
        // this throws NullPointerException.
        return config.getServletName();
    }

    public void destroy() {
        jspDestroy();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

    }

}
