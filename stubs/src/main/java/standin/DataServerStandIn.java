// STAND-IN for the data server, for tests and hand runs (not the real data server): see the class comment.
package standin;

import com.draredor.data.viewdata.ViewDataSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.BYTES;
import jennifer.lang.DOUBLE;
import jennifer.lang.DOUBLES;
import jennifer.lang.FLOAT;
import jennifer.lang.FLOATS;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.LONG_STRING;
import jennifer.lang.LONG_STRINGS;
import jennifer.lang.NULL;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TABLE;
import jennifer.lang.TINY_BYTES;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.nio.ByteStreamProtocol;
import jennifer.nio.ByteStreamServer;
import jennifer.nio.CommandFailureSendTarget;
import jennifer.nio.CommandProtocol;
import jennifer.nio.CommandRequestReceiveHandler;
import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.CommandResponseSendTarget;
import jennifer.nio.ConnectionHandle;
import jennifer.nio.FairDistributeSendQueueManagerFactory;
import jennifer.nio.FairPriority;
import jennifer.nio.Stopper;
import jennifer.nio.TimeoutProvider;
import jennifer.nio.j5.Jennifer5CommonProtocol;
import jennifer.util.ElapsedTimeCalculator;
import jennifer.util.ManagedScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the data server, for tests and hand runs; not the real data server. It listens on a
 * loopback port and speaks the jennifer.nio command protocol: it accepts the session-create request
 * (1,2), answers each other command with the response loaded for its (level1, level2), or with the
 * protocol's "not available" failure where none is loaded, and logs each request. The licence
 * commands save, remove and apply (701,20/30/40) always get a refusal (a zero value, which the view
 * reads as "not OK"); the key list (701,10) gets the table loaded for it, else an empty table.
 * <p>
 * Responses are loaded in Java (load, loadBytes, loadViewData) or from a folder of files: a file
 * LEVEL1_LEVEL2.bin is a body sent as it is (a class file), a file LEVEL1_LEVEL2.json a typed value,
 * an object with one entry naming the type, e.g. {"INT": 3}, {"STRING": "a"}, {"LONG_STRING": "a"},
 * {"INTS": [1, 2]}, {"STRINGS": ["a"]}, {"LONG_STRINGS": ["a"]}, {"TMAP": {"name": {"STRING": "a"}}},
 * {"TYPE_MAP": [[{"INT": 1}, {"LONG_STRING": "a"}]]} (key and value pairs), {"TLIST": [{"INT": 1}]},
 * {"TABLE": {"head": ["oid", "name"], "rows": [[{"INT": 1}, {"STRING": "a"}]], "properties": {...}}},
 * {"BYTES": "base64"}, {"TINY_BYTES": ...}, {"LONG_BYTES": ...} (in place of the base64 text, any
 * form: {"LONG_BYTES": {"VIEWDATA": v}} holds v Java-serialized), or a view data value in the view
 * data codec, {"VIEWDATA": v}, v being one of
 * <ul>
 * <li>{"class": "com.draredor.data.viewdata.X", "value": {"field": 1}}, an object; each field in plain
 * JSON read as its declared type, or a view data value itself (needed where that type does not tell,
 * e.g. a field of type Object);</li>
 * <li>{"class": "java.lang.Long", "value": 5}, a value Gson reads from plain JSON (Boolean, String, ...);</li>
 * <li>{"class": "jennifer.lang.profile.PiData[]", "value": [v, ...]}, an array;</li>
 * <li>[v, ...], an ArrayList; {"map": [[v, v], ...]}, a LinkedHashMap of key and value pairs.</li>
 * </ul>
 * Nested classes are named as Class.forName takes them (GetActiveProfileResponse$Result).
 * <p>
 * Start: {@code java ... standin.DataServerStandIn PORT [FOLDER]}
 */
