// Stand-in (stubs/servers): the sign-in server, for the tests and the start command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the operator's sign-in server (the identity request GET https://sso.orange.fr/WT/userinfo/sdk
 * of the com.orange.authentication part). A plain stand-in, not a sign-in service: it keeps a few accounts
 * in memory and answers the request with the XML the app parses (ident name/value pairs: uid, uit, uip,
 * aol, cooses, wct, wvd, msisdn or ulo, usc, tokensdk, hashsdk) for a known login and password, and the
 * error bodies the app reads (WTResponse/error/code: 221 blocked, 1010 temporary password with its
 * lostlocation, 1020 expired temporary password, anything else a failed sign-in).
 *
 * The app's sign-in URLs stay as written: the stand-in listens on 127.0.0.1 as the https proxy of the run
 * (https.proxyHost/https.proxyPort), answers CONNECT sso.orange.fr:443 itself with a certificate for that
 * name, and that certificate is what the run's https connections trust. useForThisRun() sets both for a
 * test run: the proxy, and a default socket factory for HttpsURLConnection that trusts the certificate
 * (javax.net.ssl.trustStore is read once a JVM, by whichever test used TLS first). The stand-in's TLS
 * is the JDK's own provider, as earlier tests leave Robolectric's Conscrypt installed. main() prints
 * the JVM settings (proxy and javax.net.ssl.trustStore) for a run started by hand.
 */
public final class SignInServer {

    /** What the stand-in answers for an account. */
    public enum State { OK, BLOCKED, TEMPORARY_PASSWORD, EXPIRED_PASSWORD }

    private static final String HOST = "sso.orange.fr";
    private static final String STORE_PASSWORD = "standin";
    private static File tlsDir;

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final ServerSocket server;
    private final SSLContext tls;
    private SSLSocketFactory previousSocketFactory;

    private static final class Account {
        final String login;
        final String password;
        final String segment;
        final String uid = "u" + UUID.randomUUID().toString().substring(0, 8);
        final String token = "tk-" + uid;
        volatile State state = State.OK;
        volatile String lostLocation;
        volatile String cookie;

        Account(String login, String password, String segment) {
            this.login = login;
            this.password = password;
            this.segment = segment;
        }
    }

