/*
 * Serves the business group tree under "/biz", plus a CSV upload that is returned as decoded text.
 * Saving turns a JSON array of rows into a six-column table for BusinessService. Listing formats
 * that service's table into maps and flags each row with existData. The flag is true when no time
 * range is given, and otherwise comes from BusinessService. The multi-domain listing puts a parent
 * row per data server in front of its groups and prefixes their tree indices. The upload tries a
 * fixed list of charsets in turn and uses the first that decodes the whole file.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.BusinessService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/biz")
public class BusinessController extends BaseController {

    @Autowired
    private BusinessService businessService;
    @Autowired
    private DomainService domainService;

    /**
     * Each row must have all six keys, or getString/getInt throws JSONException. Columns are added
     * in the order treeIndex, bizId, shortName, longName, ruleList, badResponseTimeLimit.
     */
    @RequestMapping(value = "/group/treeSave")
    public @ResponseBody boolean saveTreeList(@RequestParam short sid,
                                              @RequestParam String json) throws DataServerException, JSONException {
        TABLE businessList = new TABLE(6);

        JSONArray jsonArr = new JSONArray(json);

        for(int i = 0; i < jsonArr.length(); i++){
            JSONObject rowObj = jsonArr.getJSONObject(i);
            businessList.add(
                    new TYPE[] {
                            new STRING(rowObj.getString("treeIndex")),
                            new SHORT((short)rowObj.getInt("bizId")),
                            new STRING(rowObj.getString("shortName")),
                            new STRING(rowObj.getString("longName")),
                            new STRING(rowObj.getString("ruleList")),
                            new INT(rowObj.getInt("badResponseTimeLimit"))
                    });
        }

        return businessService.groupTreeSave(sid, businessList);
    }

    @RequestMapping(value = "/group/treeList", params = { "format=json" })
    public @ResponseBody Map<String, Object> getTreeList(@RequestParam short sid,
                                                         @RequestParam(defaultValue = "-1", required = false) long startTime,
                                                         @RequestParam(defaultValue = "-1", required = false) long endTime) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        TABLE table = businessService.groupTreeList(sid);
         if (table != null) {
            List<Map<String, Object>> list = new ViewFormatHelper().formatGroupListToList(table);
            for(int i = 0; i < list.size(); i++) {
                Map<String, Object> data = list.get(i);
                // The check is skipped only when both times are left at -1. If just one is given,
                // the service is still asked for each row.
                if(startTime == -1 && endTime == -1) {
                    data.put("existData", true);
                } else {
                    // The formatted row must hold its oid as an Integer, or this cast fails.
                    int oid = (Integer)data.get("oid");
                    data.put("existData", businessService.existBusinessData(sid, oid, startTime, endTime));
                }
            }
            map.put("list", list);
        }
        return map;
    }

    /**
     * Returns one flat list in which each data server's parent row (oid -1) is followed by its
     * group rows.
     */
    @RequestMapping(value = "/group/treeList/tree", params = { "format=json" })
    public @ResponseBody List<Map<String, Object>> getDomainGroupTreeList(@RequestParam( "sids[]" ) short[] sids,
                                                                          @RequestParam(defaultValue = "-1", required = false) long startTime,
                                                                          @RequestParam(defaultValue = "-1", required = false) long endTime) throws DataServerException {

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for(int i = 0; i < sids.length; i++) {
            DataServer ds = domainService.get(sids[i]);
            // Unknown sids are skipped, but i still counts them. With sids [3,7] and 3 unknown,
            // the parent for 7 gets treeIndex "1".
            if (ds == null) {
                continue;
            }
            TABLE table = businessService.groupTreeList(sids[i]);

            Map<String, Object> parent = new HashMap<String, Object>();

            parent.put("sid", sids[i]);
            parent.put("oid", -1);
            parent.put("shortName", ds.getShortName());
            parent.put("treeIndex", i + "");
            parent.put("existData", true);
            result.add(parent);

            if (table != null) {
                List<Map<String, Object>> list = new ViewFormatHelper().formatGroupListToList(table);
                for (int j = 0; j < list.size(); j++) {
                    Map<String, Object> data = list.get(j);
                    String index = (String)data.get("treeIndex");

                    data.put("sid", sids[i]);
                    // Child indices are nested under the parent's position: child "0.2" under
                    // parent 1 becomes "1.0.2".
                    data.put("treeIndex", i + "." + index);
                    if(startTime == -1 && endTime == -1) {
                        data.put("existData", true);
                    } else {
                        int oid = (Integer)data.get("oid");
                        data.put("existData", businessService.existBusinessData(sids[i], oid, startTime, endTime));
                    }
                    result.add(data);
                }
            }
        }

        return result;
    }

    @RequestMapping(value = "/group/encoding", method = RequestMethod.POST)
    public @ResponseBody String uploadServer(@RequestParam( "mng_file" ) MultipartFile file, HttpServletRequest request, HttpServletResponse response) {
        StringBuilder csv = new StringBuilder();
        // The upload is copied to a uniquely named temporary file, which is removed after reading.
        File convFile = null;
        BufferedReader reader = null;

        try {
            convFile = File.createTempFile("upload", ".csv");
            file.transferTo(convFile);

            // Candidates are tried in this order, and the first that decodes the whole file is
            // used.
            String [] charsetsToBeTested = {"UTF-8", "EUC-KR", "CP949"};
            Charset charset = detectCharset(convFile, charsetsToBeTested);

            // If no candidate decodes, charset is null, and the resulting failure is caught below,
            // giving an empty result.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(convFile), charset));

            String line;
            while ((line = reader.readLine()) != null) {
                csv.append(line + "\n");
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e);
        } catch (IOException e) {
            LogUtil.error(e);
        }  catch (Exception e) {
            LogUtil.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.error(e);
                }
            }
            // The temporary copy is deleted in every case, including after a failure.
            if (convFile != null) {
                convFile.delete();
            }
        }
        return csv.toString();
    }

    /**
     * Returns the first charset that decodes the file, or null if none does.
     */
    private Charset detectCharset(File f, String[] charsets) {
        Charset charset = null;
        for(String charsetName : charsets) {
            charset = detectCharset(f, Charset.forName(charsetName));
            if (charset != null) {
                break;
            }
        }
        return charset;
    }
    /**
     * Reads the whole file into a buffer sized from its length. Any exception, including an
     * unsupported charset, gives null.
     */
    private Charset detectCharset(File f, Charset charset) {
        try  {

            BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));
            CharsetDecoder decoder = charset.newDecoder();
            decoder.reset();

            byte[] buffer = new byte[(int) f.length()];
            int total = 0;
            int count;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the end of the file is reached.
            while (total < buffer.length && (count = input.read(buffer, total, buffer.length - total)) != -1) {
                total += count;
            }
            boolean identified = identify(buffer, decoder);
            input.close();
            if (identified) {
                return charset;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }


    private boolean identify(byte[] bytes, CharsetDecoder decoder) {
        try {
            // A decoder from newDecoder reports malformed or unmappable input by throwing, so a
            // failed decode means the charset doesn't fit.
            decoder.decode(ByteBuffer.wrap(bytes));
        } catch (CharacterCodingException e) {
            return false;
        }
        return true;
    }
}
