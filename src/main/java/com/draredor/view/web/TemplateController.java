/*
 * Serves the template pages and JSON endpoints under /template for reading, saving, copying,
 * deleting, exporting and building report templates, plus the auto-build time and distribution
 * settings. Each handler hands storage and builds to TemplateService. Handlers that depend on
 * ownership take the current LoginUser from the session attribute "jennifer5user" and use its
 * group id. Save and delete first ask templateService.isListed for that group. Copy clears each
 * key to the empty string, which is the value the save handler treats as a new template.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Model;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.TemplateService;
import com.draredor.view.util.RequestUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/template")
public class TemplateController extends BaseController {
	@Autowired
	private ServletContext application;
	@Autowired
	private TemplateService templateService;

	@RequestMapping(value = "/document/modify", method = RequestMethod.GET)
	public String documentModify(@RequestParam String key, ModelMap model) {
		model.addAttribute("document", templateService.read(key));
		return "template/templateEdit";
	}

	@RequestMapping(value = "/templateList", method = RequestMethod.GET)
	public String templateList(ModelMap model) {
		model.addAttribute("buildConfig", templateService.readConfig());
		return "report/templateList";
	}

	@RequestMapping(value = "/document/read", method = RequestMethod.GET)
	@ResponseBody
	public String read(@RequestParam String key) {
		return templateService.read(key).toString();
	}

	@RequestMapping(value = "/document/save", method = RequestMethod.POST, consumes = "application/json")
	public String save(@RequestBody String json, WebRequest request) throws JSONException {
		// The session must hold a LoginUser under "jennifer5user". Without one, the cast gives
		// null and the getId call below throws NullPointerException.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		Model document = new Model();
		// The posted fields are copied in first, so the writerId and groupId set next overwrite
		// any values the client sent.
		document.set(new JSONObject(json));
		document.set("writerId", user.getId());
		document.set("groupId", user.getGroup().getId());

		// A non-empty key means an update: it is checked against the user's group and stamped with
		// updateTime. The empty string means a new template, so this handler stamps "time" only
		// when a template is created.
		if(!"".equals(document.s("key"))) {
			// as in delete, a template of another group is not overwritten
			if (!templateService.isListed(document.s("key"), user.getGroup().getId())) {
				// Returns the same ok view as a successful save, so the client cannot tell that
				// the write was skipped.
				return "template/ok";
			}
			document.set("updateTime", System.currentTimeMillis());
		} else {
			document.set("time", System.currentTimeMillis());
		}
		templateService.save(document);
		return "template/ok";
	}

	@RequestMapping(value = "/document/export", method = RequestMethod.GET)
	public void export(@RequestParam String key, WebRequest request, HttpServletResponse response) throws JSONException {
		Model m = templateService.read(key);
		// Fields are stripped from the loaded model in place before serialization, so the download
		// carries none of the removed keys.
		optimizedTemplateModel(m);	

		String jsonDocument = m.toString();
		String originalFileName = key + ".json";
		byte[] fileByte = new byte[0];
		try {
			fileByte = jsonDocument.getBytes("UTF-8");
			response.setContentType("application/octet-stream");
			// The length is the UTF-8 byte count, not the character count. For example, {"a":"é"}
			// is 9 characters but 10 bytes.
			response.setContentLength(fileByte.length);
			// The file name is URL-encoded, so a space in the key becomes "+": key "a b" downloads
			// as a+b.json.
			response.setHeader("Content-Disposition", "attachment; fileName=\"" + URLEncoder.encode(originalFileName, "UTF-8") + "\";");
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.getOutputStream().write(fileByte);
			response.getOutputStream().flush();
			response.getOutputStream().close();
		} catch (UnsupportedEncodingException e) {
			// Encoding and I/O failures are only printed. Headers may already be set, and the
			// handler still returns normally.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips identity, ownership, timing, title and build-state fields from the template in place.
	 * It then sets domain and every chart's sid to "0" and removes each chart's run-time and
	 * build-range fields.
	 */
	private void optimizedTemplateModel(Model m) throws JSONException {
		m.remove("changedDomain");
		m.remove("buildDayPlainText");
		m.remove("buildDayViewText");
		m.remove("buildTimeViewText");
		m.remove("directoryKey");
		m.remove("domainViewText");
		m.remove("groupId");
		m.remove("key");
		m.remove("lang");
		m.remove("lastAutoBuildTime");
		m.remove("lastBuildDocumentKey");
		m.remove("lastBuildTime");
		m.remove("updateTime");
		m.remove("writerId");
		m.remove("time");
		m.remove("label");
		m.remove("postfixTitle");
		m.remove("prefixTitle");
		m.remove("title");
		// domain
		m.set("domain", "0");
		JSONObject charts = m.object("charts");
        // org.json's names() returns null for an object with no keys. A template with no charts,
        // or with an empty charts object, therefore gets only the top-level changes above.
        if (charts == null || charts.names() == null) {
            return;
        }
        JSONArray names = charts.names();
        int len = names.length();
        for (int i = 0; i < len; i++) {
            String name = names.getString(i);
            JSONObject chart = charts.getJSONObject(name);
            chart.remove("colorIndex");
            chart.remove("hasRunTime");
            chart.remove("runTimeList");
            chart.remove("start");
            chart.remove("end");
            chart.remove("isManualBuild");
            chart.put("sid", "0");
        }
	}

	/**
	 * Starts either a manual build over the manualBuildTime values, using the user's language, or
	 * a regular build. A DataServerException is logged and swallowed, so the buildOk view is
	 * returned either way.
	 */
	@RequestMapping(value = "/build/start", method = RequestMethod.POST)
	public ModelAndView buildStart(@RequestParam(value = "key") String key, @RequestParam(value = "directoryKey") String directoryKey,
			@RequestParam(value = "isManualBuild", defaultValue = "false") boolean isManualBuild,
			@RequestParam(value = "manualBuildTime[]", required = false) long[] manualBuildTime, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		try {
			if (isManualBuild) {
				templateService.manualBuildStart(key, directoryKey, manualBuildTime, user.getLanguage());
			} else {
				templateService.buildStart(key, directoryKey);
			}
		} catch (DataServerException dse) {
			LogUtil.error(dse);
		}
		ModelAndView view = new ModelAndView("template/buildOk");
		// The template is read again after the build call, so the response carries whatever
		// lastBuildDocumentKey the service has stored by then.
		view.addObject("key", templateService.read(key).s("lastBuildDocumentKey"));
		return view;
	}

	@RequestMapping(value = "/document/makeSampleImage", method = RequestMethod.POST, consumes = "application/json")
	public ModelAndView makeSampleImage(@RequestBody String json, WebRequest request) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			LogUtil.error(e);
			return new ModelAndView("template/sample");
		}

		ModelAndView view = new ModelAndView("template/sample");
		try {
			String result = templateService.makeSampleImage(obj);
			view.addObject("key", result);
		} catch (DataServerException dse) {
			LogUtil.error(dse);
		}

		return view;
	}

	@RequestMapping(value = "/set/autoBuildTime", method = RequestMethod.POST)
	public String saveAutoBuildTime(@RequestParam String buildTime, WebRequest request) {
		// The build time string goes to the service exactly as received, with no parsing here.
		templateService.setAutoBuildTime(buildTime);
		return "template/ok";
	}

	@RequestMapping(value = "/set/AutoBuildDist", method = RequestMethod.POST, consumes = "application/json")
	public String saveDist(@RequestBody String json, WebRequest request) throws JSONException {
		Model m = new Model();
		m.set(new JSONObject(json));
		templateService.setAutoBuildDist(m);
		return "template/ok";
	}

	/**
	 * Each listed template is saved again under the current user and group, with "(copy)" appended
	 * to its title ("Daily" becomes "Daily(copy)"). Its time is set to now and its key to the
	 * empty string.
	 */
	@RequestMapping(value = "/document/copy", method = RequestMethod.POST)
	public String copy(@RequestParam(value = "keys") String[] keys, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		Model document;
		for (int i = 0; i < keys.length; i++) {
			document = new Model(templateService.read(keys[i]));
			document.set("title", document.s("title") + "(copy)");
			document.set("writerId", user.getId());
			document.set("groupId", user.getGroup().getId());
			document.set("time", System.currentTimeMillis());
			document.set("key", "");
			templateService.save(document);
		}
		return "report/templateList";
	}

	@RequestMapping(value = "/document/delete", method = RequestMethod.POST)
	public String delete(@RequestParam(required = false) String key,
			@RequestParam(required = false, value = "keys") String[] keys, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		// Read once and used to check the single key and every entry of the key list.
		String groupId = user.getGroup().getId();
		// Accepts a single key, a key list, or both. Null entries are skipped, and with neither
		// present nothing is deleted. As in the list, a template of another group is deleted only
		// by the admin group.
		if (key != null && templateService.isListed(key, groupId)) {
			templateService.delete(key);
		}
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null && templateService.isListed(keys[i], groupId)) {
					templateService.delete(keys[i]);
				}
			}
		}
		return "template/ok";
	}

	@RequestMapping(value = "/document/list", method = RequestMethod.GET)
	@ResponseBody
	public String documentList(WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String groupId = user.getGroup().getId();
		// The list is requested for the user's group id and sent back as its JSON text.
		return templateService.list(groupId).toString();
	}

	@RequestMapping(value = "/config", method = RequestMethod.GET)
	@ResponseBody
	public String readConfig() {
		return templateService.readConfig().toString();
	}

	/**
	 * All format overloads end in format(Date, String). The long forms take epoch milliseconds,
	 * and the default pattern is "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone, so 0 gives
	 * "1970-01-01 00:00:00" when that zone is UTC.
	 */
	private String format(long time) {
		return format(new Date(time));
	}

	private String format(long time, String fmt) {
		return format(new Date(time), fmt);
	}

	private String format(Date d) {
		return this.format(d, "yyyy-MM-dd HH:mm:ss");
	}

	private String format(Date d, String format) {
		// A new SimpleDateFormat is built on each call because instances are not thread-safe and a
		// controller is shared by concurrent requests.
		return new SimpleDateFormat(format).format(d);
	}
}
