/*
 * Builds a link to an external service's detail page for one transaction step. It first asks that
 * service whether it holds data for an identifier derived from the transaction id and sequence,
 * and returns the link only if it does. The identifier, instance name and access token travel as
 * query parameters on both the check and the returned link. The method returns null when either
 * config value is missing or the service answers exactly "false".
 */
package com.draredor.view.web;

import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/anotherService")
public class AnotherServiceController extends BaseController {

    @RequestMapping(value = "/sherpaOracle", method = RequestMethod.POST)
    public @ResponseBody
    String getSherpaOracleUrlForTransaction(@RequestParam(defaultValue = "sqlDetail", required = false) String type,
                                            @RequestParam String txid,
                                            @RequestParam int seq,
                                            @RequestParam String name,
                                            @RequestParam long time)
            throws DataServerException, IOException, JSONException {
        String url = ConfigValue.sherpaoracle_server_url;
        String token = ConfigValue.sherpaoracle_access_token;
        // Without a configured server URL and token, the response body is empty rather than an
        // error.
        if (url == null || token == null) return null;
        // txid must be a decimal number, or parseLong throws. For example, "255" becomes hex "ff".
        String key1 = Long.toHexString(Long.parseLong(txid));
        String key2 = Integer.toHexString(seq);

        // The identifier is 24 hex digits: "255" and seq 10 give "00000000000000ff" + "0000000a".
        // A hex value longer than its width is kept whole, not cut.
        String uuid = getBlank(16, key1) + getBlank(8, key2);

        String params = "instanceName=" + URLEncoder.encode(name, "UTF-8") + "&uuid=" + uuid + "&accessToken=" + token;
        if (existDataByUUID(url + "doExistDataByUUID.json?" + params)) {
            // The type is used as the page name, so the default gives "sqlDetail.do?" followed by
            // the same parameters as the check.
            String result = url + URLEncoder.encode(type, "UTF-8") + ".do?" + params;
            if (type.equals("sessionDetail")) {
                // time is in milliseconds and is sent as whole seconds in hex, padded to 8 digits:
                // 5000 ms gives "00000005".
                result += ("&logTime=" + getBlank(8, Long.toHexString(time / 1000)));
            }
            return result;
        } else return null;
    }

    // Left-pads the value with zeros up to the given length.
    public static String getBlank(int count, String value) {
        StringBuffer sb = new StringBuffer();
        // When value is already count characters or longer, len is zero or negative and value is
        // returned unchanged.
        int len = count - value.length();
        for (int i = 0; i < len; i++) {
            sb.append("0");
        }

        return sb.toString() + value;

    }

    /**
     * Sends a GET and joins the body's lines with their line breaks dropped. Only the exact body
     * "false" means no data, so an empty or any other body counts as present.
     */
    private boolean existDataByUUID(String url) throws IOException {


        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // optional default is GET
        con.setRequestMethod("GET");

        StringBuffer response = new StringBuffer();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()))) {
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            // Disconnects whether or not reading succeeded.
            con.disconnect();
        }

        if (response.toString().equals("false")) return false;
        else return true;

    }
}
