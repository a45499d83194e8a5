package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Model;
import com.draredor.view.service.TemplateServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBuildThread extends Thread {
	private TemplateServiceImpl templateServiceImpl;
	private Model m;

	private String key;

	public TemplateBuildThread(TemplateServiceImpl templateServiceImpl, Model m) throws JSONException {
		this.templateServiceImpl = templateServiceImpl;
		// Copies the model through its JSON text, so the thread holds its own instance rather than
		// the caller's.
		this.m = new Model(new JSONObject(m.toJSONObject().toString()));
	}

	public TemplateBuildThread(TemplateServiceImpl templateServiceImpl, String key) {
		this.templateServiceImpl = templateServiceImpl;
		// A null key becomes the text "null".
		this.key = key + "";
	}

	@Override
	public void run() {
		// When built from a key, the template is read when the thread runs, not when it is created.
		// A data-server error is logged and the build is dropped.
		Model m = this.m != null ? this.m : templateServiceImpl.read(key);
		try {
			templateServiceImpl.buildDocument(m, true, m.s("directoryKey"));
		} catch (DataServerException e) {
			LogUtil.error(e);
		}
	}
}
