package com.draredor.view.util;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.draredor.view.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 1. get data from google spread sheet.
 * 2. generate properties files.
 * 3. generate message.jsp
 */
public class MessageBuilder {

	/**
	 * A spreadsheet is chosen when its lower-cased title contains DOC_KEY; the first match wins.
	 */
	public static final String DOC_URL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
	public static final String DOC_KEY = "jennifer5 message";

	public static final String PROP_PATH = "resource/i18n/";
	public static final String KO_PATH = PROP_PATH + "message_ko.properties";
	public static final String EN_PATH = PROP_PATH + "message_en.properties";
	

	/**
	 * Used only by the deprecated script generator; sync writes "\n" line ends.
	 */
	public static final String EOL = System.getProperty("line.separator");

	private static CharSequence getAscii(CharSequence cs) {
		if (cs == null)
			return "";

		int len = cs.length();
		StringBuilder sb = new StringBuilder();
		String tmp = "";

		for (int i = 0; i < len; i++) {
			if (cs.charAt(i) != '"') {
				tmp = Integer.toHexString(cs.charAt(i));
				String code = "\\u" + "0000".substring(tmp.length()) + tmp;
				
				if( !code.equals("\\u000a") )  // 줄바꿈 문자(0x0a)는 제외한다.
				    sb.append(code);
			}
		}

		return sb.toString();
	}
	
