/*
 * Serves a theme editor: it reads LESS variable lines and chart property lines into lists of key,
 * value and index maps, writes edited text back over those files, restores a saved theme from a
 * history folder, lists saved theme names, and sends edited text back as a download. Each path
 * that includes a request parameter goes through checkedPath, which throws
 * IllegalArgumentException when the resolved file lies outside its theme root. A build request
 * runs the build script and then the copy script, and it runs the copy script only if the build
 * script exits with 0.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Reads and writes theme LESS and chart files. Every path depends on the working directory; see
 * getScriptPath.
 */
@Controller
@RequestMapping("/themeTool")
public class ThemeToolController extends BaseController {

    /**
     * Chunk size for streaming a download. Content of 25000 bytes goes out in three writes: 10240,
     * 10240 and 4520.
     */
    private static final int FILE_BUFFER_SIZE = 10240;

    private List<Map<String, Object>> parsingLessFiles(String path) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            // A missing file is a FileNotFoundException, which is an IOException, so it is logged
            // and an empty list is returned. A read error partway through returns the entries
            // already parsed.
            BufferedReader in = new BufferedReader( new FileReader( path ) );
            String s;
            while ( (s = in.readLine()) != null ) {
                if ( s.startsWith( "@" ) ) {
                    Map<String, Object> props = new HashMap<String, Object>();
                    // split without a limit drops trailing empty parts, so "@a:" has one part and
                    // is skipped by the length check below. With four or more parts, only the
                    // second part becomes the value.
                    String[] tmpArr = s.split( ":" );
                    if ( tmpArr.length > 1 ) {
                        String key = tmpArr[0].trim();
                        String value = tmpArr[1].trim();
                        if ( tmpArr.length == 3 ) {
                            value += ":" + tmpArr[2].trim();
                        }
                        if ( value.endsWith( ";" ) ) {
                            value = value.substring( 0, value.length() - 1 );
                        }
                        props.put( "key", key );
                        props.put( "value", value );
                        // The index is taken before the add, so entries are numbered 0, 1, 2 in
                        // file order, and skipped lines leave no gaps.
                        props.put( "index", list.size() );
                        list.add( props );
                    }
                }
            }
            in.close();
        } catch ( IOException e ) {
            LogUtil.error(e);
        }
        return list;
    }

    /**
     * Takes every line containing a colon; the value is only the text between the first and second
     * colon. The trailing comma is stripped before the quotes, so `color: "#fff",` gives "#fff".
     * The index is the entry's position in the list.
     */
    private List<Map<String, Object>> parsingChartFiles(String path) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            BufferedReader in = new BufferedReader( new FileReader( path ) );
            String s;
            while ( (s = in.readLine()) != null ) {
                if ( s.indexOf( ":" ) != -1 ) {
                    Map<String, Object> props = new HashMap<String, Object>();
                    // The limit of -1 keeps empty trailing parts, so "key:" yields an empty value
                    // rather than failing. Any line that contains a colon has at least two parts,
                    // so tmpArr[1] always exists.
                    String[] tmpArr = s.split( ":", -1 );
                    String key = tmpArr[0].trim();
                    String value = tmpArr[1].trim();
                    if ( value.endsWith( "," ) ) {
                        value = value.substring( 0, value.length() - 1 );
                    }
                    if ( value.startsWith( "\"" ) && value.endsWith( "\"" ) ) {
                        value = value.substring( 1, value.length() - 1 );
                    }
                    props.put( "key", key );
                    props.put( "value", value );
                    props.put( "index", list.size() );
                    list.add( props );
                }
            }
            in.close();
        } catch ( IOException e ) {
            LogUtil.error(e);
        }
        return list;
    }

    @RequestMapping("/lessProps")
    @ResponseBody
    public List<Map<String, Object>> getLessProperties(@RequestParam String theme, @RequestParam String layout) {
        // An out-of-root theme or layout reaches this caller as an IllegalArgumentException from
        // getLessPath, and no file is read.
        return parsingLessFiles( getLessPath( theme, layout ) );
    }

    @RequestMapping("/chartProps")
    @ResponseBody
    public List<Map<String, Object>> getChartProperties(@RequestParam String theme) {
        return parsingChartFiles( getChartPath( theme ) );
    }

    @RequestMapping("/lessProps/jui")
    @ResponseBody
    public List<Map<String, Object>> getJUILessProperties(@RequestParam String theme) {
        return parsingLessFiles( getJUILessPath( theme ) );
    }

    @RequestMapping("/chartProps/jui")
    @ResponseBody
    public List<Map<String, Object>> getJUIChartProperties(@RequestParam String theme) {
        return parsingChartFiles( getJUIChartPath( theme ) );
    }

    @RequestMapping("/buildAndCopy")
    @ResponseBody
    public boolean buildLessFiles() {
        // The result is true only when the build script exits with 0 and copyLessFiles also
        // returns true.
        boolean isSuccess = true;

        Process p = null;
        // Splitting on single spaces turns each space-separated word into one argument, so "cmd /c
        // X.bat" becomes three arguments. A working directory whose path has a space is therefore
        // split as well.
        String cmd = getScriptPath( "build_theme" );

        try {
            // The script's output goes to the server's own, so a full pipe cannot stop it.
            p = new ProcessBuilder( cmd.split( " " ) ).inheritIO().start();
            // waitFor blocks the request thread until the script ends. exitValue is read only
            // after that, so it cannot throw for a running process.
            if ( p.waitFor() == 0 ) {
                LogUtil.info( "Build files was successful." );
                isSuccess = copyLessFiles();
            } else {
                LogUtil.error( "Build files failed: exit " + p.exitValue() );
                isSuccess = false;
            }
        } catch ( IOException e ) {
            LogUtil.error(e);
            isSuccess = false;
        } catch ( InterruptedException e ) {
            LogUtil.error(e);
            isSuccess = false;
        } finally {
            // In finally, destroy ends the process if an interrupt left it running.
            if ( p != null ) {
                p.destroy();
            }
        }

        return isSuccess;
    }

    /**
     * Replaces the whole file with the contents, written as UTF-8. The result is false only on an
     * IOException.
     */
    private boolean writeLessAndChartFile(String path, String contents) {
        boolean isSuccess = true;
        PrintWriter pw = null;
        try {
            File f = new File( path );
            // This constructor creates the file or truncates it to empty before writing. A missing
            // parent directory fails here and returns false.
            pw = new PrintWriter( f, "UTF-8" );
            pw.write( contents );
        } catch ( IOException e ) {
            LogUtil.error(e);
            isSuccess = false;
        } finally {
            if ( pw != null ) {
                // PrintWriter records write errors instead of throwing them, so once the file has
                // been opened, a failed write still returns true.
                pw.close();
            }
        }

        return isSuccess;
    }

    @RequestMapping(value = "/saveThemeFile", method = RequestMethod.POST)
    @ResponseBody
    public boolean saveThemeFile(@RequestParam String theme, @RequestParam String layout, @RequestParam String contents) {
        return writeLessAndChartFile( getLessPath( theme, layout ), contents );
    }

    @RequestMapping(value = "/saveChartFile", method = RequestMethod.POST)
    @ResponseBody
    public boolean saveChartFile(@RequestParam String theme, @RequestParam String contents) {
        return writeLessAndChartFile( getChartPath( theme ), contents );
    }

    @RequestMapping(value = "/saveThemeFile/jui", method = RequestMethod.POST)
    @ResponseBody
    public boolean saveJUIThemeFile(@RequestParam String theme, @RequestParam String contents) {
        return writeLessAndChartFile( getJUILessPath( theme ), contents );
    }

    @RequestMapping(value = "/saveChartFile/jui", method = RequestMethod.POST)
    @ResponseBody
    public boolean saveJUIChartFile(@RequestParam String theme, @RequestParam String contents) {
        return writeLessAndChartFile( getJUIChartPath( theme ), contents );
    }

    @RequestMapping(value = "/changeThemeFiles", method = RequestMethod.POST)
    @ResponseBody
    public boolean changeThemeFile(@RequestParam String name) {
        // The four history subfolders style, chart, jui.style and jui.chart are copied onto the
        // live theme roots, in that order. getHistoryPath runs for all four before any copy, so a
        // bad name throws before anything changes.
        boolean isSuccess = true;

        File fromStyle = new File( getHistoryPath( name, "style" ) );
        File toStyle = new File( getRootDirPath( "less" ) );

        File fromChart = new File( getHistoryPath( name, "chart" ) );
        File toChart = new File( getRootDirPath( "chart" ) );

        File fromJUIStyle = new File( getHistoryPath( name, "jui.style" ) );
        File toJUIStyle = new File( getJUIRootDirPath( "less" ) );

        File fromJUIChart = new File( getHistoryPath( name, "jui.chart" ) );
        File toJUIChart = new File( getJUIRootDirPath( "chart" ) );

        try {
            // copyDirectory merges the folders: files with the same name are overwritten and other
            // files in the target stay. The first failure stops the sequence, and the copies
            // already made are kept.
            FileUtils.copyDirectory( fromStyle, toStyle );
            FileUtils.copyDirectory( fromChart, toChart );
            FileUtils.copyDirectory( fromJUIStyle, toJUIStyle );
            FileUtils.copyDirectory( fromJUIChart, toJUIChart );
        } catch ( IOException e ) {
            LogUtil.error(e);
            isSuccess = false;
        }

        return isSuccess;
    }

    @RequestMapping(value = "/downloadThemeFile", method = RequestMethod.POST)
    public void downloadThemeFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The three parameters are joined with dots, so theme "dark", layout "main" and ext "less"
        // give "dark.main.less". A missing parameter appears as the text "null".
        String name = request.getParameter( "theme" ) + "." + request.getParameter( "layout" ) + "." + request.getParameter( "ext" );
        String contents = request.getParameter( "contents" );

        byte[] data = contents.toString().getBytes( "UTF-8" );
        ServletContext context = request.getSession().getServletContext();
        InputStream inputStream = new ByteArrayInputStream( data );

        // The content type comes from the servlet context's mapping for the file extension. That
        // mapping can return null for an unknown extension.
        response.setContentType( context.getMimeType( name ) );
        // The length is the UTF-8 byte count of the contents, the same count that is written
        // below.
        response.setContentLength( data.length );

        String headerKey = "Content-Disposition";
        String headerValue = String.format( "attachment; filename=\"%s\"", name );
        response.setHeader( headerKey, headerValue );

        OutputStream outStream = response.getOutputStream();

        byte[] buffer = new byte[ FILE_BUFFER_SIZE ];
        int bytesRead = -1;

        while ( (bytesRead = inputStream.read( buffer )) != -1 ) {
            outStream.write( buffer, 0, bytesRead );
        }

        inputStream.close();
        outStream.close();
    }

    @RequestMapping(value = "/loadThemeList", method = RequestMethod.GET)
    @ResponseBody
    public List<String> loadThemeList(@RequestParam String filter) {
        List<String> list = new ArrayList<String>();
        // With empty arguments getHistoryPath returns the bare history root, so this lists theme
        // folder names rather than one theme's subfolders.
        String path = getHistoryPath( "", "" );

        File root = new File( path );
        File[] fileList = root.listFiles();
        // no history folder: no saved themes
        if ( fileList == null ) {
            return list;
        }

        for ( File f : fileList ) {
            if ( f.isDirectory() ) {
                // The filter is a prefix match on folder names, and an empty filter matches every
                // folder. Plain files in the root are ignored.
                if ( f.getName().startsWith( filter ) ) {
                    list.add( f.getName() );
                }
            }
        }

        // This is plain String ordering, which is case-sensitive, so "Z" sorts before "a".
        Collections.sort(list, new Comparator<String>()
        {
            @Override
            public int compare(String o1, String o2)
            {
                return o1.compareTo(o2);
            }
        });

        // Reversing the ascending sort gives descending order, e.g. "b" before "a".
        Collections.reverse( list );

        return list;
    }

    /**
     * Runs the copy script the same way buildLessFiles runs the build script. It is called only
     * after a successful build.
     */
    private boolean copyLessFiles() {
        boolean isSuccess = true;
        Process p = null;
        String cmd = getScriptPath( "copy_theme" );

        try {
            p = new ProcessBuilder( cmd.split( " " ) ).inheritIO().start();
            if ( p.waitFor() == 0 ) {
                LogUtil.info( "Copy files was successful." );
            } else {
                LogUtil.error( "Copy files failed: exit " + p.exitValue() );
                isSuccess = false;
            }
        } catch ( IOException e ) {
            LogUtil.error(e);
            isSuccess = false;
        } catch ( InterruptedException e ) {
            LogUtil.error(e);
            isSuccess = false;
        } finally {
            if ( p != null ) {
                p.destroy();
            }
        }

        return isSuccess;
    }

    /**
     * A working directory containing "jennifer.server.view" is treated as a Windows workspace that
     * runs a .bat through cmd, which returns when the script ends. Any other directory runs a
     * relative .sh under ./develop.
     */
    private String getScriptPath(String name) {
        // user.dir is the JVM's working directory, so the same deployment resolves differently
        // depending on where the server was started.
        String path = System.getProperty( "user.dir" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            // For example, the name "build_theme" gives "cmd /c
            // <dir>\src\bin\develop\build_theme.bat".
            return "cmd /c " + path + "\\src\\bin\\develop\\" + name + ".bat";
        }

        return "./develop/" + name + ".sh";
    }

    /**
     * Ends with a separator, so callers append file names directly.
     */
    private String getRootDirPath(String type) {
        String path = System.getProperty( "user.dir" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            // In the workspace case the path climbs to a sibling folder, for example
            // "<dir>\..\jennifer.server.view.js\src\less\themes\". The other branch is relative
            // and resolves against the working directory.
            return path + "\\..\\jennifer.server.view.js\\src\\" + type + "\\themes\\";
        }

        return "../../server.view.js/src/" + type + "/themes/";
    }

    private String getLessPath(String theme, String layout) {
        String path = System.getProperty( "user.dir" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            // theme and layout are inserted without change, so theme "dark" and layout "main" give
            // "...themes\dark\main.less". A value such as "..\x" resolves outside the root and is
            // rejected by checkedPath.
            return checkedPath( getRootDirPath( "less" ), getRootDirPath( "less" ) + theme + "\\" + layout + ".less" );
        }

        return checkedPath( getRootDirPath( "less" ), getRootDirPath( "less" ) + theme + "/" + layout + ".less" );
    }

    private String getChartPath(String theme) {
        // Theme "dark" becomes "chart.themes.dark.js" under the chart root.
        return checkedPath( getRootDirPath( "chart" ), getRootDirPath( "chart" ) + "chart.themes." + theme + ".js" );
    }

    /**
     * The canonical target must lie under the canonical base. The separator is appended so a
     * sibling such as "themes2" does not pass as inside "themes". A failed canonicalization also
     * ends in IllegalArgumentException.
     */
    private String checkedPath(String base, String target) {
        try {
            // Canonicalization resolves "." and ".." segments and symbolic links before the
            // comparison. A target of "themes/../secret.js" therefore resolves beside "themes" and
            // fails the check.
            String root = new File( base ).getCanonicalPath() + File.separator;
            if ( new File( target ).getCanonicalPath().startsWith( root ) ) {
                return target;
            }
        } catch ( IOException e ) {
            LogUtil.error(e);
        }
        // This is reached both when the target is outside the root and after a logged IOException.
        // Callers get no path in either case.
        throw new IllegalArgumentException( "Invalid path: " + target );
    }

    private String getJUIRootDirPath(String type) {
        String path = System.getProperty( "user.dir" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            // This is the same layout as getRootDirPath, with an extra "jui" segment before the
            // type.
            return path + "\\..\\jennifer.server.view.js\\src\\jui\\" + type + "\\themes\\";
        }

        return "../../server.view.js/src/jui/" + type + "/themes/";
    }

    private String getJUILessPath(String theme) {
        String path = System.getProperty( "user.dir" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            // Both branches build the same path, since nothing after the root uses a separator.
            return checkedPath( getJUIRootDirPath( "less" ), getJUIRootDirPath( "less" ) + theme + ".less" );
        }

        return checkedPath( getJUIRootDirPath( "less" ), getJUIRootDirPath( "less" ) + theme + ".less" );
    }

    private String getJUIChartPath(String theme) {
        // Unlike getChartPath, no "chart.themes." prefix is added, so theme "dark" maps to
        // "dark.js".
        return checkedPath( getJUIRootDirPath( "chart" ), getJUIRootDirPath( "chart" ) + theme + ".js" );
    }

    /**
     * When name or type is empty, the history root is returned unchecked; otherwise the child path
     * is checked against that root. The recursion goes only one level deep.
     */
    private String getHistoryPath(String name, String type) {
        String path = System.getProperty( "user.dir" );
        String fullPath = "";

        // Both arguments must be non-empty for a child path. With only one of them given, the root
        // is returned.
        boolean isChild = !name.equals( "" ) && !type.equals( "" );

        if ( path.indexOf( "jennifer.server.view" ) != -1 ) {
            fullPath = path + "\\..\\less.history\\";
            if ( isChild ) {
                fullPath += name + "\\" + type + "\\themes\\";
            }
        } else {
            fullPath = "../../less.history/";
            if ( isChild ) {
                // For example, name "v1" and type "style" give
                // "../../less.history/v1/style/themes/".
                fullPath += name + "/" + type + "/themes/";
            }
        }

        // The inner call passes empty arguments, so it returns the root without recursing again.
        // The check then runs the child path against that root.
        return isChild ? checkedPath( getHistoryPath( "", "" ), fullPath ) : fullPath;
    }
}
