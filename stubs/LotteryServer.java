/*
 * Stand-in for the lottery service that the program asks at its ".example" hosts (cgi/<name>.php).
 * That server can't be had, so this small HTTP server answers the same endpoints on this machine,
 * computing every answer from the request and its own data in stubs/data: draws.txt (one draw a
 * line, in the record format of the phone's "lottery" store), service.txt (the service date it
 * hands out as <EXP>), message.txt (the member message: its id, expiry date and text, one a line)
 * and topics/ (information topics: first line T or I, then the title, then the text, or the image
 * size as WxH). The licence endpoints, verifykey and activatekey, always refuse.
 * The program reaches it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so no URL in the program changes.
 *
 * Run: java stubs/LotteryServer.java PORT [DATA_DIR]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class LotteryServer {

    private static final String[] MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม",
        "มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};

    private final File dataDir;

    LotteryServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        LotteryServer stub = new LotteryServer(new File(args.length > 1 ? args[1] : "stubs/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("lottery stand-in listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try {
            body = answer(name, params);
        } catch (Exception e) {
            body = ("<ERR><MSG>" + e + "</MSG>").getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    byte[] answer(String name, Map<String, String> p) throws IOException {
        switch (name) {
            case "verifykey":
            case "activatekey":
                return text("<ERR><MSG>รหัส " + p.get("key") + " ไม่สามารถใช้ได้ กรุณาติดต่อผู้ให้บริการ</MSG>");
            case "shortresult":
                return text("<SCS><MSG>" + describe(newest()) + "</MSG>" + message(p.get("mid")) + exp());
            case "checknum":
                return text("<SCS><MSG>" + check(p.get("num"), newest()) + "</MSG>" + exp());
            case "updatedata":
                return text(update(p.get("date")));
            case "browsetopic":
                return framed(topics());
            case "txtcont": {
                String[] topic = topic(p.get("tid"));
                if (topic == null || !topic[0].equals("T")) {
                    return text("<ERR><MSG>ไม่พบหัวข้อ " + p.get("tid") + "</MSG>");
                }
                return text("<CON><MSG>" + topic[2] + "</MSG>");
            }
            case "imgcont": {
                String[] topic = topic(p.get("tid"));
                if (topic == null || !topic[0].equals("I")) {
                    return framed("<TXT><ERR><MSG>ไม่พบหัวข้อ " + p.get("tid") + "</MSG></TXT>");
                }
                byte[] png = blankPng(topic[2].trim());
                return framed("<TXT><SCS></TXT><IMG>" + Base64.getEncoder().encodeToString(png)
                    + "</IMG><IMS>" + png.length + "</IMS><IEP>" + service() + "</IEP><IID>"
                    + p.get("tid") + "</IID>");
            }
            default:
                return null;
        }
    }

    private List<String> draws() throws IOException {
        List<String> draws = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "draws.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                draws.add(line.trim());
            }
        }
        return draws;
    }

    private String[] newest() throws IOException {
        List<String> draws = draws();
        return draws.get(draws.size() - 1).split(" ");
    }

    private String service() throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, "service.txt").toPath()), StandardCharsets.UTF_8).trim();
    }

    private String exp() throws IOException {
        return "<EXP>" + service() + "</EXP>";
    }

    /** The member message for a phone whose message id is another: its id, and the record that holds it. */
    private String message(String mid) throws IOException {
        String[] m = new String(Files.readAllBytes(new File(dataDir, "message.txt").toPath()), StandardCharsets.UTF_8).split("\n", 3);
        String id = m[0].trim();
        if (id.equals(mid)) {
            return "";
        }
        return "<MID>" + id + "</MID><TXT><MID>" + id + "</MID><MEP>" + m[1].trim() + "</MEP><MMG>" + m[2].trim()
            + "</MMG></TXT>";
    }

    private static String thaiDate(String date) {
        return Integer.parseInt(date.substring(8)) + " " + MONTHS[Integer.parseInt(date.substring(5, 7)) - 1]
            + " " + (Integer.parseInt(date.substring(0, 4)) + 543);
    }

    private static String threeDigitPrizes(String[] d) {
        return d[7] + " " + d[8] + " " + d[9] + " " + d[10] + (d[11].equals("XXX") ? "" : " " + d[11]);
    }

    static String describe(String[] d) {
        return "งวด " + thaiDate(d[0]) + "\nรางวัลที่ 1\n" + d[3] + "\nเลขท้าย 3 ตัว\n" + threeDigitPrizes(d)
            + "\nเลขท้าย 2 ตัว\n" + d[6];
    }

    static String check(String num, String[] d) {
        List<String> wins = new ArrayList<>();
        if (num.equals(d[3])) {
            wins.add("ถูกรางวัลที่ 1");
        }
        for (int i = 7; i <= 11; i++) {
            if (num.endsWith(d[i])) {
                wins.add("ถูกรางวัลเลขท้าย 3 ตัว " + d[i]);
            }
        }
        if (num.endsWith(d[6])) {
            wins.add("ถูกรางวัลเลขท้าย 2 ตัว " + d[6]);
        }
        String head = "สลาก " + num + "\nงวด " + thaiDate(d[0]) + "\n";
        return head + (wins.isEmpty() ? "ไม่ถูกรางวัล" : String.join("\n", wins));
    }

    private String update(String date) throws IOException {
        List<String> draws = draws();
        int from = -1;
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(i).startsWith(date + " ")) {
                from = i;
            }
        }
        if (from < 0) {
            return "<ERR><MSG>ไม่พบงวดวันที่ " + date + " ในแม่ข่าย</MSG>";
        }
        StringBuilder reply = new StringBuilder("<UPD><NOR>" + (draws.size() - from) + "</NOR>");
        for (int i = from; i < draws.size(); i++) {
            String tag = String.format("R%02d", i - from + 1);
            reply.append('<').append(tag).append('>').append(draws.get(i)).append("</").append(tag).append('>');
        }
        return reply.append(exp()).toString();
    }

    private String[] topic(String tid) throws IOException {
        File file = new File(new File(dataDir, "topics"), tid + ".txt");
        if (tid == null || tid.contains("/") || !file.exists()) {
            return null;
        }
        String[] parts = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n", 3);
        return new String[] {parts[0].trim(), parts[1].trim(), parts.length > 2 ? parts[2].trim() : ""};
    }

    private String topics() throws IOException {
        String[] names = new File(dataDir, "topics").list();
        java.util.Arrays.sort(names);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String tid = names[i].replace(".txt", "");
            String[] topic = topic(tid);
            String tag = String.format("H%02d", i);
            list.append('<').append(tag).append("><COD>").append(tid).append("</COD><DET>").append(topic[1])
                .append("</DET><TYP>").append(topic[0]).append("</TYP></").append(tag).append('>');
        }
        return "<TXT><HDR><NOH>" + names.length + "</NOH>" + list + exp() + "</TXT>";
    }

    private static byte[] blankPng(String size) throws IOException {
        String[] wh = size.split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] text(String reply) {
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    /** The ContentLoader form: the byte length of the rest as 10 decimal digits, then the rest. */
    private static byte[] framed(String reply) {
        byte[] rest = reply.getBytes(StandardCharsets.UTF_8);
        byte[] head = String.format("%010d", rest.length).getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + rest.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(rest, 0, all, head.length, rest.length);
        return all;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
