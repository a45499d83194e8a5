/*
 * Wraps one profiled SQL statement and renders it as a multi-line block. The block holds the
 * execute method label, the elapsed milliseconds when positive, the SQL text looked up by key, and
 * parameter lines. Inline parameter values (param1) and bound key=value pairs (param2) are both
 * extracted from that SQL text for the given language type, with angle-bracket tags stripped. The
 * boolean variant of getFormat can leave out the bound parameters and adds a session line when a
 * DB session id is present.
 */
package com.draredor.view.wrapper;

import jennifer.lang.INT;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiSql;
import jennifer.util.StringUtils;

public class PiSqlFormat extends PiDataFormat {
    private PiSql sql;
    private TYPE_MAP map;
    private final byte languageType;
    
    public PiSqlFormat(PiSql sql, TYPE_MAP map, byte languageType) {
        this.sql = sql;
        this.map = map;
        this.languageType = languageType;
    }

    public String getFormat()
    {
        StringBuilder format = new StringBuilder();
        // toString throws a RuntimeException for any executeMethod code outside its listed cases,
        // so formatting fails instead of printing a label.
        format.append(PiSqlFormat.toString(sql.executeMethod));
        if (sql.time > 0) {
            format.append(String.format(" [%,d ms]", sql.time));
        }
        // Continuation lines start with CRLF and a fixed run of spaces. The parameter lines below
        // end with a bare LF.
        format.append(String.format("\r\n%s","                                   "+getKeyValue()));
        String sql_text = getKeyValue(); 
        String prm2_text = constructParam2String(sql_text);
        String prm1_text = constructParam1String(sql_text);
        // The four branches decide which labels appear: param1 alone, param2 alone, both on one
        // line, or just a CRLF when both strings are empty.
        if(prm1_text.length() > 0 && prm2_text.length() == 0){	
        	format.append(String.format("\r\n                                   param1:[%s]\n",prm1_text));
        }else if(prm1_text.length() == 0  && prm2_text.length() > 0){
        	format.append(String.format("\r\n                                   param2:[%s]\n",prm2_text));
        }else if(prm1_text.length() > 0  && prm2_text.length() > 0){
        	format.append(String.format("\r\n                                   param1:[%1$s] param2:[%2$s]\n",prm1_text,prm2_text));
        }else{
        	format.append(String.format("\r\n"));
        }
        
        return format.toString();
    }
    
    /* sql parameter option setting */  
    public String getFormat(boolean is_sql_params)
    {
        StringBuilder format = new StringBuilder();
        format.append(PiSqlFormat.toString(sql.executeMethod));
        if (sql.time > 0) {
            format.append(String.format(" [%,d ms]", sql.time));
        }
        format.append(String.format("\r\n%s","                                   "+getKeyValue()));
        String sql_text = getKeyValue(); 
        String prm1_text = constructParam1String(sql_text);
        // When is_sql_params is false, the bound parameters are never extracted. A param1 line is
        // added only if it has content, and nothing is added otherwise.
        if(is_sql_params){
            String prm2_text = constructParam2String(sql_text);
            if(prm1_text.length() > 0 && prm2_text.length() == 0){	
            	format.append(String.format("\r\n                                   param1:[%s]\n",prm1_text));
            }else if(prm1_text.length() == 0  && prm2_text.length() > 0){
            	format.append(String.format("\r\n                                   param2:[%s]\n",prm2_text));
            }else if(prm1_text.length() > 0  && prm2_text.length() > 0){
            	format.append(String.format("\r\n                                   param1:[%1$s] param2:[%2$s]\n",prm1_text,prm2_text));
            }else{
            	format.append(String.format("\r\n"));
            }        	
        }else{
        	if(prm1_text.length() > 0)  format.append(String.format("\r\n                                   param1:[%s]\n",prm1_text));
        }
        // A dbSessionIdOrN1 of -1 or less omits the session line. Zero or more is printed, so 42
        // gives "session:[42]".
        if(sql.dbSessionIdOrN1 > -1) {
        	format.append(String.format("                                   session:[%s]\n",sql.dbSessionIdOrN1));
        }
        
        return format.toString();
    }
    
    /**
     * Collects the inline parameter values and joins them with "," through arrayToString. When the
     * lookup returns null, the result stays empty.
     */
    private String constructParam1String(String sql_text) {
        String result = "";

        InlineParameter[] inline = sql.getInlineParametersOrNull(sql_text, languageType);
        if(inline != null){
            String[] arr = new String[inline.length];
            for(int i = 0; i < arr.length; i++){
                arr[i] = inline[i].value;
            }
            result = StringUtils.arrayToString(arr, ",");
        }

        // Tags are stripped only when both "<" and ">" occur. Each "<" up to the next ">" is
        // removed, so "a<b>c" becomes "ac", while "1>2,<x" has no match and stays unchanged.
        if ((result.indexOf("<") != -1) && (result.indexOf(">") != -1)) {
            result = result.replaceAll("<[^>]*>", "");
        }
        return result;
    }

    /**
     * Builds key=value pairs from the bound parameters. Keys 1 and 2 with values x and y give
     * "1=x,2=y" when arrayToString joins with ",". Tags are stripped the same way as for param1.
     */
    private String constructParam2String(String sql_text) {
        String result = "";
        BoundParameter[] bound = sql.getBoundParametersOrNull(sql_text, languageType);
        if(bound != null){	
            String[] arr = new String[bound.length];
            for(int i = 0; i < arr.length; i++){
                arr[i] = bound[i].key + "=" + bound[i].value;
            }
            result = StringUtils.arrayToString(arr, ",");
        }

        if ((result.indexOf("<") != -1) && (result.indexOf(">") != -1)) {
            result = result.replaceAll("<[^>]*>", "");
        }
        return result;
    }

    /**
     * Maps an executeMethod code to a label. Codes 1, 5 and 11 give the query label; 2 and 6 give
     * the update label; 3, 7 and 12 give the plain execute label; 4 and 8 give the batch label.
     * Any other code throws.
     */
    public static String toString(byte sqlXType) {
        switch (sqlXType) {
        case 1:
        case 5:
        case 11:
            return "SQL-EXECUTE-QUERY";
        case 2:
        case 6:
            return "SQL-EXECUTE-UPDATE";
        case 3:
        case 7:
        case 12:
            return "SQL-EXECUTE";
        case 4:
        case 8:
            return "SQL-EXECUTE-BATCH";
        default:
            throw new RuntimeException("Unknown Type: " + sqlXType);
        }
    }

    /**
     * A null map or a missing key gives an empty string. In that case the SQL line holds only
     * indentation, and parameter extraction runs on empty text.
     */
    public String getKeyValue() {
        TYPE nameOrNull = null;
        if (this.map != null) {
            nameOrNull = this.map.get(new INT(this.sql.key));
        }
        return nameOrNull != null ? nameOrNull.getStringValue() : "";
    }

    public int getType() {
        return sql.type;
    }
    
    public PiSql getData() {
        return sql;
    }
    
    public int getIdx() {
        return this.sql.idx;
    }
    
    public long getSTime(){
        return this.sql.stime;
    }
    
    public long getTime() {
        return this.sql.time;
    }
    
    public long getCPU() {
        return this.sql.cpu;
    }
    
    public long getSCPU(){
        return this.sql.scpu;
    }
}
