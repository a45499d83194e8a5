/*
 * Serves the /analysis HTTP endpoints for inspecting a live agent (files, sockets, loaded classes,
 * environment, collections, threads, service dumps) and for time-range statistics. Most handlers
 * pass sid and an agent or oid to an injected service and return the result as a response body.
 * TABLE and TMAP results are usually turned into plain maps and lists by a new ViewFormatHelper.
 * Two pieces of row work happen in this class: socket rows are filtered by port and IP, and
 * loaded-class names get a highlight span around the search keyword. Many statistics use two
 * calls: a key or session endpoint starts the query and returns a key, and a matching data, range
 * or list endpoint fetches results with that key.
 */
package com.draredor.view.web;

import com.draredor.data.def.StatisticGroupingTypeDef;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.AnalysisService;
import com.draredor.view.service.agent.AgentCheckService;
import com.draredor.view.service.agent.AgentControlService;
import com.draredor.view.service.agent.AgentNowStatService;
import com.draredor.view.service.agent.AgentThreadService;
import com.draredor.view.service.perf.RealtimeDataService;
import com.draredor.view.service.perf.StandardDataService;
import com.draredor.view.service.perf.StatisticsAnalysisService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.ColoringUtil;
import com.draredor.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import jennifer.core.TextTypeDef;
import jennifer.core.field.SocketsFields;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TypeUtil;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.StarPatternMatch;
import jennifer.util.StrictMap;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * Every mapping below is relative to /analysis. Mappings that declare params = "format=json" match
 * only when the request carries that exact parameter.
 */
@Controller
@RequestMapping("/analysis")
public class AnalysisController extends BaseController {

    /**
     * Used only when constructing ViewFormatHelper for the crud, application range, SQL range and
     * txcall range responses. Every other handler uses the no-argument helper constructor.
     */
    @Autowired
    private ServletContext servletContext;
    
    /**
     * Source of live agent state in this controller: files, disk usage, sockets, class types,
     * disassembled code and collections, plus their stack-trace commands.
     */
    @Autowired
    private AgentNowStatService agentNowStatService;
 
    /**
     * Backs loaded-class lists and tree nodes, class search, modified files, method stack-trace
     * class registration and user-agent summary sessions.
     */
    @Autowired
    private AnalysisService analysisService;

    @Autowired
    private StandardDataService standardDataService;
    
    @Autowired
    private RealtimeDataService realtimeDataService;
    
    /**
     * Used by the environment listing and the jar check.
     */
    @Autowired
    private AgentCheckService agentCheckService;
    
    @Autowired
    private AgentThreadService agentThreadService;
    
    /**
     * Used for service dump list, get, set and delete, and for gc.
     */
    @Autowired
    private AgentControlService agentControl;
    
    /**
     * Backs crud totals, performance data, name lists, range statistics and every session-key
     * statistics pair below.
     */
    @Autowired
    private StatisticsAnalysisService statisticsAnalysisService;
    
    /**
     * Turns numeric hashes into readable names for the application, SQL and txcall range
     * responses, limited to the same stime and etime window as the statistics query.
     */
    @Autowired
    private TextDataService textDataService;
    
    /**
     * Returns one page of an agent's file entries starting at offset start. start is echoed back
     * so the client can request the next page. If the service returns null, the response has total
     * 0 and no list key, so clients must handle a missing list.
     */
    @RequestMapping(value = "/file", params = "format=json")
    @ResponseBody
    public Map<String, Object> findFile(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam(defaultValue = "0") int start) throws DataServerException {
        
        Map<String, Object> map = new HashMap<String, Object>();
        int total = 0;
        
        TABLE table = agentNowStatService.files(sid, agent, start);
        
        if (table != null) {            
            map.put("list", new ViewFormatHelper().formatFileToList(table));
            // The total is read from the table's total property, not from the number of formatted
            // rows. The cast assumes that property is an INT, and any other type throws
            // ClassCastException.
            total = ((INT) table.getProperty("total")).intValue();
        }
        
        map.put("total", total);
        map.put("start", start);
        
        return map;
    }
    
    /**
     * 호스트의 파일 파일시스템별 사용량을 return 한다.
     *
     * @param sid
     * @param oid agent oid
     * @return List 파일시스템별 사용량
     * @throws DataServerException
     */
    @RequestMapping(value = "/file/usage")
    @ResponseBody
    public List<Map<String, Object>> findFileSystem(@RequestParam short sid, @RequestParam int oid) throws DataServerException {        
        // Pass-through: the service builds the per-file-system usage rows and this handler returns
        // them unchanged.
        return agentNowStatService.getDiskUsageByFileSystem(sid, oid);        
    }
    
