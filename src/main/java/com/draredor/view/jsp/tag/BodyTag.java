/*
 * Wraps a page body between shared start and end include fragments. doStartTag puts menuName and
 * isUserDefine on the request, derived from the session user and the request path, then includes
 * body_start. doEndTag includes body_end. Both skip their include when display is false or the
 * request is Ajax. getTemplate chooses the fragment prefix for both.
 */
package com.draredor.view.jsp.tag;

import com.draredor.view.dao.file.InitialData;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.util.HttpUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BodyTag extends BodyTagSupport {

	private static final long serialVersionUID = 4916054122260642383L;
	private String template = "";
	private boolean display = true;

	public String getTemplate() {
		// A popup request uses the popup_ prefix whatever template was set on the tag.
		return HttpUtils.isPopup(pageContext) ? "popup_" : template;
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

	@Override
	public int doStartTag() throws JspException {
		if (display && !HttpUtils.isAjax(pageContext.getAttribute(PageContext.REQUEST))) {
			try {
				LoginUser user = (LoginUser) pageContext.getSession().getAttribute("jennifer5user");
				String path = HttpUtils.getPath(pageContext);
				// last two path segments without the file extension
				String resultPath = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1), path.lastIndexOf('.'));
				String menuName = InitialData.DefaultMenu.findName(user, resultPath);

				pageContext.getRequest().setAttribute("menuName", menuName);
				pageContext.getRequest().setAttribute("isUserDefine", path.indexOf("/userdefine/dashboard") > -1);
				pageContext.include("/WEB-INF/jsp/include/" + getTemplate() + "body_start.jsp");
			} catch (ServletException e) {
				throw new JspException(e);
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		// EVAL_BODY_INCLUDE writes the body unbuffered, directly between the two included
		// fragments.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		if (display && !HttpUtils.isAjax(pageContext.getAttribute(PageContext.REQUEST))) {
			try {
				pageContext.include("/WEB-INF/jsp/include/" + getTemplate() + "body_end.jsp");
			} catch (ServletException e) {
				throw new JspException(e);
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		return EVAL_PAGE;
	}
}
