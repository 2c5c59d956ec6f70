/*
 * Part of the backend stand-in (see BackendServer): the OSS bucket that the upload grid puts its files in
 * (OSSHelper's endpoint, reached by the Aliyun OSS SDK). A PUT signed with a known access key (OSS signature
 * version 1) stores the object with its ACL; a GET serves it back, a private one only on a signed url
 * that has not expired. Errors are OSS's XML errors. The app holds no key: GET api.industry.example/industryMatrix/OssToken
 * (its STS server) hands out a key for an hour, made from the account's key in `ossKeys`, which stays here.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OssApi {
    static final String HOST = "oss.industry.example";

    static void register(BackendServer server) {
        for (String path : new String[]{"/{name}", "/{folder}/{name}"}) {
            server.on("PUT", HOST, path, OssApi::put);
            server.on("GET", HOST, path, OssApi::get);
        }
        server.on("GET", LibraryApi.HOST, "/industryMatrix/OssToken", OssApi::temporaryKey);
    }

    /** A temporary key (STS) of the account: its secret and security token are signed by the account's own secret. */
    private static Reply temporaryKey(BackendServer.Call call, Store store) throws Exception {
        JsonObject account = store.table("ossKeys").get(0).getAsJsonObject();
        String id = "STS." + account.get("AccessKeyId").getAsString() + "." + UUID.randomUUID().toString().replace("-", "");
        Instant expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        JsonObject key = new JsonObject();
        key.addProperty("StatusCode", 200);
        key.addProperty("AccessKeyId", id);
        key.addProperty("AccessKeySecret", sign(account, id));
        key.addProperty("SecurityToken", tokenOf(account, id, expiration.getEpochSecond()));
        key.addProperty("Expiration", expiration.toString());
        return Reply.json(key);
    }

    /** The account of a key id: one in `ossKeys`, or a temporary key with its unexpired security token; null if none. */
    private static JsonObject account(Store store, String keyId, String securityToken) throws Exception {
        if (keyId == null || !keyId.startsWith("STS.")) return store.find("ossKeys", "AccessKeyId", keyId);
        JsonObject account = store.find("ossKeys", "AccessKeyId", keyId.substring(4, keyId.lastIndexOf('.')));
        String[] token = securityToken == null ? new String[0] : securityToken.split("-");
        if (account == null || token.length != 2 || Long.parseLong(token[0]) < System.currentTimeMillis() / 1000
                || !securityToken.equals(tokenOf(account, keyId, Long.parseLong(token[0])))) {
            return null;
        }
        JsonObject temporary = new JsonObject();
        temporary.addProperty("AccessKeySecret", sign(account, keyId));
        return temporary;
    }

    /** The security token of a temporary key: when it expires (epoch seconds) and the account's signature of both. */
    private static String tokenOf(JsonObject account, String keyId, long expires) throws Exception {
        return expires + "-" + hex(Base64.getDecoder().decode(sign(account, keyId + expires)));
    }

    private static String key(BackendServer.Call call) {
        String folder = call.pathParams.get("folder");
        return (folder == null ? "" : folder + "/") + call.pathParams.get("name");
    }

    private static Reply put(BackendServer.Call call, Store store) throws Exception {
        String bucket = bucket(store);
        String key = key(call);
        String authorization = call.headers.getOrDefault("authorization", "");
        if (!authorization.startsWith("OSS ") || !authorization.contains(":")) {
            return error(403, "AccessDenied", "no signature");
        }
        String keyId = authorization.substring(4, authorization.lastIndexOf(':'));
        JsonObject account = account(store, keyId, call.headers.get("x-oss-security-token"));
        if (account == null) return error(403, "InvalidAccessKeyId", "unknown access key " + keyId);
        String toSign = "PUT\n" + call.headers.getOrDefault("content-md5", "") + "\n" + call.contentType + "\n"
                + call.headers.getOrDefault("date", "") + "\n" + ossHeaders(call.headers) + "/" + bucket + "/" + key;
        if (!authorization.endsWith(":" + sign(account, toSign))) {
            return error(403, "SignatureDoesNotMatch", "the signature does not match");
        }
        String acl = call.headers.getOrDefault("x-oss-object-acl", "private");
        String etag = hex(MessageDigest.getInstance("MD5").digest(call.raw));
        JsonObject object = store.find("ossObjects", "Key", key);
        if (object == null) object = store.insert("ossObjects", new JsonObject());
        object.addProperty("Key", key);
        object.addProperty("Acl", acl);
        object.addProperty("ContentType", call.contentType);
        object.addProperty("ETag", etag);
        object.addProperty("Data", Base64.getEncoder().encodeToString(call.raw));
        return Reply.status(200, "application/xml", new byte[0])
                .header("ETag", "\"" + etag + "\"").header("x-oss-request-id", UUID.randomUUID().toString());
    }

    private static Reply get(BackendServer.Call call, Store store) throws Exception {
        JsonObject object = store.find("ossObjects", "Key", key(call));
        if (object == null) return error(404, "NoSuchKey", "the object does not exist");
        if (!object.get("Acl").getAsString().startsWith("public")) {
            String token = call.query.get("security-token");
            JsonObject account = account(store, call.query.get("OSSAccessKeyId"), token);
            String expires = call.query.getOrDefault("Expires", "0");
            String toSign = "GET\n\n\n" + expires + "\n/" + bucket(store) + "/" + key(call)
                    + (token == null ? "" : "?security-token=" + token);
            if (account == null || !sign(account, toSign).equals(call.query.get("Signature"))) {
                return error(403, "AccessDenied", "a private object needs a signed url");
            }
            if (Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
                return error(403, "AccessDenied", "the signed url has expired");
            }
        }
        return Reply.bytes(object.get("ContentType").getAsString(),
                Base64.getDecoder().decode(object.get("Data").getAsString()))
                .header("ETag", "\"" + object.get("ETag").getAsString() + "\"");
    }

    private static String bucket(Store store) {
        return store.find("ossBuckets", "Host", HOST).get("Bucket").getAsString();
    }

    /** The x-oss- headers, by name, as "name:value" lines. */
    private static String ossHeaders(Map<String, String> headers) {
        StringBuilder lines = new StringBuilder();
        new TreeMap<>(headers).forEach((name, value) -> {
            if (name.startsWith("x-oss-")) lines.append(name).append(':').append(value.trim()).append('\n');
        });
        return lines.toString();
    }

    private static String sign(JsonObject account, String toSign) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(account.get("AccessKeySecret").getAsString().getBytes(StandardCharsets.UTF_8),
                "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }

    private static Reply error(int status, String code, String message) {
        String requestId = UUID.randomUUID().toString();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + HOST + "</HostId></Error>";
        return Reply.status(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8))
                .header("x-oss-request-id", requestId);
    }
}
