/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the app shell on api.industry.example (the theme
 * of the main tabs, the banners, the news) and the pictures of the file host.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

final class AppApi {
    static final String HOST = LibraryApi.HOST;

    static void register(BackendServer server) {
        server.on("GET", HOST, "/industryMatrix/Theme/GetButtonPic", (call, store) ->
                Reply.ok("", store.table("theme")));
        server.on("GET", HOST, "/industryMatrix/Banner/GetBanners", AppApi::banners);
        server.on("GET", HOST, "/industryMatrix/News/GetNews", AppApi::news);
        server.on("GET", UpdateApi.FILE_HOST, "/img/{name}", AppApi::image);
    }

    /** The banners of one place of the app ("Type"), in their order. */
    private static Reply banners(BackendServer.Call call, Store store) {
        List<JsonObject> rows = store.where("banners", b -> b.get("Type").getAsString().equals(call.param("Type")));
        rows.sort(Comparator.comparingInt(b -> b.get("Sort").getAsInt()));
        return Reply.ok("", rows);
    }

    /** A page of the news of one kind ("Type": 0 industry, 1 company), newest first, as {success, datas}. */
    private static Reply news(BackendServer.Call call, Store store) {
        List<JsonObject> rows = store.where("news", n -> n.get("typeID").getAsString().equals(call.param("Type")));
        rows.sort(Comparator.comparing((JsonObject n) -> n.get("createTime").getAsString()).reversed());
        JsonArray page = new JsonArray();
        call.page(rows, "PageIndex", "PageSize", 10).forEach(page::add);
        JsonObject datas = new JsonObject();
        datas.add("data", page);
        datas.addProperty("total", rows.size());
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("message", "");
        result.add("datas", datas);
        return Reply.json(result);
    }

    /** A picture of "images": its size filled with its colour, as PNG or JPEG by its name. */
    private static Reply image(BackendServer.Call call, Store store) throws Exception {
        String name = call.pathParams.get("name");
        JsonObject row = store.find("images", "name", name);
        if (row == null) return Reply.error(404, "no such image");
        BufferedImage image = new BufferedImage(row.get("width").getAsInt(), row.get("height").getAsInt(),
                BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        pen.setColor(Color.decode(row.get("color").getAsString()));
        pen.fillRect(0, 0, image.getWidth(), image.getHeight());
        pen.dispose();
        String format = name.endsWith(".png") ? "png" : "jpeg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return Reply.bytes("image/" + format, out.toByteArray());
    }
}
