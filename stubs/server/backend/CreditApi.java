/*
 * Part of the backend stand-in (see BackendServer): the credit endpoints on api.industry.example, those of the
 * library's ApiService (score, value prediction, certified items) and those of the credit module's own ApiService
 * (the industrial credit report). Scores and charts are worked out from each device's daily work hours in
 * "creditDevices" (the last entry of Hours is the day Until); products and limits come from "credits".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class CreditApi {
    static final String HOST = LibraryApi.HOST;
    static final String PATH = "/industryMatrix/CreditCenter/";
    /** A month of the reports, and how many weeks the credit-model charts show. */
    static final int MONTH_DAYS = 28, WEEKS = 8;
    private static final Gson GSON = new Gson();
    static final String LOGGED_OUT = "登录已失效，请重新登录";

    static void register(BackendServer server) {
        server.on("GET", HOST, PATH + "GetCreditScore", CreditApi::creditScore);
        server.on("GET", HOST, PATH + "GetValuePrediction", CreditApi::valuePrediction);
        server.on("GET", HOST, PATH + "GetCertifiedAuthentication", CreditApi::certified);
        server.on("POST", HOST, PATH + "CertifiedAuthentication", CreditApi::certify);
        server.on("GET", HOST, PATH + "ZXGetEquipmentInfo", CreditApi::equipment);
        server.on("GET", HOST, PATH + "GetBestScore", CreditApi::bestScore);
        server.on("GET", HOST, PATH + "GetChartByMode", CreditApi::chartByMode);
        server.on("GET", HOST, PATH + "GetDeviceDataAnalysis", CreditApi::analysis);
        server.on("GET", HOST, PATH + "DeviceWorkChart", CreditApi::workChart);
        server.on("GET", HOST, PATH + "deviceRankingDetails", CreditApi::ranking);
    }

    /** The level of a score out of 500, as the app explains them. */
    static String level(int score) {
        return score >= 450 ? "S" : score >= 400 ? "AA" : score >= 300 ? "A" : score >= 200 ? "B" : score >= 100 ? "C" : "D";
    }

    private static double[] hours(JsonObject device) {
        JsonArray list = device.getAsJsonArray("Hours");
        double[] h = new double[list.size()];
        for (int i = 0; i < h.length; i++) h[i] = list.get(i).getAsDouble();
        return h;
    }

    private static double sum(double[] values, int from, int to) {
        double total = 0;
        for (int i = Math.max(0, from); i < to; i++) total += values[i];
        return total;
    }

    /** The share of the day that the device worked, in percent, over all its days. */
    private static double rate(JsonObject device) {
        double[] h = hours(device);
        return h.length == 0 ? 0 : sum(h, 0, h.length) / (h.length * 24.0) * 100;
    }

    static int score(JsonObject device) {
        return (int) Math.round(Math.min(100, rate(device)) * 5);
    }

    private static String one(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String signed(double value) {
        return (value >= 0 ? "+" : "") + one(value);
    }

    private static List<JsonObject> devicesOf(Store store, JsonObject user) {
        return store.where("creditDevices", d -> d.get("Tel").getAsString().equals(user.get("Tel").getAsString()));
    }

    private static List<JsonObject> peers(Store store, JsonObject device, String field) {
        return store.where("creditDevices", d -> d.get(field).getAsString().equals(device.get(field).getAsString()));
    }

    private static JsonObject record(Store store, JsonObject user) {
        return store.find("credits", "UserID", user.get("DigitalUserID").getAsString());
    }

    /** The user's credit score: the mean of their devices' scores; none without devices. */
    private static Reply creditScore(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        List<JsonObject> devices = devicesOf(store, user);
        List<JsonObject> result = new ArrayList<>();
        if (!devices.isEmpty()) {
            JsonObject score = new JsonObject();
            score.addProperty("Score", String.valueOf(Math.round(devices.stream().mapToInt(CreditApi::score).average().getAsDouble())));
            score.addProperty("TotalScore", "500");
            result.add(score);
        }
        return Reply.ok("成功", result);
    }

    /** What each certified item adds to the value prediction: hukou (1) and house (3). */
    private static long bonus(String type) {
        return "1".equals(type) ? 50000 : "3".equals(type) ? 100000 : 0;
    }

    private static Reply prediction(Store store, JsonObject user, String msg) {
        JsonObject credit = record(store, user);
        if (credit == null) return Reply.fail("01", "暂无授信信息");
        JsonObject result = credit.deepCopy();
        long value = Long.parseLong(credit.get("ValuePrediction").getAsString());
        for (JsonObject item : store.where("certifications", c -> c.get("UserID").getAsString().equals(credit.get("UserID").getAsString()))) {
            value += bonus(item.get("Type").getAsString());
        }
        result.addProperty("ValuePrediction", String.valueOf(value));
        return Reply.ok(msg, result);
    }

    private static Reply valuePrediction(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        return prediction(store, user, "成功");
    }

    private static Predicate<JsonObject> ofUser(JsonObject user) {
        return c -> c.get("UserID").getAsString().equals(user.get("DigitalUserID").getAsString());
    }

    private static Reply certified(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        return Reply.ok("成功", store.where("certifications", ofUser(user)));
    }

    private static boolean uploaded(Store store, String url) {
        return url != null && store.find("uploads", "Url", url) != null;
    }

    /** Certifies hukou (Type 1: its main and own pages) or house (Type 3: the certificate) by uploaded photos. */
    private static Reply certify(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        String type = call.param("Type");
        String main = call.param("MainPhoto"), person = call.param("PersonPhoto");
        if ("1".equals(type)) {
            if (!uploaded(store, main) || !uploaded(store, person)) return Reply.fail("01", "请上传户口本主页和个人页照片");
        } else if ("3".equals(type)) {
            if (!uploaded(store, main)) return Reply.fail("01", "请上传房产证内容页照片");
        } else {
            return Reply.fail("01", "不支持的认证类型");
        }
        store.where("certifications", ofUser(user).and(c -> c.get("Type").getAsString().equals(type)))
                .forEach(old -> store.remove("certifications", old));
        JsonObject item = new JsonObject();
        item.addProperty("UserID", user.get("DigitalUserID").getAsString());
        item.addProperty("Type", type);
        item.addProperty("MainPhoto", main);
        if ("1".equals(type)) item.addProperty("PersonPhoto", person);
        item.addProperty("Createtime", LocalDate.now().toString());
        store.insert("certifications", item);
        return prediction(store, user, "认证成功");
    }

    private static Reply equipment(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject device : devicesOf(store, user)) {
            JsonObject info = new JsonObject();
            for (String field : new String[]{"DevieModel", "Number", "TypeName", "Brand", "Power", "CreateTime"}) {
                info.add(field, device.get(field));
            }
            result.add(info);
        }
        return Reply.ok("成功", result);
    }

    /** The user's devices by score, best first, each with its level and the day it was assessed. */
    private static Reply bestScore(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        List<JsonObject> devices = devicesOf(store, user);
        devices.sort((a, b) -> score(b) - score(a));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject device : devices) {
            JsonObject best = new JsonObject();
            best.addProperty("DeviceID", device.get("Number").getAsString());
            best.addProperty("Score", score(device));
            best.addProperty("Front", level(score(device)));
            best.addProperty("CreateTime", device.get("Until").getAsString());
            result.add(best);
        }
        return Reply.ok("成功", result);
    }

    /** A device's measure over the days [from, to) of its Hours: mean hours, days worked, usage %, or full days. */
    static double measure(double[] h, String measure, int from, int to) {
        double total = 0;
        for (int i = Math.max(0, from); i < to; i++) {
            switch (measure) {
                case "days": total += h[i] > 0 ? 1 : 0; break;
                case "full": total += h[i] >= 8 ? 1 : 0; break;
                default: total += h[i];
            }
        }
        if (measure.equals("hours")) return total / (to - from);
        return measure.equals("rate") ? total / ((to - from) * 24.0) * 100 : total;
    }

    private static double mean(List<JsonObject> devices, String measure, int weeksBack) {
        double total = 0;
        for (JsonObject device : devices) {
            double[] h = hours(device);
            total += measure(h, measure, h.length - weeksBack * 7, h.length - (weeksBack - 1) * 7);
        }
        return devices.isEmpty() ? 0 : total / devices.size();
    }

    /**
     * A credit model of "creditModels" over the last weeks: the user's devices (SelfDev) beside their peers
     * (RangDev: every device, or those of the same Area or TypeName as the user's).
     */
    private static Reply chartByMode(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        JsonObject model = store.find("creditModels", "Mode", call.param("mode"));
        List<JsonObject> mine = devicesOf(store, user);
        if (model == null || mine.isEmpty()) return Reply.ok("暂无数据", Collections.emptyList());
        String peerField = model.get("Peers").getAsString();
        List<JsonObject> peers = peerField.equals("all") ? store.where("creditDevices", d -> true)
                : store.where("creditDevices", d -> mine.stream().anyMatch(m -> m.get(peerField).equals(d.get(peerField))));
        String measure = model.get("Measure").getAsString();
        JsonObject chart = new JsonObject();
        for (String field : new String[]{"Type", "Name", "Title", "LineName"}) chart.add(field, model.get(field));
        List<String> x = new ArrayList<>(), self = new ArrayList<>(), range = new ArrayList<>();
        for (int w = WEEKS; w >= 1; w--) {
            x.add("第" + (WEEKS - w + 1) + "周");
            self.add(one(mean(mine, measure, w)));
            range.add(one(mean(peers, measure, w)));
        }
        chart.add("X", GSON.toJsonTree(x));
        chart.add("SelfDev", GSON.toJsonTree(self));
        chart.add("RangDev", GSON.toJsonTree(range));
        return Reply.ok("成功", Collections.singletonList(chart));
    }

    private static JsonObject device(Store store, BackendServer.Call call) {
        return store.find("creditDevices", "Number", call.param("deviceId"));
    }

    /** Mean hours of the devices on each day, the days counted back from each one's last. */
    private static double[] dailyMean(List<JsonObject> devices, int days) {
        double[] mean = new double[days];
        for (JsonObject d : devices) {
            double[] h = hours(d);
            for (int i = 0; i < days && i < h.length; i++) mean[days - 1 - i] += h[h.length - 1 - i] / devices.size();
        }
        return mean;
    }

    /** How the device's usage compares with its type (the industry) and its area, and its days above the industry. */
    private static Reply analysis(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        JsonObject device = device(store, call);
        if (device == null) return Reply.fail("01", "设备不存在");
        List<JsonObject> industry = peers(store, device, "TypeName");
        List<JsonObject> area = peers(store, device, "Area");
        double[] h = hours(device);
        double[] industryDaily = dailyMean(industry, h.length);
        int overDays = 0;
        for (int i = 0; i < h.length; i++) if (h[i] > industryDaily[i]) overDays++;
        JsonObject result = new JsonObject();
        result.addProperty("CompareToAvg", signed(rate(device) - industry.stream().mapToDouble(CreditApi::rate).average().orElse(0)));
        result.addProperty("CompareToAreaAvg", signed(rate(device) - area.stream().mapToDouble(CreditApi::rate).average().orElse(0)));
        result.addProperty("OverAvgDays", String.valueOf(overDays));
        return Reply.ok("成功", Collections.singletonList(result));
    }

    /** The device's work hours of each day of the last month (SelfIndices) beside its industry's mean (SectorIndices). */
    private static Reply workChart(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        JsonObject device = device(store, call);
        if (device == null) return Reply.fail("01", "设备不存在");
        double[] h = hours(device);
        int days = Math.min(MONTH_DAYS, h.length);
        double[] industry = dailyMean(peers(store, device, "TypeName"), days);
        List<JsonObject> result = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            JsonObject day = new JsonObject();
            day.addProperty("ID", String.valueOf(i + 1));
            day.addProperty("SelfIndices", one(h[h.length - days + i]));
            day.addProperty("SectorIndices", one(industry[i]));
            result.add(day);
        }
        return Reply.ok("成功", result);
    }

    /** 1 + the devices that worked more hours in the month that ends monthsBack months before the last day. */
    private static int rank(Store store, JsonObject device, int monthsBack) {
        int rank = 1;
        double mine = monthHours(device, monthsBack);
        for (JsonElement other : store.table("creditDevices")) {
            if (monthHours(other.getAsJsonObject(), monthsBack) > mine) rank++;
        }
        return rank;
    }

    private static double monthHours(JsonObject device, int monthsBack) {
        double[] h = hours(device);
        return sum(h, h.length - (monthsBack + 1) * MONTH_DAYS, h.length - monthsBack * MONTH_DAYS);
    }

    /** The device's rank over all devices by last month's hours, the share it beat, and how its rank moved. */
    private static Reply ranking(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", LOGGED_OUT);
        JsonObject device = device(store, call);
        if (device == null) return Reply.fail("01", "设备不存在");
        int all = store.table("creditDevices").size();
        int rank = rank(store, device, 0);
        int beaten = 0;
        for (JsonElement other : store.table("creditDevices")) {
            if (monthHours(other.getAsJsonObject(), 0) < monthHours(device, 0)) beaten++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("Ranking", String.valueOf(rank));
        result.addProperty("RankingPercent", all > 1 ? one(beaten * 100.0 / (all - 1)) : "100");
        int moved = rank(store, device, 1) - rank;
        result.addProperty("ElevatedRanking", (moved > 0 ? "+" : "") + moved);
        result.addProperty("WorkTime", one(monthHours(device, 0)));
        double[] h = hours(device);
        result.addProperty("TotalWorkTime", one(sum(h, 0, h.length)));
        return Reply.ok("成功", Collections.singletonList(result));
    }
}
