package stubnet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for every outside server the app names (station portal, control and stations panels,
 * iTunes search, Last.fm, the store, the stations' own SHOUTcast/Icecast servers): one HTTP server
 * on 127.0.0.1:<stub.port> that computes each answer from the small data set below. Requests come
 * as /HOST/PATH?Q (https through stubnet.https.Handler), as proxy requests with an absolute URI
 * (plain http to outside hosts), or as /PATH (the stations' servers at radio_ip 127.0.0.1).
 */
public class StubServer implements HttpHandler {

    public static final int PORT = Integer.getInteger("stub.port", 18089);

    /** The store's key pair, the one the app ships (res/values/strings.xml): requests signed with it get their item's DetailPageURL. */
    public static final String STORE_ACCESS = "YOUR_STORE_ACCESS_KEY", STORE_SECRET = "YOUR_STORE_SECRET_KEY";

    /**
     * radio_id, user_id, subdomain, title, server_type, shoutcast sid, icecast mount, premium ads,
     * chat, text1, text2, playlist ("|"; the current song moves on every stub.songMs, default 30 s).
     */
    static final String[][] STATIONS = {
            {"101", "1", "rockwave", "Rock Wave", "shoutcast1", "1", "", "no", "yes", "Rock from the garage to the stadium.", "Request line: 555-0101",
                    "Amber Lane - Morning Road|Copper Kites - Paper Sky|Nora Vale - Slow River (Radio Edit)|The Static Hum - Night Bus|Pip Orchard - Green Light|Station Jingle"},
            {"102", "7", "jazzhouse", "Jazz House", "shoutcast2", "2", "", "yes", "no", "Late jazz and soul.", "Live sets on Fridays.",
                    "Nora Vale - Blue Hour|Amber Lane - Glass Harbour|Copper Kites - Late Tram|Pip Orchard - Smoke Rings"},
            {"103", "1", "citybeat", "City Beat", "icecast", "", "live", "no", "yes", "Dance hits of the city.", "Streaming in 128 kbps.",
                    "Pip Orchard - Green Light|The Static Hum - Neon Rain|Amber Lane - Morning Road"},
            {"104", "3", "twincity", "Twin City North", "shoutcast2", "4", "", "no", "no", "News and talk, north side.", "Weather every hour.",
                    "Copper Kites - Paper Sky|Nora Vale - Blue Hour|The Static Hum - Night Bus"},
            {"105", "5", "twincity", "Twin City South", "icecast", "", "south", "no", "no", "Indie and folk, south side.", "Open mic on Sundays.",
                    "Pip Orchard - Smoke Rings|Amber Lane - Glass Harbour|Copper Kites - Late Tram"}};

    /** artist, iTunes albums ("|"; empty: not on iTunes), Last.fm bio (empty: not on Last.fm). */
    static final String[][] ARTISTS = {
            {"Amber Lane", "Morning Road|Glass Harbour", ""},
            {"Copper Kites", "", "Copper Kites are a four-piece from the coast."},
            {"Nora Vale", "Blue Hour", "Nora Vale sings slow songs."},
            {"Pip Orchard", "", "Pip Orchard makes bright pop."}};

    /** store items: ASIN, artist, title. */
    static final String[][] ITEMS = {{"B0STUB0001", "Amber Lane", "Morning Road"}, {"B0STUB0002", "Nora Vale", "Slow River"}};

    /** news: radio_id, posted_on (s), author, title, body. */
    static final String[][] NEWS = {
            {"101", "1767225600", "Mia Host", "New morning show", "From Monday the morning show starts at six."},
            {"101", "1767830400", "Sam Desk", "Concert tickets", "Win tickets for the Amber Lane concert."},
            {"102", "1768435200", "Lou Keys", "Friday live set", "This Friday a live trio plays from the studio."}};

    /** gallery: radio_id, image name. SoundCloud: radio_id, track id, title. */
    static final String[][] GALLERY = {{"101", "Studio"}, {"101", "Stage"}, {"101", "Crew"}, {"103", "Booth"}};
    static final String[][] SOUNDCLOUD = {{"101", "30001", "Morning show, episode 1"}, {"101", "30002", "Interview with Nora Vale"}, {"102", "30003", "Friday live set"}};

    static final Map<String, Set<String>> DEVICES = new HashMap<>();
    static final Map<String, Integer> LISTENERS = new HashMap<>();
    static HttpServer server;
    static long t0;

    /** Starts the server unless it runs already (also in another class loader: "address in use"). */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            s.createContext("/", new StubServer());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            t0 = System.currentTimeMillis();
            s.start();
            server = s;
        } catch (BindException e) {
            // already served
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("stub server on 127.0.0.1:" + PORT);
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost(), path = u.getRawPath();
            if (host == null) {
                int s = path.indexOf('/', 1);
                String first = s < 0 ? path.substring(1) : path.substring(1, s);
                if (first.matches("[a-z0-9-]+(\\.[a-z0-9-]+)+") && !first.matches(".*\\.(html|xspf|mp3)")) {
                    host = first;
                    path = s < 0 ? "/" : path.substring(s);
                } else {
                    host = "127.0.0.1";
                }
            }
            Map<String, String> q = params(u.getRawQuery());
            if (ex.getRequestMethod().equals("POST")) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            route(ex, host, path, q, u.getRawQuery());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> q, String rawQuery) throws Exception {
        String id = q.get("radio_id");
        if (host.equals("127.0.0.1") || host.equals("localhost")) {
            station(ex, path, q);
            return;
        }
        if (path.matches(".*\\.(png|jpg)")) {
            send(ex, 200, "image/png", png(host + path));
            return;
        }
        switch (host + path) {
            case "www.station-portal.example/":
                html(ex, "<html><head><title>Station portal</title></head><body><h1>Station portal</h1><p>" + STATIONS.length + " stations on air</p></body></html>");
                return;
            case "control-panel.example/chat/":
                html(ex, "<html><body><h1>Chat</h1><p>" + esc(q.get("url")) + "</p></body></html>");
                return;
            case "control-panel.example/search-subdomain-old-new": {
                List<String> hits = new ArrayList<>();
                for (String[] s : STATIONS) if (s[2].equalsIgnoreCase(String.valueOf(q.get("subdomain")).trim())) hits.add(station(s));
                json(ex, hits.size() == 1 ? "{\"1\":" + hits.get(0) + "}" : "[" + String.join(",", hits) + "]");
                return;
            }
            case "stations-panel.example/search-qr":
                for (String[] s : STATIONS)
                    if (s[0].equals(id) && s[1].equals(q.get("user_id"))) {
                        json(ex, station(s));
                        return;
                    }
                break;
            case "stations-panel.example/update-device-count": {
                if (id == null || q.get("device_id") == null) break;
                int n;
                synchronized (DEVICES) {
                    DEVICES.computeIfAbsent(id, k -> new HashSet<>()).add(q.get("device_id") + "/" + q.get("device_type"));
                    n = DEVICES.get(id).size();
                }
                json(ex, "{\"success\":true,\"radio_id\":" + q(id) + ",\"device_count\":" + n + "}");
                return;
            }
            case "control-panel.example/gallery-images":
            case "panel.example/blog-news":
            case "panel.example/sc-audios": {
                List<String> data = new ArrayList<>();
                int i = 0;
                for (String[] g : GALLERY)
                    if (path.startsWith("/gallery") && g[0].equals(id)) {
                        String img = "https://control-panel.example/images/gallery-" + id + "-" + ++i;
                        data.add(obj("image_name", g[1], "image_url", img + ".png", "image_thumbnail", img + "-thumb.png"));
                    }
                for (String[] n : NEWS)
                    if (path.startsWith("/blog") && n[0].equals(id)) data.add(obj("post_title", n[3], "post_author", n[2], "post_body", n[4], "posted_on", n[1]));
                for (String[] c : SOUNDCLOUD)
                    if (path.startsWith("/sc") && c[0].equals(id)) data.add(obj("soundcloud_title", c[2], "soundcloud-track_id", c[1], "soundcloud_audio_id", c[1]));
                json(ex, "{\"data\":[" + String.join(",", data) + "]}");
                return;
            }
            // The real iTunes Search API matches the term loosely and can return many kinds of
            // item. Here only an artist named exactly as term (ignoring case and outer spaces)
            // gives results, one album collection each. Other parameters such as entity or limit
            // are ignored.
            case "itunes.apple.com/search": {
                List<String> results = new ArrayList<>();
                String[] a = artist(q.get("term"));
                if (a != null && !a[1].isEmpty())
                    for (String album : a[1].split("\\|"))
                        results.add(obj("wrapperType", "collection", "collectionType", "Album", "artistName", a[0], "collectionName", album,
                                "artworkUrl100", "https://itunes.apple.com/images/" + slug(a[0] + " " + album) + "-100.png"));
                json(ex, "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}");
                return;
            }
            // api_key is never read. The real Last.fm API answers error 10 when the key is missing
            // or invalid.
            case "ws.audioscrobbler.com/2.0/": {
                String[] a = artist(q.get("artist"));
                if (!"artist.getinfo".equals(q.get("method"))) {
                    json(ex, "{\"error\":3,\"message\":\"Invalid Method - No method with that name in this package\"}");
                } else if (a == null || a[2].isEmpty()) {
                    json(ex, "{\"error\":6,\"message\":\"The artist you supplied could not be found\",\"links\":[]}");
                } else {
                    List<String> images = new ArrayList<>();
                    for (String size : new String[]{"small", "medium", "large", "extralarge", "mega"})
                        images.add(obj("#text", "https://ws.audioscrobbler.com/images/" + slug(a[0]) + "-" + size + ".png", "size", size));
                    json(ex, "{\"artist\":{\"name\":" + q(a[0]) + ",\"url\":" + q("https://www.last.fm/music/" + a[0].replace(' ', '+'))
                            + ",\"image\":[" + String.join(",", images) + "],\"bio\":{\"summary\":" + q(a[2]) + "}}}");
                }
                return;
            }
            // Only the access key and the signature are checked. Timestamp is signed like any
            // other parameter but is never tested for age, so an old signed request still gets
            // results, unlike the real service.
            case "webservices.amazon.com/onca/xml":
                amazon(ex, host, path, rawQuery);
                return;
        }
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** The stations' own servers: SHOUTcast v1 and v2, Icecast, told apart by path, sid and mount. */
    private void station(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String key = path + (q.containsKey("sid") ? "?sid=" + q.get("sid") : "");
        for (String[] s : STATIONS) {
            int i = Arrays.asList(endpoints(s)).indexOf(key);
            if (i < 0) continue;
            String[] songs = s[11].split("\\|");
            long songMs = Long.getLong("stub.songMs", 30000);
            long k = (System.currentTimeMillis() - t0) / songMs;
            String now = songs[(int) (k % songs.length)];
            if (i == 2) {
                stream(ex, s);
            } else if (i == 1) {
                boolean v1 = s[4].equals("shoutcast1");
                StringBuilder b = new StringBuilder("<html><head><title>SHOUTcast Administrator</title></head><body>"
                        + "<table width=100%><tr><td>SHOUTcast Server: " + esc(s[3]) + "</td></tr></table>");
                if (v1) b.append("<table width=100%><tr><td><a href=\"index.html\">Status</a> | <a href=\"played.html\">Song History</a></td></tr></table>");
                b.append("<table border=0 cellpadding=2 cellspacing=2><tr><td><b>Played @</b></td><td><b>Song Title</b></td></tr>");
                SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
                for (int j = 1; j <= Math.min(10, songs.length - 1); j++)
                    b.append("<tr><td>").append(f.format(new Date(t0 + (k - j) * songMs))).append("</td><td>")
                            .append(esc(songs[Math.floorMod((int) (k - j), songs.length)])).append("</td></tr>");
                html(ex, b.append("</table></body></html>").toString());
            } else if (s[4].equals("shoutcast1")) {
                int n = listeners(s[0], 0);
                // In the SHOUTcast v1 7.html line, peak and unique listeners always equal the
                // current count, and max listeners (100) and bitrate (128) are fixed. A real
                // server counts peak and unique listeners over time.
                html(ex, "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + n + ",1," + n + ",100," + n + ",128," + now + "</body></html>");
            } else if (s[4].equals("shoutcast2")) {
                send(ex, 200, "text/plain", now.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/xspf+xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playlist xmlns=\"http://xspf.org/ns/0/\" version=\"1\">\n"
                        + "  <title/>\n  <creator/>\n  <trackList>\n    <track>\n      <location>http://127.0.0.1:" + PORT + "/" + s[6] + "</location>\n"
                        + "      <title>" + esc(now) + "</title>\n      <annotation>Stream Title: " + esc(s[3]) + "</annotation>\n"
                        + "    </track>\n  </trackList>\n</playlist>\n").getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** title page, history page, stream of a station; as NewRadioPlayer and LastSongsAsyncTask ask for them. */
    static String[] endpoints(String[] s) {
        if (s[4].equals("shoutcast1")) return new String[]{"/7.html", "/played.html", "/;stream.mp3"};
        if (s[4].equals("shoutcast2")) return new String[]{"/currentsong?sid=" + s[5], "/played.html?sid=" + s[5], "/stream/" + s[5] + "/"};
        return new String[]{"/" + s[6] + ".xspf", null, "/" + s[6]};
    }

    /** MPEG-1 layer III frame headers (128 kbps, 44.1 kHz) with silent bodies, at about real time, for at most 60 s. */
    private static void stream(HttpExchange ex, String[] s) throws InterruptedException {
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", s[3]);
        ex.getResponseHeaders().set("icy-br", "128");
        byte[] frames = new byte[417 * 4];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        listeners(s[0], 1);
        try {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            // The stream ends after 60 s even if the client still reads, whereas a real station
            // streams until the client leaves. Each 104 ms sleep follows four 417-byte frames,
            // about the rate of 128 kbps audio.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(104)) {
                out.write(frames);
                out.flush();
            }
        } catch (IOException e) {
            // the client stopped
        } finally {
            listeners(s[0], -1);
        }
    }

    private static int listeners(String id, int change) {
        synchronized (LISTENERS) {
            int n = LISTENERS.getOrDefault(id, 0) + change;
            LISTENERS.put(id, n);
            return n;
        }
    }

    /** Checks the HMAC-SHA256 signature against the key pair, then looks the Keywords up as "artist - title" or artist. */
    private static void amazon(HttpExchange ex, String host, String path, String rawQuery) throws Exception {
        Map<String, String> q = new TreeMap<>(params(rawQuery));
        String signature = q.remove("Signature");
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet())
            canonical.append(canonical.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(STORE_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(("GET\n" + host + "\n" + path + "\n" + canonical).getBytes(StandardCharsets.UTF_8)));
        String ns = " xmlns=\"http://webservices.amazon.com/AWSECommerceService/2011-08-01\"";
        if (!STORE_ACCESS.equals(q.get("AWSAccessKeyId")) || !expected.equals(signature)) {
            send(ex, 403, "text/xml", ("<?xml version=\"1.0\"?><ItemSearchErrorResponse" + ns + "><Error><Code>SignatureDoesNotMatch</Code>"
                    + "<Message>The request signature we calculated does not match the signature you provided.</Message></Error></ItemSearchErrorResponse>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String keywords = String.valueOf(q.get("Keywords")).trim(), item = "";
        for (String[] i : ITEMS)
            if (item.isEmpty() && (keywords.equalsIgnoreCase(i[1] + " - " + i[2]) || keywords.equalsIgnoreCase(i[1])))
                item = "<Item><ASIN>" + i[0] + "</ASIN><DetailPageURL>https://www.amazon.com/dp/" + i[0] + "</DetailPageURL><ItemAttributes><Creator>"
                        + esc(i[1]) + "</Creator><Title>" + esc(i[2]) + "</Title></ItemAttributes></Item>";
        send(ex, 200, "text/xml", ("<?xml version=\"1.0\"?><ItemSearchResponse" + ns + "><Items><Request><IsValid>True</IsValid></Request><TotalResults>"
                + (item.isEmpty() ? 0 : 1) + "</TotalResults>" + item + "</Items></ItemSearchResponse>").getBytes(StandardCharsets.UTF_8));
    }

    static String station(String[] s) {
        String img = "https://control-panel.example/images/";
        return obj("radio_id", s[0], "user_id", s[1], "radio_subdomain", s[2], "radio_title", s[3],
                "radio_url", "http://" + slug(s[3]) + ".station-portal.example", "server_type", s[4], "radio_ip", "127.0.0.1",
                "radio_port", String.valueOf(PORT), "radio_shoutcast_id", s[5], "radio_icecast_mount_point", s[6],
                "record_url", "http://127.0.0.1:" + PORT + endpoints(s)[2], "content_type", "audio/mpeg",
                "radio_chat_url", s[8].equals("yes") ? "https://control-panel.example/chat/?url=http://" + s[2] + ".station-portal.example" : "",
                "banner_url", img + "banner-" + s[0] + ".png", "logo_url", img + "logo-" + s[0] + ".png", "radio_text1", s[9], "radio_text2", s[10],
                "radio_premium_ads", s[7], "radio_premium_chat", "no", "allow_recording", "yes");
    }

    static String[] artist(String name) {
        for (String[] a : ARTISTS) if (a[0].equalsIgnoreCase(String.valueOf(name).trim())) return a;
        return null;
    }

    /** A 16x16 PNG of one colour taken from the picture's name, so different pictures differ. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() * 0x9E3779B1, w = 16;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) if (i % (1 + w * 3) != 0) raw[i] = (byte) (rgb >> (8 * (2 - (i % (1 + w * 3) - 1) % 3)));
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String p : raw.split("&")) {
                int e = p.indexOf('=');
                m.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String slug(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(q(kv[i + 1]));
        return b.append('}').toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
