package tech.belnetro.scs_sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * The tests' view of the replacement server (stubs/server) that the build starts before them: its
 * data folder, its output, and a sign-up over HTTP for tests that need an account first.
 */
public final class Stub {

    public static final Path DIR = Paths.get(System.getProperty("stub.dir"));
    public static final String APP_KEY = "YOUR_API_KEY";

    public static String newPhone() {
        return "09" + (100000000 + new Random().nextInt(900000000));
    }

    /** The server's folder holding an account's /webdav/ tree. */
    public static Path storage(String phone) {
        return DIR.resolve("users").resolve(phone).resolve("files");
    }

    public static Properties account(String phone) throws Exception {
        Properties account = new Properties();
        try (Reader in = Files.newBufferedReader(DIR.resolve("users").resolve(phone).resolve("account.properties"))) {
            account.load(in);
        }
        return account;
    }

    /** The rest of the server's last output line that starts with prefix (an SMS, a captcha answer). */
    public static String lastOutput(String prefix) throws Exception {
        String found = null;
        for (String line : Files.readAllLines(DIR.resolve("server.log"), StandardCharsets.UTF_8))
            if (line.startsWith(prefix))
                found = line.substring(prefix.length());
        return found;
    }

    /** Makes an active account as the login screen would, and returns the gettoken answer. */
    public static JSONObject signUp(String phone, String password) throws Exception {
        String hash = new String(Hex.encodeHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes())));
        String form = "username=" + phone + "&password=" + hash + "&apikey=" + APP_KEY + "&mac=" + phone + "&devicename=test&appversion=1";
        post(form);
        return new JSONObject(post(form + "&activationCode=" + lastOutput("SMS to " + phone + ": activation code ")));
    }

    private static String post(String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://storage.example/rest2/common/gettoken").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        try (InputStream in = http.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