public class DataServerStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(DataServerStandIn.class);
    private static final Pattern FILE_NAME = Pattern.compile("(\\d+)_(\\d+)\\.(json|bin)");
    private static final Gson GSON = new Gson();
    private static final long KEEP_ALIVE_TIMEOUT = 30000L;

    private final Map<Integer, byte[]> responses = new ConcurrentHashMap<Integer, byte[]>();
    private final int port;
    private final ExecutorService io = Executors.newCachedThreadPool();
    private final ManagedScheduler scheduler = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
    private final ExecutorService timerExecutor = Executors.newSingleThreadExecutor();
    private final ByteStreamProtocol protocol = Jennifer5CommonProtocol.wrap(new CommandProtocol<FairPriority>() {
        @Override
        public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle handle,
                                                                                    CommandRequestSendTarget<FairPriority> target) {
            LOG.info("Connected: " + handle.getConnectionInfo());
            return new CommandRequestReceiveHandler() {
                @Override
                public void handle(CommandRequest request, int timeout, CommandResponseSendTarget responseTarget,
                                   CommandFailureSendTarget failureTarget) {
                    serve(request, responseTarget, failureTarget);
                }
            };
        }
    }, FairDistributeSendQueueManagerFactory.INSTANCE, new TimeoutProvider() {
        @Override
        public long getTimeout() {
            return KEEP_ALIVE_TIMEOUT;
        }
    }, scheduler, timerExecutor, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, timerExecutor));
    private volatile Stopper stopper;
    private Future<?> listener;

    public DataServerStandIn(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DataServerStandIn PORT [FOLDER]");
            System.exit(1);
        }
        DataServerStandIn standIn = new DataServerStandIn(Integer.parseInt(args[0]));
        if (args.length > 1) {
            standIn.loadFolder(new File(args[1]));
        }
        try {
            standIn.start();
        } catch (IOException e) {
            System.err.println("Cannot listen on port " + args[0] + ": " + e);
            System.exit(1);
        }
    }

    public void load(int level1, int level2, TYPE value) {
        responses.put(key(level1, level2), value.toBytes());
    }

    /** A body sent as it is, for commands whose answer is raw bytes (a class file). */
    public void loadBytes(int level1, int level2, byte[] body) {
        responses.put(key(level1, level2), body);
    }

    public void loadViewData(int level1, int level2, Object viewData) {
        responses.put(key(level1, level2), ViewDataSerializer.marshall(viewData));
    }

    public void loadFolder(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + folder);
        }
        for (File file : files) {
            Matcher m = FILE_NAME.matcher(file.getName());
            if (m.matches()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                responses.put(key(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))), m.group(3).equals("bin")
                        ? bytes : toBody(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))));
                LOG.info("Loaded " + file.getName());
            }
        }
    }

    /**
     * The body a file describes: a view data value ({"VIEWDATA": ...}) in the view data codec, any
     * other typed value as jennifer.lang bytes.
     */
    static byte[] toBody(JsonElement element) throws IOException {
        JsonElement viewData = element.getAsJsonObject().get("VIEWDATA");
        if (viewData == null) {
            return toType(element).toBytes();
        }
        try {
            return ViewDataSerializer.marshall(toViewData(viewData));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Builds the Java value a view data value describes (see the class comment).
     */
    static Object toViewData(JsonElement element) throws ReflectiveOperationException {
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(toViewData(e));
            }
            return list;
        }
        JsonObject o = element.getAsJsonObject();
        if (o.has("map")) {
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (JsonElement e : o.getAsJsonArray("map")) {
                map.put(toViewData(e.getAsJsonArray().get(0)), toViewData(e.getAsJsonArray().get(1)));
            }
            return map;
        }
        String name = o.get("class").getAsString();
        JsonElement v = o.get("value");
        if (name.endsWith("[]")) {
            List<?> items = (List<?>) toViewData(v);
            return items.toArray((Object[]) Array.newInstance(Class.forName(name.substring(0, name.length() - 2)), 0));
        }
        Class<?> type = Class.forName(name);
        if (!v.isJsonObject()) {
            return GSON.fromJson(v, type);
        }
        Object value = GSON.fromJson("{}", type);
        for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
            Field field = field(type, e.getKey());
            field.setAccessible(true);
            field.set(value, isViewData(e.getValue()) ? toViewData(e.getValue()) : GSON.fromJson(e.getValue(), field.getGenericType()));
        }
        return value;
    }

    private static boolean isViewData(JsonElement e) {
        if (e.isJsonArray()) {
            return e.getAsJsonArray().size() > 0 && isViewData(e.getAsJsonArray().get(0));
        }
        return e.isJsonObject() && (e.getAsJsonObject().has("class") || e.getAsJsonObject().has("map"));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        try {
            return type.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            if (type.getSuperclass() == null) {
                throw e;
            }
            return field(type.getSuperclass(), name);
        }
    }

    /**
     * Builds the jennifer.lang value a typed JSON value describes.
     */
    static TYPE toType(JsonElement element) throws IOException {
        Map.Entry<String, JsonElement> typed = element.getAsJsonObject().entrySet().iterator().next();
        String type = typed.getKey();
        JsonElement v = typed.getValue();
        if (type.equals("TMAP")) {
            TMAP map = new TMAP();
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), toType(e.getValue()));
            }
            return map;
        } else if (type.equals("TYPE_MAP")) {
            TYPE_MAP map = new TYPE_MAP();
            for (JsonElement e : v.getAsJsonArray()) {
                map.put(toType(e.getAsJsonArray().get(0)), toType(e.getAsJsonArray().get(1)));
            }
            return map;
        } else if (type.equals("TLIST")) {
            TLIST list = new TLIST();
            for (JsonElement e : v.getAsJsonArray()) {
                list.add(toType(e));
            }
            return list;
        } else if (type.equals("TABLE")) {
            JsonObject o = v.getAsJsonObject();
            JsonArray head = o.getAsJsonArray("head");
            String[] names = new String[head.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = head.get(i).getAsString();
            }
            TABLE table = new TABLE(names);
            if (o.has("rows")) {
                for (JsonElement row : o.getAsJsonArray("rows")) {
                    JsonArray cells = row.getAsJsonArray();
                    TYPE[] values = new TYPE[cells.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = toType(cells.get(i));
                    }
                    table.add(values);
                }
            }
            if (o.has("properties")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("properties").entrySet()) {
                    table.setProperty(e.getKey(), toType(e.getValue()));
                }
            }
            return table;
        } else if (type.equals("NULL")) {
            return new NULL();
        } else if (type.equals("BOOL")) {
            return new BOOL(v.getAsBoolean());
        } else if (type.equals("BYTE")) {
            return new BYTE(v.getAsByte());
        } else if (type.equals("SHORT")) {
            return new SHORT(v.getAsShort());
        } else if (type.equals("INT")) {
            return new INT(v.getAsInt());
        } else if (type.equals("LONG")) {
            return new LONG(v.getAsLong());
        } else if (type.equals("FLOAT")) {
            return new FLOAT(v.getAsFloat());
        } else if (type.equals("DOUBLE")) {
            return new DOUBLE(v.getAsDouble());
        } else if (type.equals("STRING")) {
            return new STRING(v.getAsString());
        } else if (type.equals("LONG_STRING")) {
            return new LONG_STRING(v.getAsString());
        } else if (type.equals("BYTES")) {
            return new BYTES(toBytes(v));
        } else if (type.equals("TINY_BYTES")) {
            return new TINY_BYTES(toBytes(v));
        } else if (type.equals("LONG_BYTES")) {
            return new LONG_BYTES(toBytes(v));
        }
        JsonArray a = v.getAsJsonArray();
        int n = a.size();
        if (type.equals("INTS")) {
            int[] values = new int[n];
            for (int i = 0; i < n; i++) {
                values[i] = a.get(i).getAsInt();
            }
            return new INTS(values);
        } else if (type.equals("LONGS")) {
            long[] values = new long[n];
            for (int i = 0; i < n; i++) {
                values[i] = a.get(i).getAsLong();
            }
            return new LONGS(values);
        } else if (type.equals("FLOATS")) {
            float[] values = new float[n];
            for (int i = 0; i < n; i++) {
                values[i] = a.get(i).getAsFloat();
            }
            return new FLOATS(values);
        } else if (type.equals("DOUBLES")) {
            double[] values = new double[n];
            for (int i = 0; i < n; i++) {
                values[i] = a.get(i).getAsDouble();
            }
            return new DOUBLES(values);
        } else if (type.equals("STRINGS") || type.equals("LONG_STRINGS")) {
            String[] values = new String[n];
            for (int i = 0; i < n; i++) {
                values[i] = a.get(i).getAsString();
            }
            return type.equals("STRINGS") ? new STRINGS(values) : new LONG_STRINGS(values);
        }
        throw new IllegalArgumentException("unknown type " + type);
    }

    /**
     * Bytes in base64, or the body another form describes (e.g. {"VIEWDATA": ...}, Java-serialized).
     */
    private static byte[] toBytes(JsonElement v) throws IOException {
        return v.isJsonPrimitive() ? Base64.getDecoder().decode(v.getAsString()) : toBody(v);
    }

    /**
     * Listens on the loopback port; returns at once, serving on its own threads until stop().
     */
    public synchronized void start() throws IOException {
        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final Stopper s = new Stopper();
        stopper = s;
        listener = io.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteStreamServer.run(io, serverSocket, protocol, s);
                } catch (IOException e) {
                    LOG.error("Listener failed", e);
                }
            }
        });
        LOG.info("Data server stand-in listening on " + serverSocket.getLocalSocketAddress());
    }

    private void serve(CommandRequest request, CommandResponseSendTarget responseTarget, CommandFailureSendTarget failureTarget) {
        LOG.info("Request " + request);
        byte[] body = responses.get(key(request.level1, request.level2));
        if (request.level1 == 1 && request.level2 == 2) {
            TMAP result = new TMAP();
            result.put("result", new STRING("SUCCESS"));
            result.put("reason", new STRING(""));
            result.put("keepAliveTimeout", new LONG(KEEP_ALIVE_TIMEOUT));
            responseTarget.enque(new CommandResponse(result.toBytes()));
        } else if (request.level1 == 701 && request.level2 == 10) {
            // listing the keys is no licence check: the loaded key table, else an empty one
            responseTarget.enque(new CommandResponse(body != null ? body : new TABLE(new String[0]).toBytes()));
        } else if (request.level1 == 701) {
            responseTarget.enque(new CommandResponse(new BYTE((byte) 0).toBytes()));
        } else if (body != null) {
            responseTarget.enque(new CommandResponse(body));
        } else {
            failureTarget.enqueNotAvailableKey();
        }
    }

    /**
     * Stops listening and closes the connections; start() listens again.
     */
    public synchronized void stop() throws InterruptedException {
        if (stopper != null) {
            stopper.request();
            stopper = null;
            try {
                // the port is free once the listener has returned
                listener.get();
            } catch (ExecutionException e) {
                LOG.error("Listener failed", e);
            }
        }
    }

    private static int key(int level1, int level2) {
        return (level1 << 8) | (level2 & 0xff);
    }
}
