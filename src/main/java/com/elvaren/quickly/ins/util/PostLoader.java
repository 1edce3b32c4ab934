/*
 * Loads a post for a short code, stores its progress in the Media record and reports it to the
 * rest of the app. loadPost marks the media as loading, saves it and notifies the listener, then
 * downloads and parses the post page on an io thread. Once the page data is read, the media is
 * saved and the clipboard cleared. The result comes back on the main thread, where the listener is
 * told again and a media notification is posted for a successful parse. The listener and status
 * listener are single static slots shared by every load.
 */
package com.elvaren.quickly.ins.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.lucky.LuckyApi;

import java.net.SocketTimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PostLoader {
    /**
     * The single receiver of post updates; setListener replaces it, and a null value silently
     * turns the callbacks off.
     */
    private static PostListener listener;
    private static PostStatusListener statusListener;

    public static PostListener getListener() {
        return listener;
    }

    @SuppressLint("CheckResult")
    public static void loadPost(final Media media) {
        media.setItemStatus(0);
        if (!media.save()) {
            EventLogger.logErr("DbError", "loadCfg");
        } else if (listener != null) {
            listener.onPostUpdated(media,false);
        }
        // The subscription is not kept, so a running load cannot be cancelled. When it finishes it
        // calls whatever listener is set at that moment.
        Observable.just(media).observeOn(Schedulers.io())
                .flatMap(new Function<Media, ObservableSource<Media>>() {
                    @Override
                    public ObservableSource<Media> apply(Media media) {
                        // Caught exceptions become status -1 and are saved here, so they reach the
                        // success consumer below, not the error consumer.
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
                                    parsePostJson(cfgTxt,media);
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
                        media.setItemStatus(-1);
                        media.save();
                        return Observable.just(media);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) {
                        // Runs on the main thread for both successes and caught failures, so the
                        // listener sees the final status either way. The event is logged even when
                        // no notification is shown.
                        if (media != null) {
                            if (listener != null) {
                                listener.onPostUpdated(media,false);
                            }
                            // The notification is shown only for a successful parse (status 1),
                            // which also sets the media id.
                            if (media.getItemStatus() == 1 && media.getMediaId() != null) {
                                NotificationHelper.showMediaNotification(MyApplication.getInstance(), media.getMediaId());
                            }
                            EventLogger.logViewShow("NotificationBar", "CopyLink");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Only reached for failures that escape the catch blocks, such as an
                        // Error; the media is marked -1 and saved, but the listener is not told.
                        media.setItemStatus(-1);
                        media.save();
                        EventLogger.logErr("loadConfigTE", e.getMessage());
                    }
                });
    }

    public static void setListener(PostListener listener) {
        PostLoader.listener = listener;
    }

    public static void setStatusListener(PostStatusListener statusListener) {
        PostLoader.statusListener = statusListener;
    }

    @SuppressLint("CheckResult")
    public static void loadPostByCode(String shortCode) {
        Media media = new Media();
        media.setShortCode(shortCode);
        media.setCurrentTime(System.currentTimeMillis());
        loadPost(media);
    }

    public static PostStatusListener getStatusListener() {
        return statusListener;
    }

    public interface PostListener {
        void onPostUpdated(Media media,boolean updateExists);
    }

    public interface PostStatusListener {
        void onStatusUpdated(Media media,boolean status);
    }

    /**
     * Same parsing and status codes as PostFetcher.parsePostJson, plus side effects: a successful
     * parse may register the short code with LuckyApi, and every path that gets past the JSON
     * reads saves the media and clears the clipboard. If a JSONException is thrown, neither of
     * those happens here; loadPost saves status -1 instead.
     */
    private static void parsePostJson(String jsonData, Media media) throws JSONException {
        DebugLog.logInfo("jsonData : " + jsonData );

        JSONObject jsonObject;
        JSONArray postPages;
        JSONObject entryData;
        JSONObject postCfg;

        jsonObject = new JSONObject(jsonData);
        entryData = jsonObject.getJSONObject("entry_data");
        // A ProfilePage entry sets status -2 and skips every post field.
        if (entryData.has("ProfilePage")) {
            media.setItemStatus(-2);
            EventLogger.logErr("PrivateUser", media.getShortCode());
        } else if (entryData.has("PostPage")) {
            postPages = entryData.getJSONArray("PostPage");
            postCfg = postPages.getJSONObject(0);
            JSONObject cfg = postCfg.getJSONObject("graphql");
            JSONObject media_node = cfg.getJSONObject("shortcode_media");
            JSONObject owner = media_node.getJSONObject("owner");
            String text = " ";
            // 1. get caption
            JSONArray media_node_edges = media_node.getJSONObject("edge_media_to_caption").getJSONArray("edges");
            // With no caption edges the title stays a single space.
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
            JSONObject thumbMedia = display_resources.getJSONObject(0);
            String thumbnailUrl = thumbMedia.getString("src");
            media.setThumbnailUrl(thumbnailUrl);
            media.setDisplayUrl(media_node.getString("display_url"));
            String nodeType = media_node.getString("__typename");
            // For a carousel only the first child is inspected; a child that is neither a video
            // nor an image leaves isVideo and videoUrl unchanged.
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
            // The short code is sent to LuckyApi only when AppConfig.userId is non-zero. The call
            // only queues the request: the request queue sends it on its own thread, and a
            // failure reaches its error listener, not this caller.
            if (AppConfig.userId != 0) {
                LuckyApi.postShortCode(media.getShortCode()).observeOn(Schedulers.newThread()).subscribe();
            }
        } else {
            media.setItemStatus(-1);
            EventLogger.logErr("UnknownData", media.getShortCode());
        }
        // Runs after all three branches, so a ProfilePage or unknown-data result is saved and the
        // clipboard cleared just as for a parsed post.
        media.save();
        clearClipboard();
    }


    /**
     * Takes the JSON between the _sharedData assignment and the first ";</script>" after it. A
     * missing marker or an empty slice gives null, which loadPost logs as NullCfgErr and turns
     * into status -1.
     */
    private static String extractSharedData(String cfgTxt) {
        String jsonData = null;
        String token = "javascript\">window._sharedData = ";
        int linkIdx = cfgTxt.indexOf(token);
        if (linkIdx != -1) {
            int begin = linkIdx;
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

    /**
     * Replaces the primary clip with empty plain text. It is only called from parsePostJson, so it
     * runs on the io thread after the page data has been read.
     */
    private static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", "");
            clipboard.setPrimaryClip(clip);
        }
    }
}