    /**
     * Agent 에서 현재 가지고 있는 소켓 정보를 반환한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param localPort Server Port
     * @param remoteIpAddress 원격 호스트 (ip address)
     * @param remotePort 원격 포트 넘버
     * @return
     * @throws DataServerException
     */
    @RequestMapping(value = "/socket", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findSocket(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam(required = false) String localPort, @RequestParam(required = false) String remoteIpAddress, @RequestParam(required = false) String remotePort) throws DataServerException {
        
        // All three filters are optional. Each one left out places no constraint, and if all are
        // left out every socket row is returned.
        int total = 0;
        
        Map<String, Object> map = new HashMap<String, Object>();
        
        // The service returns every socket the agent holds. Filtering happens only in this
        // controller, row by row, through matchCondition.
        TABLE all = agentNowStatService.sockets(sid, agent);
        
        if (all != null) {
	        // The filtered table reuses the source header so formatSocketToList reads the same
	        // column layout.
	        TABLE result = new TABLE(all.getHead());        		
    		
        	// Built once before the loop and reused for every row, so the pattern is not rebuilt
        	// per socket.
        	StarPatternMatch remoteIpAddressMatch = new StarPatternMatch(remoteIpAddress);
        	
        	for(int i = 0; i < all.size(); i++) {
        		
        		// A row is copied into result only when all three conditions hold. For example,
        		// localPort "80" with no other filters keeps rows whose local port text contains
        		// 80.
        		if (matchCondition(all.get(i),  localPort, remoteIpAddressMatch, remotePort)) {
        			result.add(all.get(i));
        		}
        	}
 		
            // total comes from the unfiltered table's property, so it reports the agent's socket
            // count and does not drop when the filters remove rows.
            total = ((INT) all.getProperty("total")).intValue();
            map.put("list", new ViewFormatHelper().formatSocketToList(result));
        }

        map.put("total", total);

        return map;
    }

	/**
	 * Column positions are looked up by field name on every call, so the names localport, port and
	 * host must exist in SocketsFields.names. Port filters are substring checks on the column's
	 * string form, with null meaning no filter. For example, "80" matches 80, 8080 and 8000. The
	 * remote IP goes through the star pattern and is never skipped.
	 */
	private static boolean matchCondition(TYPE[] row,  String localPortMatch, StarPatternMatch remoteIpAddressMatch, String remotePortMatch) {	 
		int localPortIndex  = SocketsFields.names.getIndex("localport");
		int remotePortIndex = SocketsFields.names.getIndex("port");
		int remoteIpAddressIndex = SocketsFields.names.getIndex("host");
	 
		String localPort  = row[localPortIndex].toString();
		String remotePort = row[remotePortIndex].toString();
		String remoteIpAddress = row[remoteIpAddressIndex].toString();
 
		return  (localPortMatch == null || localPort.contains(localPortMatch))
			 && (remotePortMatch == null || remotePort.contains(remotePortMatch))
			 && remoteIpAddressMatch.match(remoteIpAddress);	 
	}

	/**
     * Agent 에서 현재 가지고 있는 소켓에서 입력 받은 key 와 일치하는 소켓 정보를 반환한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param key socket key
     * @return List 입력받은 key와 일치하는 소켓 정보 
     * @throws DataServerException
     */
    @RequestMapping(value = "/find/socket", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> findSocketByKey(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam(defaultValue = "0") long key) throws DataServerException {
    	// Looks up the sockets matching one key and formats them with the same helper as the full
    	// socket list, so both endpoints return rows of the same shape.
    	TABLE table = agentNowStatService.findSocketByKey(sid, agent, key);
    	return new ViewFormatHelper().formatSocketToList(table);
    }    
    
    /**
     * Asks the agent to collect new stack traces only for the given socket keys. The boolean comes
     * straight from the service.
     */
    @RequestMapping(value = "/socket/stacktrace", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public boolean socketStacktrace(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam long[] keys) throws DataServerException {
        return agentNowStatService.socketsNewStack(sid, agent, keys);
    }

    /**
     * Same route family as the keyed overload, but with no keys parameter, so it asks for stack
     * traces on every socket.
     */
    @RequestMapping(value = "/socket/stacktrace/all", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public boolean socketStacktrace(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent) throws DataServerException {
        return agentNowStatService.socketsNewStackAll(sid, agent);
    }    
    
    /**
     * Returns true once the clear call returns. A failure reaches the client only as the
     * DataServerException thrown by the service.
     */
    @RequestMapping(value = "/socket/stackclear", method = RequestMethod.POST)
    @ResponseBody
    public boolean socketStackClear(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent) throws DataServerException {
        agentNowStatService.socketsStackClear(sid, agent);
        return true;
    }

    /**
     * load된 class 리스트를 return 한다.
     *
     * @param sid
     * @param agent agent oid
     * @param keyword 검색어
     * @param limit 최대 로딩 개수
     * @return 로딩된 class 정보를 map형태로 return
     * @throws DataServerException
     */
    @RequestMapping(value = "/loadedClasses/list", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findLoadClass(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent,
    		@RequestParam(defaultValue = "") String keyword, @RequestParam(defaultValue = "1") byte type, 
    		@RequestParam(defaultValue = "1000", required = false) int limit, @RequestParam(defaultValue = "false", required = false) boolean isProfile)
    		throws DataServerException {

    	// The response always carries list, which may be empty, and total. Each row is rebuilt
    	// from the service's TMAP into a plain map for the client.
    	Map<String, Object> result = new HashMap<String, Object>();
    	List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    	
    	TMAP tmpMap = this.analysisService.getLoadedClassList(sid, agent, keyword, type, limit, isProfile);
    	// The service map is expected to hold limitedList, languageType and count. This handler
    	// reads only these three entries.
    	TLIST tmpList = (TLIST)tmpMap.get("limitedList");
    	BYTE tmpLangType = (BYTE)tmpMap.get("languageType");
    	
    	// When limitedList is absent, rows stays empty but total is still read from count.
    	if (tmpList != null) {
    		for (int i = 0; i < tmpList.size(); i++) {    			
    			Map<String, Object> row = new HashMap<String, Object>();
    			List<Map<String, Object>> interfaces = new ArrayList<Map<String, Object>>();
    			
                TMAP tmpRow = (TMAP)tmpList.get(i);
                // Each interface entry becomes a name plus a searchable flag. StrictMap reads
                // these fields by key from each submap.
                TLIST tmpInterfaces = StrictMap.getLIST(tmpRow, "interfaces");
                
                for (int j = 0; j <tmpInterfaces.size(); j++) {
                	Map<String, Object> interfaceInfo = new HashMap<String, Object>();                	
                	TMAP submap = (TMAP)tmpInterfaces.get(j);                	
                	String name = StrictMap.getString(submap, "className");
                	boolean searchable = StrictMap.getBoolean(submap, "searchable");
                	
                	interfaceInfo.put("name", name);
                	interfaceInfo.put("searchable", searchable);
                	
                	interfaces.add(interfaceInfo);
                }
                
                String superClassNameOrEmpty = "";
                boolean superClassSearchable = false;
                
                // The super entry is optional. Without it, superClass is sent as an empty string
                // and superClassSearchable as false.
                if (tmpRow.containsKey("super")) {
                	TMAP submap = StrictMap.getMAP(tmpRow, "super");
                	superClassNameOrEmpty = StrictMap.getString(submap, "className");
                	superClassSearchable = StrictMap.getBoolean(submap, "searchable");                	
                }
                
                String className = tmpRow.stringValue("className");
                
                // no is the 1-based position in this response, not an identifier from the agent.
                row.put("no", i+1);
                row.put("name", className);
                // nick is the class name with the keyword match wrapped in a highlight span, built
                // by getFocusingClassName.
                row.put("nick", getFocusingClassName(className, keyword));
                row.put("interfaces", interfaces);
                row.put("classloader", tmpRow.stringValue("classLoaderNameOrEmpty"));
                row.put("superClass", superClassNameOrEmpty);
                row.put("superClassSearchable", superClassSearchable );
                // The same language type from the top-level map is copied onto every row.
                row.put("languageType", tmpLangType.value);

                rows.add(row);
            }    		
    	}
    	
    	result.put("list", rows);
    	// count is reported separately from the row list, so total need not equal the number of
    	// rows returned.
    	result.put("total", tmpMap.intValue("count"));

        return result;
    }
    
	/**
	 * Returns an HTML fragment in which the first case-insensitive keyword match is wrapped in a
	 * search-word span and every piece of the class name is HTML-escaped. For example, className
	 * "com.foo.UserService" with keyword "user" gives index 8 and end 12, so the output is
	 * "com.foo." + span + "User" + "</span>" + "Service".
	 */
	private String getFocusingClassName(String className, String keyword) {
		
		// An empty keyword returns the empty string, so the nick for every row is blank when no
		// search term is given.
		if (keyword.equals("")) {
			return keyword;
		}
		
		StringBuilder sb = new StringBuilder();
		
		// 대소문자 구분 없이 찾기 위해 모두 소문자로 변경
		String newClassName = className.toLowerCase();
		// Both strings are lowercased so indexOf matches regardless of case. The slicing below
		// then takes the original casing from className.
		String newKeyword = keyword.toLowerCase();
		
		String prefix = "<span class='search-word'>";		
		// Only the first occurrence is highlighted. Later matches stay plain.
		int index = newClassName.indexOf(newKeyword);
		
		if (index != -1 && index <= className.length()) {
			// end is capped at the class name length so substring cannot run past the end of the
			// name.
			int end = Math.min(index + keyword.length(), className.length());
			// The three slices are escaped separately and the span tags are added as literal
			// markup, so only the inserted tags are left unescaped.
			sb.append(HtmlUtils.htmlEscape(className.substring(0, index)));
			sb.append(prefix);
			sb.append(HtmlUtils.htmlEscape(className.substring(index, end)));
			sb.append("</span>");
			sb.append(HtmlUtils.htmlEscape(className.substring(end)));
		} else {
			// With no match, the whole name is escaped and returned without a span.
			sb.append(HtmlUtils.htmlEscape(className));
		}
		
		return sb.toString();
	}

	/*
	 * Load된 class 리스트의 형태는 다음과 같이 3가지가 존재한다.
	 * 1. 패키지명
	 */
    @RequestMapping(value = "/loadedClasses/nodes", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> childLoadedClassTreeNodes(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent,
    		@RequestParam(value="nodes[]", required = false) String[] nodes, @RequestParam(defaultValue = "true", required = false) boolean isProfile) 
    				throws DataServerException {

    	// nodes[] is optional. null becomes an empty array so the service always receives a
    	// non-null node array.
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    	String[] tmpNodes = new String[0];
    	if (nodes != null) {
    		tmpNodes = nodes;
    	}
    	
    	TLIST tmpList = this.analysisService.getChildLoadedClassTreeNodes(sid, agent, tmpNodes, isProfile);
    	
    	for (int i = 0; i < tmpList.size(); i++) {
    		TMAP tmpMap = (TMAP)tmpList.get(i);
    		
    		// Each row starts as a copy of the service map, and display keys are added on top of
    		// it.
    		Map<String, Object> map = tmpMap.toMap();
    	
			// nodeType is parsed from its string form, so a missing key fails with
			// NullPointerException and a non-numeric value with NumberFormatException.
			int nodeType = Integer.parseInt(map.get("nodeType").toString());
			byte languageType = StrictMap.getByte(tmpMap, "languageType");
        	
    		// node 타입에 따라 형태가 달라지기 때문에 node 타입에 따라 data mapping
        	// node type : 1 = packageNodeName, 2 = simpleClassName, 3 = classPartRemovedFullMethodDescription
    		if (nodeType == 1) {
    			// For package nodes (type 1), name and nick are both the package node name, and
    			// retNick is empty.
    			String tmpName = map.get("packageNodeName").toString();
    			map.put("name", tmpName);
    			map.put("nick", tmpName);
    			map.put("retNick", "");
    			
    		} else if (nodeType == 2) {
    			// Class nodes (type 2) use the simple class name for both name and nick, again
    			// with an empty retNick.
    			String tmpName = map.get("simpleClassName").toString();
    			map.put("name", tmpName);
    			map.put("nick", tmpName);
    			map.put("retNick", "");

    		} else if (nodeType == 3) {
    			// Method nodes (type 3) are parsed with a parser chosen by each row's language
    			// type, so rows in one response may use different parsers.
    			FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
    			
    			String tmpName = map.get("classPartRemovedFullMethodDescription").toString();
    			
    			map.put("name", tmpName);
				// nick is the method name followed by its parameter description, and retNick holds
				// the return type description, with "" passed as the fallback argument. name keeps
				// the raw description.
				map.put("nick", parser.getMethodName(tmpName.toString()) + parser.getAllParameterDescription(tmpName.toString(), true));
				map.put("retNick", parser.getReturnTypeDescription(tmpName.toString(), ""));
    		}
    		
    		// languageType is written back as the byte read through StrictMap. Rows whose nodeType
    		// is not 1, 2 or 3 get no name, nick or retNick but are still added to the list.
    		map.put("languageType", languageType);
    		
    		list.add(map);
    	}
    	
        return list;
    }

    /**
     * agent에 존재하는 class type list return
     *
     * @param sid
     * @param agent agent oid
     * @param clazz class name
     * @return 클래스타입 리스트
     * @throws DataServerException
     */
    @RequestMapping(value = "/classTypes", method = RequestMethod.GET)
    @ResponseBody
    public String findClassTypes(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam String clazz) throws DataServerException {
        // The agent's class type text is run through stackColoring, and the resulting string is
        // returned as the response body.
        return ColoringUtil.stackColoring(agentNowStatService.classTypes(sid, agent, clazz));
    }

    /**
     * stime 부터 etime 까지 otype 별 crud 의 합계를 return 한다. <br/>
     * agent 의 crud 의 합계
     *
     * @param sid
     * @param agent agent oid
     * @param stime
     * @param etime
     * @param otype OBJECT_TYPE (Agent, GROUP, SERVER)
     * @param searchKey 검색어
     * @return crud 정보
     * @throws DataServerException
     */
    @RequestMapping(value = "/crud", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findCrud(@RequestParam short sid, @RequestParam("agent[]") int[] agent, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false) byte otype, @RequestParam(required = false, defaultValue = "") String searchKey) throws DataServerException {
        // agent[] may list several oids, and otype says what kind of objects they are. The service
        // totals the results, and the servlet-context-aware helper formats the TMAP into the
        // response map.
        TMAP table =statisticsAnalysisService.crud(sid, stime, etime, otype, agent, searchKey);
        return new ViewFormatHelper(servletContext).formatCrudToList(table);
    }

    /**
     * dissas 정보 return 한다.
     * @param sid
     * @param agent agent oid
     * @param clazz
     * @param request
     * @return
     * @throws DataServerException
     */
    @RequestMapping(value = "/disassembledCode", method = RequestMethod.GET)
    @ResponseBody
    public String findDisassembledCode(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam String clazz, HttpServletRequest request) throws DataServerException {
        // The login user is read from the session attribute and must hold the disassemble
        // permission. Without it, the handler returns "" and never calls the agent.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser.checkPermission(PermissionDef.DISASSEMBLE_CODE)) {
            return ColoringUtil.stackColoring(agentNowStatService.disassembledCode(sid, agent, clazz));
        }
        return "";
    }

    /**
     * decompile 정보 return 한다.
     * @param sid
     * @param agent agent oid
     * @param clazz
     * @param request
     * @return
     * @throws DataServerException
     */
    @RequestMapping(value = "/decompiledCode", method = RequestMethod.GET)
    @ResponseBody
    public String findDecompiledCodeCode(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam String clazz, HttpServletRequest request) throws DataServerException {
        // Same gate as the handler above, but with the permission constant shown on the next line.
        // A denied user gets "" and the agent is not contacted.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser.checkPermission(PermissionDef.DECOMPILE_CODE)) {
            return ColoringUtil.stackColoring(agentNowStatService.decompiledCode(sid, agent, clazz));
        }
        return "";
    }

    /**
     * Agent 에서 현재 가지고 있는 환경 정보를 반환한다.
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @return List 환경정보
     * @throws DataServerException
     */
    @RequestMapping(value = "/env", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<List<Map<String, Object>>> findEnv(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent) throws DataServerException {
    	// The response is a list of groups. Each group is one value list from formatEnvToList, and
    	// the group keys are not sent.
    	List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();
        TABLE table = agentCheckService.env(sid, agent);        
        if (table != null) {
        	Map<String, List<Map<String, Object>>> map = new ViewFormatHelper().formatEnvToList(table);
        	
        	// Groups are added in the key iteration order of the map returned by the helper. This
        	// handler does not sort them.
        	Iterator<String> iter = map.keySet().iterator();
        	
        	while (iter.hasNext()) {
        		list.add(map.get(iter.next()));
        	}
        }
        
        return list;
    }
    
    @RequestMapping(value = "/jarcheck", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String[] findEnv(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam String clazz) throws DataServerException {    	
        // Returns a two-element array: the requested class name echoed back, then the service's
        // check result. The client can pair each answer with the class it asked about.
        return new String[]{clazz, agentCheckService.jarcheck(sid, agent, clazz)};
    }
    
    @RequestMapping(value = "/servicedump/list", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> serviceDumpList(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, 
    											@RequestParam long sdate, @RequestParam long edate) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        // The full dump list comes from the agent. The sdate and edate range is applied inside
        // formatServiceDumpToList, and a null table gives an empty map with no list key.
        TABLE table = agentControl.serviceDumpList(sid, agent);        
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatServiceDumpToList(table, sdate, edate));
        }
        return map;
    }
    
    @RequestMapping(value = "/servicedump/get", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> serviceDumpGet(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam String fileName) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        // The dump bytes are decoded with the platform default charset. A null result leaves
        // detail out of the map.
        byte[] bytes = agentControl.serviceDumpGet(sid, agent, fileName);
        if (bytes != null) {
            map.put("detail", new String(bytes));
        }
        return map;
    }
    
    @RequestMapping(value = "/servicedump/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean serviceDumpSet(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, HttpServletRequest request) throws DataServerException {
        // Triggering a dump requires the active-service-dump permission. Without it, the handler
        // returns false and the agent is not contacted.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser.checkPermission(PermissionDef.ACTIVE_SERVICE_DUMP)) {
        	agentControl.serviceDump(sid, agent);
            return true;
        }
        return false;
    }
    
    @RequestMapping(value = "/servicedump/delete", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> serviceDumpDelete(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, 
    												@RequestParam("fileNames[]") String[] fileNames) throws DataServerException {
        // Every file name is tried even after a failure, so one failed delete does not stop the
        // remaining ones.
        boolean result = true;
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fileNames.length; i++) {
        	boolean isOk = agentControl.serviceDumpDelete(sid, agent, fileNames[i]);
        	if (!isOk) {
        		result = false;
        	}
        }
        // status is "Y" only if every delete succeeded. An empty fileNames array also gives "Y",
        // because the loop never runs.
        map.put("status", result ? "Y" : "N");        
        return map;
    }
    
    /**
     * Agent 에서 현재 가지고 있는 collection 정보를 반환한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param start 페이징을 위한 시작 값
     * @return Map collection 정보
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findCollection(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam(defaultValue = "0") int start) throws DataServerException {
        int total = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        // This mirrors findFile: paged by start, start echoed back, and total 0 with no list when
        // the table is null.
        TABLE table = agentNowStatService.collections(sid, agent, start);        
        if (table != null) {
            // The two trace-count settings are read from table properties with TypeUtil.cint. They
            // are returned so the client can show the values it may later save through
            // savetraceinfo.
            map.put("minimum_trace_count", TypeUtil.cint(table.getProperty("collection_minimum_trace_count")));
            map.put("auto_stack_trace_count", TypeUtil.cint(table.getProperty("collection_auto_stack_trace_count")));
            map.put("list", new ViewFormatHelper().formatCollectionToList(table));
            total = ((INT) table.getProperty("total")).intValue();
        }
        map.put("total", total);
        map.put("start", start);        
        return map;
    }

    /**
     * Agent 에서 현재 가지고 있는 collection 에서 입력 받은 key 와 일치하는 collection 정보를 반환한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param key collection key
     * @return List 입력받은 key와 일치하는 collection 정보 
     * @throws DataServerException
     */
    @RequestMapping(value = "/find/collection", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> findCollectionByKey(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam(defaultValue = "0") long key) throws DataServerException {
    	// Returns the collections matching one key, formatted by the same helper as the paged
    	// list.
    	TABLE table = agentNowStatService.findCollectionByKey(sid, agent, key);
    	return new ViewFormatHelper().formatCollectionToList(table);
    }
    
    /**
     * collection 정보 중 key 에 해당하는 stack 을 추적 한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param keys 추적을 시작할 collection key
     * @return boolean 최신 collection 정보 갱신 여부
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection/stacktrace", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public boolean collectionStacktrace(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, @RequestParam long[] keys) throws DataServerException {
        // Requests new stack traces for the given collection keys only. The returned boolean is
        // the service's answer.
        return agentNowStatService.collectionsNewStack(sid, agent, keys);
    }

    /**
     * collection 정보의 전체 stack 을 추적 한다.
     *
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @return boolean 최신 collection 정보 갱신 여부
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection/stacktraceall", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public boolean collectionStacktraceAll(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent) throws DataServerException {
        // Requests new stack traces for every collection. The route differs from the keyed call
        // only by the stacktraceall path.
        return agentNowStatService.collectionsNewStackAll(sid, agent);
    }


    /**
     * collection stack 정보를 모두 삭제 한다.
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @return boolean 항상 true return
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection/stackclear", method = RequestMethod.POST)
    @ResponseBody
    public boolean collectionStackClear(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent) throws DataServerException {
    	// Returns true once the clear call returns. Service failures surface as
    	// DataServerException.
    	agentNowStatService.collectionsStackClear(sid, agent);
        return true;
    }
    
    /**
     * Agent 에서 gc 를 실행한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @return boolean 권한이 있어 실행했으면 true
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection/gc")
    @ResponseBody
    public boolean collectionGC(@RequestParam short sid, @RequestParam int agent, HttpServletRequest request) throws DataServerException {
        // Here agent has no default and must be supplied. A user without the GC permission gets
        // false and no gc is run.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser.checkPermission(PermissionDef.GC)) {
        	agentControl.gc(sid, agent);
            return true;
        }
        return false;
    }
    
    /**
     * Agent 에서 현재 가지고 있는 collection 정보를 메모리에 설정한다. 
     * 
     * @param sid
     * @param agent 보고싶은 에이전트의 oid
     * @param mintracecnt
     * @param autotracecnt
     * @return boolean 항상 true return
     * @throws DataServerException
     */
    @RequestMapping(value = "/collection/savetraceinfo", method = RequestMethod.POST)
    @ResponseBody
    public boolean collectionSaveTraceInfo(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, 
    										@RequestParam int mintracecnt, @RequestParam(defaultValue = "30000") int autotracecnt) throws DataServerException {
        // mintracecnt is required. autotracecnt falls back to 30000 when omitted, and both values
        // go to the service in that order.
        agentNowStatService.collectionsSetCtrValueInMemory(sid, agent, mintracecnt, autotracecnt);
        return true;
    }
    
    @RequestMapping(value = "/thread/detail", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findThreadDetail(@RequestParam short sid, @RequestParam(defaultValue = "0") int agent, 
    													@RequestParam long id) throws DataServerException {
    	// Fetches one thread's detail by its id and returns the helper's map form of it.
    	TMAP tmap = agentThreadService.getThreadDetail(sid, agent, id);    	
    	return new ViewFormatHelper().formatThreadDetailToMap(tmap);
    }
    
    @RequestMapping(value = "/performance", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> performanceData(@RequestParam short sid, @RequestParam byte otype, @RequestParam short mxid, 
			    								@RequestParam(defaultValue = "0") int oid, @RequestParam long stime, @RequestParam long etime,
			    								@RequestParam int preferDotCount) throws DataServerException {
    	// preferDotCount goes unchanged to the service along with the object type, metric id, oid
    	// and time range, and the TMAP result is formatted into a map.
    	TMAP tmap = statisticsAnalysisService.findPerformanceData(sid, otype, mxid, oid, stime, etime, preferDotCount);
    	return new ViewFormatHelper().formatPerformancelToMap(tmap);
    }
    
    @RequestMapping(value = "/statistic/names", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> statisticTxcallHour(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime, 
    												@RequestParam(required = false) String hash, @RequestParam(required = false) String name, @RequestParam byte serviceType) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        
        // A missing or empty hash becomes 0. Otherwise it is parsed as a decimal int, and
        // non-numeric text throws NumberFormatException.
        int hashValue = 0;
        if (hash != null && !hash.equals("")) {
        	hashValue = Integer.parseInt(hash);
        }
        
        // name, serviceType and the parsed hash are passed together, and the table is formatted
        // into the list key.
        TABLE table = statisticsAnalysisService.nameList(sid, stime, etime, name, serviceType, hashValue);
        
        map.put("list", new ViewFormatHelper().formatNameToList(table));
        return map;
    }
        
    @RequestMapping(value = "/statistic/appl/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticApplicationRange(@RequestParam short sid, @RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
    	Map<String, Object> map = new HashMap<>();
        // The range statistics are fetched first because their serviceHash column supplies the
        // hashes to resolve. Names are then looked up as SERVICE texts over the same stime and
        // etime window.
        TABLE table = statisticsAnalysisService.application(sid, stime, etime, otype, oids);
        
        TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "serviceHash"), TextTypeDef.SERVICE);
        
        map.put("list", new ViewFormatHelper(servletContext).formatApplicationToList(sid, hashNames, table));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }
    
    @RequestMapping(value = "/statistic/sql/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticSqlRange(@RequestParam short sid, @RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = statisticsAnalysisService.sql(sid, stime, etime, otype, oids);

        // Only SQL texts are resolved for the SQL range. The transaction name map is left empty,
        // and the true flag selects SQL formatting in formatSqlTxToList.
        TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.SQL);
        TYPE_MAP txHashNames = new TYPE_MAP();
        
        map.put("list", new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, true));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }
    
    @RequestMapping(value = "/statistic/txcall/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticTxcallRange(@RequestParam short sid, @RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
    	Map<String, Object> map = new HashMap<>();
        TABLE table = statisticsAnalysisService.txcall(sid, stime, etime, otype, oids);

        // The same hash column is resolved twice, once as SQL text and once as external-call text.
        // The false flag tells the shared formatter this is the txcall variant.
        TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.SQL);
        // txhash
        TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.EXTERNALCALL);
        
        map.put("list", new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, false));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }
    
    @RequestMapping(value = "/statistic/errorcount/range/key", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountGroupByTypeSession(@RequestParam short sid, 
															@RequestParam byte otype, @RequestParam int[] oids, 
															@RequestParam long stime, @RequestParam long etime) throws DataServerException {
    	Map<String, Object> map = new HashMap<>();

		// First step of the error-count pair: the service creates the query and returns a key. The
		// client then calls /statistic/errorcount/range with that key and the same sid.
		map.put("key", statisticsAnalysisService.createGetErrorCountGroupByTypeSession(sid, otype, stime, etime, oids));    
    	map.put("stime", stime);
        map.put("etime", etime);
    	
    	return map;
    }
    
    @RequestMapping(value = "/statistic/errorcount/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getErrorCountGroupByTypeBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
    	// Second step: returns whatever result the service has stored under the key from the call
    	// above.
    	return statisticsAnalysisService.getErrorCountGroupByTypeBySession(sid, key);
    }    
        
    @RequestMapping(value = "/statistic/errorcount/service/range/key", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountForOneApplicationSession(@RequestParam short sid, @RequestParam byte otype, @RequestParam int hash,
					    												@RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();

        // Same two-step pattern, limited to one application hash. The returned key is used with
        // /statistic/errorcount/service/range.
        map.put("key", statisticsAnalysisService.createGetErrorCountForOneApplicationSession(sid, otype, stime, etime, oids, hash));
        map.put("stime", stime);
        map.put("etime", etime);

        return map;
    }

    @RequestMapping(value = "/statistic/errorcount/service/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getErrorCountForOneApplicationBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
        // Fetches the single-application error counts created by the key endpoint above.
        return statisticsAnalysisService.getErrorCountForOneApplicationBySession(sid, key);
    }
    
    @RequestMapping(value= "/statistic/applcount/range/key", params="format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountForOneTypeSession(@RequestParam short sid, @RequestParam byte otype, @RequestParam short etype,
					    										@RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();

        // Creates a session for one error type, given by etype, across the listed oids. Its key is
        // read back through /statistic/applcount/range.
        map.put("key", statisticsAnalysisService.createGetErrorCountForOneTypeSession(sid, otype, stime, etime, oids, etype));
        map.put("stime", stime);
        map.put("etime", etime);

        return map;
    }

	@RequestMapping(value = "/statistic/applcount/range", params = "format=json", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getErrorCountGroupForOneTypeBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
		// Returns the per-type results stored under the key from the applcount key endpoint.
		return statisticsAnalysisService.getErrorCountGroupForOneTypeBySession(sid, key);
	}
	
    @RequestMapping(value = "/searchclass", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> searchClesses(@RequestParam short sid, @RequestParam int oid, @RequestParam byte type, @RequestParam String keyword, @RequestParam int limit) 
    		throws DataServerException {
    	// The service map's list entry is cast without a check. A missing entry returns null to
    	// the client.
    	Map<String, Object> result = analysisService.getSerachClassList(sid, oid, type, keyword, limit);
    	return (List<Map<String, Object>>)result.get("list");
    }
    
    @RequestMapping(value = "/modifyfile", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> modifyFile(@RequestParam short sid, @RequestParam int oid, @RequestParam String keyword, @RequestParam int limit, 
    									@RequestParam long stime, @RequestParam long etime) 
    									throws DataServerException {
    	// Pass-through: keyword, limit and the time window go to the service, and its map is
    	// returned as is.
    	return analysisService.getModifiedFileList(sid, oid, keyword, limit, stime, etime);
    }
    
    @RequestMapping(value = "/methodStacktrace/add", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean addReceivedStackClass(@RequestParam short sid, @RequestParam int oid, @RequestParam String clazz) 
    		throws DataServerException {
    	// The service answers with a result code, and only 1 is reported as success. Any other
    	// code becomes false.
    	byte resultCode = analysisService.addReceivedStackClass(sid, oid, clazz);
    	return (1 == resultCode);    			
    }
    
    @RequestMapping(value = "/methodStacktrace/remove", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean addReceivedStackClass(@RequestParam short sid, @RequestParam int oid, @RequestParam("keys[]") long[] keys) 
    		throws DataServerException {
    	// This overload shares the Java name of the add handler but maps to the remove route and
    	// takes keys[]. Again, only result code 1 counts as success.
    	byte resultCode = analysisService.removeStackClasses(sid, oid, keys);
    	return (1 == resultCode);    			
    }
    
    @RequestMapping(value = "/methodStacktrace/list", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> getReceivedStackClasses(@RequestParam short sid, @RequestParam int oid) 
    		throws DataServerException {
    	// Returns only the list entry of the service map, cast without a check.
    	Map<String, Object> result = analysisService.getReceivedStackClasses(sid, oid);
    	return (List<Map<String, Object>>)result.get("list");
    }

    @RequestMapping(value = "/methodStacktrace/receive", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean receiveNewStack(@RequestParam short sid, @RequestParam int oid, @RequestParam long key) 
    		throws DataServerException {
    	// Requests a new stack for one registered class key. Result code 1 maps to true.
    	byte resultCode = analysisService.receiveNewStack(sid, oid, key);
    	return (1 == resultCode);    			
    }
    
    @RequestMapping(value = "/methodStacktrace/clear", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean clearAllStackClass(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
    	// Clears every registered stack class for the agent, with the same result-code rule.
    	byte resultCode = analysisService.clearAllNewStack(sid, oid);
    	return (1 == resultCode);    			
    }
    
    @RequestMapping(value = "/find/methodStacktrace", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findMethodStacktraceByKey(@RequestParam short sid, @RequestParam(defaultValue = "0") int oid, @RequestParam(defaultValue = "0") long key) throws DataServerException {    	
    	// There is no keyed lookup on the service, so the whole registered list is fetched and
    	// searched here.
    	Map<String, Object> result = analysisService.getReceivedStackClasses(sid, oid);
    	List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("list");
    	
    	for (int i = 0; i < list.size(); i++) {
    		Map<String, Object> map = list.get(i);
    		
    		// Each entry's key is cast to Long and unboxed before comparison, so entries must
    		// store the key as a Long.
    		long target = (Long)map.get("key");
    		
    		if (key == target) {
    			return map;
    		}
    	}
    	
    	// The first entry with a matching key is returned. If none matches, the response body is
    	// null.
    	return null;
    }
    
    @RequestMapping(value = "/userAgent/session", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> createUserAgentSummarySession(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList) throws DataServerException {
    	String session = analysisService.createUserAgentSummarySession(sid, stime, etime, otype, oidList);
    	
    	Map<String, Object> result = new HashMap<>();
    	result.put("session", session);
    	
    	return result;
    }
    
    @RequestMapping(value = "/userAgent/list", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getUserAgentSummaryList(@RequestParam short sid, String session) throws DataServerException {
    	// Fetches the summary stored under the session string from the session endpoint.
    	return analysisService.getUserAgentSummaryBySession(sid, session);
    }
    
    @RequestMapping(value = "/service/application/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime,
    								@RequestParam(required = false, defaultValue = "0") int hash, @RequestParam(required = false) String gtype) throws DataServerException, JSONException {    	
		
    	// APPLICATION_NAME is the default grouping. When gtype is given it is uppercased and
    	// matched to a constant by name, so "application_name" selects APPLICATION_NAME, and an
    	// unknown name throws IllegalArgumentException.
    	StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.APPLICATION_NAME;
    	if (gtype != null) {
    		groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
    	}
    	
		// oidsBySid is parsed as JSON into per-sid oid groups, and bad JSON surfaces as
		// JSONException. The returned key is what /service/application/data expects.
		return statisticsAnalysisService.getSessionKeyForApplication(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash, groupType);
    }
    
    @RequestMapping(value = "/service/application/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Returns a partial response for the session key. The client is expected to use the same
        // key for every data call on that query.
        return statisticsAnalysisService.getApplicationWithSessionKey(sessionKey);
    }  
    
    @RequestMapping(value = "/service/sql/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticSQLRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime,
								@RequestParam(required = false, defaultValue = "0") int hash, @RequestParam(required = false) String gtype) throws DataServerException, JSONException {    	
		
    	// SQL grouping defaults to REMOTE_CALL_NAME, not the application default. gtype is mapped
    	// to a constant the same way as above.
    	StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.REMOTE_CALL_NAME;
    	if (gtype != null) {
    		groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
    	}
    	
		// Starts the SQL statistics query for the parsed oid groups and returns the key that
		// /service/sql/data reads.
		return statisticsAnalysisService.getSessionKeyForSQL(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash, groupType);
    }
    
    @RequestMapping(value = "/service/sql/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticSQLRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches SQL statistics for a key created by /service/sql/key.
        return statisticsAnalysisService.getSQLWithSessionKey(sessionKey);
    }
    
    @RequestMapping(value = "/service/externalcall/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticExternalCallRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime,
								@RequestParam(required = false, defaultValue = "0") int hash, @RequestParam(required = false) String gtype) throws DataServerException, JSONException {    	
		
    	// External-call grouping also defaults to REMOTE_CALL_NAME, and any explicit gtype must
    	// name a constant.
    	StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.REMOTE_CALL_NAME;
    	if (gtype != null) {
    		groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
    	}
    	
		// Starts the external-call statistics query and returns the key that
		// /service/externalcall/data reads.
		return statisticsAnalysisService.getSessionKeyForExternalCall(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash, groupType);
    }
    
    @RequestMapping(value = "/service/externalcall/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticExternalCallRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches external-call statistics for the key from the matching key endpoint.
        return statisticsAnalysisService.getExternalCallWithSessionKey(sessionKey);
    }
    
    @RequestMapping(value = "/service/error/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticErrorRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime,
								@RequestParam(required = false) String gtype,
                                @RequestParam(required = false, defaultValue = "0") short type) throws DataServerException, JSONException {

        // Error grouping defaults to ERROR_TYPE. type defaults to 0 when the request omits it, and
        // the service receives both.
        StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.ERROR_TYPE;
    	if (gtype != null) {
    		groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
    	}

		// Note the argument order: groupType comes before type, unlike the hash-based key calls
		// above.
		return statisticsAnalysisService.getSessionKeyForError(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, groupType, type);
    }
    
    @RequestMapping(value = "/service/error/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticErrorRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches error statistics for a key created by /service/error/key.
        return statisticsAnalysisService.getErrorWithSessionKey(sessionKey);
    }
    
    @RequestMapping(value = "/service/application/sql/detail/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationWithSQLDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
    	// The SQL-detail key is created with byte 2. The paired data call below passes the same 2,
    	// and the two must stay in step.
    	return statisticsAnalysisService.getSessionKeyForApplicationDetail(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash, (byte) 2);
    }

    @RequestMapping(value = "/service/application/sql/detail/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationWithSQLDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Uses the same byte 2 as the SQL-detail key endpoint, so the service reads the result
        // kind it stored.
        return statisticsAnalysisService.getApplicationDetailWithSessionKey(sessionKey, (byte) 2);
    }
        
    @RequestMapping(value = "/service/application/externalcall/detail/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationnWithExternalCallDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
    	// The external-call detail key uses byte 3, and its data endpoint passes the same value.
    	return statisticsAnalysisService.getSessionKeyForApplicationDetail(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash, (byte) 3);
    }
    
    @RequestMapping(value = "/service/application/externalcall/detail/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationWithExternalCallDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Must keep passing 3 to match the key created by the external-call detail key endpoint.
        return statisticsAnalysisService.getApplicationDetailWithSessionKey(sessionKey, (byte) 3);
    }
    
    @RequestMapping(value = "/service/sql/detail/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticSQLDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {    	
		// Creates a SQL detail session for one hash across the parsed oid groups. The key is read
		// by /service/sql/detail/data.
		return statisticsAnalysisService.getSessionKeyForSQLDetail(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash);
    }
    
    @RequestMapping(value = "/service/sql/detail/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticSQLDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches SQL detail rows for a key from /service/sql/detail/key.
        return statisticsAnalysisService.getSQLDetailWithSessionKey(sessionKey);
    }
    
    
    @RequestMapping(value = "/service/externalcall/detail/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticExternalCallDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {    	
		// Creates an external-call detail session for one hash. The key is read by
		// /service/externalcall/detail/data.
		return statisticsAnalysisService.getSessionKeyForExternalCallDetail(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, hash);
    }
    
    @RequestMapping(value = "/service/externalcall/detail/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticExternalCallDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches external-call detail rows for the key from the matching key endpoint.
        return statisticsAnalysisService.getExternalCallDetailWithSessionKey(sessionKey);
    }
    
    @RequestMapping(value = "/service/error/detail/key", method = RequestMethod.POST)
    @ResponseBody
    public String statisticErrorDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam short type) throws DataServerException, JSONException {    	
		// Here type is required, unlike the non-detail error key endpoint where it defaults to 0.
		return statisticsAnalysisService.getSessionKeyForErrorDetail(JSONUtil.getDomainToOids(oidsBySid), stime, etime, otype, type);
    }
    
    @RequestMapping(value = "/service/error/detail/data", method = RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticErrorDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        // Fetches error detail rows for a key created by /service/error/detail/key.
        return statisticsAnalysisService.getErrorDetailWithSessionKey(sessionKey);
    }
}
