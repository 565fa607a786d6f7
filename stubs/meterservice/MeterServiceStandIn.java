// Stand-in for the meter-reading web service (a server that can't be had here): a plain HTTPS
// server on this machine. It reads no digits: for an image that decodes it answers OK with the
// value it was started with and a file name that begins with that value and an underscore, and
// stores the image under that name; started without a value, or given an image that does not
// decode, it answers another status. /service/updategt/ renames a stored file, and /photo/ serves
// a profile photo.
//
// Usage: java -cp target/classes meterservice.MeterServiceStandIn <port> <keystore> <password>
//        <folder for the images> [value]
package meterservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MeterServiceStandIn {
    private final File folder;
    private final String value;
    private final AtomicInteger count = new AtomicInteger();

    private MeterServiceStandIn(File folder, String value) {
        this.folder = folder;
        this.value = value;
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        File folder = new File(args[3]);
        folder.mkdirs();
        final MeterServiceStandIn service = new MeterServiceStandIn(folder, args.length > 4 ? args[4] : null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/service/meter/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "application/json", service.read(body(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/service/updategt/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "application/json", service.rename(body(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/photo/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "image/png", photo());
            }
        });
        server.start();
        System.out.println("Meter service stand-in listening on port " + args[0]);
    }

    /** Answers a reading request: {"result_status", "image" (the stored file's name), "read_value"}. */
    private String read(String request) throws IOException {
        byte[] image = Base64.getMimeDecoder().decode(field(request, "image"));
        String name;
        String status;
        if (value == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
            status = "NOT_READ";
            name = "unread_" + count.incrementAndGet() + ".jpg";
        } else {
            status = "OK";
            name = value + "_" + count.incrementAndGet() + ".jpg";
        }
        Files.write(new File(folder, name).toPath(), image);
        return "{\"result_status\": \"" + status + "\", \"image\": \"" + name + "\""
                + ("OK".equals(status) ? ", \"read_value\": " + Integer.parseInt(value) : "") + "}";
    }

    /** Renames a stored image from old_filename to new_filename, the value corrected by the user. */
    private String rename(String request) {
        File stored = new File(folder, field(request, "old_filename"));
        boolean renamed = stored.renameTo(new File(folder, field(request, "new_filename")));
        return "{\"result_status\": \"" + (renamed ? "OK" : "NOT_FOUND") + "\"}";
    }

    private static byte[] photo() throws IOException {
        BufferedImage photo = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = photo.createGraphics();
        graphics.setColor(new Color(0xEF6C00));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", out);
        return out.toByteArray();
    }

    /** The value of a plain string field of the JSON request (base64, a file name), "" where it is missing. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/") : "";
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void answer(HttpExchange exchange, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