    private SignInServer() throws Exception {
        File dir = tlsMaterial();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "sign-in stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in on a free port of 127.0.0.1 with one demo account (33612345678 / password). */
    public static SignInServer start() throws Exception {
        SignInServer s = new SignInServer();
        s.addAccount("33612345678", "password", "GP");
        return s;
    }

    /**
     * Adds an account. The login is what the app sends: a mobile number in international form
     * (0612345678 typed with country code 33 arrives as 33612345678) or an email address. The commercial
     * segment (usc) is what the V2T page matches against the app backend's lists.
     */
    public void addAccount(String login, String password, String segment) {
        accounts.put(login, new Account(login, password, segment));
    }

    /** Sets what the next requests for this login get; lostLocation is used by TEMPORARY_PASSWORD. */
    public void setState(String login, State state, String lostLocation) {
        Account a = accounts.get(login);
        a.state = state;
        a.lostLocation = lostLocation;
    }

    /** The session cookie value (cooses) of the login's last sign-in. */
    public String cookieOf(String login) {
        return accounts.get(login).cookie;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The trust store (PKCS12, password "standin") holding the stand-in's certificate. */
    public String trustStore() {
        return new File(tlsDir, "trust.p12").getAbsolutePath();
    }

    /** The JVM settings of the run that send the app's https requests for sso.orange.fr here. */
    public void useForThisRun() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(port()));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore())) {
            trusted.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** Stops it and takes back the settings of useForThisRun. */
    public void stop() {
        if (Integer.toString(port()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        if (previousSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        }
        try {
            server.close();
        } catch (IOException ignored) {
            // closed
        }
    }

    /** A key pair and a self-signed certificate for sso.orange.fr, made once a JVM with the JDK's keytool. */
    private static synchronized File tlsMaterial() throws Exception {
        if (tlsDir == null) {
            File dir = Files.createTempDirectory("signin-standin").toFile();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            run(dir, keytool, "-genkeypair", "-alias", "sso", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", "server.p12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(dir, keytool, "-exportcert", "-alias", "sso", "-keystore", "server.p12", "-storepass", STORE_PASSWORD,
                    "-file", "sso.cer");
            run(dir, keytool, "-importcert", "-noprompt", "-alias", "sso", "-file", "sso.cer", "-storetype", "PKCS12",
                    "-keystore", "trust.p12", "-storepass", STORE_PASSWORD);
            tlsDir = dir;
        }
        return tlsDir;
    }

    private static void run(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + command[1]);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "sign-in stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One proxy connection: CONNECT, then TLS as sso.orange.fr, then one HTTP request. */
    private void serve(Socket plain) {
        try (Socket s = plain) {
            Map<String, String> headers = new HashMap<>();
            String connect = readHead(s.getInputStream(), headers);
            if (connect == null || !connect.startsWith("CONNECT " + HOST + ":443")) {
                s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // the JDK's proxy client ends its CONNECT head with one more line break
            while (s.getInputStream().available() > 0) {
                s.getInputStream().read();
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            s.getOutputStream().flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, HOST, 443, true)) {
                ssl.setUseClientMode(false);
                headers.clear();
                String request = readHead(ssl.getInputStream(), headers);
                if (request == null) {
                    return;
                }
                String target = request.split(" ")[1];
                int status = 404;
                String body = "";
                if (target.startsWith("/WT/userinfo/sdk")) {
                    String query = target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "";
                    String[] answer = identity(parse(query), headers.get("cookie"));
                    status = Integer.parseInt(answer[0]);
                    body = answer[1];
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = ssl.getOutputStream();
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/xml; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** The answer to the identity request: {status, body}. */
    private String[] identity(Map<String, String> q, String cookieHeader) {
        Account account = null;
        String token = q.get("tokenSDK");
        if (token != null) {
            for (Account a : accounts.values()) {
                if (token.equals(a.token)) {
                    account = a;
                }
            }
            return account == null ? error("104", "unknown token", null) : success(account);
        }
        if (cookieHeader != null && cookieHeader.startsWith("wassup=")) {
            String value = cookieHeader.substring(7).split(";")[0];
            for (Account a : accounts.values()) {
                if (value.equals(a.cookie)) {
                    account = a;
                }
            }
            return account == null ? error("104", "session expired", null) : success(account);
        }
        String login = q.containsKey("wt-msisdn") ? q.get("wt-msisdn") : q.get("wt-email");
        account = login == null ? null : accounts.get(login);
        if (account == null) {
            return error("101", "wrong login or password", null);
        }
        if (account.state == State.BLOCKED) {
            return error("221", "account blocked", null);
        }
        if (!account.password.equals(q.get("wt-pwd"))) {
            return error("101", "wrong login or password", null);
        }
        if (account.state == State.TEMPORARY_PASSWORD) {
            return error("1010", "temporary password", account.lostLocation);
        }
        if (account.state == State.EXPIRED_PASSWORD) {
            return error("1020", "temporary password expired", null);
        }
        return success(account);
    }

    private String[] success(Account a) {
        a.cookie = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        boolean mobile = !a.login.contains("@");
        StringBuilder xml = new StringBuilder("<WTResponse>");
        ident(xml, "uid", a.uid);
        ident(xml, "uit", mobile ? "2" : "1");
        ident(xml, "uip", "principal");
        ident(xml, "aol", "s-" + a.cookie.substring(0, 8));
        ident(xml, "cooses", a.cookie);
        ident(xml, "wct", "0");
        ident(xml, "wvd", gmt.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        ident(xml, mobile ? "msisdn" : "ulo", a.login);
        ident(xml, "dsn", "Stand-in user");
        ident(xml, "usc", a.segment);
        ident(xml, "tokensdk", a.token);
        ident(xml, "hashsdk", "h-" + a.uid);
        return new String[]{"200", xml.append("</WTResponse>").toString()};
    }

    private static void ident(StringBuilder xml, String name, String value) {
        xml.append("<ident name=\"").append(name).append("\" value=\"").append(value).append("\"/>");
    }

    private static String[] error(String code, String message, String lostLocation) {
        return new String[]{"400", "<WTResponse><error><code>" + code + "</code><message>" + message + "</message>"
                + (lostLocation != null ? "<lostlocation>" + lostLocation + "</lostlocation>" : "")
                + "</error></WTResponse>"};
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The request line, with the header names in lower case into headers; null at the end of the stream. */
    private static String readHead(InputStream in, Map<String, String> headers) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new LimitedLineInput(in), StandardCharsets.ISO_8859_1));
        String first = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return first;
    }

    /**
     * Hands the reader the head of a request only, byte by byte up to the blank line, so nothing of what
     * follows (the TLS handshake after CONNECT) is buffered away.
     */
    private static final class LimitedLineInput extends InputStream {
        private final InputStream in;
        private int last3;
        private boolean done;

        LimitedLineInput(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            if (done) {
                return -1;
            }
            int b = in.read();
            if (b < 0) {
                return -1;
            }
            last3 = (last3 << 8 | b) & 0xFFFFFFFF;
            if (last3 == 0x0D0A0D0A) {
                done = true;
            }
            return b;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int b = read();
            if (b < 0) {
                return -1;
            }
            buf[off] = (byte) b;
            return 1;
        }
    }

    public static void main(String[] args) throws Exception {
        SignInServer s = start();
        System.out.println("-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=" + s.trustStore() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
