/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the library's ApiService
 * (hence.matrix.library.utils.retrofit2.RetrofitUtil) on api.industry.example.
 */
package backend;

import com.google.gson.JsonObject;

final class LibraryApi {
    static final String HOST = "api.industry.example";

    static void register(BackendServer server) {
        server.on("POST", HOST, "/industryMatrix/User/BindReferrer", LibraryApi::bindReferrer);
    }

    /** Binds the referrer whose referral code is "Reference" to the user of "token". */
    private static Reply bindReferrer(BackendServer.Call call, Store store) {
        JsonObject user = store.userByToken(call.param("token"));
        if (user == null) return Reply.fail("09", "登录已失效，请重新登录");
        JsonObject referrer = store.find("users", "ReferralCode", call.param("Reference"));
        if (referrer == null) return Reply.error(404, "推荐人不存在");
        if (referrer == user) return Reply.fail("01", "不能绑定自己为推荐人");
        if (user.has("Referrer")) return Reply.fail("01", "已绑定推荐人");
        user.addProperty("Referrer", referrer.get("ReferralCode").getAsString());
        return Reply.ok("绑定成功", null);
    }
}
