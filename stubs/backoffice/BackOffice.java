/*
 * Stand-in for the newsroom's back office, which can't be had here: a small JDK HTTP server that
 * answers the app's requests as the contract in README.md says, from its own data files in data/.
 * Start it with `java stubs/backoffice/BackOffice.java [port]` from the repository's root (8080
 * by default); the tests start it in-process on a free port.
 *
 * data/passwords.txt  "login:password", a line a user
 * data/users/LOGIN.xml  the user file sent on login; ${base} stands for this server's address
 * data/thesaurus.txt  "THESAURUS;id;name", a line a category
 * data/icons/  the canal icons
 * data/received/  each article zip that it accepted
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BackOffice {
    private final HttpServer server;
    private final Path data;

    public BackOffice(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webservice/APPLIMOBILE/login", exchange -> answer(exchange, this::login));
        server.createContext("/webservice/APPLIMOBILE/categories", exchange -> answer(exchange, this::categories));
        server.createContext("/webservice/APPLIMOBILE/newArticle", exchange -> answer(exchange, this::newArticle));
        server.createContext("/icons/", exchange -> answer(exchange, this::icon));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackOffice backOffice = new BackOffice(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/backoffice/data"));
        System.out.println("Back office on http://localhost:" + backOffice.port() + "/");
    }

    /** A refusal: answered as a 4xx status with the reason in an error element. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private interface Handler {
        byte[] handle(HttpExchange exchange) throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        byte[] body;
        try {
            body = handler.handle(exchange);
        } catch (Exception e) {
            status = e instanceof Refusal ? ((Refusal) e).status : 400;
            body = ("<error>" + escape(String.valueOf(e.getMessage())) + "</error>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] login(HttpExchange exchange) throws Exception {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String login = form.getOrDefault("login", "");
        Path userFile = data.resolve("users").resolve(login + ".xml");
        if (login.isEmpty() || !Files.readAllLines(data.resolve("passwords.txt")).contains(login + ":" + form.get("password"))
                || !Files.exists(userFile)) {
            throw new Refusal(401, "Identifiant ou mot de passe incorrect");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return new String(Files.readAllBytes(userFile), StandardCharsets.UTF_8)
                .replace("${base}", "http://localhost:" + port() + "/").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] categories(HttpExchange exchange) throws Exception {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String thesaurus = query.getOrDefault("thesaurus", "");
        String search = query.getOrDefault("search", "").toLowerCase();
        StringBuilder xml = new StringBuilder("<categories>");
        boolean known = false;
        for (String line : Files.readAllLines(data.resolve("thesaurus.txt"), StandardCharsets.UTF_8)) {
            String[] category = line.split(";", 3);
            if (category.length == 3 && category[0].equals(thesaurus)) {
                known = true;
                if (category[2].toLowerCase().contains(search)) {
                    xml.append("<category><id>").append(category[1]).append("</id><nom>")
                            .append(escape(category[2])).append("</nom></category>");
                }
            }
        }
        if (!known) {
            throw new Refusal(404, "Thésaurus inconnu: " + thesaurus);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return xml.append("</categories>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Takes the multipart field zipFile, checks its article.xml against the users and the zip's
     * entries, and keeps the zip in data/received.
     */
    private byte[] newArticle(HttpExchange exchange) throws Exception {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int field = body.indexOf("name=\"zipFile\"");
        if (!boundary.find() || field < 0) {
            throw new Refusal(400, "Champ zipFile manquant");
        }
        int start = body.indexOf("\r\n\r\n", field) + 4;
        int end = body.indexOf("\r\n--" + boundary.group(1), start);
        byte[] zip = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);

        Set<String> entries = new HashSet<>();
        byte[] articleXml = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
                byte[] content = in.readAllBytes();
                if (entry.getName().equals("article.xml")) {
                    articleXml = content;
                }
            }
        }
        if (articleXml == null) {
            throw new Refusal(400, "article.xml absent du zip");
        }
        Document article = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(articleXml));
        if (!userIds().contains(text(article, "userId"))) {
            throw new Refusal(400, "Utilisateur inconnu: " + text(article, "userId"));
        }
        if (text(article, "title").trim().isEmpty()) {
            throw new Refusal(400, "Titre manquant");
        }
        NodeList files = article.getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            if (!entries.contains(files.item(i).getTextContent())) {
                throw new Refusal(400, "Média absent du zip: " + files.item(i).getTextContent());
            }
        }
        Path received = Files.createDirectories(data.resolve("received"));
        Files.write(received.resolve("article-" + System.nanoTime() + ".zip"), zip);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return "<ok/>".getBytes(StandardCharsets.UTF_8);
    }

    private byte[] icon(HttpExchange exchange) throws Exception {
        Path icon = data.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(icon)) {
            throw new Refusal(404, "Icône inconnue");
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        return Files.readAllBytes(icon);
    }

    /** The id of each user, the first id element of each user file. */
    private Set<String> userIds() throws IOException {
        Set<String> ids = new HashSet<>();
        try (java.util.stream.Stream<Path> users = Files.list(data.resolve("users"))) {
            for (Path user : (Iterable<Path>) users::iterator) {
                Matcher id = Pattern.compile("<id>\\s*([^<\\s]+)\\s*</id>").matcher(new String(Files.readAllBytes(user), StandardCharsets.UTF_8));
                if (id.find()) {
                    ids.add(id.group(1));
                }
            }
        }
        return ids;
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    values.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
