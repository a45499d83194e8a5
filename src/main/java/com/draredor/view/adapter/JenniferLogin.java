package com.draredor.view.adapter;

import com.draredor.view.adapter.model.JenniferUser;

/**
 * Implemented by login extension jars. preHandle returns the user to log in, or null to fall back
 * to the view server's own users; redirect returns the start page, or null for "/".
 */
public interface JenniferLogin {
	JenniferUser preHandle(String id, String password);

	String redirect(String id, String password);
}
