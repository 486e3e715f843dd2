/*
 * Stand-in for the SDK's servers, which can't be had: a small HTTP server on 127.0.0.1 that
 * speaks the SDK's protocol (AES/CBC bodies, keys derived from the seeds of the native key
 * stand-in in stubs/native/teddycom-jni.c). It answers the number lookups (phone, phones, menu,
 * im_menu under /v5/) from a data file, receives the usage counts (/statistics, decrypted) and
 * the crash reports (/error, plain JSON) and answers success.
 *
 * Run: java -cp target/classes standin.YellowPageServer 18080 stubs/standin/numbers.txt
 * Data file: one number a line, "number|name|tag type|counter|level|update time|expiry"
 * (times in seconds), optionally "|key,key": then a lookup answers the name as a name item with
 * those SMS keys, and the menu request answers the name itself; "#" starts a comment.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class YellowPageServer {
    /** The seed the SDK's request bodies are keyed with (the native stand-in's file mask). */
    static final String FILE_MASK = "stand-in file mask";
    /** The seed lookups are keyed with (the native stand-in's contact seed). */
    static final String CONTACT = "stand-in contact seed";

    private final java.util.Map<String, String[]> numbers = new java.util.HashMap<>();
    /** How many pages of numbers (/v5/phones) were asked for. */
    public volatile int pages;
    /** How many of the next pages of numbers are refused (after a moment, as a busy server would). */
    public volatile int refusePages;
    /** How many menu requests (/v5/menu) came. */
    public volatile int menus;
    /** While set, single-number lookups are answered only once it opens, as a slow server would. */
    public volatile java.util.concurrent.CountDownLatch holdLookups;

    public final List<String> statistics = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        YellowPageServer server = new YellowPageServer(Integer.parseInt(args[0]), new java.io.File(args[1])).start();
        System.out.println("Yellow-page server on 127.0.0.1:" + args[0] + " with " + server.numbers.size() + " numbers");
    }

    public YellowPageServer(int port, java.io.File data) throws IOException {
        this(port);
        for (String line : java.nio.file.Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\|");
            if (!line.trim().startsWith("#") && fields.length >= 7) {
                numbers.put(fields[0], fields);
            }
        }
        for (String action : new String[]{"phone", "menu", "im_menu"}) {
            server.createContext("/v5/" + action, exchange -> {
                String request = decrypt(read(exchange), CONTACT);
                if (request == null) {
                    answer(exchange, 400, "");
                    return;
                }
                java.util.List<String> phones = phones(request);
                if (action.equals("menu")) {
                    menus++;
                }
                try {
                    if (holdLookups != null) {
                        holdLookups.await();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer(exchange, 200, encrypt(reply(phones.isEmpty() ? "" : phones.get(0), action.equals("menu")), CONTACT));
            });
        }
        server.createContext("/v5/phones", exchange -> {
            String request = decrypt(read(exchange), CONTACT);
            if (request == null) {
                answer(exchange, 400, "");
                return;
            }
            pages++;
            if (refusePages > 0) {
                refusePages--;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer(exchange, 500, "");
                return;
            }
            StringBuilder found = new StringBuilder();
            for (String phone : phones(request)) {
                String[] entry = numbers.get(phone);
                if (entry != null) {
                    found.append(found.length() == 0 ? "" : ",").append(data(entry));
                }
            }
            answer(exchange, 200, encrypt("{\"code\":0,\"data\":{\"phones\":[" + found + "]}}", CONTACT));
        });
    }

    private String reply(String phone, boolean menu) {
        String[] entry = numbers.get(phone);
        return entry == null ? "{\"code\":404}" : "{\"code\":0,\"data\":" + data(entry, menu) + "}";
    }

    private static String data(String[] f) {
        return data(f, false);
    }

    private static String data(String[] f, boolean menu) {
        String name = ",\"name\":" + quote(f[1]);
        if (f.length > 7 && !menu) {
            name = ",\"names\":[{\"name\":" + quote(f[1]) + ",\"sign\":" + quote(f[1]) + ",\"keys\":[\""
                    + String.join("\",\"", f[7].split(",")) + "\"]}]";
        }
        // A menu reply also carries the entry's menu JSON (shop_id, menus), merged into its data.
        String menus = menu && f.length > 8 ? "," + f[8].trim().substring(1, f[8].trim().length() - 1) : "";
        return "{\"phone\":" + quote(f[0]) + name + ",\"marker\":{\"type\":"
                + quote(f[2]) + ",\"counter\":" + f[3] + ",\"level\":" + f[4] + "},\"updatetime\":" + f[5]
                + ",\"expires\":" + f[6] + menus + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The numbers a request asks about: its "phone" values, in order. */
    private static java.util.List<String> phones(String request) {
        java.util.List<String> phones = new java.util.ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"phone\":\"([^\"]*)\"").matcher(request);
        while (m.find()) {
            phones.add(m.group(1));
        }
        return phones;
    }

    public YellowPageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/statistics", exchange -> {
            String json = decrypt(read(exchange), FILE_MASK);
            if (json == null) {
                answer(exchange, 400, "{\"code\":1}");
                return;
            }
            statistics.add(json);
            answer(exchange, 200, "{\"code\":0}");
        });
        server.createContext("/error", exchange -> {
            errors.add(read(exchange));
            answer(exchange, 200, "{\"code\":0}");
        });
    }

    public YellowPageServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The SDK's keys: the lower-case hex MD5 of a seed, its 32 characters used as an AES-256 key. */
    static byte[] key(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's scheme: AES/CBC without padding, an IV of sixteen '0's. */
    private static Cipher cipher(int mode, String seed) throws java.security.GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key(seed), "AES"),
                new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }

    static String decrypt(String base64, String seed) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Pads with spaces to whole blocks (a full block more when already whole), as the SDK does. */
    static String encrypt(String text, String seed) {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(bytes.length / 16 + 1) * 16];
            java.util.Arrays.fill(padded, (byte) ' ');
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            return Base64.getMimeEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
