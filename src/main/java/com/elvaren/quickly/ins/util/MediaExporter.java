/*
 * Exports a media item for sharing by turning it into a local file, giving that file a shareable
 * URI and opening a share dialog. exportMedia picks the file: the cached video as it is, a copy
 * re-encoded by VideoEncoder, or an image downloaded through Glide and written as a JPEG to the
 * external cache. showShareDialog registers the file with MediaStore and sends a scan broadcast,
 * and each of its buttons calls shareToApp. shareToApp builds an ACTION_SEND intent, marks the
 * media as reposted and starts the target activity. Instance fields carry context, media,
 * resultCallback, the spinner and the encoder into the asynchronous callbacks, so exportMedia must
 * run before any share button is used.
 */
package com.elvaren.quickly.ins.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.bean.Reward;
import com.elvaren.quickly.ins.callback.ResultCallback;
import com.elvaren.quickly.ins.render2.VideoEncoder;
import com.elvaren.quickly.ins.view.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class MediaExporter {

    private String avatarUrl;

    /**
     * Image URL that the Glide download in exportMedia loads; it is overwritten on every export.
     */
    private String displayUrl;

    /**
     * Static, so all instances share it: each showShareDialog call replaces it, and a button
     * handler dismisses whatever dialog is stored here when it is clicked.
     */
    static ShareDialog sharePopup;

    /**
     * Item being exported; shareToApp passes it to markAsReposted, so exportMedia must have set it
     * before a share button is tapped.
     */
    private Media media;

    /**
     * Looked up, or created, from the media's current time on every export.
     */
    private Reward reward;

    private String watermarkPosition;

    /**
     * Bitmap written to the image output file. The video path stores a scaled white bitmap here;
     * the image path stores the decoded download, or AppConfig.watermarkBitmap when one was
     * prepared.
     */
    private Bitmap watermarkBitmap;


    /**
     * Receives true or false plus a message, as described on exportMedia; the asynchronous
     * callbacks read it through this field.
     */
    private ResultCallback resultCallback;

    /**
     * Comes from the constructor and is replaced on each exportMedia call; dialogs, toasts, the
     * content resolver and broadcasts all use it.
     */
    private Context context;

    /**
     * Non-null only while a spinner is showing; dismissProgressDialog sets it back to null, so a
     * second dismissal does nothing.
     */
    ProgressDialog progressDialog;

    /**
     * Set when a watermarked video export starts; cancelling the spinner calls its cancel method.
     */
    public VideoEncoder videoEncoder;

    public MediaExporter(Context context) {
        this.context = context;
    }

    /**
     * Builds a MediaStore image row: the file name as title and display name, a JPEG MIME type,
     * nowMillis as the taken, modified and added times, zero orientation, the absolute path and
     * file.length() as SIZE, which is 0 for a missing file.
     */
    public static ContentValues buildImageValues(Context context, File file, long nowMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, nowMillis);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowMillis);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowMillis);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return values;
    }

    /**
     * Creates a new cancelable spinner on every call and overwrites the field. Both a user cancel
     * and dismissProgressDialog fire the cancel listener.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Exporting now...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Image exports show this spinner as well, so an encoder may not exist at this
                // point.
                if (videoEncoder != null) {
                    videoEncoder.cancel();
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Static counterpart of addVideoToGallery that also shows the R.string.er toast; the scan
     * broadcast carries the row URI returned by insert.
     */
    public static void insertVideoIntoMediaStore(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildVideoValues(context, file, System.currentTimeMillis());
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
        Toast.makeText(context, R.string.er, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the video variant, this one scans the caller's fileUri and does not use the URI
     * returned by insert.
     */
    public static void insertImageIntoMediaStore(Context context, File file, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildImageValues(context, file, System.currentTimeMillis());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
        Toast.makeText(context, R.string.er, Toast.LENGTH_SHORT).show();
    }

    /**
     * Persists the repost flag with save(), then notifies whichever PostLoader listeners are
     * registered, passing false as the second argument each time.
     */
    private void markAsReposted(Media media) {
        media.setReposted(true);
        media.save();
        if (PostLoader.getListener() != null) {
            PostLoader.getListener().onPostUpdated(media, false);
        }
        if (PostLoader.getStatusListener() != null) {
            PostLoader.getStatusListener().onStatusUpdated(media, false);
        }
    }


    /**
     * Shows the dialog and adds the file to the gallery before any button is tapped, so the
     * gallery entry exists even if the user closes the dialog. Each button passes shareToApp a
     * type code from 1 to 6 with an empty chooser title, then logs a label together with channel.
     */
    private void showShareDialog(final File file, final Uri uri, final boolean video, final String channel) {
        LayoutInflater shareDialogInflater = LayoutInflater.from(context);
        View shareDialogContentView = shareDialogInflater.inflate(R.layout.aj, null);
        sharePopup = new ShareDialog(context, shareDialogContentView, true, true);
        sharePopup.show();

        // The video flag picks the Video or the Images MediaStore table.
        if (video) {
            addVideoToGallery(file);
        } else {
            addImageToGallery(file, uri);
        }

        // The empty title sends shareToApp down its direct startActivity branch, which catches
        // ActivityNotFoundException.
        shareDialogContentView.findViewById(R.id.kg).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 2);
            sharePopup.dismiss();
            EventLogger.logShareChannel("InsPost", channel);
        });

        shareDialogContentView.findViewById(R.id.kh).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 1);
            sharePopup.dismiss();
            EventLogger.logShareChannel("InsStory", channel);

        });

        shareDialogContentView.findViewById(R.id.kk).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 3);
            sharePopup.dismiss();
            EventLogger.logShareChannel("WhatsApp", channel);

        });

        shareDialogContentView.findViewById(R.id.kf).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 4);
            sharePopup.dismiss();
            EventLogger.logShareChannel("FaceBook", channel);
        });

        shareDialogContentView.findViewById(R.id.kj).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 5);
            sharePopup.dismiss();
            EventLogger.logShareChannel("Twitter", channel);

        });

        shareDialogContentView.findViewById(R.id.ki).setOnClickListener(v -> {
            shareToApp(file, "", uri, video, 6);
            sharePopup.dismiss();
            EventLogger.logShareChannel("other", channel);
        });
    }

    /**
     * Builds a share intent for contentUri. Types 1 to 5 each pin a fixed package and activity.
     * Any other value, such as 6 from the last button, leaves the intent implicit, so the system
     * decides which app handles it.
     */
    private void shareToApp(File file, String chooserTitle, Uri contentUri, boolean video, int type) {
        // If the file was removed after the dialog opened, for example by clearing the cache, this
        // shows R.string.bj and starts nothing.
        if (!file.exists()) {
            Toast.makeText(context, R.string.bj, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is a wildcard chosen only from the video flag.
        shareIntent.setType(video ? "video/*" : "image/*");
        // On API 24 and above this is a FileProvider content URI built in exportMedia; below that
        // it is a file URI.
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);


        // configure specific app.
        ComponentName componentName;

        // Types 1 and 2 target the same package but different handler activities.
        if (type == 1) {
            shareIntent.setPackage("com.instagram.android");
            componentName = new ComponentName("com.instagram.android",
                    "com.instagram.share.handleractivity.StoryShareHandlerActivity");
            shareIntent.setComponent(componentName);

        } else if (type == 2) {
            shareIntent.setPackage("com.instagram.android");
            componentName = new ComponentName("com.instagram.android",
                    "com.instagram.share.handleractivity.ShareHandlerActivity");
            shareIntent.setComponent(componentName);

        } else if (type == 3) {
            shareIntent.setPackage("com.whatsapp");
            componentName = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            shareIntent.setComponent(componentName);

        } else if (type == 4) {
            shareIntent.setPackage("com.facebook.katana");
            componentName = new ComponentName("com.facebook.katana",
                    "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            shareIntent.setComponent(componentName);

        } else if (type == 5) {
            shareIntent.setPackage("com.twitter.android");
            componentName = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
            shareIntent.setComponent(componentName);
        }

        // A null or empty title starts the intent directly, and R.string.a4 is shown if the pinned
        // package or activity is not installed. In both branches markAsReposted runs before the
        // start, so the item is saved as reposted even when the start then fails.
        if (chooserTitle == null || "".equals(chooserTitle)) {
            try {
                markAsReposted(media);
                context.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.a4), Toast.LENGTH_SHORT).show();
            }
        } else {
            markAsReposted(media);
            context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        }
    }

    /**
     * Same row shape as buildImageValues but with no orientation. The DATA key comes from
     * ImageColumns; both column sets inherit MediaColumns.DATA, so it names the same column.
     */
    public static ContentValues buildVideoValues(Context context, File file, long nowMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/avc");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, nowMillis);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, nowMillis);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, nowMillis);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }


    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // cancel() fires the OnCancelListener set in showProgressDialog, so
            // videoEncoder.cancel() runs here whenever an encoder is set, including right after
            // onEncoded.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Entry point, and it replaces the constructor's context. Videos come from the AudioCache
     * directory and are shared as they are or after encoding; images are downloaded, written to
     * the external cache and shared. resultCallback gets true before the share dialog opens, or
     * false when an export fails; the video's early returns below leave it uncalled.
     */
    public void exportMedia(final Media media, final Context context, ResultCallback resultCallback,
                            final String channel) {

        // Dialogs are built on this context, and FileProvider resolves URIs against it.
        this.context = context;

        this.displayUrl = media.getDisplayUrl();
        this.avatarUrl = media.getAvatorUrl();

        this.media = media;
        // getCurrentTime() of the media is the key for the reward lookup.
        this.reward = MediaRepository.findOrCreateReward(this.media.getCurrentTime());
        new Handler();

        // The branches below read AppConfig.watermarkPosition directly rather than this copy.
        this.watermarkPosition = AppConfig.watermarkPosition;
        this.resultCallback = resultCallback;

        // Both paths use the same cache directory and short code: short code abc gives
        // <dir>/abc.mp4 as the source and <dir>/WaterMarkVideoabc.mp4 as the encoder output.
        final String sourcePath = AudioCache.getAudioCacheDir(this.context.getApplicationContext()) + "/" + media.getShortCode() + ".mp4";
        final String wmpath = AudioCache.getAudioCacheDir(this.context.getApplicationContext()) + "/WaterMarkVideo" + media.getShortCode() + ".mp4";
        final File videoFile = new File(sourcePath);

        // Fetched for every media item, but consulted only when the media is a video.
        com.a.a.f proxy = AudioCache.getCache(media.getShortCode());
        if (media.isVideo()) {
            String url = media.getVideoUrl();
            // When proxy.isCached(url) is false, proxy.resolveUrl(url) is called and the export ends
            // here with no callback and no dialog. Nothing in this method resumes it.
            boolean cached = proxy.isCached(url);
            if (!cached) {
                proxy.resolveUrl(url);
                return;
            }
        }


        if (media.isVideo()) {

            // One white pixel, scaled below to the configured video size; a 720 by 1280 setting
            // gives a 720x1280 white bitmap.
            Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.parseColor("#FFFFFF"));

            // A zero or negative AppConfig.videoHeight or AppConfig.videoWidth ends the video
            // export silently, before any dialog or callback.
            if (AppConfig.videoHeight <= 0) {
                return;
            }
            if (AppConfig.videoWidth <= 0) {
                return;
            }


            // Runs only after both size checks, so scaleBitmap never receives a zero or negative
            // dimension.
            watermarkBitmap = BitmapScaler.scaleBitmap(source, AppConfig.videoWidth, AppConfig.videoHeight);

            // With the position "none" the cached source is shared unchanged, with no spinner and
            // no encoding.
            if (TextUtils.equals(AppConfig.watermarkPosition, "none")) {

                Uri contentUri;

                // The authority string must match the provider declared by the app. On API 24 and
                // above, exposing a file URI to another app throws FileUriExposedException, which
                // is why a content URI is built here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // This will be the content:// style URI for API level 24+
                    contentUri = FileProvider.getUriForFile(this.context, "com.elvaren.elf.pro.provider",
                            videoFile);
                } else {
                    // This will be the file:// style URI for pre-Nougat
                    contentUri = Uri.fromFile(videoFile);
                }


                // Reports success before the dialog opens, so the caller hears true even if the
                // user never shares.
                this.resultCallback.onResult(true, "");
                showShareDialog(videoFile, contentUri, true, channel);
                return;
            } else {

                // show watermarked video
                showProgressDialog();
                // The encoder reads the cached source at sourcePath and writes wmpath. onEncoded
                // builds its URI from wmpath.
                videoEncoder = new VideoEncoder();
                videoEncoder.setSourcePath(sourcePath);
                videoEncoder.setOutputPath(wmpath);
                // onEncoded shows the share dialog through observeOn on the main thread, so it may
                // be called on another thread; the callback and dismissProgressDialog inside it
                // run on that calling thread.
                videoEncoder.setOnEncodeListener(new VideoEncoder.OnEncodeListener() {

                    @Override
                    public void onEncoded() {

                        File wmfile = new File(wmpath);
                        Uri contentUri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // This will be the content:// style URI for API level 24+
                            contentUri = FileProvider.getUriForFile(MediaExporter.this.context, "com.elvaren.elf.pro.provider",
                                    wmfile);
                        } else {
                            // This will be the file:// style URI for pre-Nougat
                            contentUri = Uri.fromFile(wmfile);
                        }

                        MediaExporter.this.resultCallback.onResult(true, "");
                        dismissProgressDialog();

                        // just("") emits a single item; an exception thrown by showShareDialog
                        // goes to the second consumer and is logged instead of crashing.
                        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) {
                                showShareDialog(wmfile, contentUri, true, channel);
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                EventLogger.logErr("DialogError : popUpDialog", throwable.getMessage());
                            }
                        });
                    }
                });
                // Example: a videoDurationMs of 15000 encodes the range from 0 to 15,000,000
                // microseconds.
                try {
                    // videoDurationMs * 1000 turns the millisecond duration into the microseconds
                    // that VideoEncoder.encode takes. An IOException closes the dialog and reports
                    // false with the exception text; no share dialog follows.
                    videoEncoder.encode(0, AppConfig.videoDurationMs * 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    this.resultCallback.onResult(false, e.toString());
                }
            }
            // Each video branch ends here, so a video never reaches the image path below.
            return;
        }


        // Image media: download the source image from its URL

        showProgressDialog();
        // cached copy of the source image

        String filename = media.getShortCode();
        // Cached source image path; short code abc gives <externalCacheDir>/abc.jpg.
        final String file = this.context.getExternalCacheDir() + "/" + filename + ".jpg";
        final File imgFile = new File(file);
        // Fast path: with a cached image and no watermark, the file is shared without downloading,
        // and resultCallback is not called on this path.
        if (imgFile.exists() && TextUtils.equals(AppConfig.watermarkPosition, "none")) {
            Uri contentUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This will be the content:// style URI for API level 24+
                contentUri = FileProvider.getUriForFile(this.context, "com.elvaren.elf.pro.provider",
                        imgFile);
            } else {
                // This will be the file:// style URI for pre-Nougat
                contentUri = Uri.fromFile(imgFile);
            }
            // Closes the spinner that was opened just above, before the share dialog appears.
            dismissProgressDialog();
            showShareDialog(imgFile, contentUri, false, channel);
            return;
        }

        // Glide 3 API: the image at displayUrl is decoded as a bitmap, re-encoded to a byte array,
        // and delivered to onResourceReady on the main thread.
        Glide
                .with(this.context)
                .load(this.displayUrl)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        try {
                            // This bitmap no stamp
                            watermarkBitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);

                            // A null AppConfig.stampBitmap ends the export with the storage
                            // toast, the spinner closed and false reported.
                            if (AppConfig.stampBitmap == null) {
                                Toast.makeText(MediaExporter.this.context, "Please check if SD card is available.", Toast.LENGTH_SHORT).show();
                                dismissProgressDialog();
                                MediaExporter.this.resultCallback.onResult(false, "no placeholder bitmap");
                                return;
                            }

                            //!!this step is important.
                            if (!TextUtils.equals(AppConfig.watermarkPosition, "") && AppConfig.watermarkBitmap != null) {
                                // The prepared bitmap is used only once: clearing the static field
                                // means a later export uses its own download unless a new bitmap
                                // has been set by then.
                                watermarkBitmap = AppConfig.watermarkBitmap;
                                AppConfig.watermarkBitmap = null;
                            }

                            // Starts as null so that the finally block closes the stream only if
                            // it was opened.
                            FileOutputStream outWaterMask = null;
                            try {
                                // Writing needs mounted external storage; otherwise the export
                                // stops with a toast, the spinner closed and false reported.
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Toast.makeText(MediaExporter.this.context, "Please check if SD card is available.", Toast.LENGTH_SHORT).show();
                                    dismissProgressDialog();
                                    MediaExporter.this.resultCallback.onResult(false, "storage not mounted");
                                    return;

                                }
                                // The output goes to a separate WaterMask file, so the cached
                                // source is kept; short code abc writes
                                // <externalCacheDir>/WaterMaskabc.jpg.
                                String shortCode = MediaExporter.this.media.getShortCode();
                                final String file = MediaExporter.this.context.getExternalCacheDir()
                                        + "/WaterMask" + shortCode + ".jpg";
                                File imgFile = new File(file);
                                // mkdirs creates the cache directory if it is missing, before the
                                // file is created.
                                if (!imgFile.exists()) {
                                    imgFile.getParentFile().mkdirs();
                                    imgFile.createNewFile();
                                }
                                // FileOutputStream truncates the file, so exporting the same short
                                // code again overwrites the previous JPEG.
                                outWaterMask = new FileOutputStream(imgFile);


                                // write the final bitmap
                                watermarkBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outWaterMask);

                                // Quality 100 in the compress call above is the maximum JPEG
                                // quality. Success is reported after the write and before the URI
                                // is built and the dialog opens.
                                MediaExporter.this.resultCallback.onResult(true, "");
                                Uri contentUri;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // This will be the content:// style URI for API level 24+
                                    contentUri = FileProvider.getUriForFile(MediaExporter.this.context, "com.elvaren.elf.pro.provider",
                                            imgFile);
                                } else {
                                    // This will be the file:// style URI for pre-Nougat
                                    contentUri = Uri.fromFile(imgFile);
                                }

                                dismissProgressDialog();

                                showShareDialog(imgFile, contentUri, false, channel);


                            } catch (IOException e) {
                                // An IOException closes the dialog and reports false with the
                                // exception text. The outer catch does the same for any other
                                // exception in this callback.
                                e.printStackTrace();
                                dismissProgressDialog();
                                MediaExporter.this.resultCallback.onResult(false, e.toString());
                            } finally {
                                // Closing happens in finally so the stream is released after a
                                // success, an IOException or an early return.
                                if (outWaterMask != null) {
                                    try {
                                        outWaterMask.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Also catches runtime failures: if decodeByteArray returns null and
                            // no prepared bitmap replaces it, compress throws a
                            // NullPointerException, which ends up here.
                            e.printStackTrace();
                            dismissProgressDialog();
                            MediaExporter.this.resultCallback.onResult(false, e.toString());
                        }
                    }
                });
    }

    /**
     * Instance counterpart of insertVideoIntoMediaStore with no toast; it uses the field context,
     * so the constructor or exportMedia must have set it.
     */
    public void addVideoToGallery(File file) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildVideoValues(context, file, System.currentTimeMillis());
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Scans the URI passed in; from showShareDialog this is the FileProvider URI on API 24 and
     * above.
     */
    public void addImageToGallery(File file, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildImageValues(context, file, System.currentTimeMillis());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
    }
}
