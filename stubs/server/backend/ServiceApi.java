/*
 * Part of the backend stand-in (see BackendServer): the after-sales endpoints on api.industry.example: repair orders
 * and their rating, fault types, maintenance reminders, maintenance files and records, service packages and the
 * collected data of a device; and the user's device list, device types and manufacturers, and a device's month and
 * day of work, drawn from the devices and daily figures ("deviceDays") of DigitalApi.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceApi {
    static final String HOST = LibraryApi.HOST;
    static final String SIGNED_OUT = "登录已失效，请重新登录";
    /** A time as the app's Gson reads a Date. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer server) {
        server.on("POST", HOST, "/industryMatrix/Repair/RepairDevice", ServiceApi::repair);
        server.on("GET", HOST, "/industryMatrix/Repair/GetRepairList", ServiceApi::repairs);
        server.on("GET", HOST, "/industryMatrix/Repair/GetRepairDeviceByID", ServiceApi::repairById);
        server.on("POST", HOST, "/industryMatrix/Repair/SetRepairComment", ServiceApi::rate);
        server.on("GET", HOST, "/industryMatrix/Repair/GetFaultType", ServiceApi::faultTypes);
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetUserMaintenanceReminder/{mode}", ServiceApi::reminders);
        server.on("POST", HOST, "/industryMatrix/EquipmentModule/SetMaintenanceReminder", ServiceApi::setReminder);
        server.on("DELETE", HOST, "/industryMatrix/EquipmentModule/DelMaintenanceReminder", ServiceApi::delReminder);
        server.on("GET", HOST, "/industryMatrix/Business/maintain_all", ServiceApi::maintenanceFile);
        server.on("POST", HOST, "/industryMatrix/Business/maintain_register", ServiceApi::maintained);
        server.on("GET", HOST, "/industryMatrix/Business/GetPackageOffer",
                (call, store) -> Reply.ok("", store.table("packages")));
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetDeviceDataAcquisition", ServiceApi::collected);
        server.on("GET", HOST, "/industryMatrix/Equipment/GetEuipmentList", ServiceApi::devices);
        server.on("GET", HOST, "/industryMatrix/Equipment/GetTypeList",
                (call, store) -> Reply.ok("", store.table("deviceTypes")));
        server.on("GET", HOST, "/industryMatrix/Equipment/GetCompanyList", ServiceApi::manufacturers);
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetPowerinfo2", ServiceApi::monthTotals);
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetPowerinfo", ServiceApi::monthDays);
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetRevRealTimeChart/{mode}/{PageSize}/{PageIndex}",
                ServiceApi::monthTimeline);
        server.on("GET", HOST, "/industryMatrix/EquipmentModule/GetRevRealTimeDayChartPackage/{mode}", ServiceApi::dayTimeline);
        server.on("DELETE", HOST, "/industryMatrix/Business/DeleteEquipment", ServiceApi::deleteDevice);
        server.on("DELETE", HOST, "/industryMatrix/Business/DeleteCompanyDevices",
                (call, store) -> store.find("devices", "ID", call.param("ID")) == null ? Reply.ok("删除成功", null)
                        : Reply.fail("01", "设备仍在用户名下"));
        server.on("POST", HOST, "/industryMatrix/Business/{method}", ServiceApi::saveDevice);
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A fault reported online (Type 0, with a known fault type and a description) or by phone (Type 1). */
    private static Reply repair(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        String number = call.param("Number");
        if (number == null || number.isEmpty()) return Reply.fail("01", "请填写设备编号");
        boolean online = "0".equals(call.param("Type"));
        JsonObject fault = store.find("faultTypes", "Code", call.param("FaultType"));
        if (online && fault == null) return Reply.fail("01", "请选择故障类型");
        String description = call.param("FaultDescription");
        if (online && (description == null || description.isEmpty())) return Reply.fail("01", "请描述故障");
        JsonObject device = store.find("devices", "Number", number);
        JsonObject row = new JsonObject();
        row.addProperty("UserID", user.get("Tel").getAsString());
        row.addProperty("Number", number);
        row.addProperty("DeviceName", call.param("Name"));
        row.addProperty("CompanyName", call.param("CompanyName"));
        row.addProperty("CompanyId", device == null ? "" : text(device, "CompanyID"));
        row.addProperty("Phone", call.param("Phone"));
        row.addProperty("SourceType", call.param("SourceType"));
        row.addProperty("Type", online ? 0 : 1);
        row.addProperty("FaultType", fault == null ? "" : fault.get("TypeName").getAsString());
        row.addProperty("FaultPicture", call.param("FaultPicture") == null ? "" : call.param("FaultPicture"));
        row.addProperty("FaultDescription", description);
        row.addProperty("Status", 1);
        row.addProperty("Star", 0);
        row.addProperty("CreateTime", LocalDateTime.now().format(TEXT));
        row.addProperty("UpdateTime", ZonedDateTime.now().format(DATE));
        store.insert("repairs", row);
        return Reply.ok("报修成功", null);
    }

    /** The user's repairs of one status (1 under way, 0 done), grouped under their device. */
    private static Reply repairs(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        int status = call.intParam("Status", 1);
        Map<String, JsonObject> devices = new LinkedHashMap<>();
        List<JsonObject> rows = store.where("repairs", r -> text(r, "UserID").equals(text(user, "Tel"))
                && r.get("Status").getAsInt() == status);
        rows.sort(Comparator.comparing((JsonObject r) -> text(r, "CreateTime")).reversed());
        for (JsonObject repair : rows) {
            JsonObject device = devices.computeIfAbsent(text(repair, "Number"), number -> {
                JsonObject d = new JsonObject();
                d.addProperty("Number", number);
                d.addProperty("DeviceName", text(repair, "DeviceName"));
                d.addProperty("CompanyName", text(repair, "CompanyName"));
                d.addProperty("CompanyID", text(repair, "CompanyId"));
                d.addProperty("Phone", text(repair, "Phone"));
                d.addProperty("Type", text(repair, "SourceType"));
                d.add("RepairDevices", new JsonArray());
                return d;
            });
            device.getAsJsonArray("RepairDevices").add(repair);
        }
        return Reply.ok("", new ArrayList<>(devices.values()));
    }

    private static JsonObject ownRepair(Store store, JsonObject user, String id) {
        JsonObject repair = store.find("repairs", "ID", id);
        return repair != null && text(repair, "UserID").equals(text(user, "Tel")) ? repair : null;
    }

    private static Reply repairById(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        JsonObject repair = ownRepair(store, user, call.param("ID"));
        if (repair == null) return Reply.fail("01", "报修单不存在");
        JsonArray list = new JsonArray();
        list.add(repair);
        return Reply.ok("", list);
    }

    /** A finished repair, not rated yet, gets 1 to 5 stars and a comment. */
    private static Reply rate(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        JsonObject repair = ownRepair(store, user, call.param("ID"));
        if (repair == null) return Reply.fail("01", "报修单不存在");
        if (repair.get("Status").getAsInt() != 0) return Reply.fail("01", "维修完成后才能评价");
        if (repair.get("Star").getAsInt() > 0) return Reply.fail("01", "已评价");
        int star = call.intParam("Star", 0);
        if (star < 1 || star > 5) return Reply.fail("01", "请选择1到5星");
        repair.addProperty("Star", star);
        repair.addProperty("Comment", call.param("Comment"));
        return Reply.ok("评价成功", null);
    }

    private static Reply faultTypes(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        return Reply.ok("", store.table("faultTypes"));
    }

    private static List<JsonObject> remindersOf(Store store, BackendServer.Call call) {
        List<JsonObject> rows = store.where("reminders", r -> text(r, "UserId").equals(call.param("UserID"))
                && text(r, "DeviceId").equals(call.param("DeviceID")));
        rows.sort(Comparator.comparing((JsonObject r) -> text(r, "UpdateTime")).reversed());
        return rows;
    }

    private static JsonObject currentReminder(Store store, BackendServer.Call call) {
        for (JsonObject r : remindersOf(store, call)) if (r.get("Current").getAsBoolean()) return r;
        return null;
    }

    private static boolean signedInAs(Store store, BackendServer.Call call) {
        JsonObject user = store.userByToken(call.param("Token"));
        return user != null && text(user, "Tel").equals(call.param("UserID"));
    }

    /** Mode 0: the device's reminder in force; mode 1: every reminder set for it, newest first. */
    private static Reply reminders(BackendServer.Call call, Store store) {
        if (!signedInAs(store, call)) return Reply.fail("09", SIGNED_OUT);
        if ("0".equals(call.param("mode"))) {
            JsonObject current = currentReminder(store, call);
            if (current == null) return Reply.fail("01", "暂未设置提醒");
            JsonArray list = new JsonArray();
            list.add(current);
            return Reply.ok("", list);
        }
        List<JsonObject> all = remindersOf(store, call);
        return all.isEmpty() ? Reply.fail("01", "暂无历史记录") : Reply.ok("", all);
    }

    /** Type 0: after so many working hours from StartTime; type 1: on the date EndTime. It replaces the one in force. */
    private static Reply setReminder(BackendServer.Call call, Store store) {
        if (!signedInAs(store, call)) return Reply.fail("09", SIGNED_OUT);
        JsonObject row = new JsonObject();
        String type = call.param("Type");
        if ("0".equals(type)) {
            int hours = call.intParam("Hours", 0);
            if (hours <= 0) return Reply.fail("01", "请输入正确的工作时长");
            if (call.param("StartTime") == null) return Reply.fail("01", "请选择开始时间");
            row.addProperty("Hours", hours);
            row.addProperty("StartTime", call.param("StartTime"));
        } else if ("1".equals(type)) {
            String end = call.param("EndTime");
            if (end == null || !LocalDateTime.parse(end, TEXT).isAfter(LocalDateTime.now())) {
                return Reply.fail("01", "提醒时间需晚于现在");
            }
            row.addProperty("Hours", 0);
            row.addProperty("EndTime", end);
        } else {
            return Reply.fail("01", "提醒方式错误");
        }
        JsonObject current = currentReminder(store, call);
        if (current != null) current.addProperty("Current", false);
        row.addProperty("Type", Integer.parseInt(type));
        row.addProperty("UserId", call.param("UserID"));
        row.addProperty("DeviceId", call.param("DeviceID"));
        row.addProperty("UpdateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")));
        row.addProperty("Current", true);
        store.insert("reminders", row);
        return Reply.ok("设置成功", null);
    }

    /** The reminder in force ends; it stays in the history. */
    private static Reply delReminder(BackendServer.Call call, Store store) {
        if (!signedInAs(store, call)) return Reply.fail("09", SIGNED_OUT);
        JsonObject current = currentReminder(store, call);
        if (current == null) return Reply.fail("01", "暂未设置提醒");
        current.addProperty("Current", false);
        return Reply.ok("删除成功", null);
    }

    /** DataResultNew: {success, message, datas: {data, total}}. */
    private static Reply result(boolean success, String message, JsonArray data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        if (data != null) {
            JsonObject datas = new JsonObject();
            datas.add("data", data);
            datas.addProperty("total", data.size());
            result.add("datas", datas);
        }
        return Reply.json(result);
    }

    /** Each attachment of the device (the whole machine, its parts) with its maintenance: the one due first, then those done, newest first. */
    private static Reply maintenanceFile(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return result(false, SIGNED_OUT, null);
        JsonArray files = new JsonArray();
        for (JsonObject attachment : store.where("attachments", a -> text(a, "boxNumber").equals(call.param("boxNumber")))) {
            List<JsonObject> records = store.where("maintenance",
                    m -> text(m, "deviceAttachmentId").equals(text(attachment, "id")));
            records.sort(Comparator.comparing((JsonObject m) -> m.get("maintainFlag").getAsInt())
                    .thenComparing(m -> text(m, "maintainTime"), Comparator.reverseOrder()));
            JsonArray datas = new JsonArray();
            for (JsonObject record : records) {
                JsonObject part = attachment.deepCopy();
                record.entrySet().forEach(e -> part.add(e.getKey(), e.getValue()));
                datas.add(part);
            }
            JsonObject file = new JsonObject();
            file.add("attachment", attachment);
            file.add("datas", datas);
            files.add(file);
        }
        return result(true, "", files);
    }

    /** A due maintenance is recorded as done (at MaintainTime, not before the day it fell due from); the next one falls due. */
    private static Reply maintained(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return result(false, SIGNED_OUT, null);
        JsonObject due = store.find("maintenance", "id", call.param("Id"));
        if (due == null || due.get("maintainFlag").getAsInt() != 0) return result(false, "该维保已登记", null);
        if (!text(due, "updateTime").equals(call.param("UpdateTime"))) return result(false, "维保信息已更新，请刷新", null);
        LocalDateTime done;
        try {
            done = LocalDateTime.parse(call.param("MaintainTime"), DateTimeFormatter.ofPattern("yyyy-M-d HH:mm"));
        } catch (RuntimeException e) {
            return result(false, "请选择维保时间", null);
        }
        if (done.toLocalDate().isBefore(LocalDateTime.parse(text(due, "startTime")).toLocalDate())) {
            return result(false, "维保时间早于开始之日", null);
        }
        JsonObject attachment = store.find("attachments", "id", text(due, "deviceAttachmentId"));
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        due.addProperty("maintainFlag", 1);
        due.addProperty("maintainTime", done.atZone(java.time.ZoneId.systemDefault()).format(DATE));
        due.addProperty("maintainContent", call.param("MaintainContent"));
        due.addProperty("updateTime", now);
        JsonObject next = new JsonObject();
        int id = 0;
        for (JsonElement m : store.table("maintenance")) id = Math.max(id, m.getAsJsonObject().get("id").getAsInt());
        next.addProperty("id", id + 1);
        next.add("deviceAttachmentId", due.get("deviceAttachmentId"));
        next.addProperty("maintainFlag", 0);
        next.addProperty("isDel", 0);
        next.add("remainHours", attachment.get("maintainPerHours"));
        next.addProperty("workHours", 0);
        next.addProperty("startTime", done.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        next.addProperty("updateTime", now);
        store.table("maintenance").add(next);
        return result(true, "登记成功", null);
    }

    /** Page PageIndex (from 1) of PageSize rows, with the count of all rows as totlecount. */
    private static Reply page(BackendServer.Call call, List<JsonObject> rows) {
        return Reply.ok("", new ArrayList<>(call.page(rows, "PageIndex", "PageSize", 25)), rows.size());
    }

    /** The device's data of one class (1 alarms and states, 2 extended, 3 not applicable), page by page. */
    private static Reply collected(BackendServer.Call call, Store store) {
        return page(call, store.where("dataAcquisition", d -> text(d, "NumberID").equals(call.param("NumberID"))
                && text(d, "ClassLevel").equals(call.param("Type"))));
    }

    /** The user's devices whose number or name holds KeyWord, page by page. */
    private static Reply devices(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        String key = call.param("KeyWord") == null ? "" : call.param("KeyWord");
        return page(call, store.where("devices", d -> text(d, "UserID").equals(text(user, "Tel"))
                && (text(d, "Number").contains(key) || text(d, "Name").contains(key))));
    }

    /** The manufacturers (the companies), page by page. */
    private static Reply manufacturers(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : store.where("companies", c -> true)) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", text(company, "ID"));
            row.addProperty("CompanyName", text(company, "Company"));
            rows.add(row);
        }
        return page(call, rows);
    }

    /** The days of Year-Month that the figures of the device DeviceID reach, as days ago, oldest first. */
    private static List<Integer> daysAgo(BackendServer.Call call, Store store, java.time.YearMonth month) {
        List<Integer> days = new ArrayList<>();
        JsonObject figures = store.find("deviceDays", "Number", call.param("DeviceID"));
        java.time.LocalDate today = java.time.LocalDate.now();
        for (int ago = figures == null ? -1 : figures.getAsJsonArray("Work").size() - 1; ago >= 0; ago--) {
            if (java.time.YearMonth.from(today.minusDays(ago)).equals(month)) days.add(ago);
        }
        return days;
    }

    private static java.time.YearMonth month(BackendServer.Call call) {
        return java.time.YearMonth.of(call.intParam("Year", 0), call.intParam("Month", 1));
    }

    private static String hours(double h) {
        long minutes = Math.round(h * 60);
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    /** The device's standby and working hours of the month ("H:MM"), today's working hours and its state now. */
    private static Reply monthTotals(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        JsonObject device = store.find("devices", "Number", call.param("DeviceID"));
        if (device == null) return Reply.fail("01", "设备不存在");
        String number = call.param("DeviceID");
        double work = 0, standby = 0;
        for (int ago : daysAgo(call, store, month(call))) {
            work += DigitalApi.day(store, number, "Work", ago);
            standby += DigitalApi.day(store, number, "Standby", ago);
        }
        double today = DigitalApi.day(store, number, "Work", 0);
        JsonObject info = new JsonObject();
        info.addProperty("ToWorkTime", hours(work));
        info.addProperty("ToStandbyTime", hours(standby));
        info.addProperty("WorkTime", String.valueOf(today));
        info.addProperty("State", device.get("AlarmState").getAsInt() == 1 ? "-1" : today > 0 ? "0" : "2");
        return Reply.ok("", info);
    }

    /** Each recorded day of the month: its day number, working and standby hours. */
    private static Reply monthDays(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        JsonArray days = new JsonArray();
        java.time.LocalDate today = java.time.LocalDate.now();
        for (int ago : daysAgo(call, store, month(call))) {
            JsonObject day = new JsonObject();
            day.addProperty("Dtime", String.valueOf(today.minusDays(ago).getDayOfMonth()));
            day.addProperty("WorkTime", String.valueOf(DigitalApi.day(store, call.param("DeviceID"), "Work", ago)));
            day.addProperty("StandbyTime", String.valueOf(DigitalApi.day(store, call.param("DeviceID"), "Standby", ago)));
            days.add(day);
        }
        return days.size() == 0 ? Reply.fail("01", "本月暂无数据") : Reply.ok("", days);
    }

    /**
     * The changes of state of the device on the day that is this many days ago (0 running, 1 standby, 2 stopped): it
     * starts at 8:00, runs half its working hours, stands by, runs the other half and stops; today only up to now.
     */
    private static void timeline(Store store, String number, int ago, JsonArray into) {
        double work = DigitalApi.day(store, number, "Work", ago), standby = DigitalApi.day(store, number, "Standby", ago);
        LocalDateTime at = java.time.LocalDate.now().minusDays(ago).atTime(8, 0);
        double[] spans = {work / 2, standby, work / 2, 0};
        for (int i = 0; i < spans.length && work + standby > 0 && at.isBefore(LocalDateTime.now()); i++) {
            JsonObject change = new JsonObject();
            change.addProperty("devCode", number);
            change.addProperty("devTime", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
            change.addProperty("status", i == 3 ? 2 : i % 2);
            into.add(change);
            at = at.plusMinutes(Math.round(spans[i] * 60));
        }
    }

    /** The changes of state of the device over the month of Date ("yyyyMM"). */
    private static Reply monthTimeline(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        String date = call.param("Date");
        java.time.YearMonth month = java.time.YearMonth.of(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(4)));
        JsonArray changes = new JsonArray();
        for (int ago : daysAgo(call, store, month)) timeline(store, call.param("DeviceID"), ago, changes);
        return changes.size() == 0 ? Reply.fail("01", "本月暂无数据") : Reply.ok("", changes);
    }

    /** The changes of state of the device on the day Date ("yyyy-MM-dd"). */
    private static Reply dayTimeline(BackendServer.Call call, Store store) {
        if (store.userByToken(call.param("Token")) == null) return Reply.fail("09", SIGNED_OUT);
        int ago = (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(call.param("Date")),
                java.time.LocalDate.now());
        JsonArray changes = new JsonArray();
        timeline(store, call.param("DeviceID"), ago, changes);
        return changes.size() == 0 ? Reply.fail("01", "数据尚未刷新") : Reply.ok("", changes);
    }

    /** EquipmentRegister: a new device of the user (a number no device has yet, a name); ReviseEquipment: the user's device ID changed. */
    private static Reply saveDevice(BackendServer.Call call, Store store) {
        boolean register = "EquipmentRegister".equals(call.param("method"));
        if (!register && !"ReviseEquipment".equals(call.param("method"))) return Reply.error(404, "no such endpoint");
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        String number = call.param("Number"), name = call.param("Name");
        if (number == null || number.isEmpty() || name == null || name.isEmpty()) return Reply.fail("01", "请填写设备编号和名称");
        JsonObject device = register ? new JsonObject() : store.find("devices", "ID", call.param("ID"));
        if (device == null || !register && !text(device, "UserID").equals(text(user, "Tel"))) return Reply.fail("01", "设备不存在");
        JsonObject same = store.find("devices", "Number", number);
        if (same != null && same != device) return Reply.fail("01", "设备编号已存在");
        JsonObject type = store.find("deviceTypes", "catagoryID", call.param("TypeID"));
        device.addProperty("Number", number);
        device.addProperty("Name", name);
        device.addProperty("TypeID", call.param("TypeID"));
        device.addProperty("TypeName", type == null ? "" : text(type, "catagoryName"));
        device.addProperty("GroupID", call.intParam("GroupID", 0));
        for (String field : new String[]{"Photo", "DevicesImage", "CompanyName", "Seat"}) {
            if (call.param(field) != null) device.addProperty(field, call.param(field));
        }
        if (!register) return Reply.ok("修改成功", null);
        device.add("UserID", user.get("Tel"));
        device.addProperty("Type", "1");
        device.addProperty("CompanyID", call.param("CompanyID"));
        device.addProperty("AlarmState", 0);
        store.insert("devices", device);
        return Reply.ok("添加成功", null);
    }

    /** Deletes the user's device ID. */
    private static Reply deleteDevice(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", SIGNED_OUT);
        JsonObject device = store.find("devices", "ID", call.param("ID"));
        if (device == null || !text(device, "UserID").equals(text(user, "Tel"))) return Reply.fail("01", "设备不存在");
        store.remove("devices", device);
        return Reply.ok("删除成功", null);
    }
}
