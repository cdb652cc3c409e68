// Stands in for the document web service (WebLogin, GetApplicationList, InsertDocument) and the survey web
// service (CreateDynamicSurveyMap), which can't be had here: SOAP 1.1 on 127.0.0.1, each answer computed
// from the request and from the users, applications and branches in data.txt beside this file.
// Run: java stubs/soapserver/SoapServer.java <port> <data file> <folder that keeps the inserted documents>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {

    record User(String name, String password, String id) {}
    record Branch(String code, String name, String id) {}
    record App(String code, String type, String id, List<String> users, List<Branch> branches) {}

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, App> apps = new LinkedHashMap<>();
    static final Set<String> surveys = ConcurrentHashMap.newKeySet();
    static File store;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "user" -> users.put(f[1], new User(f[1], f[2], f[3]));
                case "app" -> apps.put(f[1], new App(f[1], f[2], f[3], List.of(f[4].split(",")), new ArrayList<>()));
                case "branch" -> apps.get(f[1]).branches().add(new Branch(f[2], f[3], f[4]));
                default -> { }
            }
        }
        store = new File(args[2]);
        store.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", SoapServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SoapServer on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                soap(exchange);
            } else {
                page(exchange);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    static void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element call = child(child(envelope, "Body"), null);
        String op = call.getLocalName();
        Element login = child(call, "Login");
        User user = login == null ? null : users.get(text(login, "UserName"));
        boolean valid = user != null && user.password().equals(text(login, "Password"));
        StringBuilder result = new StringBuilder();
        switch (op) {
            case "WebLogin" -> result.append("<UserId>").append(valid ? user.id() : "0")
                    .append("</UserId><Succesfull>").append(valid).append("</Succesfull>");
            case "GetApplicationList" -> {
                String type = text(call, "applicationTypeId");
                for (App app : apps.values()) {
                    if (valid && app.type().equals(type == null ? "1" : type) && app.users().contains(user.name())) {
                        result.append("<Application><ApplicationCode>").append(escape(app.code())).append("</ApplicationCode><BranchList>");
                        for (Branch branch : app.branches()) {
                            result.append("<Branch><BranchCode>").append(escape(branch.code()))
                                    .append("</BranchCode><BranchName>").append(escape(branch.name()))
                                    .append("</BranchName><ApplicationId>").append(app.id())
                                    .append("</ApplicationId><BranchId>").append(branch.id()).append("</BranchId></Branch>");
                        }
                        result.append("</BranchList></Application>");
                    }
                }
            }
            case "InsertDocument" -> {
                if (!valid) {
                    fault(exchange, "Kullanici adi veya sifre hatali");
                    return;
                }
                Element params = child(call, "DocParams");
                String name = new File(text(params, "DocumentName")).getName();
                Files.write(new File(store, name).toPath(), Base64.getMimeDecoder().decode(text(params, "DocBinaryArray")));
                StringBuilder fields = new StringBuilder();
                for (Node node = params.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && !node.getLocalName().equals("DocBinaryArray")) {
                        fields.append(node.getLocalName()).append('=').append(node.getTextContent()).append('\n');
                    }
                }
                Files.writeString(new File(store, name + ".txt").toPath(), fields);
                result.append("true");
            }
            case "CreateDynamicSurveyMap" -> {
                String guid = UUID.randomUUID().toString();
                surveys.add(guid);
                result.append("http://").append(exchange.getRequestHeaders().getFirst("Host"))
                        .append("/Survey/Survey.xhtml?SurveyGuid=").append(guid);
            }
            default -> {
                fault(exchange, "Bilinmeyen islem: " + op);
                return;
            }
        }
        send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + op + "Response xmlns=\"http://tempuri.org/\"><"
                + op + "Result>" + result + "</" + op + "Result></" + op + "Response>"));
    }

    /** The survey's page, whose one link leads to the page at which the app leaves the survey. */
    static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/Survey/Survey.xhtml") && query != null && surveys.contains(query.substring(query.indexOf('=') + 1))) {
            send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><p>Anket</p><a href=\"DynamicSurveySuccessMessage.xhtml\">Tamamla</a></body></html>");
        } else if (path.equals("/Survey/DynamicSurveySuccessMessage.xhtml")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Anket kaydedildi.</p></body></html>");
        } else {
            send(exchange, 404, "text/plain", "Bulunamadi");
        }
    }

    static void fault(HttpExchange exchange, String message) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>"));
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
