/*
 * Turns a post short code into a Media by downloading the post page, cutting the
 * window._sharedData JSON out of the HTML and reading the post fields from it. fetchPost returns a
 * cold Observable: nothing runs until it is subscribed. Download and parsing run on the io
 * scheduler, and the single emitted Media carries the outcome in its item status rather than as an
 * error. Nothing is saved, notified or shown here; the caller decides what to do with the result.
 */
package com.elvaren.quickly.ins.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.elvaren.quickly.ins.bean.Media;

import java.net.SocketTimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PostFetcher {

    /**
     * Status codes used here are: 0 before loading; 1 after a full parse; -1 for any download,
     * extraction or JSON failure or unrecognised data; -2 when the page data holds a ProfilePage.
     * Because observeOn(Schedulers.io()) sits before flatMap, the network call runs on an io
     * thread; the subscriber's thread is up to the caller.
     */
    @SuppressLint("CheckResult")
    public static Observable fetchPost(String shortCode){
        Media media=new Media();
        media.setShortCode(shortCode);
        media.setItemStatus(0);
        return Observable.just(media).observeOn(Schedulers.io())
                .flatMap(new Function<Media, ObservableSource<Media>>() {
                    @Override
                    public ObservableSource<Media> apply(Media media) {
                        // Every Exception raised inside the try is logged and turned into status
                        // -1, so the stream emits the media instead of failing. Only a call that
                        // reached parsePostJson returns early, with whatever status that call set.
                        try {
                            String shortCode = media.getShortCode();
                            String basePostUrl = AppConfig.postUrlPrefix;
                            String link = basePostUrl + shortCode;
                            Document doc = Jsoup.connect(link).get();
                            if (doc == null) {
                                EventLogger.logErr("NullDocErr", media.getShortCode());
                            } else {
                                String cfgTxt = extractSharedData(doc.html());
                                if (cfgTxt == null) {
                                    EventLogger.logErr("NullCfgErr", media.getShortCode());
                                } else {
                                    parsePostJson(cfgTxt, media);
                                    return Observable.just(media);
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            EventLogger.logErr("SocketTimeout",media.getShortCode() + "-" + e.toString());
                        } catch (JSONException e) {
                            EventLogger.logErr("JsonError",media.getShortCode() + "-" + e.toString());
                        } catch (Exception e) {
                            EventLogger.logErr("Exception",media.getShortCode() + "-" + e.toString());
                        }
                        // Reached after a null document, a missing _sharedData block, or any
                        // caught exception.
                        media.setItemStatus(-1);
                        return Observable.just(media);
                    }
                });
    }


    /**
     * Fills media from the page JSON and sets its status. A missing required key, or an empty
     * PostPage or display_resources array, makes org.json throw JSONException, which fetchPost
     * turns into status -1 even if some fields were already set.
     */
    private static void parsePostJson(String jsonData, Media media) throws JSONException {
        DebugLog.logInfo("jsonData : " + jsonData );
        JSONObject jsonObject;
        JSONArray postPages;
        JSONObject entryData;
        JSONObject postCfg;

        jsonObject = new JSONObject(jsonData);
        entryData = jsonObject.getJSONObject("entry_data");
        if (entryData.has("ProfilePage")) {
            media.setItemStatus(-2);
            EventLogger.logErr("PrivateUser", media.getShortCode());
        } else if (entryData.has("PostPage")) {
            postPages = entryData.getJSONArray("PostPage");
            postCfg = postPages.getJSONObject(0);
            JSONObject cfg = postCfg.getJSONObject("graphql");
            JSONObject media_node = cfg.getJSONObject("shortcode_media");
            JSONObject owner = media_node.getJSONObject("owner");
            // A post without caption edges keeps a single space as its title rather than an empty
            // string.
            String text = " ";
            // 1. get caption
            JSONArray media_node_edges = media_node.getJSONObject("edge_media_to_caption").getJSONArray("edges");
            if (media_node_edges.length() > 0) {
                JSONObject media_node_0 = media_node_edges.getJSONObject(0).getJSONObject("node");
                String tmpTxt = media_node_0.getString("text");
                if (tmpTxt != null) {
                    text = tmpTxt;
                }
            }
            media.setTitle(text);
            media.setMediaId(media_node.getString("id"));
            String authorName = owner.getString("username");
            media.setAuthorName(authorName);
            String profile_pic_url = owner.getString("profile_pic_url");
            media.setAvatorUrl(profile_pic_url);
            JSONArray display_resources = media_node.getJSONArray("display_resources");
            // The first display resource supplies the thumbnail URL.
            JSONObject thumbMedia = display_resources.getJSONObject(0);
            String thumbnailUrl = thumbMedia.getString("src");
            media.setThumbnailUrl(thumbnailUrl);
            media.setDisplayUrl(media_node.getString("display_url"));
            String nodeType = media_node.getString("__typename");
            // For a carousel only the first child decides the type. If there are no children, or
            // the first is neither a video nor an image, isVideo and videoUrl are left as they
            // were.
            if (TextUtils.equals(nodeType, "GraphSidecar")) {
                //contains images and videos
                JSONObject tmpNode = media_node.getJSONObject("edge_sidecar_to_children");
                JSONArray infos = tmpNode.getJSONArray("edges");
                if (infos.length() > 0) {
                    tmpNode = infos.getJSONObject(0);
                    tmpNode = tmpNode.getJSONObject("node");
                    nodeType = tmpNode.getString("__typename");
                    if (TextUtils.equals(nodeType, "GraphVideo")) {
                        media.setVideo(true);
                        String videoUrl = tmpNode.getString("video_url");
                        media.setVideoUrl(videoUrl);
                        EventLogger.logOnGraphType("true", "GraphVideo");
                    } else if (TextUtils.equals(nodeType, "GraphImage")) {
                        media.setVideo(false);
                        EventLogger.logOnGraphType("true", "GraphImage");
                    }
                }
            } else {
                //video or image
                media.setVideo(media_node.getBoolean("is_video"));
                if (media.isVideo()) {
                    String videoUrl = media_node.getString("video_url");
                    media.setVideoUrl(videoUrl);
                    EventLogger.logOnGraphType("false", "GraphVideo");
                } else {
                    EventLogger.logOnGraphType("false", "GraphImage");
                }
            }
            media.setItemStatus(1);
        } else {
            media.setItemStatus(-1);
            EventLogger.logErr("UnknownData", media.getShortCode());
        }
    }

    /**
     * Returns the text between the _sharedData assignment and the first ";</script>" after it, or
     * null when either marker is absent or nothing lies between them. For example, <script
     * type="text/javascript">window._sharedData = {"a":1};</script> gives {"a":1}.
     */
    private static String extractSharedData(String cfgTxt) {
        String jsonData = null;
        String token = "javascript\">window._sharedData = ";
        int linkIdx = cfgTxt.indexOf(token);
        if (linkIdx != -1) {
            int begin = linkIdx;
            // Searching from begin rather than from 0 skips any ";</script>" that appears earlier
            // in the page.
            int end = cfgTxt.indexOf(";</script>", begin);
            if (end != -1) {
                jsonData = cfgTxt.substring(begin + token.length(), end);
                if (jsonData.length() <= 0) {
                    jsonData = null;
                }
            }
        }
        return jsonData;
    }


}
