/*
 * Part of the backend stand-in (see BackendServer): finance and loans. On api.industry.example the library's credit
 * cards, card applications, referred members and loan sid, and the credit applications that the app keeps there; on
 * the loan server (testloan.example, lease RetrofitUtil.FSD_URL) the loan account behind a session cookie, real-name
 * check, credit and loan applications, bank depository, bank card, contracts and repayment plans; on
 * webapi.service.finance.example the lenders, for a client whose RequestOnce header is the time encrypted with the
 * shared key (AES of the key's MD5), each header good once and for five minutes. The loan server's errors are
 * HTTP 400 {error: {code, description}}, and 401 without a session.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class LeaseApi {
    static final String LOAN = "testloan.example";
    static final String LOAN_PAGES = "http://testloan.example:10113/";
    static final String RONG_ZU = "webapi.service.finance.example";
    static final String COOKIE = "FSDSESSION";
    static final long REQUEST_ONCE_MS = 5 * 60 * 1000;
    private static final String TOKEN_GONE = "登录已失效，请重新登录";

    interface LoanHandler {
        Reply handle(BackendServer.Call call, Store store, JsonObject account) throws Exception;
    }

    static void register(BackendServer server) {
        String lib = LibraryApi.HOST;
        server.on("GET", lib, "/industryMatrix/CreditCard/GetCreditCard", LeaseApi::creditCards);
        server.on("POST", lib, "/industryMatrix/CreditCard/CreditCardApplication", LeaseApi::cardApplication);
        server.on("GET", lib, "/industryMatrix/User/GetMyMenbers", LeaseApi::members);
        server.on("POST", lib, "/industryMatrix/User/SendSID", LeaseApi::sendSid);
        server.on("POST", lib, "/industryMatrix/submmitCreditLoanApplication", LeaseApi::submitCreditApplication);
        server.on("GET", lib, "/industryMatrix/getCreditLoanApplication/{token}", LeaseApi::creditApplication);
        server.on("POST", LOAN, "/channel_sys_user/getToken", LeaseApi::token);
        loan(server, "POST", "/thirdparty/realNameBased", LeaseApi::realName);
        loan(server, "POST", "/loan_apply/submit_loan", LeaseApi::submitLoan);
        loan(server, "GET", "/loan_apply/List", (call, store, account) -> Reply.json(object("list",
                array(store.where("fsdLoans", l -> l.get("sid").equals(account.get("sid"))
                        && l.get("loginName").getAsString().equals(call.param("loginName")))))));
        loan(server, "GET", "/loan_apply/thirdparty_loanCredit", LeaseApi::loanCredit);
        loan(server, "GET", "/loan_apply/preview", LeaseApi::preview);
        loan(server, "GET", "/loan_apply/repay_plan", LeaseApi::repayPlan);
        loan(server, "GET", "/contract/ssr/browse_seal/{contactId}", LeaseApi::browseContract);
        loan(server, "GET", "/contract/msr/manual_seal", LeaseApi::signContract);
        loan(server, "POST", "/contract/msr/reject_seal", LeaseApi::refuseContract);
        loan(server, "GET", "/thirdparty/depository", (call, store, account) ->
                depositoryReply(object("status", account.get("depository"))));
        loan(server, "GET", "/thirdparty/depository/channel-banks", (call, store, account) ->
                depositoryReply(store.table("fsdBanks")));
        loan(server, "POST", "/thirdparty/depository/channel-depository-url", LeaseApi::openDepository);
        loan(server, "POST", "/thirdparty/depository/channel-enterprise-depository-url", LeaseApi::openDepository);
        loan(server, "GET", "/fund_account/bankcard", LeaseApi::bankCard);
        loan(server, "POST", "/funds/auth/channelcheck", LeaseApi::bindBankCard);
        server.on("GET", RONG_ZU, "/request_once/get_customer_loans/{number}", LeaseApi::lenders);
    }

    /** An endpoint of the loan server, for the account of the session cookie. */
    private static void loan(BackendServer server, String method, String path, LoanHandler handler) {
        server.on(method, LOAN, path, (call, store) -> {
            JsonObject session = null;
            for (String part : call.headers.getOrDefault("cookie", "").split(";")) {
                if (part.trim().startsWith(COOKIE + "=")) {
                    session = store.find("fsdSessions", "Cookie", part.trim().substring(COOKIE.length() + 1));
                }
            }
            if (session == null) return loanError(401, "401", "未登录");
            return handler.handle(call, store, store.find("fsdAccounts", "sid", session.get("sid").getAsString()));
        });
    }

    static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, value instanceof JsonElement ? (JsonElement) value : new com.google.gson.Gson().toJsonTree(value));
        return object;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static Reply loanError(int status, String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        return Reply.status(status, "application/json; charset=utf-8",
                object("error", error).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** FsdDataResult: status "success", or "fail" with the reason as message and errorMsg. */
    private static Reply loanResult(String failure, Object result) {
        JsonObject reply = object("result", result);
        reply.addProperty("status", failure == null ? "success" : "fail");
        reply.addProperty("message", failure == null ? "成功" : failure);
        reply.addProperty("errorMsg", failure);
        return Reply.json(reply);
    }

    /** FsdDepositoryResult of the depository endpoints: code "200" with the body. */
    private static Reply depositoryReply(Object body) {
        JsonObject reply = object("body", body);
        reply.addProperty("code", "200");
        reply.addProperty("msg", "成功");
        return Reply.json(reply);
    }

    private static Reply depositoryFailure(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "400");
        reply.addProperty("msg", msg);
        return Reply.json(reply);
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A Chinese resident ID number (GB 11643): a real birth date and the right check character. */
    static boolean isIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        try {
            LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** A bank card number: 16 to 19 digits passing the Luhn check. */
    static boolean isBankCard(String card) {
        if (card == null || !card.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int digit = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    // ---- api.industry.example

    private static Reply creditCards(BackendServer.Call call, Store store) {
        int type = call.intParam("Type", 0);
        if (type < 1 || type > 3) return Reply.fail("01", "未知的类型");
        return Reply.ok("成功", store.where("creditCards", c -> c.get("Type").getAsInt() == type));
    }

    private static Reply cardApplication(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", TOKEN_GONE);
        JsonObject application = new JsonObject();
        for (String field : new String[]{"Name", "Tel", "Company", "Sex", "City"}) {
            String value = call.param(field);
            if (value == null || value.trim().isEmpty()) return Reply.fail("01", "请填写完整信息");
            application.addProperty(field, value.trim());
        }
        if (!application.get("Tel").getAsString().matches("1\\d{10}")) return Reply.fail("01", "请输入正确的手机号");
        if (!application.get("Sex").getAsString().matches("[01]")) return Reply.fail("01", "性别有误");
        application.add("UserID", user.get("ID"));
        store.insert("cardApplications", application);
        return Reply.ok("申请已提交", null);
    }

    private static Reply members(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", TOKEN_GONE);
        List<JsonObject> referred = store.where("users", u -> user.get("ReferralCode").equals(u.get("Referrer")));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject member : call.page(referred, "PageIndex", "PageSize", 25)) {
            JsonObject info = new JsonObject();
            info.add("ID", member.get("ID"));
            info.add("UserId", member.get("DigitalUserID"));
            info.add("UserName", member.get("Name"));
            info.add("Phone", member.get("Tel"));
            info.add("CompanyName", member.get("CompanyName"));
            info.add("DeviceNum", member.get("DeviceNum"));
            page.add(info);
        }
        return Reply.ok("成功", page, referred.size());
    }

    private static Reply sendSid(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", TOKEN_GONE);
        String sid = call.param("SID");
        if (sid == null || store.find("fsdAccounts", "sid", sid.split("_")[0]) == null) return Reply.fail("01", "无效的SID");
        user.addProperty("SID", sid);
        return Reply.ok("绑定成功", null);
    }

    private static Reply submitCreditApplication(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("Token"));
        if (user == null) return Reply.fail("09", TOKEN_GONE);
        JsonObject content = com.google.gson.JsonParser.parseString(call.param("Content")).getAsJsonObject();
        if (!content.has("subProductCode") || !content.has("extMap")) return Reply.fail("01", "申请资料不完整");
        store.table("creditApplications").remove(store.find("creditApplications", "UserID", user.get("ID").getAsString()));
        JsonObject application = object("UserID", user.get("ID"));
        application.addProperty("Content", call.param("Content"));
        store.table("creditApplications").add(application);
        return Reply.ok("提交成功", null);
    }

    private static Reply creditApplication(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("token"));
        if (user == null) return Reply.fail("09", TOKEN_GONE);
        List<JsonObject> applications = store.where("creditApplications", a -> a.get("UserID").equals(user.get("ID")));
        return applications.isEmpty() ? Reply.fail("01", "暂无授信申请") : Reply.ok("成功", applications);
    }

    // ---- the loan server

    /** Signs in the loan account of sId, or of the phone number (a new one if need be), with a session cookie. */
    private static Reply token(BackendServer.Call call, Store store) {
        String phone = call.param("mobilePhone"), sid = call.param("sId");
        if (phone == null || !phone.matches("1\\d{10}")) return loanError(400, "1001", "手机号码有误");
        JsonObject account = sid == null || sid.isEmpty() ? store.find("fsdAccounts", "mobilePhone", phone)
                : store.find("fsdAccounts", "sid", sid);
        if (account != null && !phone.equals(text(account, "mobilePhone"))) return loanError(400, "1002", "账号与手机号不符");
        if (account == null) {
            if (sid != null && !sid.isEmpty()) return loanError(400, "1003", "账号不存在");
            account = object("sid", "S" + UUID.randomUUID().toString().substring(0, 8));
            account.addProperty("mobilePhone", phone);
            store.table("fsdAccounts").add(account);
        }
        JsonObject session = object("sid", account.get("sid"));
        session.addProperty("Cookie", UUID.randomUUID().toString());
        store.table("fsdSessions").add(session);
        JsonObject reply = object("sid", account.get("sid"));
        reply.addProperty("status", "success");
        return Reply.json(reply).header("Set-Cookie", COOKIE + "=" + session.get("Cookie").getAsString() + "; Path=/; HttpOnly");
    }

    private static Reply realName(BackendServer.Call call, Store store, JsonObject account) {
        String id = call.param("idCard"), name = call.param("realName");
        if (!isIdNumber(id)) return loanError(400, "1044530", "身份证号码有误");
        if (name == null || name.trim().length() < 2) return loanResult("姓名有误", "fail");
        if (account.has("idCard")) return loanError(400, "1044531", "用户已实名");
        account.addProperty("idCard", id.toUpperCase());
        account.addProperty("realName", name.trim());
        return loanResult(null, "success");
    }

    private static JsonObject product(Store store, String code) {
        return store.find("fsdProducts", "code", code);
    }

    private static double available(Store store, JsonObject account) {
        double used = 0;
        for (JsonObject loan : store.where("fsdLoans", l -> l.get("sid").equals(account.get("sid"))
                && !l.get("creditFlag").getAsBoolean() && l.get("frontStatus").getAsString().matches("waitingsign|repaymenting"))) {
            used += loan.get("actualLoanAmount").getAsDouble();
        }
        return account.get("creditAmount").getAsDouble() - used;
    }

    private static Reply submitLoan(BackendServer.Call call, Store store, JsonObject account) {
        if (!account.has("idCard")) return loanResult("请先完成实名认证", null);
        if (!account.get("idCard").getAsString().equalsIgnoreCase(call.param("certificateNumber"))
                || !account.get("realName").getAsString().equals(call.param("fullname"))) {
            return loanResult("申请人与实名认证信息不一致", null);
        }
        JsonObject product = product(store, call.param("subProductCode"));
        if (product == null) return loanResult("产品不存在", null);
        boolean credit = "true".equals(call.param("creditFlag"));
        JsonObject loan = object("sid", account.get("sid"));
        loan.addProperty("loginName", call.param("loginName"));
        loan.addProperty("creditFlag", credit);
        loan.addProperty("subProductCode", call.param("subProductCode"));
        loan.addProperty("applyId", "A" + UUID.randomUUID().toString().substring(0, 8));
        if (credit) {
            if (!store.where("fsdLoans", l -> l.get("sid").equals(account.get("sid")) && l.get("creditFlag").getAsBoolean()
                    && l.get("frontStatus").getAsString().equals("auditing")).isEmpty()) {
                return loanResult("授信申请审核中，请勿重复提交", null);
            }
            loan.addProperty("frontStatus", "auditing");
            loan.addProperty("frontStatusName", "审核中");
        } else {
            if (!"true".equals(text(account, "depository"))) return loanResult("请先开通银行存管", null);
            if (!account.has("bankcard")) return loanResult("请先绑定银行卡", null);
            double amount = call.param("applyAmount") == null ? 0 : Double.parseDouble(call.param("applyAmount"));
            if (amount <= 0 || !account.has("creditAmount") || amount > available(store, account)) return loanResult("额度不足", null);
            if (!product.getAsJsonArray("periods").contains(new com.google.gson.JsonPrimitive(call.intParam("loanPeriod", 0)))) {
                return loanResult("借款期限有误", null);
            }
            loan.addProperty("loanApplyMoney", (int) amount);
            loan.addProperty("actualLoanAmount", amount);
            loan.addProperty("loanPeriod", call.intParam("loanPeriod", 0));
            loan.addProperty("orderNo", "O" + UUID.randomUUID().toString().substring(0, 8));
            loan.addProperty("contractId", "C" + UUID.randomUUID().toString().substring(0, 8));
            loan.addProperty("frontStatus", "waitingsign");
            loan.addProperty("frontStatusName", "待签约");
        }
        store.table("fsdLoans").add(loan);
        return loanResult(null, null);
    }

    private static Reply loanCredit(BackendServer.Call call, Store store, JsonObject account) {
        if (!account.has("creditAmount")) return loanError(400, "2001", "暂无授信额度");
        JsonObject product = product(store, text(account, "subProductCode"));
        JsonObject credit = object("periods", product.get("periods"));
        credit.add("creditAmount", account.get("creditAmount"));
        credit.addProperty("availableAmount", available(store, account));
        credit.add("strategyNumber", product.get("strategyNumber"));
        credit.add("subProductCode", product.get("code"));
        return Reply.json(credit);
    }

    /** Equal principal and equal interest (DBDX): a period each 30 days, the monthly rate on the whole amount. */
    static JsonArray plan(double amount, int days, double monthlyRate, LocalDate start) {
        int periods = days / 30;
        double principal = Math.round(amount / periods * 100) / 100.0, interest = Math.round(amount * monthlyRate * 100) / 100.0;
        JsonArray plan = new JsonArray();
        for (int i = 1; i <= periods; i++) {
            JsonObject period = new JsonObject();
            period.addProperty("nowPeriod", i);
            period.addProperty("interestStartDate", start.plusMonths(i - 1) + " 00:00:00");
            period.addProperty("repayDateStr", start.plusMonths(i) + " 00:00:00");
            period.addProperty("principal", i < periods ? principal : Math.round((amount - principal * (periods - 1)) * 100) / 100.0);
            period.addProperty("interest", interest);
            period.addProperty("surplusMoney", Math.round((amount + interest * periods - (principal + interest) * i) * 100) / 100.0);
            period.addProperty("money", amount);
            plan.add(period);
        }
        return plan;
    }

    private static Reply preview(BackendServer.Call call, Store store, JsonObject account) {
        JsonObject product = product(store, call.param("subProductCode"));
        int days = call.intParam("loanPeriod", 0);
        double amount = Double.parseDouble(call.param("loanAmount"));
        if (product == null || !product.getAsJsonArray("periods").contains(new com.google.gson.JsonPrimitive(days)) || amount <= 0) {
            return loanError(400, "2002", "试算参数有误");
        }
        JsonArray plan = plan(amount, days, product.get("monthlyRate").getAsDouble(), LocalDate.now());
        JsonObject repay = object("list", plan);
        double interest = 0;
        for (JsonElement period : plan) interest += period.getAsJsonObject().get("interest").getAsDouble();
        repay.addProperty("totalInterest", Math.round(interest * 100) / 100.0);
        repay.addProperty("totalMoney", Math.round((amount + interest) * 100) / 100.0);
        return Reply.json(repay);
    }

    private static JsonObject ownLoan(Store store, JsonObject account, String field, String value) {
        JsonObject loan = store.find("fsdLoans", field, value);
        return loan != null && loan.get("sid").equals(account.get("sid")) ? loan : null;
    }

    private static Reply repayPlan(BackendServer.Call call, Store store, JsonObject account) {
        JsonObject loan = ownLoan(store, account, "orderNo", call.param("orderNo"));
        if (loan == null || !loan.get("frontStatus").getAsString().equals("repaymenting")) return loanError(400, "3001", "暂无还款计划");
        return Reply.json(plan(loan.get("actualLoanAmount").getAsDouble(), loan.get("loanPeriod").getAsInt(),
                product(store, text(loan, "subProductCode")).get("monthlyRate").getAsDouble(), LocalDate.parse(text(loan, "loanDate"))));
    }

    private static Reply browseContract(BackendServer.Call call, Store store, JsonObject account) {
        JsonObject loan = ownLoan(store, account, "contractId", call.param("contactId"));
        if (loan == null) return loanError(400, "4001", "合同不存在");
        JsonObject page = object("list", new String[]{loan.get("contractId").getAsString()});
        page.addProperty("url", LOAN_PAGES + "openpage/ViewContract.page?contractId=" + loan.get("contractId").getAsString());
        return Reply.json(page);
    }

    private static Reply signContract(BackendServer.Call call, Store store, JsonObject account) throws Exception {
        JsonObject loan = ownLoan(store, account, "contractId", call.param("sealId"));
        if (loan == null || !loan.get("frontStatus").getAsString().equals("waitingsign")) return loanError(400, "4002", "合同不可签约");
        return Reply.json(object("url", LOAN_PAGES + "openpagec/getSignPageSignimagePc?contractId=" + call.param("sealId")
                + "&returnurl=" + java.net.URLEncoder.encode(call.param("returnurl"), "UTF-8")));
    }

    private static Reply refuseContract(BackendServer.Call call, Store store, JsonObject account) {
        JsonObject loan = ownLoan(store, account, "applyId", call.param("id"));
        if (loan == null || !loan.get("frontStatus").getAsString().equals("waitingsign")) return loanError(400, "4003", "合同不可拒签");
        loan.addProperty("frontStatus", "refused");
        loan.addProperty("frontStatusName", "已拒签");
        return loanResult(null, null);
    }

    /** The bank's page to open a depository account, for the verified owner of a valid card; the opening is then under review. */
    private static Reply openDepository(BackendServer.Call call, Store store, JsonObject account) {
        if (!account.has("idCard") || !account.get("idCard").getAsString().equalsIgnoreCase(call.param("idcardno"))
                || !account.get("realName").getAsString().equals(call.param("realname"))) {
            return depositoryFailure("开户人与实名认证信息不一致");
        }
        if (!isBankCard(call.param("bankcard"))) return depositoryFailure("银行卡号有误");
        boolean company = call.form.containsKey("orgName");
        if (company && (store.find("fsdBanks", "bankCode", call.param("bankCode")) == null
                || call.param("orgName").isEmpty() || call.param("bankLicense").isEmpty() || call.param("subbranchBank").isEmpty())) {
            return depositoryFailure("企业开户信息不完整");
        }
        account.addProperty("depository", "doing");
        return depositoryReply(object("url", LOAN_PAGES + "h5/depository/" + (company ? "enterprise" : "personal")
                + "?channel=" + call.param("channel")));
    }

    private static Reply bankCard(BackendServer.Call call, Store store, JsonObject account) {
        String card = text(account, "bankcard");
        JsonObject info = object("bind", card != null);
        if (card != null) info.addProperty("bankcard", "**** " + card.substring(card.length() - 4));
        info.add("bankName", account.get("bankName"));
        return Reply.json(info);
    }

    private static Reply bindBankCard(BackendServer.Call call, Store store, JsonObject account) {
        if (!account.has("idCard") || !account.get("idCard").getAsString().equalsIgnoreCase(call.param("idcardno"))
                || !account.get("realName").getAsString().equals(call.param("realname"))) {
            return loanResult("持卡人与实名认证信息不一致", null);
        }
        String card = call.param("bankcard");
        if (!isBankCard(card)) return loanResult("银行卡号有误", null);
        List<JsonObject> banks = store.where("fsdBanks", b -> card.startsWith(b.get("bin").getAsString()));
        if (banks.isEmpty()) return loanResult("暂不支持该银行的卡", null);
        if (!account.get("mobilePhone").getAsString().equals(call.param("mobile"))) return loanResult("预留手机号不符", null);
        account.addProperty("bankcard", card);
        account.add("bankName", banks.get(0).get("bankName"));
        return loanResult(null, null);
    }

    // ---- webapi.service.finance.example

    private static Reply lenders(BackendServer.Call call, Store store) throws Exception {
        String once = call.headers.get("requestonce");
        String refused = once == null ? "缺少RequestOnce" : null;
        if (refused == null) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                byte[] key = hex(MessageDigest.getInstance("MD5").digest(store.table("rongZuKeys").get(0)
                        .getAsJsonObject().get("Key").getAsString().getBytes(StandardCharsets.UTF_8)));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                String time = new String(cipher.doFinal(Base64.getDecoder().decode(once)), StandardCharsets.UTF_8);
                if (!time.matches("\\d+@RequestOnce#")
                        || Math.abs(System.currentTimeMillis() - Long.parseLong(time.split("@")[0])) > REQUEST_ONCE_MS) {
                    refused = "RequestOnce已过期";
                } else if (store.find("requestOnces", "Value", once) != null) {
                    refused = "RequestOnce已使用";
                }
            } catch (Exception e) {
                refused = "RequestOnce无效";
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", refused == null);
        reply.addProperty("message", refused == null ? "成功" : refused);
        if (refused != null) return Reply.json(reply);
        store.table("requestOnces").add(object("Value", once));
        List<JsonObject> lenders = store.where("lenders", l -> true);
        lenders.sort((a, b) -> b.get("joined").getAsString().compareTo(a.get("joined").getAsString()));
        JsonObject datas = object("data", array(lenders.subList(0, Math.min(lenders.size(), Integer.parseInt(call.param("number"))))));
        datas.addProperty("total", lenders.size());
        reply.add("datas", datas);
        return Reply.json(reply);
    }

    private static byte[] hex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
        return hex.toString().getBytes(StandardCharsets.UTF_8);
    }
}
