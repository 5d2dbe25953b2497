// Stand-in for the DRS web server (the JSP endpoints under <base>/mobileapi/ and the image folders
// DRSImage, FoSiteVisit, GuardProfile) that the app talks to. It keeps everything in memory, takes
// its users, sites, posts and links from seed.txt beside it, and answers from what it holds.
package drs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The stand-in DRS server. Start it standalone with
 * {@code java -cp target/stub drs.stub.DrsServer [port]} (port also from -Ddrs.port, default 9898;
 * seed file from -Ddrs.seed) or in-process: {@code new DrsServer().start(0)}.
 */
public class DrsServer {
    static final String INACTIVE = "Your account is inactive. Please contact your administrator.";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter FOLDER = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, String> lastOtps = new HashMap<>();
    private final Map<String, Function<Map<String, String>, Reply>> endpoints = new HashMap<>();
    private final Path imageDir;
    private HttpServer http;
    private ExecutorService pool;

    /** Loads the seed file and prepares an empty image folder. */
    public DrsServer() {
        loadSeed(findSeed());
        try {
            imageDir = Files.createTempDirectory("drs-stub-images");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Api(this).register(endpoints);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("drs.port", 9898);
        DrsServer server = new DrsServer();
        server.start(port);
        System.out.println("DRS stand-in server at " + server.baseUrl() + " (images in " + server.imageDir + ")");
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "drs-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/DRS/";
    }

    /** Stops listening and deletes the stored images. */
    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try (Stream<Path> files = Files.walk(imageDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** A copy of the rows of a table: users, sites, posts, guardPosts, foSites, rmFos, settings,
     *  attendance, breaks, reports, foVisits, guardProfiles, profileImages, tracking. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : table(table)) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    /** Sets one field of the rows of a table whose keyCol is key (e.g. the Play Store version in settings). */
    public synchronized void set(String table, String keyCol, String key, String col, String value) {
        for (Map<String, String> r : table(table)) if (key.equals(r.get(keyCol))) r.put(col, value);
    }

    /** The last OTP sent to a user (null if none). */
    public synchronized String lastOtp(String urn) {
        return lastOtps.get(urn.toUpperCase(Locale.ROOT));
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String rel = path.startsWith("/DRS/") ? path.substring(5) : null;
            Function<Map<String, String>, Reply> endpoint = path.startsWith("/DRS/mobileapi/") ? endpoints.get(path.substring(15)) : null;
            if (endpoint != null) {
                Map<String, String> params = parseForm(query == null ? body : query + "&" + body);
                Reply reply;
                synchronized (this) {
                    try {
                        reply = endpoint.apply(params);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = new Reply().fail("Unsucessfull");
                    }
                }
                send(ex, 200, "application/json; charset=UTF-8", reply.json().getBytes(StandardCharsets.US_ASCII));
            } else {
                Path file = rel == null ? null : imageFile(rel);
                if (file != null && Files.isRegularFile(file)) send(ex, 200, "image/jpeg", Files.readAllBytes(file));
                else send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.US_ASCII));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Splits on '&' then the first '='; a value is URL-decoded only when that is valid.
     */
    static Map<String, String> parseForm(String s) {
        Map<String, String> p = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k).trim(), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) return s;
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- images ----------------------------------------------------------------------------

    private static final Pattern IMAGE_PATH = Pattern.compile(
            "(DRSImage/([0-9-]+)/\\d+/\\d+\\.jpg|FoSiteVisit/\\d+/\\d+\\.jpg|GuardProfile/[A-Za-z0-9]+_\\d+\\.jpg)");

    /** The stored file for a served path, or null when the path names no image. */
    private Path imageFile(String rel) {
        Matcher m = IMAGE_PATH.matcher(rel);
        if (!m.matches()) return null;
        return imageDir.resolve(rel);
    }

    /** Decodes a Base64 JPEG (no padding, line breaks) and stores it under rel; false when empty or invalid. */
    boolean saveImage(String rel, String base64) {
        if (base64 == null) return false;
        String s = base64.replace(' ', '+').replaceAll("[\\r\\n\\t]", "").replace('-', '+').replace('_', '/');
        while (s.endsWith("=")) s = s.substring(0, s.length() - 1);
        if (s.isEmpty() || s.length() % 4 == 1) return false;
        while (s.length() % 4 != 0) s += "=";
        try {
            byte[] bytes = Base64.getDecoder().decode(s);
            Path file = imageDir.resolve(rel);
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
            return true;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    boolean imageExists(String rel) {
        return Files.isRegularFile(imageDir.resolve(rel));
    }

    // ---- tables ----------------------------------------------------------------------------

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose columns equal the given column, value pairs (ignoring case). */
    List<Map<String, String>> select(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < kv.length; i += 2)
                match &= kv[i + 1] != null && kv[i + 1].equalsIgnoreCase(r.getOrDefault(kv[i], ""));
            if (match) out.add(r);
        }
        return out;
    }

    Map<String, String> find(String table, String... kv) {
        List<Map<String, String>> r = select(table, kv);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Adds a row; when idColumn is given it gets the table's next number (1, 2, ...). */
    Map<String, String> insert(String table, String idColumn, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        if (idColumn != null) row.put(idColumn, String.valueOf(ids.merge(table, 1, Integer::sum)));
        row.putAll(Reply.row(kv));
        table(table).add(row);
        return row;
    }

    // ---- seed ------------------------------------------------------------------------------

    private static Path findSeed() {
        String prop = System.getProperty("drs.seed");
        if (prop != null) return Paths.get(prop);
        try {
            Path dir = Paths.get(DrsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(dir.resolve("seed.txt"))) return dir.resolve("seed.txt");
            for (Path p = dir; p != null; p = p.getParent())
                if (Files.isRegularFile(p.resolve("stubs/server/seed.txt"))) return p.resolve("stubs/server/seed.txt");
        } catch (Exception ignored) {
        }
        return Paths.get("stubs/server/seed.txt");
    }

    /** "@table col|col" starts a table; other lines are rows split by "|"; '#' starts a comment line. */
    private void loadSeed(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("seed file " + file.toAbsolutePath(), e);
        }
        String table = null;
        String[] cols = new String[0];
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("@")) {
                String[] head = line.substring(1).split("\\s+", 2);
                table = head[0];
                cols = head.length > 1 ? head[1].split("\\|") : new String[0];
                continue;
            }
            String[] vals = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) row.put(cols[i].trim(), i < vals.length ? vals[i].trim() : "");
            table(table).add(row);
        }
        for (Map<String, String> u : table("users")) u.putIfAbsent("deviceId", "");
    }

    // ---- time and distance -----------------------------------------------------------------

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    private static final String[] DATE_TIMES = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "yyyy/MM/dd HH:mm:ss"};
    private static final String[] DATES = {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "ddMMyyyy"};
    private static final String[] TIMES = {"HH:mm:ss", "HH:mm", "hh:mm a", "h:mm a"};

    /** Parses the date/time forms the app uses; a bare date is its start, a bare time is today. Null when blank or unknown. */
    static LocalDateTime parse(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        for (String f : DATE_TIMES)
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(f, Locale.US));
            } catch (DateTimeParseException ignored) {
            }
        for (String f : DATES)
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(f, Locale.US)).atStartOfDay();
            } catch (DateTimeParseException ignored) {
            }
        for (String f : TIMES)
            try {
                return LocalDate.now().atTime(LocalTime.parse(s.toUpperCase(Locale.US), DateTimeFormatter.ofPattern(f, Locale.US)));
            } catch (DateTimeParseException ignored) {
            }
        return null;
    }

    /** A time as "yyyy-MM-dd HH:mm:ss": the given one, or now when blank or unknown. */
    static String timestamp(String s) {
        LocalDateTime t = parse(s);
        return (t == null ? LocalDateTime.now() : t).format(TS);
    }

    /** True when the date of ts is within [from, to] (dates, inclusive; blank = no bound). */
    static boolean inDates(String ts, String from, String to) {
        LocalDateTime t = parse(ts), f = parse(from), u = parse(to);
        if (t == null) return false;
        return (f == null || !t.toLocalDate().isBefore(f.toLocalDate())) && (u == null || !t.toLocalDate().isAfter(u.toLocalDate()));
    }

    /** The image date folder of a report: its dateofentry as dd-MM-yyyy. */
    static String dateFolder(String dateofentry) {
        LocalDateTime t = parse(dateofentry);
        return (t == null ? LocalDateTime.now() : t).format(FOLDER);
    }

    /** Great-circle distance in metres between two "lat,lng" points; -1 when either is unknown. */
    static long distance(String a, String b) {
        double[] p = latLng(a), q = latLng(b);
        if (p == null || q == null) return -1;
        double dLat = Math.toRadians(q[0] - p[0]), dLng = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
