/*
 * Buffers the tag body and, at the end tag, copies that buffer unchanged to the enclosing writer.
 * Dynamic attributes are accepted and discarded, so the tag allows any attribute name.
 */
package com.draredor.view.jsp.tag;

import com.draredor.view.LogUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class CompressTag extends BodyTagSupport implements DynamicAttributes {

    private Map<String, Object> dynamicAttributes = Collections.emptyMap();

    public CompressTag() {

    }

    @Override
    public int doStartTag() throws JspException {
        // EVAL_BODY_BUFFERED makes the container fill bodyContent, which doEndTag then writes out.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        try {
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        } catch (IOException e) {
            // A write failure is only logged, so the page keeps rendering without the body.
            LogUtil.warn(e);
        }
        return EVAL_PAGE;
    }

    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
    }

}
