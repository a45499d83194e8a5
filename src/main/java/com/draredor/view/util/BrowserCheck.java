package com.draredor.view.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserCheck 
{
    /**
     * Checks whether the user agent reports Chrome or Chromium version 47 or below.
     * @param userAgent
     * @return
     */
    public static boolean isChrome47VersionBelow(String userAgent){
        // Takes the major version, the digits after "Chrome/" or "Chromium/" up to the first dot.
        // "Chrome/47.0.2526" gives 47, so true.
        Pattern pattern = Pattern.compile("Chrom(e|ium)\\/([0-9]+)\\.");
        Matcher matcher = pattern.matcher(userAgent);
        if(matcher.find()){
            int chromeVersion = Integer.parseInt(matcher.group(2), 10);
            if(chromeVersion <=  47) { 
                return true; 
            }else{ 
                return false;  
            }
        }else{
            // A user agent with no Chrome or Chromium token counts as not below.
            return false;
        }
    }
}
