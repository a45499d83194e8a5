/*
 * Manages extension records of three kinds (adapter, plugin and login) through ExtensionService,
 * and stores uploaded extension files on disk. The list endpoint adds whether each entry's file
 * exists and whether ExtensionLoader has that jar path. Adding an extension checks in turn that
 * its id is unused across all three kinds, that its path is an existing regular file, and that the
 * archive holds the required entries. Problems come back as message code strings, and an empty
 * string means success. Upload saves the file under the configured extension directory and returns
 * its absolute path.
 */
package com.draredor.view.web;

import com.draredor.view.ExtensionLoader;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.extension.def.PluginTypeDef;
import com.draredor.view.extension.util.ResourceUtil;
import com.draredor.view.service.ExtensionService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/extension")
public class ExtensionController extends BaseController {
    @Autowired ExtensionService extService;

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> getPluginList(@RequestParam byte type) {

        // Each returned map is changed in place: the two status keys are added before the list is
        // sent.
        List<Map<String,Object>> list = extService.getExtensionList(type);
        for(Map<String,Object> map : list) {
            String path = (String)map.get("path");
            map.put("existFile", new File(path).exists());
            map.put("isActive", ExtensionLoader.existJarPath(path));
        }
        return list;
    }

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public String addPluginInfo(@RequestParam byte type,
                                @RequestParam byte stype,
                                @RequestParam String id,
                                @RequestParam String path,
                                @RequestParam("classes[]") String[] classes) {

        // Ids must be unique across all three kinds, not just within the requested type.
        List<Map<String,Object>> listAll = new ArrayList<Map<String,Object>>();
        listAll.addAll(extService.getExtensionList(ExtensionTypeDef.ADAPTER));
        listAll.addAll(extService.getExtensionList(ExtensionTypeDef.PLUGIN));
        listAll.addAll(extService.getExtensionList(ExtensionTypeDef.LOGIN));

        for(Map<String,Object> map : listAll) {
            String oldId = (String)map.get("id");
            if(oldId.equals(id)) {
                // The first entry with the same id stops the add before any file is examined.
                return "M0466";
            }
        }

        File target = new File(path);
        // The path must name an existing regular file; a directory or a missing path is rejected.
        if(target.exists() == false || target.isFile() == false) {
            return "M0467";
        }

        // types 1 and 3 must contain every listed class; type 2 with stype 1 must contain package.json
        if(type == ExtensionTypeDef.ADAPTER || type == ExtensionTypeDef.LOGIN) {
            for(int i = 0; i < classes.length; i++) {
                // A class name becomes an archive entry path, e.g. "com.x.Foo" gives
                // "com/x/Foo.class".
                String class_path = classes[i].replaceAll("\\.", "\\/") + ".class";
                byte[] data = ResourceUtil.getBytes(path, class_path.trim());
                // A null result counts as the class missing; a single missing class rejects the
                // whole add.
                if(data == null) {
                    return "M0468";
                }
            }
        }
        else if(type == ExtensionTypeDef.PLUGIN && stype == PluginTypeDef.PAGE) {
            byte[] data = ResourceUtil.getBytes(path, "package.json");
            if(data == null) {
                return "M0469";
            }
        }

        // Only reached once every check passes; plugins of other subtypes skip the content check.
        extService.addExtensionInfo(type, stype, id, path, classes);
        return "";
    }

    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    @ResponseBody
    public String removePluginInfo(@RequestParam byte type,
                                   @RequestParam String id,
                                   @RequestParam(required = false, defaultValue = "false") boolean withFile) {

        if(withFile) {
            List<Map<String,Object>> list = extService.getExtensionList(type);
            for(Map<String,Object> map : list) {
                String oldId = (String)map.get("id");
                // Only entries of the given type are searched for the file, and every matching
                // entry's file is marked.
                if(oldId.equals(id)) {
                    String oldPath = (String)map.get("path");
                    File target = new File(oldPath);
                    if(target.exists() && target.isFile()) {
                        // deleteOnExit only schedules removal for when the JVM exits, so the file
                        // stays on disk until then.
                        target.deleteOnExit();
                    }
                }
            }
        }

        // The record is removed whether or not withFile was set or a matching entry was found.
        extService.removeExtensionInfo(type, id);
        return "";
    }

    @RequestMapping(value = "/property/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String,String>> getPropertyList(@RequestParam String id) {
        return extService.getPropertyList(id);
    }

    @RequestMapping(value = "/property/set", method = RequestMethod.POST)
    @ResponseBody
    public String addProperty(@RequestParam String id,
                              @RequestParam String key,
                              @RequestParam String value) {
        // Adds the key and value as a property of the extension with this id.
        extService.addPropertyInfo(id, key, value);
        return "";
    }

    @RequestMapping(value = "/property/remove", method = RequestMethod.POST)
    @ResponseBody
    public String removeProperty(@RequestParam String id,
                                 @RequestParam String key) {
        extService.removePropertyInfo(id, key);
        return "";
    }

    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    @ResponseBody
    public String extensionUploadServer(@RequestParam("mng_file") MultipartFile file,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws IOException, DataServerException {

        // mkdir creates only the last directory level, so the parent of the configured path must
        // already exist or the write below fails.
        File extDir = new File(ConfigValue.extension_path);
        if(extDir.exists() == false) {
            extDir.mkdir();
        }

        // keep only the bare file name so the upload cannot escape the extension directory
        String fileName = file.getOriginalFilename();
        if(fileName != null) {
            // For example "C:\tmp\x.jar" or "dir/x.jar" both become "x.jar".
            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        }

        // A file already saved under this name is overwritten, because FileOutputStream truncates
        // it.
        String extFilePath = extDir.getAbsolutePath()+File.separator+fileName;

        BufferedOutputStream stream;
        stream = new BufferedOutputStream(new FileOutputStream(extFilePath));
        try {
            // The finally block closes the stream even if the write throws, and the exception
            // still propagates.
            stream.write(file.getBytes());
        } finally {
            stream.close();
        }

        return extFilePath;
    }

}
