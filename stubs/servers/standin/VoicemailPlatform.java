// Stand-in (stubs/servers): the operator's visual voicemail platform, for the tests and the start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jakarta.activation.CommandMap;
import jakarta.activation.DataHandler;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Flags;
import jakarta.mail.Quota;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

/**
 * Stand-in for the operator's visual voicemail platform (OMTP VVM 1.3), on 127.0.0.1:
 * <ul>
 * <li>the mailbox: GreenMail's IMAP server holding the voicemails (INBOX: one message each, an
 * audio/amr part and an optional Base64 text/plain transcription) and the greetings ("Greetings":
 * X-CNS-Greeting-Type, the active one flagged $CNS-Greeting-On), reached through an OMTP front
 * (SSL with a certificate for 127.0.0.1, which this JVM is made to trust as a device trusts the
 * platform's) that adds what GreenMail lacks: the login refusals of the OMTP states, XCLOSE_NUT and
 * the greeting types allowed (GETMETADATA);</li>
 * <li>the SMS side: {@link #answerSms()} takes the app's last data SMS (Robolectric's SMS manager),
 * reports it sent, and answers Activate, Deactivate and STATUS with a STATUS SMS carrying the
 * mailbox's host, port and credentials, delivered as the DATA_SMS_RECEIVED broadcast;
 * {@link #dropVoicemail} puts a voicemail in the mailbox and sends the SYNC SMS.</li>
 * </ul>
 * The voice-to-text option answers "not subscribed" unless {@link #setV2tSubscribed} says
 * otherwise.
 */
public final class VoicemailPlatform implements AutoCloseable {

    /** The platform's SMS number (the provider's) and the client's application port. */
    public static final String SMS_NUMBER = "20801";
    public static final int CLIENT_PORT = 20481;
    public static final String TUI_NUMBER = "21101";

    private static final String GREETING_TYPES_ALLOWED = "/private/vendor/vendor.alu/messaging/GreetingTypesAllowed";

    private final Context context;
    private final GreenMail greenMail;
    private final GreenMailUser user;
    private final String password;
    private final Front front;
    private final SSLContext previousSslContext;

    private volatile String state = "P";
    private volatile boolean newUser;
    private volatile boolean v2tSubscribed;
    private volatile String greetingTypes = "personal,voiceSignature";

    private VoicemailPlatform(Context context) throws Exception {
        this.context = context;
        // GreenMail's Jakarta Mail takes its own content handlers, not the app's JavaMail ones
        // (both jars hold a META-INF/mailcap)
        MailcapCommandMap handlers = new MailcapCommandMap();
        handlers.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
        handlers.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
        handlers.addMailcap("message/rfc822;; x-java-content-handler=org.eclipse.angus.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(handlers);
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        greenMail.setQuotaSupported(true);
        greenMail.start();
        password = "pw" + Long.toHexString(System.nanoTime());
        user = greenMail.setUser("0600000001@voicemail.standin", "0600000001", password);
        hosts().createMailbox(user, "Greetings");
        setQuota(100);
        KeyStore keyStore = platformKeys();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keys.getKeyManagers(), null, null);
        previousSslContext = SSLContext.getDefault();
        SSLContext.setDefault(trusting(keyStore));
        front = new Front(server.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1")),
                greenMail.getImap().getPort());
    }

    /**
     * Starts the platform; the app (this context) receives its SMS.
     */
    public static VoicemailPlatform start(Context context) throws Exception {
        return new VoicemailPlatform(context.getApplicationContext());
    }

