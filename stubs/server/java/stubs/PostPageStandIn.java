// Stand-in for the public post pages (<base>/p/<code>) and their media, in the shape PostLoader and PostFetcher parse.
package stubs;

import com.sun.net.httpserver.HttpServer;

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
    final Map<Object, Map<?, ?>> posts = new HashMap<>();

    PostPageStandIn(int port) throws IOException {
        // posts.json gives the special cases; every feed post (square.json) is also a plain image post
        List<?> square = (List<?>) ApiStandIn.parse(new String(ApiStandIn.resource("square.json"), "UTF-8"), new int[1]);
        for (int i = 0; i < square.size(); i++) {
            Map<?, ?> p = (Map<?, ?>) square.get(i);
            posts.put(p.get("shortcode"), obj("shortcode", p.get("shortcode"), "type", "GraphImage", "id", "" + (3001 + i),
                    "username", p.get("author"), "avatar", p.get("avator_url"), "caption", p.get("caption"), "image", p.get("display_url")));
        }
        for (Object p : (List<?>) ApiStandIn.parse(new String(ApiStandIn.resource("posts.json"), "UTF-8"), new int[1]))
            posts.put(((Map<?, ?>) p).get("shortcode"), (Map<?, ?>) p);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            Map<?, ?> post = path.startsWith("/p/") ? posts.get(path.substring(3).replaceAll("/$", "")) : null;
            if (post == null) ApiStandIn.serveMedia(x, path);
            else ApiStandIn.send(x, 200, "text/html; charset=utf-8", page(post).replace("{base}", ApiStandIn.root(x)).getBytes("UTF-8"));
        });
        server.start();
    }

    public static PostPageStandIn start(int port) throws IOException {
        return new PostPageStandIn(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    static String page(Map<?, ?> p) {
        Map<String, Object> entry;
        if (Boolean.TRUE.equals(p.get("private"))) {
            entry = obj("ProfilePage", list(obj("graphql", obj("user", obj("username", p.get("username"), "is_private", true)))));
        } else {
            Map<String, Object> m = node(p);
            String caption = (String) p.get("caption");
            m.put("id", p.get("id"));
            m.put("shortcode", p.get("shortcode"));
            m.put("owner", obj("username", p.get("username"), "profile_pic_url", p.get("avatar")));
            m.put("edge_media_to_caption", obj("edges", caption == null || caption.isEmpty()
                    ? Collections.emptyList() : list(obj("node", obj("text", caption)))));
            if (p.get("children") != null) {
                List<Object> edges = new ArrayList<>();
                for (Object c : (List<?>) p.get("children")) edges.add(obj("node", node((Map<?, ?>) c)));
                m.put("is_video", false);
                m.put("edge_sidecar_to_children", obj("edges", edges));
            }
            entry = obj("PostPage", list(obj("graphql", obj("shortcode_media", m))));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Post</title></head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + ApiStandIn.json(obj("entry_data", entry))
                + ";</script>\n</body></html>\n";
    }

    static Map<String, Object> node(Map<?, ?> p) {
        boolean video = "GraphVideo".equals(p.get("type"));
        Map<String, Object> m = obj("__typename", p.get("type"), "display_url", p.get("image"),
                "display_resources", list(obj("src", p.get("image"))), "is_video", video);
        if (video) m.put("video_url", p.get("video"));
        return m;
    }

    static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }
}