	/**
	 * The list feed URL is the first worksheet's id, with "worksheets" replaced by "list" and
	 * "/private/full" appended. Returns null when no title matches or a request fails.
	 */
	private static URL getDocUrl(String accessToken) {
		try {
			SpreadsheetService service = GoogleDocsDef.getSpreadsheetService(accessToken);
			
			SpreadsheetFeed feed = service.getFeed(new URL(DOC_URL), SpreadsheetFeed.class);
			
			List<SpreadsheetEntry> spreadsheets = feed.getEntries();
			
			for (SpreadsheetEntry entry : spreadsheets) {
				if (entry.getTitle().getPlainText().toLowerCase().contains(DOC_KEY)) {
					List<WorksheetEntry> sheets = entry.getWorksheets();
					String url = sheets.get(0).getId().replace("worksheets", "list") + "/private/full";
					return new URL(url);
				}
			}
		} catch (AuthenticationException e) {
			LogUtil.error(e);
		} catch (ServiceException e) {
			LogUtil.error(e);
		} catch (IOException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * The first sheet row is a count row holding, per column, a number of blank cells. A positive
	 * count in key, ko or en aborts the sync unless isForce. Every later row is a message. Each
	 * column other than key becomes message_<tag>.properties under src/main/resources, relative to
	 * user.dir.
	 */
	@SuppressWarnings("unchecked")
	public static String sync(String accessToken, boolean isForce) {
		String resultMsg = "";
		Map<String, StringBuffer> props = new HashMap<String, StringBuffer>();
		List<Map<String, MessageRow>> msgList = new ArrayList<Map<String, MessageRow>>();

		ListFeed listFeed = null;
		boolean isMessage = false;
		boolean isError = false;

		try {
			SpreadsheetService service = GoogleDocsDef.getSpreadsheetService(accessToken);
			
			URL docUrl = getDocUrl(accessToken);
			if (docUrl != null)
				listFeed = service.getFeed(docUrl, ListFeed.class);
			
		} catch (AuthenticationException e) {
			LogUtil.error(e);
		} catch (ServiceException e) {
			LogUtil.error(e);
		} catch (IOException e) {
			LogUtil.error(e);
		}

		if (listFeed == null) {
			resultMsg = "Fail synchronization message";
			LogUtil.info(resultMsg);
			return resultMsg;
		}

		// isMessage is false only for the first entry, so the count row is checked once and never
		// collected as a message.
		for (ListEntry row : listFeed.getEntries()) {
			if (isMessage) {
				Map<String, MessageRow> r = new HashMap<String, MessageRow>();
				
				for (String tag : row.getCustomElements().getTags()) {
					if (tag.equals("key")) {
						continue;
					}
					MessageRow mr = new MessageRow();
					
					String msg = row.getCustomElements().getValue(tag);
					String enMsg = row.getCustomElements().getValue("en");
					
					mr.setKey(row.getCustomElements().getValue("key"));
					// ko and en keep blank cells as they are; getAscii turns null into "".
					if(tag.equals("ko") || tag.equals("en")) {
						mr.setValue(msg);
					} else {
						// ko, en 이 아닌 언어에서 번역되지 않은 메세지는 영어 값으로 대체한다.
						mr.setValue(msg == null ? enMsg : msg);
					}
					r.put(tag, mr);
				}
				
				msgList.add(r);
			}
			
			if (!isMessage) {
				ListEntry count = listFeed.getEntries().get(0);
				
				for (String tag : count.getCustomElements().getTags()) {
					// Each count cell must be an integer, or parseInt throws
					// NumberFormatException.
					int blank = Integer.parseInt(row.getCustomElements().getValue(tag));
					
					if (blank > 0 && !isForce && (tag.equals("key") || tag.equals("ko") || tag.equals("en"))) {
						isError = true;
					}
				}
				
				isMessage = true;
			}
		}
		
		if (isError) {
			resultMsg = "Fail synchronization message";
		} else {
			for (int i = 0; i < msgList.size(); i++) {
				Map<String, MessageRow> m = msgList.get(i);
			
				Iterator<String> iterator = m.keySet().iterator();
			
				while (iterator.hasNext()) {
					String key = iterator.next();
					
					if (!props.containsKey(key)) {
						StringBuffer sb = new StringBuffer();
						// Each file starts with a "charset" line, which is why upload skips that
						// key. Entries are "key value" separated by a space, a separator
						// Properties accepts.
						sb.append("charset KSC5601\n\n");
						props.put(key, sb);
					}
					
					MessageRow mr = m.get(key);
					props.get(key).append(mr.getKey() + " " + getAscii(mr.getValue()) + "\n");
				}
			}
		
			Iterator<String> iterator = props.keySet().iterator();
			
			while (iterator.hasNext()) {
				String key = iterator.next();
				BufferedWriter bw = null;
				FileWriter fw = null;
			
				try {
					File f = new File( System.getProperty("user.dir") + "/src/main/resources/" + PROP_PATH + "message_" + key + ".properties");
					fw = new FileWriter(f);
					bw =  new BufferedWriter(fw);
					bw.write(props.get(key).toString());
					bw.flush();
					bw.close();
				} catch (FileNotFoundException e) {
					LogUtil.error(e);
					isError = true;
				} catch (IOException e) {
					LogUtil.error(e);
					isError = true;
				} finally {
					try {
						if (bw != null) bw.close(); else if (fw != null) fw.close();
					} catch (IOException e) {
						LogUtil.error(e);
					}
				}
			}
			
			// Only the keys of the ko file end up in message.jsp.
			if (props.containsKey("ko"))
				syncScript(props.get("ko"));
			
			resultMsg = isError ? "Fail synchronization message" : "Complete synchronization message";
		}
		LogUtil.info(resultMsg);
		return resultMsg;
	}
	
	/**
	 * Fills the [[message]] placeholder of the classpath template message.jsp with one line per
	 * key. Each line reads the text through I18nManager when the page renders, so the script holds
	 * keys, not texts. The template is opened via getFile, so it must be a plain file on disk.
	 */
	private static void syncScript(StringBuffer text) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
	        classLoader = ClassLoader.getSystemClassLoader();
		}
		URL template = classLoader.getResource( PROP_PATH + "message.jsp");

		String[] rows = text.toString().split("\n");
		
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(new File(template.getFile())));
			String line = null;
			
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\r\n");
			}
			br.close();
			
			StringBuilder prop = new StringBuilder();
			
			for (String row : rows) {

				String key = row.split(" ")[0];
				
				prop.append("            ").append("this.messages['").append(key);
				prop.append("'] = \"<%= I18nManager.get(user, \"").append(key).append("\") %>\";\r\n");
			}

			try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(System.getProperty("user.dir") + "/src/main/webapp/script/message.jsp")))) {
				bw.write(sb.toString().replaceAll("\\[\\[message\\]\\]", prop.toString()));
			}

			LogUtil.info("Message script file created");
		} catch (FileNotFoundException e) {
			LogUtil.error(e);
		} catch (IOException e) {
			LogUtil.error(e);
		}
	}
	
	@Deprecated
	private static void generateScript(String lang, String file) {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            URL template = classLoader.getResource( PROP_PATH + "message.template");
            // read script template.
            FileInputStream fin                    = new FileInputStream(template.getPath());
            InputStreamReader isr                        = new InputStreamReader(fin);
            BufferedReader    br                    = new BufferedReader(isr);

            String            line                = "";
            StringBuffer        sb                    = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line).append(EOL);
            }
            String text = sb.toString();

            // read message properties.
            URL url = classLoader.getResource(PROP_PATH + "message_"+ lang +".properties");
            
            FileInputStream fis                    = new FileInputStream(url.getFile());
            // keys() returns the keys in sorted order.
            Properties         prop                = new Properties() {
                @Override
                public synchronized Enumeration<Object> keys() {
                    return   Collections.enumeration(new TreeSet<Object>(super.keySet()));
                }
            };

            prop.load( new BufferedInputStream(fis));

            JSONObject obj                        = new JSONObject();
            Enumeration<Object> propList        = prop.keys();
            while (propList.hasMoreElements()) {
                String key                     = (String) propList.nextElement();
                String value                     = prop.getProperty(key);
                obj.put(key, value);
            }

            text = text.replace("[[message]]", obj.toString(4));

            File f = new File( System.getProperty("user.dir") +  "/src/main/webapp/script/message/message_"+ file + ".js");
            if( !f.exists() )
                f.createNewFile();
            BufferedWriter fw = new BufferedWriter (new FileWriter (f ));
            fw.write(text);
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Deprecated
	public static void generateScriptAll() {
        generateScript("en", "en");
        generateScript("ko", "ko");
        generateScript("ja", "ja");
        generateScript("de", "de");
        generateScript("es", "es");
        generateScript("fr", "fr");
        generateScript("zh", "zh");
	}
	
    public static void main(String[] args) {
        
    }
	
	/**
	 * Fills the sheet only when it has no rows, one row per ko key other than charset, with the en
	 * text or "" beside it. A sheet with any rows is left as is and "Upload Fail!!!" is logged.
	 */
	public static void upload(String accessToken) {
		try {
			SpreadsheetService service = GoogleDocsDef.getSpreadsheetService(accessToken);
			
			URL docUrl = getDocUrl(accessToken);
			ListFeed listFeed = docUrl == null ? null : service.getFeed(docUrl, ListFeed.class);

			if (listFeed != null && listFeed.getEntries().size() == 0) {
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		        if (classLoader == null) {
		            classLoader = ClassLoader.getSystemClassLoader();
		        }
				URL ko_url = classLoader.getResource(PROP_PATH + "message_ko.properties");
	            URL en_url = classLoader.getResource(PROP_PATH + "message_en.properties");
	            
	            FileInputStream ko_fis = new FileInputStream(ko_url.getFile());
	            FileInputStream en_fis = new FileInputStream(en_url.getFile());
	            
	            // Sorted keys make the rows go into the sheet in key order.
	            Properties ko_prop = new Properties() {
	                @Override
	                public synchronized Enumeration<Object> keys() {
	                    return   Collections.enumeration(new TreeSet<Object>(super.keySet()));
	                }
	            };
	            Properties en_prop = new Properties();

	            ko_prop.load(new BufferedInputStream(ko_fis));
	            en_prop.load(new BufferedInputStream(en_fis));
	            ko_fis.close();
	            en_fis.close();
	            
	            Enumeration<Object> propList = ko_prop.keys();

	            while (propList.hasMoreElements()) {
	                String key = (String) propList.nextElement(); 

	                if (!key.equals("charset")) {
	                	String ko_value = ko_prop.getProperty(key);
	                	String en_value = en_prop.getProperty(key);

	                	if (en_value == null) {
	                		en_value = "";
	                	}
	                	
	                	ListEntry row = new ListEntry();
	                	row.getCustomElements().setValueLocal("key", key);
	                	row.getCustomElements().setValueLocal("ko", ko_value);
	                	row.getCustomElements().setValueLocal("en", en_value);
	                	service.insert(getDocUrl(accessToken), row);
	                	
	                	System.out.println("Upload: " + key + ", " + ko_value + ", " + en_value);
	                }
	            }
	            
	            
				LogUtil.info("Upload Success!!!");
			} else {
				LogUtil.info("Upload Fail!!!");
			}
		} catch (AuthenticationException e) {
			LogUtil.error(e);
		} catch (ServiceException e) {
			LogUtil.error(e);
		} catch (IOException e) {
			LogUtil.error(e);
		}
	}
}