    /**
     * A certificate that names 127.0.0.1, as the app checks the host it connects to (keystore
     * password "changeit"). The JDK's keytool makes it once per run.
     */
    private static synchronized KeyStore platformKeys() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "standin-platform-" + ProcessHandle.current().pid() + ".p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "platform", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the platform's certificate");
            }
            file.deleteOnExit();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore;
    }

    /**
     * The JVM's trust plus the stand-in's certificate.
     */
    private static SSLContext trusting(KeyStore keyStore) throws Exception {
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        final X509TrustManager defaults = (X509TrustManager) system.getTrustManagers()[0];
        final List<X509Certificate> own = new ArrayList<>();
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
            own.add((X509Certificate) keyStore.getCertificate(aliases.nextElement()));
        }
        X509TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                defaults.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                if (!own.contains(chain[0])) {
                    defaults.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaults.getAcceptedIssuers();
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trust}, null);
        return sslContext;
    }

    private ImapHostManager hosts() {
        return greenMail.getManagers().getImapHostManager();
    }

    private MailFolder folder(String name) {
        return hosts().getFolder(user, name);
    }

    // ---------------------------------------------------------------- the subscriber's account

    /**
     * The subscriber's state: P (provisioned, not activated), N (new: the tutorial is not
     * closed), R (ready), B (blocked) or U (unknown). A blocked, unknown or not activated
     * subscriber cannot log in.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * Activation makes the subscriber NEW (until XCLOSE_NUT) rather than READY.
     */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setV2tSubscribed(boolean subscribed) {
        this.v2tSubscribed = subscribed;
    }

    public void setGreetingTypesAllowed(String greetingTypes) {
        this.greetingTypes = greetingTypes;
    }

    /**
     * The mailbox takes this many messages.
     */
    public void setQuota(int messages) {
        Quota quota = new Quota("INBOX");
        quota.setResourceLimit("MESSAGES", messages);
        hosts().getStore().setQuota(quota, user.getQualifiedMailboxName());
    }

    public String getUser() {
        return user.getLogin();
    }

    public String getPassword() {
        return password;
    }

    private String loginRefusal() {
        switch (state) {
            case "B":
                return "user is blocked";
            case "U":
                return "unknown user";
            case "P":
                return "service is not activated";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- SMS

    /**
     * Takes the app's last data SMS to the platform, reports it sent and answers it (Activate,
     * Deactivate, STATUS) with a STATUS SMS; false when the app sent none.
     */
    public boolean answerSms() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.DataMessageParams sent = sms.getLastSentDataMessageParams();
        if (sent == null) {
            return false;
        }
        sms.clearLastSentDataMessageParams();
        if (sent.getSentIntent() != null) {
            sent.getSentIntent().send(context, Activity.RESULT_OK, null);
        }
        if (!SMS_NUMBER.equals(sent.getDestinationAddress()) || (sent.getDestinationPort() & 0xFFFF) != CLIENT_PORT) {
            return true;
        }
        String request = new String(sent.getData(), StandardCharsets.UTF_8);
        if (request.startsWith("Activate:")) {
            if ("P".equals(state)) {
                state = newUser ? "N" : "R";
            }
        } else if (request.startsWith("Deactivate:")) {
            if ("N".equals(state) || "R".equals(state)) {
                state = "P";
            }
        } else if (!request.startsWith("STATUS:")) {
            return true;
        }
        sendStatus();
        return true;
    }

    /**
     * The STATUS SMS: state, return code, mailbox server and credentials, greeting lengths and the
     * voice-to-text option.
     */
    public void sendStatus() {
        String text = "//VVM:STATUS:st=" + state + ";rc=0;srv=127.0.0.1;tui=" + TUI_NUMBER
                + ";ipt=" + front.port() + ";u=" + user.getLogin() + ";pw=" + password
                + ";g_len=60;vs_len=10;v2t=" + (v2tSubscribed ? "A" : "I");
        deliverSms(text);
    }

    /**
     * Puts a voicemail in the mailbox (the transcription, if any, as a Base64 text part) and sends
     * the SYNC SMS; returns its IMAP uid.
     */
    public long dropVoicemail(String caller, byte[] audio, String transcription) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(caller + "@voicemail.standin"));
        message.setSubject("voice message");
        Date date = new Date();
        message.setSentDate(date);
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart voice = new MimeBodyPart();
        voice.setDataHandler(new DataHandler(new ByteArrayDataSource(audio, "audio/amr")));
        voice.setHeader("Content-Transfer-Encoding", "base64");
        voice.setFileName("voicemail.amr");
        parts.addBodyPart(voice);
        if (transcription != null) {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(transcription, "ISO-8859-1");
            text.setHeader("Content-Transfer-Encoding", "base64");
            parts.addBodyPart(text);
        }
        message.setContent(parts);
        message.saveChanges();
        MailFolder inbox = hosts().getInbox(user);
        long uid = inbox.appendMessage(message, new Flags(), date);
        deliverSms("//VVM:SYNC:ev=NM;id=" + uid + ";c=" + inbox.getNonDeletedMessages().size() + ";t=v;s=" + caller
                + ";dt=" + new SimpleDateFormat("dd/MM/yyyy HH:mm Z", Locale.UK).format(date) + ";l=" + audio.length);
        return uid;
    }

    private StoredMessage message(long uid) {
        for (StoredMessage stored : folder("INBOX").getMessages()) {
            if (stored.getUid() == uid) {
                return stored;
            }
        }
        return null;
    }

    /** The voicemail is still in the mailbox. */
    public boolean hasVoicemail(long uid) throws Exception {
        return message(uid) != null && !message(uid).isSet(Flags.Flag.DELETED);
    }

    /** The voicemail was listened to (\Seen). */
    public boolean isRead(long uid) throws Exception {
        return message(uid) != null && message(uid).isSet(Flags.Flag.SEEN);
    }

    /**
     * The audio of the greeting of this kind (X-CNS-Greeting-Type, e.g. normal-greeting); null
     * when the mailbox has none.
     */
    public byte[] getGreeting(String type) throws Exception {
        for (StoredMessage stored : folder("Greetings").getNonDeletedMessages()) {
            MimeMessage message = stored.getMimeMessage();
            if (type.equals(message.getHeader("X-CNS-Greeting-Type", null))) {
                MimeBodyPart audio = (MimeBodyPart) ((MimeMultipart) message.getContent()).getBodyPart(0);
                return audio.getInputStream().readAllBytes();
            }
        }
        return null;
    }

    /** The greeting of this kind is the active one ($CNS-Greeting-On). */
    public boolean isGreetingActive(String type) throws Exception {
        for (StoredMessage stored : folder("Greetings").getNonDeletedMessages()) {
            if (type.equals(stored.getMimeMessage().getHeader("X-CNS-Greeting-Type", null))) {
                return stored.getFlags().contains("$CNS-Greeting-On");
            }
        }
        return false;
    }

    /** Greetings can no longer be stored (the folder is gone). */
    public void refuseGreetings() throws Exception {
        hosts().deleteMailbox(user, "Greetings");
    }

    /**
     * Delivers the text as a data SMS from the platform to the client's port: the
     * DATA_SMS_RECEIVED broadcast with its PDUs (GSM SMS-DELIVER, 8-bit data, port addressing,
     * concatenated when longer than one SMS).
     */
    private void deliverSms(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int perPart = data.length <= 133 ? 133 : 128;
        int total = (data.length + perPart - 1) / perPart;
        Object[] pdus = new Object[total];
        for (int i = 0; i < total; i++) {
            int from = i * perPart;
            int to = Math.min(data.length, from + perPart);
            byte[] chunk = new byte[to - from];
            System.arraycopy(data, from, chunk, 0, chunk.length);
            pdus[i] = pdu(chunk, total, i + 1);
        }
        Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED",
                Uri.parse("sms://localhost:" + CLIENT_PORT));
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    private static int bcd(int value) {
        return ((value % 10) << 4) | (value / 10);
    }

    private static byte[] pdu(byte[] chunk, int total, int sequence) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no service centre address
        pdu.write(0x44);                          // SMS-DELIVER, no more messages, user data header
        pdu.write(SMS_NUMBER.length());           // originating address: digits, unknown type
        pdu.write(0x81);
        String digits = SMS_NUMBER.length() % 2 == 0 ? SMS_NUMBER : SMS_NUMBER + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x04);                          // 8-bit data
        Calendar now = Calendar.getInstance();
        pdu.write(bcd(now.get(Calendar.YEAR) % 100));
        pdu.write(bcd(now.get(Calendar.MONTH) + 1));
        pdu.write(bcd(now.get(Calendar.DAY_OF_MONTH)));
        pdu.write(bcd(now.get(Calendar.HOUR_OF_DAY)));
        pdu.write(bcd(now.get(Calendar.MINUTE)));
        pdu.write(bcd(now.get(Calendar.SECOND)));
        pdu.write(0x00);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(0x05);                       // application port addressing, 16 bits
        header.write(0x04);
        header.write(CLIENT_PORT >> 8);
        header.write(CLIENT_PORT & 0xFF);
        header.write(CLIENT_PORT >> 8);
        header.write(CLIENT_PORT & 0xFF);
        if (total > 1) {
            header.write(0x00);                   // concatenated message, 8-bit reference
            header.write(0x03);
            header.write(0x2A);
            header.write(total);
            header.write(sequence);
        }
        pdu.write(1 + header.size() + chunk.length);
        pdu.write(header.size());
        pdu.write(header.toByteArray(), 0, header.size());
        pdu.write(chunk, 0, chunk.length);
        return pdu.toByteArray();
    }

    @Override
    public void close() throws Exception {
        front.close();
        greenMail.stop();
        SSLContext.setDefault(previousSslContext);
    }

    // ---------------------------------------------------------------- IMAP front

    /**
     * The OMTP front of the mailbox: takes the client's SSL connection and relays it to GreenMail,
     * answering itself the commands GreenMail lacks and the logins the subscriber's state refuses.
     */
    private final class Front implements Runnable {
        private final ServerSocket server;
        private final int backendPort;
        private final Pattern literal = Pattern.compile("\\{(\\d+)\\+?\\}$");

        Front(ServerSocket server, int backendPort) {
            this.server = server;
            this.backendPort = backendPort;
            Thread thread = new Thread(this, "voicemail-platform-imap");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return server.getLocalPort();
        }

        void close() throws IOException {
            server.close();
        }

        @Override
        public void run() {
            while (!server.isClosed()) {
                try {
                    final Socket client = server.accept();
                    Thread session = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            relay(client);
                        }
                    }, "voicemail-platform-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private byte[] readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                line.write(c);
                if (c == '\n') {
                    break;
                }
            }
            return c < 0 && line.size() == 0 ? null : line.toByteArray();
        }

        private void answer(OutputStream out, String lines) throws IOException {
            synchronized (out) {
                out.write(lines.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }

        private void relay(Socket client) {
            try (Socket backend = new Socket("127.0.0.1", backendPort)) {
                final InputStream fromServer = backend.getInputStream();
                final OutputStream toClient = client.getOutputStream();
                Thread pump = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] buffer = new byte[8192];
                        int count;
                        try {
                            while ((count = fromServer.read(buffer)) > 0) {
                                synchronized (toClient) {
                                    toClient.write(buffer, 0, count);
                                    toClient.flush();
                                }
                            }
                        } catch (IOException e) {
                            // the session ended
                        }
                    }
                }, "voicemail-platform-pump");
                pump.setDaemon(true);
                pump.start();
                InputStream fromClient = new BufferedInputStream(client.getInputStream());
                OutputStream toServer = backend.getOutputStream();
                byte[] line;
                boolean continuation = false;
                while ((line = readLine(fromClient)) != null) {
                    String text = new String(line, StandardCharsets.US_ASCII).trim();
                    String[] words = text.split(" ", 3);
                    String command = words.length > 1 ? words[1].toUpperCase(Locale.ROOT) : "";
                    if (!continuation && command.equals("LOGIN") && loginRefusal() != null) {
                        answer(toClient, words[0] + " NO " + loginRefusal() + "\r\n");
                        continue;
                    }
                    if (!continuation && command.equals("XCLOSE_NUT")) {
                        if ("N".equals(state)) {
                            state = "R";
                        }
                        answer(toClient, words[0] + " OK XCLOSE_NUT completed\r\n");
                        continue;
                    }
                    if (!continuation && command.equals("GETMETADATA")) {
                        answer(toClient, "* METADATA INBOX (" + GREETING_TYPES_ALLOWED + " \"" + greetingTypes + "\")\r\n"
                                + words[0] + " OK GETMETADATA completed\r\n");
                        continue;
                    }
                    toServer.write(line);
                    Matcher size = literal.matcher(text);
                    continuation = size.find();
                    if (continuation) {
                        byte[] bytes = new byte[Integer.parseInt(size.group(1))];
                        int read = 0;
                        while (read < bytes.length) {
                            int count = fromClient.read(bytes, read, bytes.length - read);
                            if (count < 0) {
                                throw new IOException("literal cut");
                            }
                            read += count;
                        }
                        toServer.write(bytes);
                    }
                    toServer.flush();
                }
            } catch (IOException e) {
                // the session ended
            } finally {
                try {
                    client.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }
}
