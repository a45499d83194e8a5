/*
 * Exposes JSON endpoints under /profile that read and change per-sid profiling settings: service
 * start points, external-call start points, service naming entries and rules, external-call
 * naming, URL naming rules, profile storage limits and the profile filtering condition. Every
 * handler delegates to the injected profile service, and setters branch on an isActive flag or a
 * seq value to choose between add, update and remove. The three list handlers share one pattern:
 * they cast each returned row to a map, parse its language and type strings, and for selected
 * types build a readable method string with a language-specific parser before returning the rows
 * under "list". The two naming getters merge a stored profile with parameter and return-type
 * descriptions parsed from the request's method string.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.perf.ProfileService;
import com.draredor.view.service.perf.TextDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.STRING;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.JavaDescriptionValidator;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Each handler forwards to ProfileService keyed by the short sid. The list handlers also add a
 * readable "method" string to the rows they return.
 */
@Controller
@RequestMapping("/profile")
public class ProfileController extends BaseController {

  /**
   * Target of every handler in this controller; each call hands the request's sid to it unchanged.
   */
  @Autowired private ProfileService profileService;

  @Autowired private TextDataService textDataService;

  @Autowired private DomainService domainService;

  /**
   * Matched only when the request carries format=json; ignore is not read here and only selects
   * which start points the service lists.
   */
  @RequestMapping(value = "/service/starting/list", params = "format=json")
  @ResponseBody
  public Map<String, Object> getServiceStartPointSettingList(
      @RequestParam short sid, @RequestParam boolean ignore) throws DataServerException {
    Map<String, Object> map = new HashMap<>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    // Rows keep the service's order, and this handler drops none of them, so the result has
    // exactly one entry per row.
    List<Object> profileList = profileService.listServiceStartPoint(sid, ignore);

    for (int i = 0; i < profileList.size(); i++) {
      // Each element must be a HashMap, or the cast throws and the whole request fails.
      // languageTypeOrZero and type must be numeric strings, or Byte.parseByte throws
      // NumberFormatException.
      Map<String, Object> data = (HashMap) profileList.get(i);
      byte languageType = Byte.parseByte((String) data.get("languageTypeOrZero"));
      byte type = Byte.parseByte((String) data.get("type"));
      String text = (String) data.get("text");
      // Only type 10 rows get a method string; rows of any other type are added as they came.
      if (type == 10) {
        // If parsing fails, the error is logged and the row is still returned without a "method"
        // entry, so clients must allow that key to be missing.
        try {
          // The parser is chosen per row from that row's own language type, so rows of different
          // languages in one list are formatted by different parsers. For example, if the parser
          // yields package "a.b", class "C", method "run" and parameters "(int)", the stored value
          // is "a.b.C.run(int)".
          FullMethodDescriptionParser parser =
              FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
          data.put(
              "method",
              parser.getPackageName(text, "")
                  + "."
                  + parser.getSimpleClassName(text, "")
                  + "."
                  + parser.getMethodName(text)
                  + parser.getAllParameterDescription(text, true));
        } catch (Exception e) {
          // The log line carries the row text but not the exception object.
          LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + text);
        }
      }
      // The row map is added as is, so the "method" entry is written into the map the service
      // returned rather than into a copy.
      result.add(data);
    }
    // The response body has the form {"list": [...]}.
    map.put("list", result);

