/*
 * Replacement server (stand-in) for the servers that the storage SDK (tech.belnetro.scs_sdk) and the
 * app (tech.belnetro.abrino.sync) call, which this machine does not have. Plain JDK, one file:
 *
 *     java stubs/server/StubServer.java <data dir> [port, default 443]
 *
 * One HTTPS port serves every host name the code uses (their paths do not collide):
 *  - WebDAV storage under /webdav/ (PROPFIND, GET, HEAD, PUT, DELETE, MKCOL, MOVE, COPY), kept in
 *    <data dir>/users/<phone>/files, and the SDK's /rest2/common/filechecksum, /rest2/profile/stats
 *    and /rest2/profile/update;
 *  - sign-in, /rest2/common/gettoken, with activation codes and a captcha (/captcha.img). The
 *    activation code, which a phone would get by SMS, and the captcha answer are printed on
 *    standard output;
 *  - the app API /rest/... (sync.example), the thumbnail GET (cloud.example), the FCM token
 *    registration /rest2/acm/token (api.example) and three static web pages.
 * Accounts, devices and their session tokens are the server's own (users/<phone>/account.properties).
 * At start it makes a self-signed certificate for those names with the JDK's keytool and writes, in
 * the data dir, truststore.p12 and stub.crt (to trust it), hosts (for -Djdk.net.hosts.file) and,
 * once it listens, server.pid. Setting: -Dstub.appKey, the app key the calls must carry (default
 * YOUR_API_KEY).
 */

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String[] HOSTS = {"storage.example", "sync.example", "api.example", "accounts.example",
            "portal.example", "cloudsync.example", "cloud.example"};
    static final String APP_KEY = System.getProperty("stub.appKey", "YOUR_API_KEY");
    static final String STORE_PASSWORD = "changeit";
    static final long QUOTA = 5L << 30;    // bytes of storage in every account's plan
    static final long PLAN_DAYS = 365;
    static final int CAPTCHA_AFTER = 3;    // wrong passwords in a row before a captcha is asked
    static final Set<String> APP_CALLS = Set.of("/rest/regdevice", "/rest/activesession", "/rest/setblock",
            "/rest/addinquery", "/rest/deletethumbnail", "/rest/submitthumbnail", "/rest/cafesubscriptions");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter RFC1123 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .withZone(ZoneOffset.UTC);
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    // 3 x 5 dots for each digit of a captcha, row by row
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    static final Object LOCK = new Object();    // held while accounts or stored files change
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, String> captchas = new ConcurrentHashMap<>();
    static Path data;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        data = Path.of(args.length > 0 ? args[0] : "stub-data").toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Files.createDirectories(data.resolve("users"));
        Files.deleteIfExists(data.resolve("server.pid"));
        SSLContext ssl = makeCertificate();
        Files.writeString(data.resolve("hosts"), "127.0.0.1 localhost " + String.join(" ", HOSTS) + "\n");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // written last: its presence tells a starter that the port is served
        Files.writeString(data.resolve("server.pid"), ProcessHandle.current().pid() + "\n");
        System.out.println("stub server listening on port " + port + ", data in " + data);
    }

    /** A new key and self-signed certificate for all host names, and a trust store holding it. */
    static SSLContext makeCertificate() throws Exception {
        Path keys = data.resolve("server.p12");
        Files.deleteIfExists(keys);
        StringBuilder names = new StringBuilder("ip:127.0.0.1");
        for (String host : HOSTS)
            names.append(",dns:").append(host);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", "SAN=" + names, "-keystore", keys.toString(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool could not make the certificate");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        try (OutputStream out = Files.newOutputStream(data.resolve("truststore.p12"))) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        Files.writeString(data.resolve("stub.crt"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keyStore.getCertificate("stub").getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        return ssl;
    }

    /** One answer: status, type, extra headers, and a body in memory or read from a stream. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        InputStream stream;
        long length;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply empty(int status) {
            return new Reply(status, null, new byte[0]);
        }

        static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(UTF_8));
        }

        static Reply json(Object value) {
            return text("application/json; charset=utf-8", toJson(value));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static void handle(HttpExchange ex) {
        try (ex) {
            Reply reply;
            try {
                reply = route(ex);
            } catch (IllegalArgumentException e) {
                reply = Reply.empty(400);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.empty(500);
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI().getRawPath() + " " + reply.status);
            reply.headers.forEach(ex.getResponseHeaders()::set);
            if (reply.type != null)
                ex.getResponseHeaders().set("Content-Type", reply.type);
            long length = reply.stream != null ? reply.length : reply.body.length;
            boolean noBody = length == 0 || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(reply.status, noBody ? -1 : length);
            try (InputStream in = reply.stream != null ? reply.stream : new java.io.ByteArrayInputStream(reply.body)) {
                if (!noBody)
                    in.transferTo(ex.getResponseBody());
            }
        } catch (IOException e) {
            System.out.println("connection closed early: " + e);
        }
    }

    static Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath(), ip = ex.getRemoteAddress().getAddress().getHostAddress();
        if (path.equals("/webdav") || path.startsWith("/webdav/"))
            return webdav(ex, ex.getRequestMethod(), path.substring("/webdav".length()), ip);
        byte[] body = ex.getRequestBody().readAllBytes();
        Headers headers = ex.getRequestHeaders();
        String type = headers.getFirst("Content-Type");
        // The SDK's forms are Latin-1 (commons-httpclient), the app API's UTF-8 (Retrofit)
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? form(body, path.startsWith("/rest2/") ? ISO_8859_1 : UTF_8) : new LinkedHashMap<>();
        if (ex.getRequestURI().getRawQuery() != null)
            form.putAll(form(ex.getRequestURI().getRawQuery().getBytes(ISO_8859_1), UTF_8));
        // the thumbnail calls carry their fields as headers
        for (String name : List.of("username", "token", "path", "filename"))
            if (headers.getFirst(name) != null && (path.equals("/rest/submitthumbnail") || path.equals("/rest/getthumbnail")))
                form.put(name, headers.getFirst(name));
        synchronized (LOCK) {
            switch (path) {
                case "/rest2/common/gettoken": return signIn(form, ip);
                case "/captcha.img": return captcha();
                case "/rest2/common/filechecksum":
                case "/rest2/profile/stats":
                case "/rest2/profile/update": return sdkCall(path, form, ip);
                case "/rest2/acm/token": return fcmToken(form, ip);
                case "/rest/faqlist": return faq();
                case "/rest/getthumbnail": return thumbnail(form, ip);
                case "/panel/forgot.php": return page("Forgot your password?", "Passwords are not reset by this server."
                        + " Ask its operator to remove the account, then sign up again with the same phone number.");
                case "/panel/resend.php": return page("Activation code", "A new activation code is sent each time you"
                        + " sign in to an account that is not active yet.");
                case "/privacy.php": return page("Privacy", "Your files, your profile and the list of devices that"
                        + " signed in to your account are kept on this server only to serve you, and are shared with no one.");
                default: return APP_CALLS.contains(path) ? appCall(path, form, body, type, ip) : Reply.empty(404);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts: users/<phone>/account.properties holds the password hash, the activation state and
    // code, the profile, and per device (device.<id>.*) its token, name, mac, ip, last action and
    // blocked flag.

    static Path userDir(String user) {
        return data.resolve("users").resolve(user);
    }

    static Properties account(String user) throws IOException {
        if (user == null || !user.matches("[0-9A-Za-z_+@-][0-9A-Za-z_.+@-]{0,63}"))
            return null;
        Path file = userDir(user).resolve("account.properties");
        if (!Files.exists(file))
            return null;
        Properties account = new Properties();
        try (Reader in = Files.newBufferedReader(file, UTF_8)) {
            account.load(in);
        }
        return account;
    }

    static void save(String user, Properties account) throws IOException {
        Files.createDirectories(userDir(user));
        try (Writer out = Files.newBufferedWriter(userDir(user).resolve("account.properties"), UTF_8)) {
            account.store(out, "account " + user);
        }
    }

    static Set<String> devices(Properties account) {
        Set<String> ids = new TreeSet<>();
        for (String key : account.stringPropertyNames())
            if (key.startsWith("device.") && key.endsWith(".token"))
                ids.add(key.substring(7, key.length() - 6));
        return ids;
    }

    /** The device of an active account that holds this session token, or null. */
    static String deviceOf(Properties account, String token) {
        if (account == null || token == null || !"true".equals(account.getProperty("active")))
            return null;
        for (String id : devices(account))
            if (token.equals(account.getProperty("device." + id + ".token")))
                return id;
        return null;
    }

    static boolean blocked(Properties account, String device) {
        return "true".equals(account.getProperty("device." + device + ".blocked"));
    }

    static void touch(String user, Properties account, String device, String ip) throws IOException {
        account.setProperty("device." + device + ".ip", ip);
        account.setProperty("device." + device + ".last", String.valueOf(System.currentTimeMillis()));
        save(user, account);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** gettoken: the answers LoginTask looks for in the upper-cased body. */
    static Reply signIn(Map<String, String> f, String ip) throws Exception {
        String user = f.get("username"), hash = f.get("password"), code = f.get("activationCode");
        if (!APP_KEY.equals(f.get("apikey")))
            return Reply.json(obj("ERROR", "APIKEY_INVALID"));
        if (hash == null || user == null || !user.matches("[0-9]{6,15}"))
            return Reply.json(obj("ERROR", "USERNAME_INVALID"));
        Properties account = account(user);
        if (account == null) {
            if (code != null)
                return Reply.json(obj("ERROR", "ACTIVATION_CODE_INVALID"));
            account = new Properties();
            account.setProperty("password", hash);
            account.setProperty("active", "false");
            account.setProperty("created", String.valueOf(System.currentTimeMillis()));
            StringBuilder newCode = new StringBuilder();
            while (newCode.length() < 5)
                newCode.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            account.setProperty("code", newCode.toString());
            save(user, account);
            System.out.println("SMS to " + user + ": activation code " + newCode);
            return Reply.json(obj("STATUS", "CREATE_ACCOUNT"));
        }
        if (!"true".equals(account.getProperty("active"))) {
            if (!hash.equals(account.getProperty("password")))
                return Reply.json(obj("ERROR", "USER_PASS_WRONG"));
            if (code == null) {
                System.out.println("SMS to " + user + ": activation code " + account.getProperty("code"));
                return Reply.json(obj("ERROR", "USER_NOT_ACTIVE"));
            }
            if (!code.trim().equalsIgnoreCase(account.getProperty("code")))
                return Reply.json(obj("ERROR", "ACTIVATION_CODE_INVALID"));
            account.setProperty("active", "true");
            account.remove("code");
            Files.createDirectories(userDir(user).resolve("files/syncs"));
            return newSession(user, account, f, ip);
        }
        int failures = Integer.parseInt(account.getProperty("failures", "0"));
        if (failures >= CAPTCHA_AFTER) {
            if (f.get("captchaid") == null)
                return Reply.text("text/plain", "CAPTCHA");
            String answer = captchas.remove(f.get("captchaid"));
            if (answer == null || !answer.equals(f.getOrDefault("captchavalue", "").trim()))
                return Reply.json(obj("ERROR", "CAPTCHA_INVALID"));
        }
        if (!hash.equals(account.getProperty("password"))) {
            account.setProperty("failures", String.valueOf(++failures));
            save(user, account);
            return Reply.json(failures >= CAPTCHA_AFTER ? obj("ERROR", "USER_PASS_WRONG", "CAPTCHA", "1")
                    : obj("ERROR", "USER_PASS_WRONG"));
        }
        account.setProperty("failures", "0");
        return newSession(user, account, f, ip);
    }

    /** A new session token for the device (known by its mac, else new), unless it is blocked. */
    static Reply newSession(String user, Properties account, Map<String, String> f, String ip) throws IOException {
        String mac = f.getOrDefault("mac", ""), device = null;
        for (String id : devices(account))
            if (mac.equals(account.getProperty("device." + id + ".mac")))
                device = id;
        if (device != null && blocked(account, device)) {
            save(user, account);
            return Reply.json(obj("ERROR", "DEVICE_ID_INVALID"));
        }
        if (device == null)
            device = randomHex(8);
        String token = randomHex(16);
        account.setProperty("device." + device + ".mac", mac);
        account.setProperty("device." + device + ".name", f.getOrDefault("devicename", ""));
        account.setProperty("device." + device + ".token", token);
        touch(user, account, device, ip);
        return Reply.json(obj("USERPASS", "OK", "DEVICE_ID", device, "GET_TOKEN", token));
    }

    /** A PNG of five random digits; the answer is printed for the operator. */
    static Reply captcha() throws IOException {
        StringBuilder answer = new StringBuilder();
        while (answer.length() < 5)
            answer.append(RANDOM.nextInt(10));
        String id = randomHex(8);
        captchas.put(id, answer.toString());
        System.out.println("captcha " + id + ": " + answer);
        int scale = 6;
        BufferedImage image = new BufferedImage((answer.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, RANDOM.nextInt(5) == 0 ? 0x9999aa : 0xf4f4f4);
        for (int i = 0; i < answer.length(); i++) {
            String glyph = DIGITS[answer.charAt(i) - '0'];
            int shift = RANDOM.nextInt(2 * scale);
            for (int dot = 0; dot < glyph.length(); dot++) {
                if (glyph.charAt(dot) == '1')
                    for (int x = 0; x < scale; x++)
                        for (int y = 0; y < scale; y++)
                            image.setRGB((i * 4 + 1 + dot % 3) * scale + x, dot / 3 * scale + y + shift, 0x203060);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray()).header("captcha_id", id);
    }

    // ---------------------------------------------------------------------------------------------
    // WebDAV storage, checked by the SDK's basic authorization header (user:token) and Api_Key.

    static Reply webdav(HttpExchange ex, String method, String rawPath, String ip) throws Exception {
        Headers headers = ex.getRequestHeaders();
        String user;
        synchronized (LOCK) {
            user = davUser(headers.getFirst("Authorization"), headers.getFirst("Api_Key"), ip);
        }
        if (user == null)
            return Reply.empty(401);
        Path root = userDir(user).resolve("files"), path = resolve(root, URLDecoder.decode(rawPath, UTF_8));
        if (path == null)
            return Reply.empty(403);
        if (method.equals("PUT"))
            return put(ex, root, path);
        ex.getRequestBody().readAllBytes();
        synchronized (LOCK) {
            switch (method) {
                case "PROPFIND": return propfind(root, path, headers.getFirst("Depth"));
                case "HEAD": return Reply.empty(Files.exists(path) ? 200 : 404);
                case "GET":
                    if (!Files.isRegularFile(path))
                        return Reply.empty(Files.exists(path) ? 403 : 404);
                    Reply file = new Reply(200, mimeType(path), null);
                    file.length = Files.size(path);
                    file.stream = Files.newInputStream(path);
                    return file;
                case "MKCOL":
                    if (Files.exists(path))
                        return Reply.empty(405);
                    if (!Files.isDirectory(path.getParent()))
                        return Reply.empty(409);
                    Files.createDirectory(path);
                    return Reply.empty(201);
                case "DELETE":
                    if (path.equals(root))
                        return Reply.empty(403);
                    if (!Files.exists(path))
                        return Reply.empty(404);
                    delete(path);
                    return Reply.empty(204);
                case "MOVE":
                case "COPY": return moveOrCopy(headers, root, path, method.equals("MOVE"));
                default: return Reply.empty(405).header("Allow", "PROPFIND, GET, HEAD, PUT, DELETE, MKCOL, MOVE, COPY");
            }
        }
    }

    static String davUser(String authorization, String appKey, String ip) throws IOException {
        if (!APP_KEY.equals(appKey) || authorization == null || !authorization.regionMatches(true, 0, "basic ", 0, 6))
            return null;
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF_8).split(":", 2);
        Properties account = account(pair[0]);
        String device = pair.length == 2 ? deviceOf(account, pair[1]) : null;
        if (device == null || blocked(account, device))
            return null;
        touch(pair[0], account, device, ip);
        return pair[0];
    }

    /**
     * The file for a decoded path below /webdav; null for "..". Request paths are decoded with form
     * rules ("+" is a space), as the SDK sends a space in some names as "+".
     */
    static Path resolve(Path root, String decodedPath) {
        Path path = root;
        for (String name : decodedPath.split("/")) {
            if (name.equals(".") || name.equals(".."))
                return null;
            if (!name.isEmpty())
                path = path.resolve(name);
        }
        return path;
    }

    static String href(Path root, Path path) {
        StringBuilder href = new StringBuilder("/webdav");
        for (Path name : root.relativize(path))
            if (!name.toString().isEmpty())
                href.append('/').append(URLEncoder.encode(name.toString(), UTF_8).replace("+", "%20"));
        return Files.isDirectory(path) ? href.append('/').toString() : href.toString();
    }

    static String mimeType(Path file) {
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return type != null ? type : "application/octet-stream";
    }

    /** Lower-case hex SHA-1 and MD5 of a file's content. */
    static String[] hashes(Path file) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1"), md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                sha1.update(buffer, 0, n);
                md5.update(buffer, 0, n);
            }
        }
        return new String[]{HexFormat.of().formatHex(sha1.digest()), HexFormat.of().formatHex(md5.digest())};
    }

    /** allprop of the path itself first, then its members (Depth 1) or all descendants (infinity). */
    static Reply propfind(Path root, Path path, String depth) throws Exception {
        if (!Files.exists(path))
            return Reply.empty(404);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<D:multistatus xmlns:D=\"DAV:\" xmlns:S=\"SCS\">\n");
        List<Path> entries;
        try (Stream<Path> walk = Files.walk(path, "0".equals(depth) ? 0 : "1".equals(depth) ? 1 : Integer.MAX_VALUE)) {
            entries = walk.sorted().toList();
        }
        for (Path entry : entries) {
            BasicFileAttributes a = Files.readAttributes(entry, BasicFileAttributes.class);
            xml.append("<D:response><D:href>").append(href(root, entry)).append("</D:href><D:propstat><D:prop>")
                    .append(prop("D:displayname", entry.equals(root) ? "webdav" : entry.getFileName().toString()))
                    .append(prop("D:getcontenttype", a.isDirectory() ? "httpd/unix-directory" : mimeType(entry)))
                    .append(prop("D:creationdate", ISO.format(a.creationTime().toInstant())))
                    .append(prop("D:getlastmodified", RFC1123.format(a.lastModifiedTime().toInstant())))
                    .append(prop("D:iscollection", String.valueOf(a.isDirectory()))).append(prop("S:share", "false"));
            if (a.isDirectory()) {
                xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
            } else {
                String[] hashes = hashes(entry);
                Object id = Files.getFileStore(entry).supportsFileAttributeView("unix")
                        ? Files.getAttribute(entry, "unix:ino") : Math.abs(entry.hashCode());
                xml.append(prop("D:getcontentlength", String.valueOf(a.size()))).append(prop("S:sha1", hashes[0]))
                        .append(prop("S:md5", hashes[1])).append(prop("S:id", String.valueOf(id)));
            }
            xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
        }
        return new Reply(207, "text/xml; charset=utf-8", xml.append("</D:multistatus>\n").toString().getBytes(UTF_8));
    }

    static String prop(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /** Stores the body (its hex or Base64 Content-MD5 checked) and makes missing parent folders. */
    static Reply put(HttpExchange ex, Path root, Path path) throws Exception {
        Path temp = Files.createTempFile(Files.createDirectories(data.resolve("tmp")), "put", null);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = new DigestInputStream(ex.getRequestBody(), md5)) {
                Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
            }
            byte[] digest = md5.digest();
            String expected = ex.getRequestHeaders().getFirst("Content-MD5");
            if (expected != null && !expected.trim().equalsIgnoreCase(HexFormat.of().formatHex(digest))
                    && !expected.trim().equals(Base64.getEncoder().encodeToString(digest)))
                return Reply.empty(400);
            synchronized (LOCK) {
                if (path.equals(root) || Files.isDirectory(path))
                    return Reply.empty(405);
                try {
                    Files.createDirectories(path.getParent());
                } catch (FileAlreadyExistsException e) {
                    return Reply.empty(409);
                }
                boolean existed = Files.exists(path);
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
                return Reply.empty(existed ? 204 : 201);
            }
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    static Reply moveOrCopy(Headers headers, Path root, Path source, boolean move) throws IOException {
        String destination = headers.getFirst("Destination");
        int host = destination == null ? -1 : destination.indexOf("://");
        if (host >= 0)
            destination = destination.indexOf('/', host + 3) < 0 ? "/" : destination.substring(destination.indexOf('/', host + 3));
        Path target = destination != null && destination.startsWith("/webdav/")
                ? resolve(root, URLDecoder.decode(destination.substring("/webdav".length()), UTF_8)) : null;
        if (!Files.exists(source))
            return Reply.empty(404);
        if (target == null || target.startsWith(source) || source.startsWith(target))
            return Reply.empty(403);
        if (!Files.isDirectory(target.getParent()))
            return Reply.empty(409);
        boolean existed = Files.exists(target);
        if (existed && "F".equalsIgnoreCase(headers.getFirst("Overwrite")))
            return Reply.empty(412);
        if (existed)
            delete(target);
        if (move) {
            Files.move(source, target);
        } else {
            try (Stream<Path> walk = Files.walk(source, "0".equals(headers.getFirst("Depth")) ? 0 : Integer.MAX_VALUE)) {
                for (Path from : walk.toList())
                    Files.copy(from, target.resolve(source.relativize(from).toString()));
            }
        }
        return Reply.empty(existed ? 204 : 201);
    }

    static void delete(Path path) throws IOException {
        try (Stream<Path> walk = Files.walk(path)) {
            for (Path each : walk.sorted(Comparator.reverseOrder()).toList())
                Files.delete(each);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The SDK's REST calls: posted username, token (session token) and device (DEVICE_ID). A
    // failure is an "ERROR" body (with "TOKEN" or "DEVICE" when the session is refused); a success
    // body never holds the word.

    static Reply sdkCall(String call, Map<String, String> f, String ip) throws Exception {
        String user = f.get("username");
        Properties account = account(user);
        String device = deviceOf(account, f.get("token"));
        if (device == null || blocked(account, device))
            return Reply.json(obj("ERROR", "TOKEN_INVALID"));
        if (!device.equals(f.get("device")))
            return Reply.json(obj("ERROR", "DEVICE_INVALID"));
        if (!APP_KEY.equals(f.get("apikey")))
            return Reply.json(obj("ERROR", "APIKEY_INVALID"));
        touch(user, account, device, ip);
        Path files = userDir(user).resolve("files");
        if (call.equals("/rest2/common/filechecksum")) {
            // "file" is still URL-encoded as in the request URL: resolve decodes it once more
            String type = f.getOrDefault("type", "");
            Path file = type.matches("[^/%]+") ? resolve(files, URLDecoder.decode(type + "/" + f.getOrDefault("file", ""), UTF_8)) : null;
            if (file == null || !Files.isRegularFile(file))
                return Reply.json(obj("ERROR", "FILE_NOT_FOUND"));
            return Reply.json(obj("SHA1", hashes(file)[0]));
        }
        if (call.equals("/rest2/profile/update")) {
            for (String field : List.of("fname", "lname", "email", "gender", "tel")) {
                String value = f.get(field);
                if (value != null && value.equals("N/A"))
                    account.remove("profile." + field);
                else if (value != null)
                    account.setProperty("profile." + field, value);
            }
            save(user, account);
            return Reply.json(obj("RESULT", "OK"));
        }
        long used;
        try (Stream<Path> walk = Files.walk(files)) {
            used = walk.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        }
        long start = Long.parseLong(account.getProperty("created"));
        return Reply.json(obj("TOTAL_SPACE", String.valueOf(QUOTA), "USED_SPACE", String.valueOf(used),
                "FREE_SPACE", String.valueOf(Math.max(0, QUOTA - used)),
                "USED_SPACE_PERCENT", String.format(Locale.US, "%.2f", used * 100.0 / QUOTA),
                "PLAN_START_DATE", String.valueOf(start), "PLAN_END_DATE", String.valueOf(start + PLAN_DAYS * 86_400_000L),
                "PLAN_DESCRIPTION", (QUOTA >> 30) + " GB for " + PLAN_DAYS + " days", "ACCOUNT_LEVEL", "BASIC",
                "FIRST_NAME", account.getProperty("profile.fname", ""), "LAST_NAME", account.getProperty("profile.lname", ""),
                "EMAIL", account.getProperty("profile.email", ""), "GENDER", account.getProperty("profile.gender", ""),
                "TEL", account.getProperty("profile.tel", user)));
    }

    /** RegisterTokenTask: keeps the device's FCM token; {"TOKEN":"OK"} when the session is good. */
    static Reply fcmToken(Map<String, String> f, String ip) throws IOException {
        Properties account = account(f.get("username"));
        String device = deviceOf(account, f.get("token"));
        if (device == null || blocked(account, device) || !APP_KEY.equals(f.get("apikey")) || f.get("fcmtoken") == null)
            return Reply.json(obj("TOKEN", "REFUSED"));
        account.setProperty("device." + device + ".fcm", f.get("fcmtoken"));
        account.setProperty("device." + device + ".topics", f.getOrDefault("topicids", ""));
        touch(f.get("username"), account, device, ip);
        return Reply.json(obj("TOKEN", "OK"));
    }

    // ---------------------------------------------------------------------------------------------
    // The app API (sync.example): always HTTP 200 with {"resultcode", "message", "data"}.

    static Reply result(int code, String message, Object data) {
        return Reply.json(data == null ? obj("resultcode", code, "message", message)
                : obj("resultcode", code, "message", message, "data", data));
    }

    static Reply faq() throws Exception {
        Path file = Path.of(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("faq.txt");
        List<Object> questions = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            String[] entry = line.split("\t", 2);
            if (!line.startsWith("#") && entry.length == 2)
                questions.add(obj("title", entry[0], "answer", entry[1]));
        }
        return result(1, "ok", questions);
    }

    static Reply appCall(String call, Map<String, String> f, byte[] body, String type, String ip) throws Exception {
        String user = f.get("username");
        Properties account = account(user);
        if (account == null)
            return result(401, "no such account", null);
        String device = deviceOf(account, f.get("token"));
        if (device == null)
            return result(-1, "session expired, sign in again", null);
        if (blocked(account, device))
            return result(-6, "this device is blocked", null);
        touch(user, account, device, ip);
        switch (call) {
            case "/rest/regdevice":
                account.setProperty("device." + device + ".version", f.getOrDefault("version", ""));
                save(user, account);
                return update(f.getOrDefault("version", ""));
            case "/rest/activesession":
                List<Object> sessions = new ArrayList<>();
                for (String id : devices(account))
                    sessions.add(obj("ip", account.getProperty("device." + id + ".ip", ""),
                            "deviceName", account.getProperty("device." + id + ".name", ""),
                            "lastActionDate", LOCAL.format(Instant.ofEpochMilli(Long.parseLong(account.getProperty("device." + id + ".last")))),
                            "deviceId", id, "blocked", blocked(account, id)));
                return result(1, "ok", obj("sessions", sessions));
            case "/rest/setblock":
                String target = f.getOrDefault("deviceid", "");
                if (!devices(account).contains(target))
                    return result(404, "no such device", null);
                boolean block = "true".equals(f.get("set"));
                account.setProperty("device." + target + ".blocked", String.valueOf(block));
                save(user, account);
                return result(1, block ? "device blocked" : "device unblocked", null);
            case "/rest/addinquery":
                Files.writeString(userDir(user).resolve("inquiries.txt"), String.join("\t", LOCAL.format(Instant.now()),
                        f.getOrDefault("deviceid", ""), f.getOrDefault("", ""), f.getOrDefault("subject", ""),
                        f.getOrDefault("body", "").replace('\n', ' ')) + "\n", UTF_8,
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                return result(1, "question received", null);
            case "/rest/deletethumbnail":
            case "/rest/submitthumbnail":
                String name = f.getOrDefault("filename", "");
                if (!name.matches("[0-9A-Za-z_-][0-9A-Za-z_.-]*"))
                    return result(404, "bad file name", null);
                Path thumbnail = userDir(user).resolve("thumbnails").resolve(name);
                if (call.equals("/rest/deletethumbnail")) {
                    account.entrySet().removeIf(e -> e.getKey().toString().startsWith("thumbnail.") && name.equals(e.getValue()));
                    save(user, account);
                    return Files.deleteIfExists(thumbnail) ? result(1, "thumbnail deleted", null) : result(404, "no such thumbnail", null);
                }
                String key = thumbnailKey(URLDecoder.decode(f.getOrDefault("path", ""), UTF_8));
                byte[] image = part(body, type, "file");
                Path file = resolve(userDir(user).resolve("files"), key);
                if (image == null || file == null || !Files.isRegularFile(file))
                    return result(404, "no such file", null);
                Files.createDirectories(thumbnail.getParent());
                Files.write(thumbnail, image);
                account.setProperty("thumbnail." + key, name);
                save(user, account);
                return result(1, "thumbnail saved", null);
            default:    // cafesubscriptions: no subscription is ever sold here
                return result(0, "not subscribed", null);
        }
    }

    /**
     * regdevice's answer for the app version the device runs, from the operator's setting
     * <data dir>/update.properties, read on each call: version (the newest version code), link
     * (where to get it), message (said with it) and minimum (older versions must update: -8).
     * Without the file every version is the newest.
     */
    static Reply update(String running) throws IOException {
        Properties update = new Properties();
        Path file = data.resolve("update.properties");
        if (Files.exists(file))
            try (Reader in = Files.newBufferedReader(file, UTF_8)) {
                update.load(in);
            }
        Map<String, Object> device = obj("UserStatus", "BASIC");
        int version = running.matches("[0-9]{1,9}") ? Integer.parseInt(running) : 0;
        if (version >= Integer.parseInt(update.getProperty("version", "0")))
            return result(1, "device registered", device);
        device.put("DownloadLink", update.getProperty("link", ""));
        if (update.containsKey("message"))
            device.put("UpdateMessage", update.getProperty("message"));
        return version < Integer.parseInt(update.getProperty("minimum", "0"))
                ? result(-8, "this version must be updated", device) : result(1, "device registered", device);
    }

    /** "webdav/syncs/My Pics/a.jpg" (upload, decoded) and "syncs/My Pics/a.jpg" (photo screen) alike. */
    static String thumbnailKey(String path) {
        String key = path.replaceFirst("^/+", "");
        return key.startsWith("webdav/") ? key.substring("webdav/".length()) : key;
    }

    /** GET /rest/getthumbnail?filepath=..: the thumbnail sent for that file, else the file itself. */
    static Reply thumbnail(Map<String, String> f, String ip) throws IOException {
        Properties account = account(f.get("username"));
        String device = deviceOf(account, f.get("token"));
        if (device == null || blocked(account, device))
            return Reply.empty(401);
        touch(f.get("username"), account, device, ip);
        String key = thumbnailKey(f.getOrDefault("filepath", ""));
        String name = account.getProperty("thumbnail." + key);
        Path file = name != null ? userDir(f.get("username")).resolve("thumbnails").resolve(name)
                : resolve(userDir(f.get("username")).resolve("files"), key);
        if (file == null || !Files.isRegularFile(file))
            return Reply.empty(404);
        byte[] image = Files.readAllBytes(file);
        return new Reply(200, image.length > 3 && image[1] == 'P' && image[2] == 'N' ? "image/png" : "image/jpeg", image);
    }

    static Reply page(String title, String text) {
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>\n");
    }

    // ---------------------------------------------------------------------------------------------
    // Forms, multipart bodies and JSON

    static Map<String, String> form(byte[] body, Charset charset) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(body, ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return fields;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] part(byte[] body, String type, String name) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0)
            return null;
        String text = new String(body, ISO_8859_1), boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + name + "\"") && part.endsWith("\r\n"))
                return part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
        }
        return null;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String toJson(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner json = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> json.add(toJson(k) + ":" + toJson(v)));
            return json.toString();
        }
        if (value instanceof List<?> list) {
            StringJoiner json = new StringJoiner(",", "[", "]");
            list.forEach(v -> json.add(toJson(v)));
            return json.toString();
        }
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        StringBuilder json = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray())
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return json.append('"').toString();
    }
}
