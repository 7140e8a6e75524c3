// Stand-in for the configuration server that the wizard talks to; it is not that server. It does
// only what the project's callers use: serves the files of its folder but users.txt (configurations,
// system_config.xml, installs/, mobileconfig templates), answers the timestamp file named in
// system_config.xml with the current time, checks registrations against users.txt, signs
// certificate requests with a stand-in CA it makes with openssl, and appends session reports to a
// file. Usage: ConfigServer [port (8080)] [folder (stubs/configserver)]
package com.telsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigServer {
    /** Where a mobileconfig template takes the issued identity (LionMobileConfigBuffer injects the password at its own marker). */
    static final String PAYLOADS_MARKER = "<!-- CERTIFICATE_PAYLOADS -->";

    private final Path folder;
    private final Path work;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/configserver").toAbsolutePath().normalize();
        ConfigServer server = new ConfigServer(folder, Paths.get(System.getProperty("java.io.tmpdir"), "configserver-" + port));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Configuration server stand-in on http://localhost:" + port + "/ serving " + folder
                + "; CA and reports in " + server.work);
    }

    ConfigServer(Path folder, Path work) throws Exception {
        this.folder = folder;
        this.work = work;
        Files.createDirectories(work);
        if (!Files.exists(work.resolve("ca.pem"))) {
            openssl(work, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
                    "-days", "3650", "-subj", "/CN=Configuration server stand-in CA");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        try {
            String timestampFile = timestampFile();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if ("/register".equals(path)) register(ex, body);
                else if ("/certificate".equals(path)) certificate(ex, body);
                else if ("/report".equals(path)) report(ex, new String(body, StandardCharsets.UTF_8));
                else send(ex, 404, "Not found");
            } else if (timestampFile != null && path.equals("/" + timestampFile)) {
                send(ex, 200, "TIMESTAMP:" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "\n");
            } else {
                Path file = inFolder(path.substring(1));
                if (file == null || !Files.isRegularFile(file) || file.equals(folder.resolve("users.txt"))) send(ex, 404, "Not found");
                else send(ex, 200, Files.readAllBytes(file), contentType(file));
            }
        } catch (Exception e) {
            send(ex, 500, "ERROR: " + e.getMessage());
        } finally {
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    /** The clock check reads key timestamp_file of system_config.xml and appends it to the base URL. */
    private String timestampFile() throws IOException {
        Path config = folder.resolve("system_config.xml");
        if (!Files.exists(config)) return null;
        Properties properties = new Properties();
        try (Reader reader = new FileReader(config.toFile())) { properties.load(reader); }
        String name = properties.getProperty("timestamp_file");
        return name == null ? null : name.replaceAll("^/+", "");
    }

    /** registration_url: HTTP authentication against users.txt; 200 when known, else 401. */
    private void register(HttpExchange ex, byte[] body) throws IOException {
        String[] user = credentials(ex);
        if (user == null || !isKnown(user)) {
            challenge(ex);
            return;
        }
        send(ex, 200, "Registered " + user[0] + " (" + new String(body, StandardCharsets.UTF_8) + ")\n");
    }

    /**
     * Setting 61306: the posted CSR (its CN must be the authenticated user) signed by the stand-in
     * CA as PEM, or, when the template names a mobileconfig (profile=), that profile with a PKCS#12
     * identity for the user, whose password is the user's own (Lion and later install the answer as
     * the profile and read its first PEM block as the issued certificate). Failures answer ERROR:
     * or AUTH_FAILURE:.
     */
    private void certificate(HttpExchange ex, byte[] body) throws IOException {
        String[] user = credentials(ex);
        if (user == null) {
            challenge(ex);
            return;
        }
        Path dir = Files.createTempDirectory(work, "request");
        String answer;
        try {
            answer = issue(user, form(new String(body, StandardCharsets.UTF_8)), dir);
        } catch (IOException e) {
            answer = "ERROR: " + e.getMessage() + "\n";
        } finally {
            try (var files = Files.walk(dir)) { files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
        }
        send(ex, 200, answer);
    }

    private String issue(String[] user, Map<String, String> form, Path dir) throws IOException {
        if (!isKnown(user)) return "AUTH_FAILURE: unknown user or wrong password for '" + user[0] + "'.\n";
        String csr = form.get("csr");
        if (csr == null || csr.isEmpty()) return "ERROR: no certificate request was posted.\n";
        Files.writeString(dir.resolve("client.csr"), csr);
        String cn;
        try {
            Matcher m = Pattern.compile("CN\\s*=\\s*([^,/\\n]+)").matcher(openssl(dir, "req", "-in", "client.csr", "-noout", "-subject"));
            cn = m.find() ? m.group(1).trim() : "";
        } catch (IOException e) {
            return "ERROR: the certificate request could not be read.\n";
        }
        if (!cn.equals(user[0])) return "AUTH_FAILURE: the certificate request is for '" + cn + "', not for '" + user[0] + "'.\n";
        String profile = form.get("profile");
        if (profile == null) return sign(dir, "client.csr");

        Path templateFile = inFolder(profile);
        String template = templateFile != null && Files.isRegularFile(templateFile) ? Files.readString(templateFile) : "";
        Matcher uuid = Pattern.compile("<key>PayloadCertificateUUID</key>\\s*<string>([^<]+)</string>").matcher(template);
        if (!template.contains(PAYLOADS_MARKER) || !uuid.find()) return "ERROR: no certificate place in profile '" + profile + "'.\n";
        openssl(dir, "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", "identity.key", "-subj", "/CN=" + cn, "-out", "identity.csr");
        String certificate = sign(dir, "identity.csr");
        Files.writeString(dir.resolve("identity.pem"), certificate);
        Files.writeString(dir.resolve("pass"), user[1]);
        openssl(dir, "pkcs12", "-export", "-in", "identity.pem", "-inkey", "identity.key", "-certfile", work.resolve("ca.pem").toString(),
                "-passout", "file:pass", "-certpbe", "PBE-SHA1-3DES", "-keypbe", "PBE-SHA1-3DES", "-macalg", "sha1", "-out", "identity.p12");
        String p12 = Base64.getMimeEncoder(52, "\n".getBytes()).encodeToString(Files.readAllBytes(dir.resolve("identity.p12")));
        return template.replace(PAYLOADS_MARKER, "<dict>\n"
                + "<key>PayloadCertificateFileName</key>\n<string>" + cn + ".p12</string>\n"
                + "<key>PayloadContent</key>\n<data>\n" + p12 + "\n</data>\n"
                + "<key>PayloadDescription</key>\n<string>Issued by the configuration server stand-in:\n" + certificate.trim() + "\n</string>\n"
                + "<key>PayloadDisplayName</key>\n<string>Client certificate for " + cn + "</string>\n"
                + "<key>PayloadIdentifier</key>\n<string>configserver.identity." + uuid.group(1) + "</string>\n"
                + "<key>PayloadType</key>\n<string>com.apple.security.pkcs12</string>\n"
                + "<key>PayloadUUID</key>\n<string>" + uuid.group(1) + "</string>\n"
                + "<key>PayloadVersion</key>\n<integer>1</integer>\n"
                + "<!-- P12_PASSWORD_PLACEHOLDER -->\n</dict>");
    }

    private String sign(Path dir, String csr) throws IOException {
        openssl(dir, "x509", "-req", "-in", csr, "-CA", work.resolve("ca.pem").toString(), "-CAkey", work.resolve("ca.key").toString(),
                "-set_serial", "" + System.currentTimeMillis(), "-days", "365", "-out", "signed.pem");
        return Files.readString(dir.resolve("signed.pem"));
    }

    /** server_address: "xmlData=" and the ClientApi XML, unencoded; each one is appended to reports.xml. */
    private void report(HttpExchange ex, String body) throws IOException {
        if (!body.startsWith("xmlData=")) {
            send(ex, 400, "ERROR: no xmlData was posted.\n");
            return;
        }
        Files.writeString(work.resolve("reports.xml"), body.substring("xmlData=".length()).trim() + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(ex, 200, "OK\n");
    }

    private static String[] credentials(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? new String[] { pair, "" } : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
    }

    /** users.txt holds "name:password" lines. */
    private boolean isKnown(String[] user) throws IOException {
        Path users = folder.resolve("users.txt");
        return Files.exists(users) && Files.readAllLines(users).contains(user[0] + ":" + user[1]);
    }

    private static void challenge(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"configuration server\"");
        send(ex, 401, "Unauthorized\n");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private Path inFolder(String relative) {
        Path path = folder.resolve(relative).normalize();
        return path.startsWith(folder) ? path : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".xml") ? "text/xml" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** Every answer carries Content-Length (the installer download needs it). */
    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static String openssl(Path dir, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "openssl");
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("openssl " + args[0] + " failed: " + output.trim());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return output;
    }
}
