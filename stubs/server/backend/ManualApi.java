/*
 * Part of the backend stand-in (see BackendServer): the e-manual, message and feedback endpoints of the library's
 * ApiService on api.industry.example. Each book's chapters are PDF files made from its seed row, served with byte
 * ranges so that a download can be paused and resumed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ManualApi {
    static final String HOST = LibraryApi.HOST;
    private static final String ANONYMOUS = "anyKey";
    private static final int HOT_KEYWORDS = 8;

    static void register(BackendServer server) {
        server.on("GET", HOST, "/industryMatrix/Book/BookList", ManualApi::bookList);
        server.on("GET", HOST, "/industryMatrix/Book/HotSearch", ManualApi::hotSearch);
        server.on("GET", HOST, "/industryMatrix/Book/BookDetails", ManualApi::bookDetails);
        server.on("POST", HOST, "/industryMatrix/Book/CollectBook", ManualApi::collectBook);
        server.on("GET", HOST, "/industryMatrix/Book/CatalogList", ManualApi::catalogList);
        server.on("GET", HOST, "/industryMatrix/Book/Chapter/{file}", ManualApi::chapterFile);
        server.on("GET", HOST, "/industryMatrix/Message/MessageList", ManualApi::messageList);
        server.on("POST", HOST, "/industryMatrix/Feedback/Submit", ManualApi::feedback);
    }

    /**
     * The book as the app reads it: its catalogue as "title;title", its summary URL-encoded (HTML in the detail, plain
     * text in the lists), collected or not.
     */
    private static JsonObject view(JsonObject book, JsonObject user, Store store, boolean html) throws Exception {
        JsonObject copy = book.deepCopy();
        List<String> titles = new ArrayList<>();
        for (JsonElement chapter : copy.remove("Chapters").getAsJsonArray()) {
            titles.add(chapter.getAsJsonObject().get("Title").getAsString());
        }
        copy.addProperty("catalog", String.join(";", titles));
        String summary = book.get("summary").getAsString();
        copy.addProperty("summary", URLEncoder.encode(html ? summary : summary.replaceAll("<[^>]*>", ""), "UTF-8"));
        copy.addProperty("collection", user != null && collection(store, user, book) != null ? "1" : "0");
        return copy;
    }

    private static JsonObject collection(Store store, JsonObject user, JsonObject book) {
        List<JsonObject> rows = store.where("collections", c -> c.get("UserID").getAsInt() == user.get("ID").getAsInt()
                && c.get("BookID").getAsInt() == book.get("ID").getAsInt());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean anonymous(String token) {
        return token == null || ANONYMOUS.equals(token);
    }

    /** Type 0: books whose name holds the keyword; 1 the most read first; 2 the newest first; 3 the user's collection. */
    private static Reply bookList(BackendServer.Call call, Store store) throws Exception {
        String type = call.param("Type");
        String keyword = call.param("KeyWord");
        JsonObject user = store.userByToken(call.param("Token"));
        List<JsonObject> books;
        if ("3".equals(type)) {
            if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
            List<JsonObject> mine = store.where("collections", c -> c.get("UserID").getAsInt() == user.get("ID").getAsInt());
            mine.sort(Comparator.comparing((JsonObject c) -> c.get("Time").getAsLong()).reversed());
            books = new ArrayList<>();
            for (JsonObject c : mine) books.add(store.find("books", "ID", c.get("BookID").getAsString()));
        } else {
            books = store.where("books", b -> keyword == null || "all".equals(keyword) || keyword.isEmpty()
                    || b.get("name").getAsString().toLowerCase().contains(keyword.toLowerCase()));
            if ("1".equals(type)) books.sort(Comparator.comparing((JsonObject b) -> b.get("Hot").getAsInt()).reversed());
            if ("2".equals(type)) books.sort(Comparator.comparing((JsonObject b) -> b.get("AddTime").getAsString()).reversed());
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject book : call.page(books, "PageIndex", "PageSize", 10)) page.add(view(book, user, store, false));
        return Reply.ok("成功", page, books.size());
    }

    /** The most read books, whose names the search screen offers as keywords. */
    private static Reply hotSearch(BackendServer.Call call, Store store) throws Exception {
        List<JsonObject> books = store.where("books", b -> true);
        books.sort(Comparator.comparing((JsonObject b) -> b.get("Hot").getAsInt()).reversed());
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject book : books.subList(0, Math.min(HOT_KEYWORDS, books.size()))) hot.add(view(book, null, store, false));
        return Reply.ok("成功", hot);
    }

    private static Reply bookDetails(BackendServer.Call call, Store store) throws Exception {
        String token = call.param("Token");
        JsonObject user = store.userByToken(token);
        if (user == null && !anonymous(token)) return Reply.fail("09", "登录已失效，请重新登录");
        JsonObject book = store.find("books", "ID", call.param("BookID"));
        List<JsonObject> found = new ArrayList<>();
        if (book != null) found.add(view(book, user, store, true));
        return Reply.ok("成功", found);
    }

    private static Reply collectBook(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        JsonObject book = store.find("books", "ID", call.param("BookID"));
        if (book == null) return Reply.fail("01", "说明书不存在");
        JsonObject collected = collection(store, user, book);
        if (collected != null) {
            store.remove("collections", collected);
            return Reply.ok("已取消收藏", null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("UserID", user.get("ID").getAsInt());
        row.addProperty("BookID", book.get("ID").getAsInt());
        row.addProperty("Time", System.currentTimeMillis());
        store.insert("collections", row);
        return Reply.ok("收藏成功", null);
    }

    /** Each chapter as a download: extra1 the book, extra2 the chapter, extra3 the cover, extra4 "book_chapter". */
    private static Reply catalogList(BackendServer.Call call, Store store) {
        JsonObject book = store.find("books", "ID", call.param("BookID"));
        if (book == null) return Reply.fail("01", "说明书不存在");
        JsonArray chapters = book.getAsJsonArray("Chapters");
        List<JsonObject> list = new ArrayList<>();
        for (int i = 1; i <= chapters.size(); i++) {
            String key = book.get("ID").getAsString() + "_" + i;
            JsonObject item = new JsonObject();
            item.addProperty("url", "http://" + HOST + "/industryMatrix/Book/Chapter/" + key + ".pdf");
            item.addProperty("extra1", book.get("name").getAsString());
            item.addProperty("extra2", chapters.get(i - 1).getAsJsonObject().get("Title").getAsString());
            item.addProperty("extra3", book.get("cover").getAsString());
            item.addProperty("extra4", key);
            list.add(item);
        }
        return Reply.ok("成功", list);
    }

    private static final Pattern CHAPTER = Pattern.compile("(\\d+)_(\\d+)\\.pdf");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The chapter's PDF, or the byte range of it that the Range header asks for (206). */
    private static Reply chapterFile(BackendServer.Call call, Store store) {
        Matcher name = CHAPTER.matcher(call.param("file"));
        JsonObject book = name.matches() ? store.find("books", "ID", name.group(1)) : null;
        int index = name.matches() ? Integer.parseInt(name.group(2)) : 0;
        if (book == null || index < 1 || index > book.getAsJsonArray("Chapters").size()) {
            return Reply.error(404, "no such chapter");
        }
        byte[] pdf = pdf("Book " + name.group(1) + " chapter " + index,
                book.getAsJsonArray("Chapters").get(index - 1).getAsJsonObject().get("Pages").getAsInt());
        String range = call.headers.get("range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) return Reply.bytes("application/pdf", pdf).header("Accept-Ranges", "bytes");
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? pdf.length - 1 : Math.min(Integer.parseInt(m.group(2)), pdf.length - 1);
        if (from > to) return Reply.status(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + pdf.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(pdf, from, part, 0, part.length);
        return Reply.status(206, "application/pdf", part).header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + from + "-" + to + "/" + pdf.length);
    }

    /** A PDF of this many pages, each with the title and its page number. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 18 Tf 72 720 Td (" + title + ", page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The user's messages, newest first. */
    private static Reply messageList(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        List<JsonObject> mine = store.where("messages", msg -> msg.get("UserID").getAsInt() == user.get("ID").getAsInt());
        mine.sort(Comparator.comparing((JsonObject msg) -> msg.get("AddTime").getAsString()).reversed());
        return Reply.ok("成功", call.page(mine, "PageIndex", "PageSize", 10), mine.size());
    }

    private static Reply feedback(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        String content = call.param("Content");
        if (content == null || content.trim().isEmpty()) return Reply.fail("01", "请输入反馈内容");
        JsonObject row = new JsonObject();
        row.addProperty("UserID", user.get("ID").getAsInt());
        row.addProperty("Content", content);
        row.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.insert("feedback", row);
        return Reply.ok("提交成功", null);
    }
}
