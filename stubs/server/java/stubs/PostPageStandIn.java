// Stand-in for the public post pages (<base>/p/<code>) and their media, in the shape PostLoader and PostFetcher parse.
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.ApiStandIn.obj;

public class PostPageStandIn {
    final HttpServer server;
    final Map<String, JSONObject> posts = new HashMap<>();

    PostPageStandIn(int port) throws IOException, JSONException {
        // posts.json gives the special cases; every feed post (square.json) is also a plain image post
        JSONArray square = new JSONArray(ApiStandIn.text("square.json"));
        for (int i = 0; i < square.length(); i++) {
            JSONObject p = square.optJSONObject(i);
            posts.put(p.optString("shortcode"), new JSONObject(obj("shortcode", p.opt("shortcode"), "type", "GraphImage", "id", "" + (3001 + i),
                    "username", p.opt("author"), "avatar", p.opt("avator_url"), "caption", p.opt("caption"), "image", p.opt("display_url"))));
        }
        JSONArray special = new JSONArray(ApiStandIn.text("posts.json"));
        for (int i = 0; i < special.length(); i++) posts.put(special.optJSONObject(i).optString("shortcode"), special.optJSONObject(i));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            JSONObject post = path.startsWith("/p/") ? posts.get(path.substring(3).replaceAll("/$", "")) : null;
            if (post == null) ApiStandIn.serveMedia(x, path);
            else ApiStandIn.send(x, 200, "text/html; charset=utf-8", page(post).replace("{base}", ApiStandIn.root(x)).getBytes("UTF-8"));
        });
        server.start();
    }

    public static PostPageStandIn start(int port) throws IOException, JSONException {
        return new PostPageStandIn(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String page(JSONObject p) {
        Map<String, Object> entry;
        if (p.optBoolean("private")) {
            entry = obj("ProfilePage", list(obj("graphql", obj("user", obj("username", p.opt("username"), "is_private", true)))));
        } else {
            Map<String, Object> m = node(p);
            String caption = p.optString("caption");
            m.put("id", p.opt("id"));
            m.put("shortcode", p.opt("shortcode"));
            m.put("owner", obj("username", p.opt("username"), "profile_pic_url", p.opt("avatar")));
            m.put("edge_media_to_caption", obj("edges", caption.isEmpty()
                    ? Collections.emptyList() : list(obj("node", obj("text", caption)))));
            JSONArray children = p.optJSONArray("children");
            if (children != null) {
                List<Object> edges = new ArrayList<>();
                for (int i = 0; i < children.length(); i++) edges.add(obj("node", node(children.optJSONObject(i))));
                m.put("is_video", false);
                m.put("edge_sidecar_to_children", obj("edges", edges));
            }
            entry = obj("PostPage", list(obj("graphql", obj("shortcode_media", m))));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Post</title></head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + ApiStandIn.json(obj("entry_data", entry))
                + ";</script>\n</body></html>\n";
    }

    static Map<String, Object> node(JSONObject p) {
        boolean video = "GraphVideo".equals(p.optString("type"));
        Map<String, Object> m = obj("__typename", p.opt("type"), "display_url", p.opt("image"),
                "display_resources", list(obj("src", p.opt("image"))), "is_video", video);
        if (video) m.put("video_url", p.opt("video"));
        return m;
    }

    static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }
}
