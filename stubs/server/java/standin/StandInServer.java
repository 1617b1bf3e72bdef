/*
 * Stand-in for the app's server (no registry serves it), written from the app's calls: the MinLanApp/ API,
 * the MinLanWeb/ files, the uploaded media under media/ and the push port. It works on the data of
 * Data (seed file standin-seed.json), checks what it is sent and keeps what the app changes in memory.
 * Payments never complete here and every activation code is refused.
 *
 * Run: StandInServer <http port> [<push port>]; tests call start(0, 0) for free ports.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    private final Data data = Data.load();
    private final Gson gson = new Gson();
    /** token -> user id */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** media path (no leading slash) -> file */
    private final Map<String, byte[]> media = new HashMap<>();
    /** user id -> connected push clients */
    private final Map<Integer, List<PrintWriter>> pushClients = new HashMap<>();
    private final List<Socket> pushSockets = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ServerSocket push;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StandInServer server = start(port, args.length > 1 ? Integer.parseInt(args[1]) : port + 1);
        System.out.println("stand-in server: http://127.0.0.1:" + server.getPort() + "/  push port " + server.getPushPort());
    }

    public static StandInServer start(int httpPort, int pushPort) throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        server.http.createContext("/", exchange -> server.handle(exchange));
        server.http.start();
        server.push = new ServerSocket(pushPort);
        Thread acceptor = new Thread(server::acceptPushClients, "stand-in push");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getPushPort() {
        return push.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        push.close();
        for (Socket socket : pushSockets) {
            socket.close();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Request req = new Request(exchange);
            if (path.startsWith("/MinLanApp/")) {
                Object answer;
                synchronized (this) {
                    answer = api(path.substring("/MinLanApp/".length()), req);
                }
                if (answer instanceof String) {
                    send(exchange, 200, ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                            ((String) answer).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/MinLanWeb/")) {
                web(path.substring("/MinLanWeb/".length()), req);
            } else if (path.startsWith("/media/")) {
                byte[] file;
                synchronized (this) {
                    file = media.get(path.substring("/media/".length()));
                }
                sendFile(exchange, file, "application/octet-stream");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** a file, or the part of it from a "Range: bytes=N-" header */
    private static void sendFile(HttpExchange exchange, byte[] file, String type) throws IOException {
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            send(exchange, 206, type, Arrays.copyOfRange(file, from, file.length));
        } else {
            send(exchange, 200, type, file);
        }
    }

    private void web(String path, Request req) throws IOException {
        String[] parts = path.split("/");
        Data.Course course;
        synchronized (this) {
            course = parts.length > 1 ? data.courseByCid(parts[1]) : null;
            if (parts[0].equals("upload_img")) {
                for (Data.Course c : data.courses) {
                    if (c.img.equals(parts[1])) course = c;
                }
            } else if (parts[0].equals("detail")) {
                course = data.course(Integer.parseInt(parts[1].replace(".html", "")));
            }
        }
        HttpExchange ex = req.exchange;
        if (course == null) {
            sendFile(ex, null, null);
        } else if (parts[0].equals("upload_img")) {
            sendFile(ex, Files.thumbnail(course.ad ? 0xF5A623 : course.isFree() ? 0x43A047 : 0x1195DB), "image/png");
        } else if (parts[0].equals("detail")) {
            send(ex, 200, "text/html; charset=utf-8", page(course.name, course.intro + "<p>版本 " + course.version
                    + "，共 " + course.phrases.size() + " 个短语。</p>").getBytes(StandardCharsets.UTF_8));
        } else if (parts[0].equals("file_source") && parts.length == 3 && parts[2].equals(course.cid + ".lwyr")) {
            sendFile(ex, Files.coursePackage(course), "application/zip");
        } else if (parts[0].equals("file_source") && parts.length == 5 && parts[2].equals("source") && parts[3].equals("audio")) {
            byte[] mp3 = null;
            for (Data.Phrase p : course.phrases) {
                if (Files.hasAudio(p) && parts[4].equals(p.audio + ".mp3")) mp3 = Files.silentMp3();
            }
            sendFile(ex, mp3, "audio/mpeg");
        } else {
            sendFile(ex, null, null);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    // ---- API ----

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", -1);
        answer.put("error", error);
        return answer;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static <T> List<T> page(List<T> list, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + pageSize, list.size())));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** the user whose id and token match, or null */
    private Data.User auth(int id, String token) {
        Integer owner = token == null ? null : tokens.get(token);
        return owner != null && owner == id ? data.user(id) : null;
    }

    private String newToken(Data.User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return token;
    }

    private Map<String, Object> login(Data.User u) {
        return ok(map("id", u.id, "token", newToken(u), "sex", u.sex, "city", u.city, "address", u.address, "name", u.nickname,
                "transDate", u.transDate, "changetime", "", "phone", u.phone, "type", u.type));
    }

    private Object api(String path, Request req) {
        switch (path) {
            case "user/login": {
                for (Data.User u : data.users) {
                    if (u.name != null && u.name.equals(req.get("name")) && u.key != null && u.key.equals(req.get("key"))) return login(u);
                }
                return fail("用户名或密码错误");
            }
            case "user/thirdlogin": {
                String uid = req.get("uid");
                if (uid == null || uid.isEmpty()) return fail("缺少第三方账号");
                for (Data.User u : data.users) {
                    if (uid.equals(u.thirdUid)) return login(u);
                }
                Data.User u = newUser(null, req.get("nickname"), req.getInt("sex", 0), req.get("city"), "");
                u.thirdUid = uid;
                return login(u);
            }
            case "user/register": {
                String name = req.get("lgnname");
                if (name == null || name.isEmpty() || req.get("key") == null || req.get("key").length() < 8) {
                    return fail("注册信息不完整");
                }
                for (Data.User u : data.users) {
                    if (name.equals(u.name)) return fail("用户名已存在");
                }
                Data.User u = newUser(name, req.get("nickname"), req.getInt("sex", 0), req.get("city"), req.get("address"));
                u.key = req.get("key");
                return ok(map("id", u.id, "token", newToken(u)));
            }
            case "user/info": {
                Data.User u = auth(req.getInt("id", -1), req.get("token"));
                if (u == null) return fail("登录已过期,请重新登录");
                return map("code", 0, "sex", u.sex, "city", u.city, "address", u.address);
            }
            case "user/changeAddress": {
                Data.User u = auth(req.getInt("id", -1), req.get("token"));
                if (u == null) return fail("登录已过期,请重新登录");
                u.address = req.get("address");
                return ok("修改成功");
            }
            case "user/changePSW": {
                Data.User u = auth(req.getInt("id", -1), req.get("token"));
                if (u == null) return fail("登录已过期,请重新登录");
                if (u.key == null || !u.key.equals(req.get("oldkey"))) return fail("原密码错误");
                u.key = req.get("newkey");
                return ok("修改成功");
            }
            case "user/getLastTransDate": {
                // a visitor who is not logged in has no paid time either
                Data.User u = data.user(req.getInt("id", -1));
                return ok(map("transdate", u == null ? 0 : u.transDate));
            }
            case "suggestion/save": {
                if (data.user(req.getInt("mid", -1)) == null || empty(req.get("contact")) || empty(req.get("suggestion"))) {
                    return fail("反馈信息不完整");
                }
                data.suggestions.add(new String[]{req.get("mid"), req.get("contact"), req.get("suggestion")});
                return ok("感谢您的反馈,我们会尽快处理!");
            }
            case "course/allCourseList": {
                List<Object> items = new ArrayList<>();
                for (Data.Course c : data.courses) {
                    items.add(map("id", c.id, "cid", c.cid, "name", c.name, "img", c.img, "status", c.status, "ad", c.ad,
                            "version", c.version, "price", c.price));
                }
                return ok(page(items, req.getInt("page", 1), req.getInt("pageSize", 10)));
            }
            case "course/catalogue": {
                Data.Course c = data.course(req.getInt("id", -1));
                return c == null ? fail("课程不存在") : ok(c.catalogue);
            }
            case "course/courseInfByID": {
                Data.Course c = data.course(req.getInt("id", -1));
                return c == null ? fail("课程不存在") : ok(req.base() + "MinLanWeb/detail/" + c.id + ".html");
            }
            case "course/courseinfoListByID": {
                Data.Course c = data.course(req.getInt("id", -1));
                if (c == null) return fail("课程不存在");
                String size;
                try {
                    size = String.format("%.1fKB", Files.coursePackage(c).length / 1024.0);
                } catch (IOException e) {
                    size = "-";
                }
                List<Object> values = new ArrayList<>();
                for (Object v : new Object[]{c.name, size, c.version, c.mtime, c.price + "元"}) {
                    values.add(map("value", String.valueOf(v)));
                }
                return ok(values);
            }
            case "course/openCourseCheck": {
                Data.Course c = data.course(req.getInt("cid", -1));
                if (c == null) return fail("课程不存在");
                // no purchase or activation ever completes here: only free courses are open
                return c.isFree() ? ok("已开通") : fail("请先购买课件");
            }
            case "course/sourceSection":
            case "course/searchWord": {
                Data.Course c = data.course(req.getInt("cid", -1));
                if (c == null) return fail("课程不存在");
                List<Data.Phrase> found = new ArrayList<>();
                for (Data.Phrase p : c.phrases) {
                    if (path.equals("course/searchWord") ? !empty(req.get("chinese")) && p.chinese.contains(req.get("chinese"))
                            : p.chapter == req.getInt("chid", -1) && p.section == req.getInt("sid", -1)) {
                        found.add(p);
                    }
                }
                return ok(path.equals("course/searchWord") ? found : page(found, req.getInt("page", 1), req.getInt("pageSize", 20)));
            }
            case "course/addDownTimes": {
                Data.Course c = data.course(req.getInt("cid", -1));
                if (c == null) return fail("课程不存在");
                c.downloads++;
                return ok(c.downloads);
            }
            case "course/payBefore": {
                Data.Course c = data.course(req.getInt("cid", -1));
                if (c == null || data.user(req.getInt("uid", -1)) == null) return gson.toJson(fail("订单信息不完整"));
                return charge(req.get("channel"), c.price, "课件:" + c.name);
            }
            case "pay/charge": {
                if (auth(req.getInt("uid", -1), req.get("token")) == null) return gson.toJson(fail("登录已过期,请重新登录"));
                for (Data.Price p : data.prices) {
                    if (p.id == req.getInt("pid", -1)) return charge(req.get("channel"), p.price, "翻译服务" + p.month + "个月");
                }
                return gson.toJson(fail("套餐不存在"));
            }
            case "question/pricelist":
                return ok(data.prices);
            case "question/commit":
                return commitQuestion(req);
            case "question/unread": {
                Data.User u = auth(req.getInt("id", -1), req.get("token"));
                if (u == null) return fail("登录已过期,请重新登录");
                List<Object> unread = new ArrayList<>();
                for (Data.Question q : data.questions) {
                    if (q.uid == u.id && q.answer != null && !q.answer.read) {
                        unread.add(map("id", q.id, "qstType", q.type, "qstCon", q.content, "aswType", q.answer.type));
                    }
                }
                return ok(unread);
            }
            case "question/unreaddetail": {
                Data.User u = auth(req.getInt("id", -1), req.get("token"));
                if (u == null) return fail("登录已过期,请重新登录");
                Data.Question q = data.question(req.getInt("qid", -1));
                if (q == null || q.uid != u.id || q.answer == null) return fail("没有这条回答");
                q.answer.read = true;
                Data.User translator = data.user(q.answer.uid);
                return ok(map("aswCon", q.answer.content, "aswId", q.answer.uid, "aswName", translator == null ? "" : translator.nickname,
                        "aswTime", q.answer.time, "id", q.id, "isRead", 1, "qstCon", q.content, "qstId", q.id,
                        "qstName", u.nickname, "qstTime", q.time, "qstType", q.type, "transType", q.transtype));
            }
            case "question/autoTrans":
                return autoTrans(req);
            case "cs/answerListType0": {
                Data.User u = data.user(req.getInt("userId", -1));
                if (u == null || u.type != 1) return fail("只有翻译员可以查看");
                List<Object> waiting = new ArrayList<>();
                for (Data.Question q : data.questions) {
                    if (q.answer == null) {
                        Data.User asker = data.user(q.uid);
                        waiting.add(map("id", q.id, "qstType", q.type, "qstTime", q.time, "qstName", asker == null ? "" : asker.nickname,
                                "qstCon", q.content, "qstId", q.id));
                    }
                }
                return ok(page(waiting, req.getInt("pageNumber", 1), req.getInt("pageSize", 10)));
            }
            case "cs/answer":
                return answer(req);
            case "purchase/codeActive":
                // activation codes are licence keys: this stand-in holds none and refuses every code
                return fail("激活码无效");
            case "favorite/addFavorite":
            case "favorite/cancelFavorite": {
                int uid = req.getInt("uid", -1);
                int wordId = req.getInt("word_id", -1);
                Data.Course c = data.courseOfPhrase(wordId);
                if (data.user(uid) == null || c == null) return fail("词语不存在");
                List<Integer> favorites = data.favoritesOf(uid);
                if (path.equals("favorite/cancelFavorite")) {
                    return favorites.remove(Integer.valueOf(wordId)) ? ok("已取消") : fail("没有收藏这个词语");
                }
                if (!c.isFree()) return fail("激活课件后才能收藏");
                if (!favorites.contains(wordId)) favorites.add(wordId);
                return ok("已收藏");
            }
            case "favorite/favoriteByUid": {
                if (data.user(req.getInt("uid", -1)) == null) return fail("用户不存在");
                List<Object> phrases = new ArrayList<>();
                for (int id : data.favoritesOf(req.getInt("uid", -1))) {
                    Data.Phrase p = data.phrase(id);
                    phrases.add(map("id", p.id, "chinese", p.chinese, "foreign", p.foreign, "chinese_say", p.chinese_say,
                            "audio", p.audio, "cidstr", data.courseOfPhrase(id).cid));
                }
                return ok(page(phrases, req.getInt("page", 1), req.getInt("pageSize", 20)));
            }
            case "ad/courseAd":
            case "ad/meAd": {
                String text = data.ads.get(path.substring(3));
                return page(path.equals("ad/meAd") ? "邀请有礼" : "课件活动", "<p>" + text + "</p>");
            }
            default:
                return fail("unknown path " + path);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Data.User newUser(String name, String nickname, int sex, String city, String address) {
        Data.User u = new Data.User();
        int max = 0;
        for (Data.User other : data.users) {
            max = Math.max(max, other.id);
        }
        u.id = max + 1;
        u.name = name;
        u.nickname = nickname;
        u.sex = sex;
        u.city = city;
        u.address = address;
        u.phone = "";
        data.users.add(u);
        return u;
    }

    /** an order handed to the billing service; the billing stand-in never completes it */
    private String charge(String channel, int price, String subject) {
        String orderNo = "order" + (data.orders.size() + 1);
        data.orders.add(orderNo);
        return gson.toJson(map("id", "ch_" + orderNo, "object", "charge", "order_no", orderNo, "channel", channel,
                "amount", price * 100, "currency", "cny", "subject", subject, "paid", false));
    }

    private Object commitQuestion(Request req) {
        Data.User u = auth(req.getInt("id", -1), req.get("token"));
        if (u == null) return fail("登录已过期,请重新登录");
        if (u.transDate * 1000L < System.currentTimeMillis()) return fail("翻译服务已到期,请先充值");
        int type = req.getInt("type", 0);
        Data.Question q = new Data.Question();
        q.id = data.questions.size() + 1;
        q.uid = u.id;
        q.type = type;
        q.transtype = req.getInt("transtype", 0);
        q.time = now();
        if (type == 0) {
            if (empty(req.get("question"))) return fail("问题为空");
            q.content = req.get("question");
        } else {
            if (req.file == null) return fail("没有上传文件");
            q.content = "upload/q" + q.id + req.fileName.substring(Math.max(0, req.fileName.lastIndexOf('.')));
            media.put(q.content, req.file);
        }
        data.questions.add(q);
        for (Data.User translator : data.users) {
            if (translator.type == 1) push(translator.id, 3);
        }
        return ok(q.id);
    }

    private Object answer(Request req) {
        Data.User translator = data.user(req.getInt("userId", -1));
        if (translator == null || translator.type != 1) return fail("只有翻译员可以回答");
        Data.Question q = data.question(req.getInt("id", -1));
        if (q == null) return fail("问题不存在");
        if (q.answer != null) return fail("问题已被回答");
        Data.Answer a = new Data.Answer();
        a.uid = translator.id;
        a.type = req.getInt("aswType", 0);
        a.time = now();
        if (req.file != null) {
            a.content = "/video/a" + q.id + req.fileName.substring(Math.max(0, req.fileName.lastIndexOf('.')));
            media.put(a.content.substring(1), req.file);
        } else if (!empty(req.get("answer"))) {
            a.content = req.get("answer");
        } else {
            return fail("回答为空");
        }
        q.answer = a;
        push(q.uid, 2);
        return ok(q.id);
    }

    /** a page with the phrases whose Chinese holds the question (Lao only) */
    private String autoTrans(Request req) {
        String question = req.get("question");
        StringBuilder found = new StringBuilder();
        if (!empty(question) && req.getInt("transtype", 0) == 0) {
            for (Data.Course c : data.courses) {
                for (Data.Phrase p : c.phrases) {
                    if (p.chinese.contains(question) || question.contains(p.chinese)) {
                        found.append("<p>").append(p.chinese).append("：").append(p.foreign).append("（").append(p.chinese_say).append("）</p>");
                    }
                }
            }
        }
        return page("翻译结果", found.length() > 0 ? found.toString() : "<p>没有找到译文，可以请人工翻译。</p>");
    }

    // ---- push ----

    private void acceptPushClients() {
        while (!push.isClosed()) {
            try {
                final Socket socket = push.accept();
                pushSockets.add(socket);
                Thread reader = new Thread(() -> serve(socket), "stand-in push client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** the first line says who the client is: {"id":..,"token":..}; a bad token closes the connection */
    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Map<?, ?> hello = gson.fromJson(in.readLine(), Map.class);
            int id = ((Number) hello.get("id")).intValue();
            PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            synchronized (this) {
                if (auth(id, (String) hello.get("token")) == null) {
                    socket.close();
                    return;
                }
                pushClients.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(out);
            }
            while (in.readLine() != null) {
                // the client only listens; reading notices when it goes away
            }
            synchronized (this) {
                pushClients.get(id).remove(out);
            }
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** how many push clients the user has connected */
    public synchronized int pushClients(int uid) {
        List<PrintWriter> clients = pushClients.get(uid);
        return clients == null ? 0 : clients.size();
    }

    private void push(int uid, int code) {
        List<PrintWriter> clients = pushClients.get(uid);
        if (clients != null) {
            for (PrintWriter out : clients) {
                out.println("{\"code\":" + code + "}");
            }
        }
    }
}
