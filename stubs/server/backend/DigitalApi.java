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

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Registers handlers with the BackendServer by HTTP method, host and path, and answers each
 * request from the shared Store tables. Most handlers first look up the user by "Token" and give
 * signedOut's "09" failure when there is none. Daily charts read "deviceDays" lists indexed by
 * days before today, through month and day, with missing figures counting as 0. Group edits change
 * the stored JsonObject rows in place, while read handlers deepCopy a row before adding fields.
 * moveDevices checks every move before applying any, so one bad entry leaves all devices where
 * they were. Lists are paged through Call.page with a default page size of 10.
 */
final class DigitalApi {
    static final String HOST = LibraryApi.HOST;
    static final String DEFAULT_GROUP = "我的设备";
    private static final String BUSINESS = "/industryMatrix/Business/";
    private static final String ZX = "/industryMatrix/ZX/";
    private static final String TALENT = "/industryMatrix/Talent/";
    /** The lists of a credit report ("creditRecords" by their "List"). */
    static final List<String> CREDIT_LISTS = Arrays.asList("ZXGetShangBiaoList", "ZXGetZhuanLiList", "ZXGetChangeList",
            "ZXGetTouZiList", "ZXGetGuDongList", "ZXGetZhuYaoList", "ZXGetPunishList", "ZXGetChouChaList", "ZXGetShuiWuList",
            "ZXGetProductInfoList", "ZXGetRongZiList", "ZXGetDiYaList", "ZXGetClearList");

    static void register(BackendServer server) {
        server.on("GET", HOST, BUSINESS + "GetUserCompany", DigitalApi::userCompany);
        server.on("GET", HOST, BUSINESS + "GetGroupEquiment", DigitalApi::groups);
        server.on("GET", HOST, BUSINESS + "GetEquipmentWorkInfo", DigitalApi::workInfo);
        server.on("PUT", HOST, BUSINESS + "AddEquipmentGroup", DigitalApi::addGroup);
        server.on("PUT", HOST, BUSINESS + "UpdateEquipmentGroupName", DigitalApi::renameGroup);
        server.on("DELETE", HOST, BUSINESS + "DeleteEquipmentGroup", DigitalApi::deleteGroup);
        server.on("POST", HOST, BUSINESS + "UpdateEquipmentGroupNodes", DigitalApi::moveDevices);
        server.on("GET", HOST, BUSINESS + "GetDeviceLocationChart", DigitalApi::distances);
        server.on("GET", HOST, BUSINESS + "GetLastMonthPos", DigitalApi::positions);
        server.on("GET", HOST, BUSINESS + "GetDeviceCapacityChart", DigitalApi::capacity);
        server.on("GET", HOST, "/industryMatrix/CreditCenter/GetXinHuiDeviceByID", DigitalApi::deviceInfo);
        server.on("GET", HOST, BUSINESS + "maintain_simple_info", DigitalApi::maintenanceCounts);
        server.on("GET", HOST, BUSINESS + "maintain_page/{page}/{num}", DigitalApi::maintenanceDue);
        server.on("GET", HOST, BUSINESS + "GetContactInfo", DigitalApi::contact);
        server.on("GET", HOST, BUSINESS + "GetCompanyDevices", DigitalApi::companyDevices);
        server.on("GET", HOST, ZX + "ZXGetTuPuList", DigitalApi::familyTree);
        server.on("GET", HOST, ZX + "ZXGetPuContentList", DigitalApi::penalty);
        server.on("GET", HOST, ZX + "{method}", DigitalApi::creditList);
        server.on("GET", HOST, TALENT + "GetAdList", (call, store) -> Reply.ok("成功", store.table("ads")));
        server.on("GET", HOST, TALENT + "GetPeopleList", DigitalApi::people);
        server.on("GET", HOST, TALENT + "GetPeopleDetail", DigitalApi::person);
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
        if (days == null || daysAgo < 0 || !days.has(series)) return 0;
        JsonArray values = days.getAsJsonArray(series);
        return daysAgo < values.size() ? values.get(daysAgo).getAsDouble() : 0;
    }