    return map;
  }

  /**
   * Accepts POST only, and only with format=json.
   */
  @RequestMapping(
      value = "/service/starting/set",
      params = "format=json",
      method = RequestMethod.POST)
  @ResponseBody
  public boolean setServiceStartPointSetting(
      @RequestParam short sid,
      @RequestParam boolean ignore,
      @RequestParam byte type,
      @RequestParam String method,
      @RequestParam boolean isActive,
      @RequestParam(required = false, value = "insList[]") int[] insList,
      @RequestParam(required = false, value = "methodList[]") String[] methodList,
      @RequestParam(required = false, defaultValue = "0") byte langType)
      throws DataServerException {

    // When the request sends no lists they are null, so they are replaced with empty arrays before
    // the call and the service never receives null. An inactive request removes the entry and
    // ignores both lists.
    if (isActive) {
      int[] tmpInsList = new int[0];
      String[] tmpMethodList = new String[0];

      if (insList != null) {
        tmpInsList = insList;
      }
      if (methodList != null) {
        tmpMethodList = methodList;
      }
      // langType is declared last in the request signature but is passed before the two lists
      // here.
      return profileService.setServiceStartPoint(
          sid, ignore, type, method, langType, tmpInsList, tmpMethodList);
    } else {
      // Removal receives only the five key values the setter also starts with; no lists are sent.
      return profileService.removeServiceStartPoint(sid, ignore, type, method, langType);
    }
  }

  @RequestMapping(value = "/service/starting/naming/get", params = "format=json")
  @ResponseBody
  public Map<String, Object> getServiceStartPointNamingRule(@RequestParam short sid)
      throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    // Wraps the stored rule under "type" so the client reads it from an object rather than a bare
    // value.
    map.put("type", profileService.getServiceStartPointNamingRule(sid));
    return map;
  }

  /**
   * Mapped without a method or format condition, so any HTTP method reaches it and no response
   * value is produced.
   */
  @RequestMapping("/service/starting/naming/set")
  @ResponseBody
  public void setServiceStartPointNamingRule(@RequestParam short sid, @RequestParam byte rule)
      throws DataServerException {
    profileService.setServiceStartPointNamingRule(sid, rule);
  }

  @RequestMapping(value = "/externalcall/starting/list", params = "format=json")
  @ResponseBody
  public Map<String, Object> getExternalCallStartPointSettingList(
      @RequestParam short sid, @RequestParam boolean ignore, @RequestParam boolean isNamingSetting)
      throws DataServerException {
    Map<String, Object> map = new HashMap<>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    // isNamingSetting is used twice: the service receives it, and the loop below also filters on
    // it.
    List<Object> profileList = profileService.listExternalCallStartPoint(sid, ignore, isNamingSetting);

    for (int i = 0; i < profileList.size(); i++) {
      Map<String, Object> data = (HashMap) profileList.get(i);
      byte languageType = Byte.parseByte((String) data.get("languageTypeOrZero"));
      byte type = Byte.parseByte((String) data.get("type"));
      String text = (String) data.get("text");
      // Types 1 and 10 are both formatted here, which is wider than the service start list, where
      // only type 10 is formatted.
      if (type == 1 || type == 10) {
        try {
          FullMethodDescriptionParser parser =
              FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
          data.put(
              "method",
              parser.getPackageName(text, "")
                  + "."
                  + parser.getSimpleClassName(text, "")
                  + "."
                  + parser.getMethodName(text)
                  + parser.getAllParameterDescription(text, true));
        } catch (Exception e) {
          // This log records the language type, the text and the exception itself.
          LogUtil.error(String.format("ARB-1019 lang=%d, text=%s", languageType, text));
          LogUtil.error(e);
        }
      }

      // Formatting happens before this filter. With isNamingSetting true only type 10 rows are
      // kept; otherwise all other types are kept. For example, rows of types 1, 10, 10 give two
      // rows in naming mode and one in plain mode, and the type 1 row is formatted even in naming
      // mode, where it is then dropped.
      if (isNamingSetting) {
        if (type == 10) result.add(data);
      } else {
        if (type != 10) result.add(data);
      }
    }
    // Same {"list": [...]} shape as the service start list.
    map.put("list", result);

    return map;
  }

  /**
   * POST only; langType defaults to 0 when omitted, as in the service start point setter.
   */
  @RequestMapping(
      value = "/externalcall/starting/set",
      params = "format=json",
      method = RequestMethod.POST)
  @ResponseBody
  public boolean setExternalCallStartPointSetting(
      @RequestParam short sid,
      @RequestParam boolean ignore,
      @RequestParam byte type,
      @RequestParam String method,
      @RequestParam boolean isActive,
      @RequestParam(required = false, defaultValue = "0") byte langType,
      @RequestParam(required = false, value = "insList[]") int[] insList,
      @RequestParam(required = false, value = "methodList[]") String[] methodList)
      throws DataServerException {

    if (isActive) {
      // Unlike the service start point setter, insList and methodList are passed through and may
      // be null. The naming arguments are fixed to false and an empty index array.
      return profileService.setExternalCallStartPoint(
          sid, ignore, type, method, langType, insList, methodList, false, new int[0]);
    } else {
      // Removal ignores insList and methodList, just as the service start point setter does.
      return profileService.removeExternalCallStartPoint(sid, ignore, type, method, langType);
    }
  }

  /**
   * Always writes with ignore false and type 10, the type that the external list keeps when
   * isNamingSetting is true. insList and paramIndex are passed through and may be null; methodList
   * is always sent as an empty array.
   */
  @RequestMapping(
      value = "/externalcall/naming/set",
      params = "format=json",
      method = RequestMethod.POST)
  @ResponseBody
  public boolean setExternalCallStartPointSettingNaming(
      @RequestParam short sid,
      @RequestParam String method,
      @RequestParam boolean isActive,
      @RequestParam(required = false, defaultValue = "0") byte langType,
      @RequestParam(required = false, value = "insList[]") int[] insList,
      @RequestParam(required = false, defaultValue = "false") boolean retStatus,
      @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex)
      throws DataServerException {

    if (isActive) {
      // retStatus and paramIndex reach the service only through this path; the other external
      // setter fixes them to false and an empty array.
      return profileService.setExternalCallStartPoint(
          sid, false, (byte) 10, method, langType, insList, new String [0], retStatus, paramIndex);
    } else {
      // Removal uses the same fixed ignore false and type 10 as the naming write above.
      return profileService.removeExternalCallStartPoint(sid, false, (byte) 10, method, langType);
    }
  }

  @RequestMapping(value = "/externalcall/naming/get", params = "format=json")
  @ResponseBody
  public Map<String, Object> getExternalCallStartPointSettingNaming(
      @RequestParam short sid, @RequestParam String method, @RequestParam byte langType)
      throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    // When no profile exists, only the parameter and return type descriptions are returned.
    Map<String, Object> profile =
        profileService.getExternalCallStartPoint(sid, false, (byte) 10, method, langType);
    if (profile != null) {
      map.put("insList", profile.get("appliedInstanceOidList"));
      map.put("indexList", profile.get("parameterIndexForNaming"));
      String tmpRule = (String) profile.get("namingRule");
      // A missing namingRule counts as 0. returnValue is "1" only when the rule is 2.
      byte namingRule = tmpRule == null ? 0 : Byte.parseByte(tmpRule);
      map.put("returnValue", namingRule == 2 ? "1" : "0");
    }

    // The parser comes from the request's langType, not from the stored profile, and it runs even
    // when no profile was found.
    FullMethodDescriptionParser parser =
        FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
    String params = "()";
    // "params" is stored only when method contains "(", so the key can be absent. The "()" default
    // is never put into the map.
    int index = method.indexOf("(");
    if (index != -1) {
      params = parser.getAllParameterDescription(method, false);
      map.put("params", new STRING(params));
    }

    // retType is always set on this path, even when method has no parenthesis.
    map.put("retType", parser.getReturnTypeDescription(method, ""));
    return map;
  }

  @RequestMapping(value = "/externalcall/naming/rule/get", params = "format=json")
  @ResponseBody
  public Map<String, Object> getExternalCallNamingRule(@RequestParam short sid)
      throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    // Same {"type": rule} shape as the service start point rule getter.
    map.put("type", profileService.getExternalCallNamingRule(sid));
    return map;
  }

  /**
   * Despite its getter-like name, this handler stores the external-call naming rule; it overloads
   * the getter above by its parameter list.
   */
  @RequestMapping("/externalcall/naming/rule/set")
  @ResponseBody
  public void getExternalCallNamingRule(@RequestParam short sid, @RequestParam byte rule)
      throws DataServerException {
    profileService.setExternalCallNamingRule(sid, rule);
  }

  @RequestMapping(value = "/service/naming/list", params = "format=json")
  @ResponseBody
  public Map<String, Object> getServiceNamingList(
      @RequestParam short sid, @RequestParam byte namingMethod) throws DataServerException {
    Map<String, Object> map = new HashMap<>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    // namingMethod is passed to the service to choose which naming entries are listed; this
    // handler keeps every returned row.
    List<Object> profileList = profileService.listServiceNaming(sid, namingMethod);

    for (int i = 0; i < profileList.size(); i++) {
      Map<String, Object> data = (HashMap) profileList.get(i);
      byte languageType = Byte.parseByte((String) data.get("languageTypeOrZero"));
      byte type = Byte.parseByte((String) data.get("type"));
      String text = (String) data.get("text");
      // Here only type 1 rows get a method string, which is the reverse of the service start list,
      // where type 10 is formatted.
      if (type == 1) {
        try {
          FullMethodDescriptionParser parser =
              FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
          data.put(
              "method",
              parser.getPackageName(text, "")
                  + "."
                  + parser.getSimpleClassName(text, "")
                  + "."
                  + parser.getMethodName(text)
                  + parser.getAllParameterDescription(text, true));
        } catch (Exception e) {
          LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + text);
        }
      }
      result.add(data);
    }
    map.put("list", result);
    return map;
  }

  @RequestMapping(value = "/service/naming/get", params = "format=json")
  @ResponseBody
  public Map<String, Object> getServiceNaming(
      @RequestParam short sid,
      @RequestParam byte namingMethod,
      @RequestParam byte type,
      @RequestParam String method,
      @RequestParam byte langType)
      throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    Map<String, Object> profile =
        profileService.getServiceNaming(sid, namingMethod, type, method, langType);

    // Only langType 1 is checked with JavaDescriptionValidator. Every other language counts as
    // valid and goes straight to the parser.
    boolean isError = langType == LanguageTypeDef.JAVA ? !JavaDescriptionValidator.validate(method) : false;

    if (profile != null) {
      map.put("insList", profile.get("appliedInstanceOidList"));
      // The index key here is parameterIndexToCaptureOrEmpty, not parameterIndexForNaming as in
      // the external-call getter.
      map.put("indexList", profile.get("parameterIndexToCaptureOrEmpty"));
      String tmpRule = (String) profile.get("namingRule");
      byte namingRule = tmpRule == null ? 0 : Byte.parseByte(tmpRule);
      // Here returnValue is "1" only when the rule is 22, whereas the external-call getter checks
      // for 2.
      map.put("returnValue", namingRule == 22 ? "1" : "0");
    }

    if (!isError) {
      // Same parameter and return-type lookup as the external-call naming getter, but it runs only
      // after the description passes validation.
      FullMethodDescriptionParser parser =
          FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
      String params = "()";
      int index = method.indexOf("(");
      if (index != -1) {
        params = parser.getAllParameterDescription(method, false);
        map.put("params", new STRING(params));
      }
      map.put("retType", parser.getReturnTypeDescription(method, ""));
      map.put("isError", false);
    } else {
      // An invalid description skips the parser. It returns empty params, a null retType and
      // isError true.
      map.put("params", new STRING(""));
      map.put("retType", null);
      map.put("isError", true);
    }

    return map;
  }

  /**
   * insList, methodList and paramIndex are passed through and may be null, unlike the service
   * start point setter, which replaces missing lists with empty arrays.
   */
  @RequestMapping(value = "/service/naming/set", params = "format=json", method = RequestMethod.POST)
  @ResponseBody
  public boolean setServiceNaming(
      @RequestParam short sid,
      @RequestParam byte namingMethod,
      @RequestParam byte type,
      @RequestParam String method,
      @RequestParam boolean isActive,
      @RequestParam(required = false, value = "insList[]") int[] insList,
      @RequestParam(required = false, value = "methodList[]") String[] methodList,
      @RequestParam(required = false, defaultValue = "0") byte langType,
      @RequestParam(required = false, defaultValue = "false") boolean retStatus,
      @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex)
      throws DataServerException {

    if (isActive) {
      // All nine values are forwarded; langType defaults to 0 and retStatus to false when they are
      // omitted.
      return profileService.setServiceNaming(
          sid, namingMethod, type, method, langType, insList, methodList, retStatus, paramIndex);
    } else {
      return profileService.removeServiceNaming(sid, namingMethod, type, method, langType);
    }
  }

  @RequestMapping(value = "/service/naming/rule/get", params = "format=json")
  @ResponseBody
  public Map<String, Object> getServiceNamingRule(@RequestParam short sid)
      throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    // Same {"type": rule} shape as the other rule getters.
    map.put("type", profileService.getServiceNamingRule(sid));
    return map;
  }

  /**
   * Like the other rule setters, it has no method or format condition and produces no response
   * value.
   */
  @RequestMapping("/service/naming/rule/set")
  @ResponseBody
  public void setServiceNamingRule(@RequestParam short sid, @RequestParam byte rule)
      throws DataServerException {
    profileService.setServiceNamingRule(sid, rule);
  }

  @RequestMapping(value = "/service/naming/url/list", params = "format=json")
  @ResponseBody
  public List<Map<String, Object>> getServiceNamingUrlList(@RequestParam short sid)
      throws DataServerException {
    // Returns the service's list directly, without the "list" wrapper used by the other list
    // handlers.
    return profileService.listServiceNamingUrl(sid);
  }

  /**
   * POST only, with no format=json condition, unlike most setters here.
   */
  @RequestMapping(value = "/service/naming/url/set", method = RequestMethod.POST)
  @ResponseBody
  public boolean setServiceNamingUrl(
      @RequestParam short sid,
      @RequestParam(value = "oids[]", required = false) int[] oids,
      @RequestParam byte urlType,
      @RequestParam String text,
      @RequestParam boolean includeText,
      @RequestParam(defaultValue = "-1", required = false) int seq)
      throws DataServerException {
    // seq is -1 when omitted, which adds a new URL rule. Any other value updates the rule with
    // that seq. oids may be null.
    if (seq == -1) {
      return profileService.addServiceNamingUrl(sid, oids, urlType, text, includeText);
    } else {
      return profileService.updateServiceNamingUrl(sid, oids, urlType, text, includeText, seq);
    }
  }

  @RequestMapping("/service/naming/url/remove")
  @ResponseBody
  public boolean removeServiceNamingUrl(@RequestParam short sid, @RequestParam int seq)
      throws DataServerException {
    // seq identifies the URL rule to delete, matching the seq used for updates above.
    return profileService.removeServiceNamingUrl(sid, seq);
  }

  @RequestMapping(value = "/domain/profileLimit/list", params = "format=json")
  @ResponseBody
  public List<Map<String, Object>> getProfileDoaminList(@RequestParam short sid)
      throws DataServerException {
    // Returns the storage limits directly, without a wrapping map.
    return profileService.getProfileStorageLimit(sid);
  }

  /**
   * oids[] is required here, unlike the optional lists elsewhere, so Spring rejects a request
   * without it before the service is called.
   */
  @RequestMapping("/domain/profileLimit/add")
  @ResponseBody
  public boolean saveProfileLimit(
      @RequestParam short sid, @RequestParam long time, @RequestParam("oids[]") int[] oids)
      throws DataServerException {
    return profileService.addProfileStorageLimit(sid, time, oids);
  }

  /**
   * Overloads the add handler by parameter list; seq selects which stored limit is replaced with
   * the new time and oids.
   */
  @RequestMapping("/domain/profileLimit/update")
  @ResponseBody
  public boolean saveProfileLimit(
      @RequestParam short sid,
      @RequestParam long time,
      @RequestParam int seq,
      @RequestParam("oids[]") int[] oids)
      throws DataServerException {
    return profileService.updateProfileStorageLimit(sid, time, seq, oids);
  }

  @RequestMapping("/domain/profileLimit/remove")
  @ResponseBody
  public boolean removeProfileLimit(@RequestParam short sid, @RequestParam int seq)
      throws DataServerException {
    // Removal is keyed only by sid and seq.
    return profileService.removeProfileStorageLimit(sid, seq);
  }

  /**
   * GET only; returns the service's condition map as is.
   */
  @RequestMapping(value = "/domain/profileFilter/get", method = RequestMethod.GET)
  @ResponseBody
  public Map<String, Object> getProfileFilteringCondition(@RequestParam short sid)
      throws DataServerException {
    return profileService.getProfileFilteringCondition(sid);
  }

  /**
   * POST only; all three filter values are required, so a partial update cannot be sent.
   */
  @RequestMapping(value = "/domain/profileFilter/set", method = RequestMethod.POST)
  @ResponseBody
  public boolean setProfileFilteringCondition(
      @RequestParam short sid,
      @RequestParam boolean collectFetch,
      @RequestParam boolean collectDBMessage,
      @RequestParam int minimumSqlTime)
      throws DataServerException {
    // minimumSqlTime is passed in the units the client sent; no conversion happens here.
    return profileService.updateProfileFilteringCondition(
        sid, collectFetch, collectDBMessage, minimumSqlTime);
  }
}
