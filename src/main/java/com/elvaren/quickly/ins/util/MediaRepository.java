/*
 * Static helpers over the LitePal database for Media and Reward rows, plus removal of a media
 * item's cached files. findOrCreateReward returns the first Reward whose rewardTime falls within
 * the day of a given time, saving a new zero-count row when none matches, and incrementRewardCount
 * adds one to a row's count. The Media lookups query by repost state, short code or media id.
 * deleteMediaFiles removes the cached file, its partial download and its watermarked copy before
 * deleting the row.
 */
package com.elvaren.quickly.ins.util;

import android.os.Build;

import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.bean.Reward;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

public class MediaRepository {
        public static Reward findOrCreateReward(long postTime) {
            // The comparisons are strict, so a row whose rewardTime equals either day bound is not
            // found.
            String selection = "rewardTime > ? and rewardTime < ?";
            String startStr = String.valueOf(TimeUtils.startOfDay(postTime));
            String endStr = String.valueOf(TimeUtils.endOfDay(postTime));
            List<Reward> items = LitePal.where(selection, startStr, endStr).find(Reward.class);
            Reward model;
            // If several rows fall within the day, the first one returned is used.
            if (items.size() > 0) {
                model = items.get(0);
            } else {
                model = new Reward();
                model.setRewardTime(postTime);
                model.setRewardsCount(0);
                model.save();
            }
            return model;
        }

        public static List<Media> getMediaList(boolean isReposted) {
            // The boolean is matched as the text 1 or 0.
            List<Media> list = LitePal.where("isReposted = ?", isReposted ? "1" : "0").find(Media.class);
            // Sorts oldest first by currentTime; the long difference is mapped to -1, 0 or 1
            // because casting it to int could flip the sign for large gaps.
            Collections.sort(list, new Comparator() {
                public int compareByCurrentTime(Media m1, Media m2) {
                    long diff = m1.getCurrentTime() - m2.getCurrentTime();
                    return diff > 0 ? 1 : diff < 0 ? -1 : 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCurrentTime((Media) o1, (Media) o2);
                }
            });
            return list;
        }

        public static void deleteMediaFiles(Media media) {
            String shortCode = media.getShortCode();
            // Without a short code no path can be built, so neither the files nor the row are
            // removed.
            if (shortCode == null) {
                return;
            }
            String partialPath = null;
            String watermarkPath = null;
            String filePath = null;
            // Videos sit in the audio cache directory as code.mp4 with a WaterMarkVideo-prefixed
            // copy; images sit in the external cache as code.jpg with a WaterMask-prefixed copy.
            // Both have a .download sibling for a partial download.
            if (media.isVideo()) {
                filePath = AudioCache.getAudioCacheDir(MyApplication.getInstance()).getPath() + "/" + shortCode + ".mp4";
                watermarkPath = AudioCache.getAudioCacheDir(MyApplication.getInstance()).getPath() + "/WaterMarkVideo" + shortCode + ".mp4";
                partialPath = filePath + ".download";
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    filePath = MyApplication.getInstance().getExternalCacheDir() + "/" + shortCode + ".jpg";
                    watermarkPath = MyApplication.getInstance().getExternalCacheDir() + "/WaterMask" + shortCode + ".jpg";
                } else {
                    watermarkPath = "";
                }
                partialPath = filePath + ".download";
            }
            // Each file is deleted only if it exists, and the database row is deleted whether or
            // not any file was found.
            File file = new File(filePath);
            if (file.exists()) file.delete();
            File tempFile = new File(partialPath);
            if (tempFile.exists()) tempFile.delete();
            File watermarkFile = new File(watermarkPath);
            if (watermarkFile.exists()) watermarkFile.delete();
            media.delete();
        }

        public static void markReposted(Media mediaItem, boolean reposted) {
            // Sets the repostedReward flag that hasRepostedRewardForMedia queries, then saves the
            // row.
            mediaItem.setRepostedReward(reposted);
            mediaItem.save();
        }

        public static void incrementRewardCount(Reward model) {
            int count = model.getRewardsCount();
            // Pre-increment stores the new count, e.g. 3 becomes 4, and save writes it back.
            model.setRewardsCount(++count);
            model.save();
        }

        public Media findMediaByCode(String mediaCode) {
            // Runs the same query as findMediaByShortCode but needs an instance to call.
            return LitePal.where("shortCode = ?", mediaCode).findFirst(Media.class);
        }

        public static Media findMediaById(String mediaId) {
            try {
                // Any query exception becomes null, the same result as no match.
                return LitePal.where("mediaId = ?", mediaId).findFirst(Media.class);
            } catch (Exception e) {
                return null;
            }
        }

        public static Media findMediaByShortCode(String code) {
            return LitePal.where("shortCode = ?", code).findFirst(Media.class);
        }

        public static boolean hasRepostedRewardForMedia(String mediaId) {
            // True when at least one Media row with this id has repostedReward set to 1.
            List<Media> items = LitePal.where("repostedReward = 1 and mediaid = ?", mediaId).find(Media.class);
            return items.size() > 0;
        }
    }
