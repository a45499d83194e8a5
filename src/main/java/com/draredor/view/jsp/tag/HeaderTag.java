/*
 * Starts a page. It stores an optional title in request scope as _title, discards the output
 * buffered so far and includes the header fragment. Then it runs the tag body and prints the
 * closing head tag. When display is false or the request is Ajax it writes nothing, not even its
 * body. Dynamic attributes are collected into a map keyed by local name.
 */
package com.draredor.view.jsp.tag;

import com.draredor.view.util.HttpUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class HeaderTag extends SimpleTagSupport implements DynamicAttributes {

    private String template = "";
    private String title;
    private boolean display = true;
    private Map<String, Object> dynamicAttributes = Collections.emptyMap();

    public String getTemplate() {
        return HttpUtils.isPopup(getJspContext().getAttribute(PageContext.REQUEST)) ? "popup_" : template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
        // This identity check against the shared empty map replaces it with a writable HashMap on
        // the first attribute, because the empty map rejects put. A repeated name overwrites the
        // earlier value.
        if (dynamicAttributes == Collections.EMPTY_MAP) {
            dynamicAttributes = new HashMap<String, Object>();
        }
        dynamicAttributes.put(localName, value);
    }

    public void doTag() throws JspException, IOException {
        if (display && !HttpUtils.isAjax(getJspContext().getAttribute(PageContext.REQUEST))) {
            if (title != null) {
                // Request scope makes the title visible to the included header fragment during
                // this request.
                getJspContext().setAttribute("_title", title, PageContext.REQUEST_SCOPE);
            }

            try {
                // Clearing drops whatever the page buffered before the tag, so the header starts
                // the response. JspWriter.clear throws IOException if the buffer was already
                // flushed.
                getJspContext().getOut().clear();
                ((PageContext) getJspContext()).include("/WEB-INF/jsp/include/" + getTemplate() + "header.jsp");
            } catch (ServletException e) {
                throw new JspException(e);
            }

            JspFragment body = getJspBody();
            if (body != null) {
                body.invoke(null);
            }

            // The body output therefore lands inside the head element, before this closing tag.
            getJspContext().getOut().println("\r\n</head>");
        }
    }
}
