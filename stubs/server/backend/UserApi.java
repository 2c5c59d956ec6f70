/*
 * Part of the backend stand-in (see BackendServer): the user account endpoints of the library's ApiService on
 * api.industry.example (SMS codes, login, register, password reset, profile, real-name verification) and its file
 * uploads, which are stored and served back under /files/.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class UserApi {
    static final String HOST = LibraryApi.HOST;
    /** An SMS code, and the right to set a new password that a checked code gives, last five minutes. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private static final Random random = new Random();

    static void register(BackendServer server) {
        server.on("POST", HOST, "/industryMatrix/User/SendVerificationCode", UserApi::sendCode);
        server.on("POST", HOST, "/industryMatrix/User/Login", UserApi::login);
        server.on("POST", HOST, "/industryMatrix/User/SendPushID", UserApi::pushId);
        server.on("POST", HOST, "/industryMatrix/User/Register", UserApi::registerUser);
        server.on("POST", HOST, "/industryMatrix/User/ForgetPassWord", UserApi::forgetPassword);
        server.on("POST", HOST, "/industryMatrix/User/EditPassWord", UserApi::editPassword);
        server.on("POST", HOST, "/industryMatrix/User/EditUserInfo", UserApi::editUserInfo);
        server.on("POST", HOST, "/industryMatrix/User/RealNameAuthentication", UserApi::realName);
        server.on("POST", HOST, "/industryMatrix/File/Upload", UserApi::uploadBase64);
        server.on("POST", HOST, "/industryMatrix/File/UploadFile", UserApi::uploadMultipart);
        server.on("GET", HOST, "/files/{name}", UserApi::file);
    }

    /** The user as the app reads it: no password. */
    private static JsonObject view(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        return copy;
    }

    private static Reply signedIn(JsonObject user, String msg) {
        user.addProperty("Token", UUID.randomUUID().toString());
        return Reply.ok(msg, java.util.Collections.singletonList(view(user)));
    }

    private static Reply sendCode(BackendServer.Call call, Store store) {
        String tel = call.param("Tel");
        int type = call.intParam("Type", -1);
        if (tel == null || !tel.matches("1\\d{10}")) return Reply.fail("01", "请输入正确的手机号");
        boolean registered = store.find("users", "Tel", tel) != null;
        if (type == 0 && registered) return Reply.fail("01", "该手机号已注册");
        if ((type == 1 || type == 2) && !registered) return Reply.fail("01", "该手机号未注册");
        if (type < 0 || type > 2) return Reply.error(400, "unknown code type");
        store.table("codes").remove(findCode(store, tel, type));
        JsonObject code = new JsonObject();
        code.addProperty("Tel", tel);
        code.addProperty("Type", type);
        code.addProperty("Code", String.format("%06d", random.nextInt(1000000)));
        code.addProperty("Time", System.currentTimeMillis());
        store.table("codes").add(code);
        return Reply.ok("验证码已发送", null);
    }

    private static JsonObject findCode(Store store, String tel, int type) {
        List<JsonObject> codes = store.where("codes", c -> c.get("Tel").getAsString().equals(tel)
                && c.get("Type").getAsInt() == type);
        return codes.isEmpty() ? null : codes.get(0);
    }

    /** Null when the code is the one sent to tel for this use and still fresh (it is then used up), else why not. */
    private static String useCode(Store store, String tel, int type, String given) {
        JsonObject code = findCode(store, tel, type);
        if (code == null || given == null || !code.get("Code").getAsString().equals(given)) return "验证码错误";
        store.table("codes").remove(code);
        if (System.currentTimeMillis() - code.get("Time").getAsLong() > CODE_LIFETIME_MS) return "验证码已过期";
        return null;
    }

    private static Reply login(BackendServer.Call call, Store store) {
        String tel = call.param("Tel");
        JsonObject user = store.find("users", "Tel", tel);
        if (user == null) return Reply.fail("01", "该手机号未注册");
        if ("0".equals(call.param("Mode"))) {
            String wrong = useCode(store, tel, 1, call.param("PassWord"));
            if (wrong != null) return Reply.fail("01", wrong);
        } else if (!user.get("Password").getAsString().equals(call.param("PassWord"))) {
            return Reply.fail("01", "密码错误");
        }
        return signedIn(user, "登录成功");
    }

    /** Ties the push registration to the signed-in user (the app sends its session token as the push id). */
    private static Reply pushId(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("PushID"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        user.addProperty("PushID", call.param("RegistrationID"));
        return Reply.ok("成功", null);
    }

    private static Reply registerUser(BackendServer.Call call, Store store) {
        String tel = call.param("Tel");
        String password = call.param("PassWord");
        if (tel == null || !tel.matches("1\\d{10}")) return Reply.fail("01", "请输入正确的手机号");
        if (store.find("users", "Tel", tel) != null) return Reply.fail("01", "该手机号已注册");
        if (password == null || password.length() < 6) return Reply.fail("01", "密码至少6位");
        String reference = call.param("Reference");
        if (reference != null && store.find("users", "ReferralCode", reference) == null) {
            return Reply.fail("01", "推荐人不存在");
        }
        String wrong = useCode(store, tel, 0, call.param("VerificationCode"));
        if (wrong != null) return Reply.fail("01", wrong);
        JsonObject user = new JsonObject();
        user.addProperty("Tel", tel);
        user.addProperty("Password", password);
        user.addProperty("Name", tel);
        user.addProperty("IsRAuthenticated", "0");
        user.addProperty("IsEAuthenticated", "0");
        if (reference != null) user.addProperty("Referrer", reference);
        store.insert("users", user);
        int id = user.get("ID").getAsInt();
        user.addProperty("DigitalUserID", "D" + (1000 + id));
        user.addProperty("ReferralCode", "R" + (1000 + id));
        return signedIn(user, "注册成功");
    }

    private static Reply forgetPassword(BackendServer.Call call, Store store) {
        String tel = call.param("Tel");
        if (store.find("users", "Tel", tel) == null) return Reply.fail("01", "该手机号未注册");
        String wrong = useCode(store, tel, 2, call.param("VerificationCode"));
        if (wrong != null) return Reply.fail("01", wrong);
        JsonObject reset = new JsonObject();
        reset.addProperty("Tel", tel);
        reset.addProperty("Time", System.currentTimeMillis());
        store.table("resets").add(reset);
        return Reply.ok("验证成功", null);
    }

    private static Reply editPassword(BackendServer.Call call, Store store) {
        String tel = call.param("Tel");
        JsonObject user = store.find("users", "Tel", tel);
        JsonObject reset = store.find("resets", "Tel", tel);
        if (user == null || reset == null
                || System.currentTimeMillis() - reset.get("Time").getAsLong() > CODE_LIFETIME_MS) {
            return Reply.fail("01", "请先验证手机号");
        }
        String password = call.param("PassWord");
        if (password == null || password.length() < 6) return Reply.fail("01", "密码至少6位");
        store.remove("resets", reset);
        user.addProperty("Password", password);
        return Reply.ok("密码修改成功", null);
    }

    private static Reply editUserInfo(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        if (call.param("Name") != null) user.addProperty("Name", call.param("Name"));
        if (call.param("HeadImg") != null) user.addProperty("HeadImg", call.param("HeadImg"));
        return Reply.ok("保存成功", null);
    }

    private static Reply realName(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        String name = call.param("Name");
        String idCardNo = call.param("IdCardNo");
        if (name == null || name.isEmpty()) return Reply.fail("01", "请输入真实姓名");
        if (idCardNo == null || !idCardNo.matches("\\d{17}[\\dXx]")) return Reply.fail("01", "身份证号码格式错误");
        for (String side : new String[]{"IdCardFront", "IdCardBack"}) {
            String url = call.param(side);
            if (url == null || store.find("uploads", "Url", url) == null) return Reply.fail("01", "请上传身份证正反面照片");
        }
        user.addProperty("RealName", name);
        user.addProperty("IdCardNo", idCardNo);
        user.addProperty("IsRAuthenticated", "1");
        return Reply.ok("实名认证成功", null);
    }

    private static JsonObject storeFile(Store store, String name, byte[] data) {
        JsonObject file = new JsonObject();
        file.addProperty("Name", name);
        file.addProperty("Data", Base64.getEncoder().encodeToString(data));
        store.insert("uploads", file);
        String stored = file.get("ID").getAsInt() + "_" + name.replaceAll("[^\\w.-]", "_");
        file.addProperty("Stored", stored);
        file.addProperty("Url", "http://" + HOST + "/files/" + stored);
        return file;
    }

    /** UploadData: the file as Base64 text ("Input") with its name and folder. */
    private static Reply uploadBase64(BackendServer.Call call, Store store) {
        JsonObject result = new JsonObject();
        String input = call.param("Input");
        String name = call.param("Name");
        if (input == null || name == null) {
            result.addProperty("success", false);
            result.addProperty("message", "没有文件");
            return Reply.json(result);
        }
        JsonObject file = storeFile(store, name, Base64.getMimeDecoder().decode(input));
        result.addProperty("success", true);
        result.addProperty("key", call.param("Path") + "/" + name);
        result.addProperty("url", file.get("Url").getAsString());
        return Reply.json(result);
    }

    private static Reply uploadMultipart(BackendServer.Call call, Store store) {
        Multipart form = new Multipart(call.contentType, call.raw);
        if (store.userByToken(form.text("Token")) == null) return Reply.fail("09", "登录已失效，请重新登录");
        Multipart.Part part = form.part("file");
        if (part == null || part.data.length == 0) return Reply.fail("01", "没有文件");
        return Reply.ok("上传成功", storeFile(store, part.filename, part.data).get("Url").getAsString());
    }

    private static Reply file(BackendServer.Call call, Store store) {
        JsonObject file = store.find("uploads", "Stored", call.param("name"));
        if (file == null) return Reply.error(404, "no such file");
        String name = file.get("Name").getAsString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        return Reply.bytes(type, Base64.getDecoder().decode(file.get("Data").getAsString()));
    }

    /** multipart/form-data as okhttp's MultipartBody writes it. */
    static final class Multipart {
        static final class Part {
            String name, filename;
            byte[] data;
        }

        final List<Part> parts = new java.util.ArrayList<>();

        Multipart(String contentType, byte[] body) {
            String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = chunk.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String headers = chunk.substring(0, headerEnd);
                Part part = new Part();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!m.find()) continue;
                part.name = m.group(1);
                m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.filename = m.find() ? m.group(1) : null;
                String content = chunk.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                part.data = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.add(part);
            }
        }

        Part part(String name) {
            for (Part p : parts) if (p.name.equals(name)) return p;
            return null;
        }

        String text(String name) {
            Part p = part(name);
            return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
        }
    }
}