    /** How many days before today each day of the month "Month" (yyyy-MM) is, from the first day on. */
    static int[] month(BackendServer.Call call) {
        YearMonth month = YearMonth.parse(call.param("Month"));
        int[] daysAgo = new int[month.lengthOfMonth()];
        for (int d = 1; d <= daysAgo.length; d++) {
            daysAgo[d - 1] = (int) ChronoUnit.DAYS.between(month.atDay(d), LocalDate.now());
        }
        return daysAgo;
    }

    private static String one(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** The distance the device "ModXNo" moved on each day of "Month", in km. */
    private static Reply distances(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        List<JsonObject> chart = new ArrayList<>();
        int[] daysAgo = month(call);
        for (int d = 0; d < daysAgo.length; d++) {
            JsonObject point = new JsonObject();
            point.addProperty("X", d + 1);
            point.addProperty("Y", one(day(store, call.param("ModXNo"), "Distance", daysAgo[d])));
            chart.add(point);
        }
        return Reply.ok("成功", chart);
    }

    /** Where the device "ModXNo" stood on each day of the last month that it reported, oldest first. */
    private static Reply positions(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        JsonObject days = store.find("deviceDays", "Number", call.param("ModXNo"));
        List<JsonObject> positions = new ArrayList<>();
        JsonArray track = days == null ? new JsonArray() : days.getAsJsonArray("Position");
        for (int ago = Math.min(30, track.size() - 1); ago >= 0; ago--) {
            JsonObject position = new JsonObject();
            position.add("Position", track.get(ago));
            position.addProperty("Date", LocalDate.now().minusDays(ago).toString());
            position.addProperty("Time", "08:00:00");
            positions.add(position);
        }
        return Reply.ok("成功", positions);
    }

    private static double km(JsonObject a, JsonObject b) {
        double p1 = Math.toRadians(a.get("Lat").getAsDouble()), p2 = Math.toRadians(b.get("Lat").getAsDouble());
        double dl = Math.toRadians(b.get("Lng").getAsDouble() - a.get("Lng").getAsDouble());
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The mean capacity of the devices on a day; 0 without devices. */
    private static double mean(Store store, List<JsonObject> devices, int daysAgo) {
        double sum = 0;
        for (JsonObject device : devices) sum += day(store, device.get("Number").getAsString(), "Capacity", daysAgo);
        return devices.isEmpty() ? 0 : sum / devices.size();
    }

    /**
     * The daily capacity of the device "ModXNo" over "Month" (Y1), beside its own of the month before (Y2), the mean of
     * all devices with figures (Y3) and of those within 50 km of it (Y4), each with its month's total, and the
     * device's working and standby hours of the month.
     */
    private static Reply capacity(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        JsonObject device = store.find("devices", "Number", call.param("ModXNo"));
        if (device == null) return Reply.fail("01", "设备不存在");
        String number = device.get("Number").getAsString();
        List<JsonObject> all = store.where("devices", d -> store.find("deviceDays", "Number", d.get("Number").getAsString()) != null);
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject d : all) if (km(device, d) <= 50) near.add(d);
        int[] daysAgo = month(call);
        int lastMonthDays = YearMonth.parse(call.param("Month")).minusMonths(1).lengthOfMonth();
        StringBuilder[] series = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
        double[] totals = new double[4];
        double work = 0, standby = 0;
        for (int d = 0; d < daysAgo.length; d++) {
            double[] values = {day(store, number, "Capacity", daysAgo[d]),
                    d < lastMonthDays ? day(store, number, "Capacity", daysAgo[d] + lastMonthDays) : 0,
                    mean(store, all, daysAgo[d]), mean(store, near, daysAgo[d])};
            series[0].append(d + 1).append(';');
            for (int i = 0; i < 4; i++) {
                series[i + 1].append(one(values[i])).append(';');
                totals[i] += values[i];
            }
            work += day(store, number, "Work", daysAgo[d]);
            standby += day(store, number, "Standby", daysAgo[d]);
        }
        JsonObject chart = new JsonObject();
        String[] names = {"X", "Y1", "Y2", "Y3", "Y4"};
        for (int i = 0; i < 5; i++) chart.addProperty(names[i], series[i].toString());
        chart.addProperty("SelfCapacity", Double.parseDouble(one(totals[0])));
        chart.addProperty("LastMonthCapacity", Double.parseDouble(one(totals[1])));
        chart.addProperty("AvgCapacity", Double.parseDouble(one(totals[2])));
        chart.addProperty("AreaAvgCapacity", Double.parseDouble(one(totals[3])));
        chart.addProperty("WorkTime", one(work));
        chart.addProperty("StandByTime", one(standby));
        return Reply.ok("成功", chart);
    }

    /** The device "id" with its base position ("lat,lng") and the address there. */
    private static Reply deviceInfo(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        List<JsonObject> found = new ArrayList<>();
        JsonObject device = store.find("devices", "ID", call.param("id"));
        if (device != null) {
            JsonObject info = new JsonObject();
            info.add("Id", device.get("ID"));
            info.add("DeviceName", device.get("Name"));
            info.add("DeviceNo", device.get("Number"));
            info.add("ModXNo", device.get("Number"));
            info.addProperty("BasePos", device.get("Lat").getAsString() + "," + device.get("Lng").getAsString());
            JsonObject company = company(store, device.get("CompanyID").getAsString());
            info.addProperty("BasePosName", company == null ? "" : company.get("Addr").getAsString());
            found.add(info);
        }
        return Reply.ok("成功", found);
    }

    /** The pending maintenance (of part 2's "attachments" and "maintenance") of a device, most urgent first. */
    private static List<JsonObject> pending(Store store, String number) {
        List<JsonObject> due = new ArrayList<>();
        for (JsonObject part : store.where("attachments", a -> number.equals(a.get("boxNumber").getAsString()))) {
            for (JsonObject record : store.where("maintenance", m -> m.get("deviceAttachmentId").getAsInt() == part.get("id").getAsInt()
                    && m.get("maintainFlag").getAsInt() == 0 && m.get("isDel").getAsInt() == 0)) {
                JsonObject detail = new JsonObject();
                detail.add("type", part.get("attachmentName"));
                detail.add("maintainTime", part.get("maintainPerHours"));
                detail.add("workTime", record.get("workHours"));
                detail.add("remain", record.get("remainHours"));
                due.add(detail);
            }
        }
        due.sort(Comparator.comparingDouble(d -> d.get("remain").getAsDouble()));
        return due;
    }

    /** How many of the user's devices have maintenance due, due within 60 hours, within 180, later, or none set. */
    private static Reply maintenanceCounts(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return signedOut();
        int[] counts = new int[5];
        for (JsonObject device : devicesOf(store, user)) {
            List<JsonObject> due = pending(store, device.get("Number").getAsString());
            double remain = due.isEmpty() ? 0 : due.get(0).get("remain").getAsDouble();
            counts[due.isEmpty() ? 4 : remain <= 0 ? 0 : remain <= 60 ? 1 : remain <= 180 ? 2 : 3]++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("needMaintainCount", counts[0]);
        info.addProperty("lessThan60HoursCount", counts[1]);
        info.addProperty("lessThan180HoursCount", counts[2]);
        info.addProperty("moreThan180HoursCount", counts[3]);
        info.addProperty("noMaintainCount", counts[4]);
        return Reply.ok("成功", info);
    }

    /**
     * A page ({page} from 1, {num} a page) of the user's devices whose most urgent maintenance is due in more than
     * "minHours" and at most "maxHours" hours, the most urgent first, as {success, message, datas: {data, total}}.
     */
    private static Reply maintenanceDue(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", user != null);
        answer.addProperty("message", user == null ? "登录已失效，请重新登录" : "");
        if (user == null) return Reply.json(answer);
        double min = Double.parseDouble(call.param("minHours")), max = Double.parseDouble(call.param("maxHours"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject device : devicesOf(store, user)) {
            List<JsonObject> due = pending(store, device.get("Number").getAsString());
            if (due.isEmpty()) continue;
            double remain = due.get(0).get("remain").getAsDouble();
            if (remain <= min || remain > max) continue;
            JsonObject row = new JsonObject();
            row.add("boxNumber", device.get("Number"));
            row.add("companyName", device.get("CompanyName"));
            row.add("installPosition", device.get("Seat"));
            for (String field : new String[]{"type", "maintainTime", "workTime"}) row.add(field, due.get(0).get(field));
            JsonArray details = new JsonArray();
            due.forEach(details::add);
            row.add("details", details);
            row.addProperty("remain", remain);
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> r.get("remain").getAsDouble()));
        JsonObject page = new JsonObject();
        JsonArray data = new JsonArray();
        call.page(rows, "page", "num", 10).forEach(data::add);
        page.add("data", data);
        page.addProperty("total", rows.size());
        answer.add("datas", page);
        return Reply.json(answer);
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

    /** Rows page (from 1) of size, answered with the count of all rows. */
    static Reply page(BackendServer.Call call, List<JsonObject> rows, String pageIndex, String pageSize) {
        return Reply.ok("成功", call.page(rows, pageIndex, pageSize, 10), rows.size());
    }

    private static JsonObject company(Store store, String id) {
        return store.find("companies", "ID", id);
    }

    /** A company of the map for a signed-in user: its contact and logo, and whether it has a credit report. */
    private static Reply contact(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        JsonObject company = company(store, call.param("CompanyID"));
        if (company == null) return Reply.fail("01", "公司不存在");
        JsonObject seller = new JsonObject();
        seller.add("User", company);
        seller.add("Photo", company.get("Photo"));
        seller.add("ZX", company.get("ZX"));
        seller.addProperty("Iscare", "0");
        return Reply.ok("成功", seller);
    }

    /** The devices owned by the users of the company whose phone this is. */
    private static Reply companyDevices(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return signedOut();
        JsonObject company = store.find("companies", "Phone", call.param("Phone"));
        List<JsonObject> devices = new ArrayList<>();
        if (company != null) {
            String id = company.get("ID").getAsString();
            for (JsonObject user : store.where("users", u -> u.has("CompanyID") && u.get("CompanyID").getAsString().equals(id))) {
                devices.addAll(devicesOf(store, user));
            }
        }
        return page(call, devices, "PageIndex", "PageSize");
    }

    /** The company with its family-tree picture as Photo. */
    private static Reply familyTree(BackendServer.Call call, Store store) {
        JsonObject company = company(store, call.param("ID"));
        if (company == null) return Reply.fail("01", "公司不存在");
        JsonObject tree = company.deepCopy();
        tree.add("Photo", company.get("TuPu"));
        return Reply.ok("成功", tree);
    }

    private static Reply creditList(BackendServer.Call call, Store store) {
        String list = call.param("method");
        if (!CREDIT_LISTS.contains(list)) return Reply.error(404, "no such list: " + list);
        String company = call.param("ComID");
        return page(call, store.where("creditRecords", r -> r.get("List").getAsString().equals(list)
                && r.get("CompanyID").getAsString().equals(company)), "PageIndex", "PageSize");
    }

    private static Reply penalty(BackendServer.Call call, Store store) {
        JsonObject record = store.find("creditRecords", "ID", call.param("ID"));
        if (record == null || !"ZXGetPunishList".equals(record.get("List").getAsString())) {
            return Reply.fail("01", "没有该处罚信息");
        }
        return Reply.ok("成功", record);
    }

    private static final String[] CV = {"work", "edu", "skill", "train", "memo"};

    /** The talent whose name or job holds "Title", newest first, without their CVs. */
    private static Reply people(BackendServer.Call call, Store store) {
        String title = call.param("Title") == null ? "" : call.param("Title").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject person : store.where("people", p -> p.get("membername").getAsString().contains(title)
                || p.get("jobname").getAsString().contains(title))) {
            JsonObject row = person.deepCopy();
            for (String part : CV) row.remove(part);
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject p) -> p.get("CreateTime").getAsString()).reversed());
        return page(call, rows, "PageIndex", "PageSize");
    }

    /** A person's CV: the person as member, and each part of their CV. */
    private static Reply person(BackendServer.Call call, Store store) {
        JsonObject person = store.find("people", "Id", call.param("ID"));
        if (person == null) return Reply.fail("01", "该人才不存在");
        JsonObject member = person.deepCopy();
        JsonObject info = new JsonObject();
        for (String part : CV) {
            info.add(part, member.has(part) ? member.remove(part) : new JsonArray());
        }
        JsonArray members = new JsonArray();
        members.add(member);
        info.add("member", members);
        return Reply.ok("成功", info);
    }
}
