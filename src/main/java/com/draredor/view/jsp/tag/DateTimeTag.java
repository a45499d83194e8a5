/*
 * Prints up to five select controls in order: month, from hour, from minute, a tilde separator, to
 * hour, to minute. Each attribute is the name of one control, and a null name skips that control.
 * The month preselects the current month. The from hour preselects 9 and the to hour 18. The
 * minutes get no preset from this class.
 */
package com.draredor.view.jsp.tag;

import com.draredor.view.util.HtmlUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import jennifer.enums.DateTimeFormatList;
import jennifer.util.Cast;
import jennifer.util.DateConvertor;

public class DateTimeTag extends TagSupport {

	private static final long serialVersionUID = 5469397993623253973L;
	private String month;
	private String fromHour;
	private String toHour;
	private String fromMinute;
	private String toMinute;

	public void setMonth(String month) {
		this.month = month;
	}

	public void setFromHour(String fromHour) {
		this.fromHour = fromHour;
	}

	public void setToHour(String toHour) {
		this.toHour = toHour;
	}

	public void setFromMinute(String fromMinute) {
		this.fromMinute = fromMinute;
	}

	public void setToMinute(String toMinute) {
		this.toMinute = toMinute;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			// The current date is formatted with the MM pattern and converted through Cast to the
			// int that preselects the month.
			printMonth(out, month, new Cast(DateConvertor.getDateFormat(DateTimeFormatList.MM)).cint());
			printHour(out, fromHour, 9);
			printMinute(out, fromMinute);
			// The separator appears when either end is named, even if no from controls were
			// printed.
			if (toHour != null || toMinute != null) {
				out.print("<span> ~ </span>");
			}
			printHour(out, toHour, 18);
			printMinute(out, toMinute);

		} catch (IOException e) {
			throw new JspException(e.toString());
		}
		// TagSupport.doEndTag returns EVAL_PAGE, so the rest of the page is evaluated.
		return super.doEndTag();
	}

	private void printMonth(JspWriter out, String name, int month) throws IOException {
		if (name == null)
			return;
		out.println(HtmlUtils.selectMonth(name, month));
	}

	private void printHour(JspWriter out, String name, int time) throws IOException {
		if (name == null)
			return;
		out.println(HtmlUtils.selectHH(name, time));
	}

	private void printMinute(JspWriter out, String name) throws IOException {
		if (name == null)
			return;
		out.println(HtmlUtils.selectMM(name));
	}
}
