/*
 * Part of the backend stand-in (see BackendServer): the device endpoints of the digital module's ApiService
 * (hence.matrix.digital.retrofit.RetrofitUtil) on api.industry.example: a user's company, devices and device groups.
 * A device belongs to the user whose phone number is its "UserID", and to the group "GroupID" (0: the default group
 * "我的设备"); "deviceDays" holds each device's daily figures, the first of each list being today's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DigitalApi {
    static final String HOST = LibraryApi.HOST;
    static final String DEFAULT_GROUP = "我的设备";
    private static final String BUSINESS = "/industryMatrix/Business/";

    static void register(BackendServer server) {
        server.on("GET", HOST, BUSINESS + "GetUserCompany", DigitalApi::userCompany);
        server.on("GET", HOST, BUSINESS + "GetGroupEquiment", DigitalApi::groups);
        server.on("GET", HOST, BUSINESS + "GetEquipmentWorkInfo", DigitalApi::workInfo);
        server.on("PUT", HOST, BUSINESS + "AddEquipmentGroup", DigitalApi::addGroup);
        server.on("PUT", HOST, BUSINESS + "UpdateEquipmentGroupName", DigitalApi::renameGroup);
        server.on("DELETE", HOST, BUSINESS + "DeleteEquipmentGroup", DigitalApi::deleteGroup);
        server.on("POST", HOST, BUSINESS + "UpdateEquipmentGroupNodes", DigitalApi::moveDevices);
    }

    static Reply signedOut() {
        return Reply.fail("09", "登录已失效，请重新登录");
    }

    static List<JsonObject> devicesOf(Store store, JsonObject user) {
        String tel = user.get("Tel").getAsString();
        return store.where("devices", d -> d.get("UserID").getAsString().equals(tel));
    }

    /** The company of the user, as CompanyInfo: its credit report only where it has one ("ZX" 1). */
    private static Reply userCompany(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        JsonObject company = user.has("CompanyID") ? store.find("companies", "ID", user.get("CompanyID").getAsString())
                : null;
        if (company == null) return Reply.fail("01", "您还没有加入公司");
        JsonObject info = new JsonObject();
        info.add("CompanyName", company.get("Company"));
        info.add("Logo", company.get("Photo"));
        if ("1".equals(company.get("ZX").getAsString())) {
            JsonArray credit = new JsonArray();
            credit.add(company);
            info.add("Credit", credit);
        }
        return Reply.ok("成功", info);
    }

    private static JsonObject group(int id, String name, String companyId, List<JsonObject> devices) {
        JsonObject group = new JsonObject();
        group.addProperty("ID", id);
        group.addProperty("Name", name);
        group.addProperty("CompanyID", companyId);
        JsonArray list = new JsonArray();
        for (JsonObject device : devices) {
            if (device.get("GroupID").getAsInt() != id) continue;
            JsonObject copy = device.deepCopy();
            copy.addProperty("GroupName", name);
            list.add(copy);
        }
        group.add("Equipments", list);
        return group;
    }

    /** The user's groups with their devices: the default group first, then the user's own in the order made. */
    private static Reply groups(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        String tel = user.get("Tel").getAsString();
        String companyId = user.has("CompanyID") ? user.get("CompanyID").getAsString() : "";
        List<JsonObject> devices = devicesOf(store, user);
        List<JsonObject> groups = new ArrayList<>();
        groups.add(group(0, DEFAULT_GROUP, companyId, devices));
        for (JsonObject g : store.where("groups", g -> g.get("UserID").getAsString().equals(tel))) {
            groups.add(group(g.get("ID").getAsInt(), g.get("Name").getAsString(), companyId, devices));
        }
        return Reply.ok("成功", groups);
    }

    /** The figures of one device this many days ago; 0 where none were recorded. */
    static double day(Store store, String number, String series, int daysAgo) {
        JsonObject days = store.find("deviceDays", "Number", number);
        if (days == null || daysAgo < 0) return 0;
        JsonArray values = days.getAsJsonArray(series);
        return daysAgo < values.size() ? values.get(daysAgo).getAsDouble() : 0;
    }

    /** The user's device count, how many are alarming, and today's working and standby hours of them all. */
    private static Reply workInfo(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        List<JsonObject> devices = devicesOf(store, user);
        int alarm = 0;
        double work = 0, standby = 0;
        for (JsonObject device : devices) {
            if (device.get("AlarmState").getAsInt() == 1) alarm++;
            work += day(store, device.get("Number").getAsString(), "Work", 0);
            standby += day(store, device.get("Number").getAsString(), "Standby", 0);
        }
        JsonObject info = new JsonObject();
        info.addProperty("Alarm", alarm);
        info.addProperty("EquipmentNumber", devices.size());
        info.addProperty("WorkTime", Math.round(work * 100) / 100.0);
        info.addProperty("StandByTime", Math.round(standby * 100) / 100.0);
        return Reply.ok("成功", info);
    }

    /** The group "GroupId" of the user of "Token"; null when it is not theirs. */
    private static JsonObject ownGroup(BackendServer.Call call, Store store, JsonObject user) {
        JsonObject group = store.find("groups", "ID", call.param("GroupId"));
        return group != null && group.get("UserID").getAsString().equals(user.get("Tel").getAsString()) ? group : null;
    }

    private static String checkName(Store store, JsonObject user, String name) {
        if (name == null || name.trim().isEmpty()) return "组名不能为空";
        if (name.length() > 20) return "组名不能超过20个字";
        String tel = user.get("Tel").getAsString();
        if (DEFAULT_GROUP.equals(name) || !store.where("groups", g -> g.get("UserID").getAsString().equals(tel)
                && g.get("Name").getAsString().equals(name)).isEmpty()) return "已有同名分组";
        return null;
    }

    private static Reply addGroup(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        String name = call.param("GroupName");
        String wrong = checkName(store, user, name);
        if (wrong != null) return Reply.fail("01", wrong);
        JsonObject group = new JsonObject();
        group.add("UserID", user.get("Tel"));
        group.addProperty("Name", name.trim());
        store.insert("groups", group);
        return Reply.ok("添加成功", null);
    }

    private static Reply renameGroup(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        JsonObject group = ownGroup(call, store, user);
        if (group == null) return Reply.fail("01", "分组不存在");
        String name = call.param("GroupName");
        String wrong = checkName(store, user, name);
        if (wrong != null) return Reply.fail("01", wrong);
        group.addProperty("Name", name.trim());
        return Reply.ok("修改成功", null);
    }

    /** Deletes the group; its devices go back to the default group. */
    private static Reply deleteGroup(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        JsonObject group = ownGroup(call, store, user);
        if (group == null) return Reply.fail("01", "分组不存在");
        int id = group.get("ID").getAsInt();
        for (JsonObject device : devicesOf(store, user)) {
            if (device.get("GroupID").getAsInt() == id) device.addProperty("GroupID", 0);
        }
        store.remove("groups", group);
        return Reply.ok("删除成功", null);
    }

    /** Puts each device of "GroupInfos" ({Number, GroupID}) of the user into its group. */
    private static Reply moveDevices(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        JsonArray moves = call.json.getAsJsonObject().getAsJsonArray("GroupInfos");
        String tel = user.get("Tel").getAsString();
        for (JsonElement element : moves) {
            JsonObject move = element.getAsJsonObject();
            JsonObject device = store.find("devices", "Number", move.get("Number").getAsString());
            if (device == null || !device.get("UserID").getAsString().equals(tel)) return Reply.fail("01", "设备不存在");
            int groupId = move.get("GroupID").getAsInt();
            if (groupId != 0 && store.where("groups", g -> g.get("ID").getAsInt() == groupId
                    && g.get("UserID").getAsString().equals(tel)).isEmpty()) return Reply.fail("01", "分组不存在");
        }
        for (JsonElement element : moves) {
            JsonObject move = element.getAsJsonObject();
            store.find("devices", "Number", move.get("Number").getAsString()).add("GroupID", move.get("GroupID"));
        }
        return Reply.ok("修改成功", null);
    }
}
