/*
 * Closes a full page: includes the footer fragment, runs the optional tag body, then prints the
 * closing body and html tags. When display is false or the request is Ajax, only the body is
 * rendered, so partial responses get no footer or closing tags.
 */
package com.draredor.view.jsp.tag;

import com.draredor.view.util.HttpUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class FooterTag extends SimpleTagSupport {

    private String template = "";
    private boolean display = true;

    public String getTemplate() {
        // A popup request always uses the popup_ prefix, overriding the configured template.
        return HttpUtils.isPopup(getJspContext().getAttribute(PageContext.REQUEST)) ? "popup_" : template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void doTag() throws JspException, IOException {
        if (display && !HttpUtils.isAjax(getJspContext().getAttribute(PageContext.REQUEST))) {
            try {
                ((PageContext) getJspContext()).include("/WEB-INF/jsp/include/" + getTemplate() + "footer.jsp");
            } catch (ServletException e) {
                throw new JspException(e);
            }
            JspFragment body = getJspBody();
            // The body fragment is null for an empty tag, so it is skipped.
            if (body != null) {
                body.invoke(null);
            }
            // The closing tags come after the body, so anything the body writes stays inside the
            // body element.
            getJspContext().getOut().println("</body>");
            getJspContext().getOut().print("</html>");
        } else {
            JspFragment body = getJspBody();
            if (body != null) {
                body.invoke(null);
            }
        }
    }
}
