/*
 * Shows one post, either a video or a photo, on its own screen. The user can place an author
 * watermark in one of four corners or turn it off, then save the post to the media store or repost
 * it through a share dialog. onCreate reads ids from the intent. initViews resolves the Media
 * locally or fetches it by short code, and bindMedia fills the four corner overlays before
 * loadPreview starts either GL video playback or a Glide photo load. For video, onSurfaceCreated
 * builds a MediaPlayer that reads a cached mp4 or a cache-resolved URL and draws into the
 * TextureRenderer's SurfaceTexture. Cache progress and photo-load ticks both reach the UI as
 * message 18 on uiHandler, while videoReady gates the toggles and repost, and the chosen corner
 * lives in the shared AppConfig.watermarkPosition.
 */
package com.elvaren.quickly.ins.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.callback.ResultCallback;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.activity.InviteFriendsActivity;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.AudioCache;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.DensityUtils;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.MediaExporter;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.NetworkUtil;
import com.elvaren.quickly.ins.util.PostFetcher;
import com.elvaren.quickly.ins.util.PrefsUtil;
import com.elvaren.quickly.ins.util.TextureRenderer;
import com.elvaren.quickly.ins.view.CircleImageView;
import com.elvaren.quickly.ins.view.FeedActionPopup;
import com.elvaren.quickly.ins.view.LayoutRipple;
import com.elvaren.quickly.ins.view.MenuPopup;
import com.elvaren.quickly.ins.view.ReportPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * 重发页面 播放页面   有封面   有水印
 */
public class SecondActivity extends BaseActivity implements GLSurfaceView.Renderer, View.OnClickListener, ResultCallback {
	// 视频播放器
	private GLSurfaceView glView;
	/**
	 * Created fresh in onSurfaceCreated, which releases any earlier player, and released in
	 * onDestroy. It stays null for photos, which is why the pause and resume paths check it first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Created in initGlView. The GL callbacks forward to it, and its SurfaceTexture becomes the
	 * video output once the player is prepared.
	 */
	private TextureRenderer videoRenderer;
	private Media media;
	/**
	 * Set only when Glide delivers the photo. Download and repost compress it to JPEG, and
	 * download refuses a photo while it is still null.
	 */
	private Bitmap photoBitmap;
	private ImageView photoView;
	private ImageView playIcon;
	/**
	 * False until the first onResume finishes, so the first resume does not start the player;
	 * later resumes restart playback that onPause paused.
	 */
	private boolean resumedOnce;
	private LottieAnimationView coinAnimation;
	private MediaExporter mediaExporter;// 视频分享 保存等一系列操作
	/**
	 * "CachedVideo" or "NoCachedVideo", chosen in onSurfaceCreated and prefixed to each logged
	 * buffering time.
	 */
	private String cacheState;
	/**
	 * "Video" or "Image", set in bindMedia and sent with the load-time event.
	 */
	private String mediaType;
	/**
	 * Time of the last buffering start. It stays zero until the first start, so the buffering-end
	 * log skips an end that had no start.
	 */
	private long bufferStartTime;

	// 水印 相关参数
	private LinearLayout topLeftLayout;
	private LinearLayout topRightLayout;
	private LinearLayout bottomLeftLayout;
	private LinearLayout bottomRightLayout;
	private CircleImageView avatarImage1;
	private CircleImageView avatarImage2;
	private CircleImageView avatarImage3;
	private CircleImageView avatarImage4;
	private TextView captionView1;
	private TextView captionView2;
	private TextView captionView3;
	private TextView captionView4;
	private TextView authorNameView1;
	private TextView authorNameView2;
	private TextView authorNameView3;
	private TextView authorNameView4;

	// 控件相关
	private ToggleButton topRightToggle;
	private ToggleButton noneToggle;
	private ToggleButton bottomLeftToggle;
	private ToggleButton bottomRightToggle;
	private ToggleButton topLeftToggle;
	private LayoutRipple repostButton;
	private LayoutRipple downloadButton;
	private RelativeLayout contentLayout;

	/**
	 * Static, so whatever setCallback stored outlives any one screen. Unlike, report and a deleted
	 * post (status -2) pass itemPosition to it, and those calls assume a callback has already been
	 * stored.
	 */
	private static SecondActivity.PositionCallback callback;
	private ProgressBar progressBar;
	private ProgressBar loadingBar;
	private long loadStartTime;
	private ImageView feedbackButton;
	private RelativeLayout rootLayout;
	/**
	 * Built in bindMedia for videos only. It is registered with the cache when the player streams
	 * an uncached video, and removed in onDestroy.
	 */
	private com.a.a.b_2 cacheListener;
	/**
	 * Decides whether back shows the menu popup first; the on-screen back button sets it so that
	 * tap leaves directly.
	 */
	private boolean backPressedOnce;

	/**
	 * Static so click handlers and onResult can reach the first-time share dialog; insDialog below
	 * plays the same role for the open-in-app dialog.
	 */
	static android.support.v7.app.AlertDialog shareDialog;
	static android.support.v7.app.AlertDialog insDialog;
	/**
	 * Entry source such as "discover", "friend_zone", "notification" or "from_onesignal". It picks
	 * which analytics events download and repost send, and it is also passed to the exporter.
	 */
	private String fromSource;
	/**
	 * True once the content is available, meaning a fully cached video or a loaded photo. It gates
	 * the watermark toggles and repost.
	 */
	private boolean videoReady = false;
	/**
	 * Lets exactly one progress message follow readiness for photos. The video cache listener sets
	 * it together with videoReady.
	 */
	private boolean readyReported = false;
	/**
	 * Static, so opening another post replaces the value seen by every instance. It is set from
	 * the media in bindMedia and used as the URL for cache checks.
	 */
	private static String videoUrl;
	/**
	 * Short code from the intent, or from the media after a local match by id; feedback and report
	 * events carry it.
	 */
	private String shortCode;
	private String mediaId;
	/**
	 * List position from the caller's bundle, handed back through callback when the post is
	 * disliked, reported or found deleted.
	 */
	private int itemPosition;
	/**
	 * Action to replay after a storage permission grant: 152 opens the post in the app and 153
	 * copies text and exports. Any other value, such as 0x100 from download and repost, replays
	 * nothing.
	 */
	private int pendingRequestCode;
	/**
	 * Holds this activity itself, set in onCreate, and serves toasts, assets, popups and file
	 * paths.
	 */
	private Context appContext;
	private String watermarkPosition;
	private String theme;
	private ClipboardManager clipboardManager;
	private ClipData clipData;
	/**
	 * Receives message 18 (progress, with arg1 as a percent or tick number) and message 19 (no
	 * network) from background work, and applies them on the thread that built the activity.
	 */
	private Handler uiHandler;
	/**
	 * Subscription to the photo-load tick stream, disposed in onDestroy.
	 */
	private Disposable imageTicks;

	/**
	 * Sets the defaults: pending action 153 (share), empty ids, bottom-left watermark and light
	 * theme, then creates the handler.
	 */
	public SecondActivity() {
		pendingRequestCode = 153;
		mediaId = "";
		shortCode = "";
		watermarkPosition = "bottom_left";
		theme = "light";
		// The no-argument Handler binds to the constructing thread's Looper, which for an activity
		// is the main thread, so handleMessage may touch views.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 18:
						// 获取下载进度
						int progress = msg.arg1;
						if (progressBar != null) {
							progress = progress % 100;
							if (progress < 50) {
								progress += 2;
								progressBar.setProgress(progress);
							} else if (progress >= 50 && progress < 100) {
								progress += 1;
								progressBar.setProgress(progress);
							}
							// Every message handled after readiness hides the bar, logs the load
							// time and reveals the toggles; for photos, readyReported lets only
							// one such message through.
							if (videoReady) {
								progressBar.setVisibility(View.GONE);
								// 播放 页面打点
								String loadSeconds = String.valueOf((System.currentTimeMillis() - loadStartTime) / 1000) + "s";
								EventLogger.logPlaceholder(mediaType, loadSeconds);
								// 显示水印toggle
								bottomLeftToggle.setVisibility(View.VISIBLE);
								bottomRightToggle.setVisibility(View.VISIBLE);
								topLeftToggle.setVisibility(View.VISIBLE);
								topRightToggle.setVisibility(View.VISIBLE);
								noneToggle.setVisibility(View.VISIBLE);
								// 水印位置
								switch (AppConfig.watermarkPosition) {
									// Every tick after videoReady reapplies the chosen position.
									// No case handles "none".
									case "bottom_left":
										// 左下
										AppConfig.watermarkPosition = "bottom_left";
										resetWatermarkToggles();
										bottomLeftToggle.setChecked(true);
										bottomLeftToggle.setPressed(true);
										topLeftLayout.setVisibility(View.INVISIBLE);
										topRightLayout.setVisibility(View.INVISIBLE);
										bottomLeftLayout.setVisibility(View.VISIBLE);
										bottomRightLayout.setVisibility(View.INVISIBLE);
										break;
									case "bottom_right":
										// 右下
										AppConfig.watermarkPosition = "bottom_right";
										resetWatermarkToggles();
										bottomRightToggle.setChecked(true);
										bottomRightToggle.setPressed(true);
										topLeftLayout.setVisibility(View.INVISIBLE);
										topRightLayout.setVisibility(View.INVISIBLE);
										bottomLeftLayout.setVisibility(View.INVISIBLE);
										bottomRightLayout.setVisibility(View.VISIBLE);
										break;
									case "top_right":
										// 右上
										AppConfig.watermarkPosition = "top_right";
										resetWatermarkToggles();
										topRightToggle.setChecked(true);
										topRightToggle.setPressed(true);
										topLeftLayout.setVisibility(View.INVISIBLE);
										topRightLayout.setVisibility(View.VISIBLE);
										bottomLeftLayout.setVisibility(View.INVISIBLE);
										bottomRightLayout.setVisibility(View.INVISIBLE);
										break;
									case "top_left":
										// 左上
										AppConfig.watermarkPosition = "top_left";
										resetWatermarkToggles();
										topLeftToggle.setChecked(true);
										topLeftToggle.setPressed(true);
										topLeftLayout.setVisibility(View.VISIBLE);
										topRightLayout.setVisibility(View.INVISIBLE);
										bottomLeftLayout.setVisibility(View.INVISIBLE);
										bottomRightLayout.setVisibility(View.INVISIBLE);
										break;
								}
							}
						}
						break;
					// Sent from the photo tick stream whenever a tick finds no network.
					case 19: {
						Toast.makeText(MyApplication.getInstance(), R.string.ed, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	}

	/**
	 * Stores the list callback in the static field shared by every instance; call it before
	 * opening the screen so the report paths have a target.
	 */
	public static void setCallback(SecondActivity.PositionCallback cb) {
		callback = cb;
	}

	/**
	 * Implemented by the opening list to learn which row the user disliked, reported or found
	 * removed.
	 */
	public interface PositionCallback {
		void onPositionReported(int position);
	}

	private void setupPlaceholder() {

	}

	/**
	 * Clears checked and pressed state on all five toggles so each selection leaves exactly one of
	 * them marked.
	 */
	private void resetWatermarkToggles() {
		bottomLeftToggle.setChecked(false);
		bottomLeftToggle.setPressed(false);
		bottomRightToggle.setChecked(false);
		bottomRightToggle.setPressed(false);
		topLeftToggle.setChecked(false);
		topLeftToggle.setPressed(false);
		topRightToggle.setChecked(false);
		topRightToggle.setPressed(false);
		noneToggle.setChecked(false);
		noneToggle.setPressed(false);
	}

	/**
	 * Reads ids from the first bundle present among four keys, checked in this order. The
	 * notification and new-posts bundles give a media id; the discover and push bundles give a
	 * short code and a list position. Fields that no bundle sets keep their earlier values.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle bundle;
		if (intent.getBundleExtra("from_notification") != null) {
			// 通知栏
			bundle = getIntent().getBundleExtra("from_notification");
			mediaId = bundle.getString("media_id");
		} else if (intent.getBundleExtra("from_new") != null) {
			// 最新
			bundle = intent.getBundleExtra("from_new");
			mediaId = bundle.getString("media_id");
			fromSource = bundle.getString("from");
		} else if (intent.getBundleExtra("from_discover") != null) {
			// 发现
			bundle = intent.getBundleExtra("from_discover");
			shortCode = bundle.getString("shortcode");
			fromSource = bundle.getString("from");
			itemPosition = bundle.getInt("position");
			// Both short-code entry points log a show event right away, before the media is
			// resolved.
			EventLogger.logDiscoverAction(shortCode, "onShow");
		} else if (intent.getBundleExtra("from_onesignal") != null) {
			bundle = intent.getBundleExtra("from_onesignal");
			shortCode = bundle.getString("shortcode");
			fromSource = "from_onesignal";
			itemPosition = bundle.getInt("position");
			EventLogger.logOnesignalAction(shortCode, "onShow");
		}
	}

	/**
	 * Must run after initViews, since it registers this activity on views found there. The three
	 * id-based listeners handle the open-in-app icon, the back icon and the feedback icon.
	 */
	private void bindListeners() {
		topRightToggle.setOnClickListener(this);
		noneToggle.setOnClickListener(this);
		bottomRightToggle.setOnClickListener(this);
		topLeftToggle.setOnClickListener(this);
		bottomLeftToggle.setOnClickListener(this);
		coinAnimation.setOnClickListener(this);
		repostButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		// ins 弹窗
		findViewById(R.id.fu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventLogger.logViewClick("repostPageTransIcon", "");
				showInsDialog();
			}
		});
		// 返回
		findViewById(R.id.ew).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting the flag first makes onBackPressed skip the menu popup and close.
				backPressedOnce = true;
				onBackPressed();
			}
		});
		// 反馈
		findViewById(R.id.fs).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventLogger.logFeedbackFrom("DetailPageClickFeedback");
				EventLogger.logFeedback(shortCode, "ClickFeedback");
				// 反馈弹窗
				final FeedActionPopup feedPopup = FeedActionPopup.create(appContext).anchor(rootLayout).build();
				feedPopup.showAt(feedbackButton, 0, 1, 0, 0);
				feedPopup.setOnLikeListener(new FeedActionPopup.LikeListener() {
					public void onLike(int position) {
						EventLogger.logFeedback(shortCode, "ClickLike");
						Toast.makeText(appContext, R.string.bg, Toast.LENGTH_SHORT).show();
					}
				});
				feedPopup.setOnUnlikeListener(new FeedActionPopup.UnlikeListener() {
					public void onUnlike(int position) {
						// Disliking reports the row position back so the list can drop it.
						callback.onPositionReported(itemPosition);
						Toast.makeText(appContext, R.string.bi, Toast.LENGTH_SHORT).show();
						EventLogger.logFeedback(shortCode, "ClickUnLike");
					}
				});
				feedPopup.setOnReportListener(new FeedActionPopup.ReportListener() {
					public void onReport(int position) {
						EventLogger.logFeedback(shortCode, "ClickReport");
						final ReportPopup reportPopup = ReportPopup.create(appContext).anchor(rootLayout).build();
						reportPopup.showAt(feedbackButton, 0, 1, 0, 0);
						reportPopup.setOnReasonListener(new ReportPopup.ReasonListener() {
							public void onReason(int index, String reason) {
								callback.onPositionReported(itemPosition);
								EventLogger.logReportReason(shortCode, reason);
								// Result 0 means success. Any other code shows ApiClient's error
								// toast plus a generic failure toast, and a failed call logs the
								// error and shows the same generic toast.
								LuckyApi.reportRepost(shortCode, reason).subscribeOn(Schedulers.io()).observeOn(
										AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
									public void accept(Integer result) throws Exception {
										if (result != 0) {
											ApiClient.showErrorToast(appContext, result, "/square/report");
											Toast.makeText(appContext, R.string.bd, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(appContext, R.string.df, Toast.LENGTH_SHORT).show();
										}
									}
								}, new Consumer<Throwable>() {
									public void accept(Throwable throwable) throws Exception {
										DebugLog.logError(throwable.getMessage());
										EventLogger.logErr("getReportRepost", throwable.getMessage());
										Toast.makeText(appContext, R.string.bd, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Binds views, hides the watermark toggles until content is ready and defaults the watermark
	 * to bottom left. It then resolves the Media by media id, else by short code locally, else by
	 * fetching the short code. With neither an id match nor a short code, it toasts and finishes.
	 */
	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.p2);
		rootLayout = (RelativeLayout) findViewById(R.id.ke);
		feedbackButton = (ImageView) findViewById(R.id.fs);
		progressBar = (ProgressBar) findViewById(R.id.j8);
		loadingBar.setVisibility(View.VISIBLE); // 加载菊花
		photoView = (ImageView) findViewById(R.id.er);
		playIcon = (ImageView) findViewById(R.id.iw);
		com.b.a.e.a(this).a();
		topLeftLayout = (LinearLayout) findViewById(R.id.mx);
		topRightLayout = (LinearLayout) findViewById(R.id.n2);
		bottomLeftLayout = (LinearLayout) findViewById(R.id.az);
		bottomRightLayout = (LinearLayout) findViewById(R.id.b5);
		avatarImage1 = (CircleImageView) findViewById(R.id.mw);
		avatarImage2 = (CircleImageView) findViewById(R.id.n1);
		avatarImage3 = (CircleImageView) findViewById(R.id.ay);
		avatarImage4 = (CircleImageView) findViewById(R.id.b4);
		authorNameView1 = (TextView) findViewById(R.id.my);
		authorNameView2 = (TextView) findViewById(R.id.n3);
		authorNameView3 = (TextView) findViewById(R.id.b0);
		authorNameView4 = (TextView) findViewById(R.id.b6);
		captionView1 = (TextView) findViewById(R.id.mz);
		captionView2 = (TextView) findViewById(R.id.n4);
		captionView3 = (TextView) findViewById(R.id.b1);
		captionView4 = (TextView) findViewById(R.id.b7);
		bottomLeftToggle = (ToggleButton) findViewById(R.id.ax);
		bottomRightToggle = (ToggleButton) findViewById(R.id.b3);
		topLeftToggle = (ToggleButton) findViewById(R.id.mv);
		topRightToggle = (ToggleButton) findViewById(R.id.n0);
		noneToggle = (ToggleButton) findViewById(R.id.i8);
		// INVISIBLE keeps their layout space while hidden, until the handler or loadPreview sees
		// videoReady.
		bottomLeftToggle.setVisibility(View.INVISIBLE);
		bottomRightToggle.setVisibility(View.INVISIBLE);
		topLeftToggle.setVisibility(View.INVISIBLE);
		topRightToggle.setVisibility(View.INVISIBLE);
		noneToggle.setVisibility(View.INVISIBLE);
		// The coin animation loops but starts GONE; clicking it opens the invite screen.
		coinAnimation = (LottieAnimationView) findViewById(R.id.hi);
		coinAnimation.setImageAssetsFolder("images/");
		coinAnimation.setAnimation("data_coin.json");
		coinAnimation.loop(true);
		coinAnimation.playAnimation();
		coinAnimation.setVisibility(View.GONE);
		contentLayout = (RelativeLayout) findViewById(R.id.k4);
		repostButton = (LayoutRipple) findViewById(R.id.jn);
		downloadButton = (LayoutRipple) findViewById(R.id.de);
		// Resets the shared position so a choice made on an earlier screen does not carry over.
		AppConfig.watermarkPosition = "bottom_left";
		theme = "light";
		resetWatermarkToggles();
		bottomLeftToggle.setChecked(true);
		bottomLeftToggle.setPressed(true);
		media = MediaRepository.findMediaById(mediaId);
		if (media == null && !TextUtils.isEmpty(shortCode)) {
			media = MediaRepository.findMediaByShortCode(shortCode);
		}
		// No local match: with a short code, loadMedia takes over and this returns before the
		// finish below, and the play icon stays hidden until a player exists.
		if (media == null) {
			if (!TextUtils.isEmpty( shortCode)) {
				playIcon.setVisibility(View.INVISIBLE);
				loadMedia( shortCode);
				return;
			}
		} else {
			// A local match is bound now, and its short code replaces whatever the intent gave,
			// since the id path may have left it empty.
			bindMedia();
			if (media != null) {
				shortCode = media.getShortCode();
				return;
			}
		}
		// Reached only when no media was found and there is no short code to fetch.
		Toast.makeText(appContext, R.string.be, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Tries the repository instance lookup by code, then fetches the post. Status 1 binds it;
	 * status -2 reports the row position and toasts before finishing; any other status toasts a
	 * generic error and finishes. A null response leaves the screen as it is.
	 */
	private void loadMedia(String code) {
		// Hides the default bottom-left overlay until media is bound.
		bottomLeftLayout.setVisibility(View.INVISIBLE);
		final MediaRepository mediaRepository = new MediaRepository();
		final Media customMedia = mediaRepository.findMediaByCode(code);
		if (customMedia == null) {
			// observeOn moves the callbacks to the main thread, because they bind views, show
			// toasts and finish.
			PostFetcher.fetchPost( code).observeOn(AndroidSchedulers.mainThread()).subscribe(
					new Consumer<Media>() {
						public void accept(Media responseMedia) throws Exception {
							if (responseMedia != null) {
								// Status 1 is the only one that binds; the returned media replaces
								// the field before bindMedia runs.
								if (responseMedia.getItemStatus() == 1) {
									media = responseMedia;
									bindMedia();
									return;
								}
								Toast toast;
								if (responseMedia.getItemStatus() == -2) {
									SecondActivity.callback.onPositionReported(itemPosition);
									toast = Toast.makeText(appContext, R.string.be, Toast.LENGTH_SHORT);
								} else {
									toast = Toast.makeText(appContext, R.string.bd, Toast.LENGTH_SHORT);
								}
								toast.show();
								finish();
							}
						}
					}, new Consumer<Throwable>() {
						public void accept(Throwable throwable) throws Exception {
							Toast.makeText(appContext, R.string.bd, Toast.LENGTH_LONG).show();
							finish();
							EventLogger.logErr("loadShortCodeTE", throwable.getMessage());
						}
					});
			return;
		}
		media = customMedia;
		bindMedia();
	}

	// 绑定数据更新视图
	private void bindMedia() {
		// 视频、照片区分
		mediaType = media.isVideo() ? "Video" : "Image";
		if (media.isVideo()) {
			// 视频进度
			videoUrl = media.getVideoUrl();
			// Called by the video cache with the percent available. It forwards that percent to
			// uiHandler as message 18 so the view work happens on the handler's thread.
			cacheListener = new com.a.a.b_2() {
				@Override
				public void a(File file, String url, int percentsAvailable) {
					Message msg = new Message();
					msg.what = 18;
					msg.arg1 = percentsAvailable;
					// Ready means both 100 percent and a confirmed cache entry. Setting
					// readyReported at the same time stops the image tick logic from reporting
					// again.
					if (percentsAvailable == 100 && AudioCache.getCache(media.getShortCode())
															  .isCached(videoUrl)) {
						videoReady = true;
						readyReported = true;
					}
					if (uiHandler != null) {
						uiHandler.sendMessage(msg);
					}
				}
			};
		}
		// 播放界面视频作者信息
		Glide.with(SecondActivity.this).load(media.getAvatorUrl()).asBitmap().diskCacheStrategy(
				DiskCacheStrategy.ALL).placeholder(R.drawable.eh).dontAnimate().into(avatarImage1);
		Glide.with(SecondActivity.this).load(media.getAvatorUrl()).asBitmap().diskCacheStrategy(
				DiskCacheStrategy.ALL).placeholder(R.drawable.eh).dontAnimate().into(
				avatarImage2);
		Glide.with(SecondActivity.this).load(media.getAvatorUrl()).asBitmap().diskCacheStrategy(
				DiskCacheStrategy.ALL).placeholder(R.drawable.eh).dontAnimate().into(
				avatarImage3);
		Glide.with(SecondActivity.this).load(media.getAvatorUrl()).asBitmap().diskCacheStrategy(
				DiskCacheStrategy.ALL).placeholder(R.drawable.eh).dontAnimate().into(
				avatarImage4);
		// All four corner layouts carry identical content, so switching corners only changes which
		// one is visible.
		authorNameView1.setText(media.getAuthorName().toUpperCase());
		authorNameView2.setText(media.getAuthorName().toUpperCase());
		authorNameView3.setText(media.getAuthorName().toUpperCase());
		authorNameView4.setText(media.getAuthorName().toUpperCase());
		// One Typeface is loaded from assets and shared by the eight text views.
		Typeface tt0628mTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/tt0628m.ttf");
		authorNameView1.setTypeface(tt0628mTypeface);
		authorNameView2.setTypeface(tt0628mTypeface);
		authorNameView3.setTypeface(tt0628mTypeface);
		authorNameView4.setTypeface(tt0628mTypeface);
		captionView1.setTypeface(tt0628mTypeface);
		captionView2.setTypeface(tt0628mTypeface);
		captionView3.setTypeface(tt0628mTypeface);
		captionView4.setTypeface(tt0628mTypeface);
		setupPlaceholder();
		loadPreview();
	}

	/**
	 * loadStartTime starts here and is the base for both the load-time log and the 30 second photo
	 * timeout.
	 */
	private void loadPreview() {
		// 开始加载时间
		loadStartTime = System.currentTimeMillis();
		if (media.isVideo()) {
			// Video: the GL view replaces the photo view. If the whole file is already cached,
			// readiness is known at once and the toggles appear without waiting for progress.
			playIcon.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.GONE);
			initGlView();
			videoReady = AudioCache.getCache(media.getShortCode()).isCached(videoUrl);
			if (videoReady && media.isVideo()) {
				// 显示水印toggle
				bottomLeftToggle.setVisibility(View.VISIBLE);
				bottomRightToggle.setVisibility(View.VISIBLE);
				topLeftToggle.setVisibility(View.VISIBLE);
				topRightToggle.setVisibility(View.VISIBLE);
				noneToggle.setVisibility(View.VISIBLE);
				bottomLeftToggle.setChecked(true);
				bottomLeftToggle.setPressed(true);
			}
		} else {
			playIcon.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			// Photo: the bitmap arrives asynchronously and readiness is set there, so the check
			// below normally still sees false and starts the ticks.
			Glide.with(SecondActivity.this).load(media.getDisplayUrl()).asBitmap().diskCacheStrategy(
					DiskCacheStrategy.ALL).dontAnimate().into(new SimpleTarget<Bitmap>() {
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
					videoReady = true;
					photoView.setImageBitmap(bitmap);
					photoBitmap = bitmap;
					topLeftLayout.setVisibility(View.INVISIBLE);
					topRightLayout.setVisibility(View.INVISIBLE);
					bottomLeftLayout.setVisibility(View.VISIBLE);
					bottomRightLayout.setVisibility(View.INVISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
			});
		}
		// Shows the progress bar while content is pending. Videos advance it through the cache
		// listener; photos have no byte progress, so an interval stream feeds it instead.
		if (!videoReady) {
			progressBar.setVisibility(View.VISIBLE);
			if (!media.isVideo()) {
				// Emits ticks 0, 1, 2 and on every 200 ms on the io scheduler, and each tick first
				// posts message 19 if the network is down. About 150 ticks fit within the 30
				// second limit (30000 / 200).
				imageTicks = Observable.interval(200L, TimeUnit.MILLISECONDS, Schedulers.io()).flatMap(new Function<Long, ObservableSource<Integer>>() {
					public ObservableSource<Integer> apply(Long time) throws Exception {
						if (!NetworkUtil.isNetworkAvailable()) {
							Message msg = new Message();
							msg.what = 19;
							if (uiHandler != null) {
								uiHandler.sendMessage(msg);
							}
						}
						return Observable.just(time.intValue());
					}
				}).takeWhile(new Predicate<Integer>() {
					// Returns false once the network is gone, 30 * 1000 ms (30 seconds) have
					// passed, or readyReported is set. The first check that sees videoReady sets
					// readyReported, so it passes once and every later check returns false.
					public boolean test(Integer t) throws Exception {
						if (!NetworkUtil.isNetworkAvailable()) {
							return false;
						}
						if (System.currentTimeMillis() - loadStartTime > 30 * 1000) {
							return false;
						}
						if (readyReported) {
							return false;
						}
						if (videoReady) {
							readyReported = true;
						}
						return true;
					}

				}).observeOn(Schedulers.newThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
					// Posts each tick that passes takeWhile as message 18, with the tick number as
					// arg1.
					public void accept(Integer integer) throws Exception {
						Message msg = new Message();
						msg.what = 18;
						msg.arg1 = integer;
						if (uiHandler != null) {
							uiHandler.sendMessage(msg);
						}
					}
				});
			}
		}
	}

	/**
	 * Configures the GL view for OpenGL ES 2 with this activity as renderer, and creates the
	 * TextureRenderer; the player itself is built later in onSurfaceCreated.
	 */
	private void initGlView() {
		glView = (GLSurfaceView) findViewById(R.id.m6);
		glView.setVisibility(View.VISIBLE);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		// Frames draw only on requestRender, which the SurfaceTexture frame listener set in
		// onPrepared issues for each decoded frame.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The EGL context may be dropped on pause, so onSurfaceCreated can run again; it releases
		// the previous player before making a new one.
		glView.setPreserveEGLContextOnPause(false);
		glView.setCameraDistance(100f);
		videoRenderer = new TextureRenderer(this, getResources(), null);
	}

	/**
	 * The first time, with no stored preference, it shows a dialog with the share title and post
	 * thumbnail, whose repost button leads to copyAndShare. After that it logs and goes straight
	 * to copyAndShare.
	 */
	private void showShareDialog() {
		if (!PrefsUtil.hasPreference("isFirstShowInsShareDialog")) {
			// AppConfig.shareTitle is a format string filled with the author name; when it is
			// empty, a string resource with the name is used instead.
			String title =
					!TextUtils.isEmpty(AppConfig.shareTitle) ? String.format(AppConfig.shareTitle, media.getAuthorName()) : appContext.getString(R.string.di,
							media.getAuthorName());
			View contentView = getLayoutInflater().inflate(R.layout.b5, null);
			shareDialog = new android.support.v7.app.AlertDialog.Builder(this).setView(contentView).show();
			TextView titleView = (TextView) contentView.findViewById(R.id.da);
			TextView nameView = (TextView) contentView.findViewById(R.id.d_);
			ImageView thumbnailView = (ImageView) contentView.findViewById(R.id.d8);
			String name = media.getTitle();
			// Titles over 20 characters keep 19 plus an ellipsis, so a 25-character title becomes
			// 20 characters.
			if (name.length() > 20) {
				name = name.substring(0, 19) + "…";
			}
			titleView.setText(title);
			nameView.setText(name);
			Glide.with(SecondActivity.this).load(media.getThumbnailUrl()).asBitmap().diskCacheStrategy(
					DiskCacheStrategy.ALL).dontAnimate().into(thumbnailView);
			contentView.findViewById(R.id.bc).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareDialog.dismiss();
					EventLogger.logViewClick("repostDialog", "dismiss");
				}
			});
			contentView.findViewById(R.id.bq).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventLogger.logViewClick("repostDialog", "repost");
					EventLogger.logViewClick("openInsShare", "repost");
					copyAndShare();
				}
			});
			// Stored after showing, so later reposts skip the dialog.
			PrefsUtil.putPreference("isFirstShowInsShareDialog", "true");
			return;
		}
		EventLogger.logViewClick("openInsShare", "repost");
		copyAndShare();
	}

	/**
	 * Needs storage permission and remembers 153 so a grant replays this call. It pauses the
	 * video, puts the share title and post title on two lines in the clipboard, then hands the
	 * media to MediaExporter with this activity as the result callback.
	 */
	private void copyAndShare() {
		if (!checkStoragePermission(153)) {
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		clipboardManager = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
		String clip =
				!TextUtils.isEmpty(AppConfig.shareTitle) ? String.format(AppConfig.shareTitle, media.getAuthorName()) : appContext.getString(R.string.di,
						media.getAuthorName());
		if (clipboardManager != null) {
			clipData = ClipData.newPlainText("text", clip + "\n" + media.getTitle());
			clipboardManager.setPrimaryClip(clipData);
		}
		mediaExporter.exportMedia(media, this, this, fromSource);
	}

	/**
	 * Shows the open-in-app dialog. Its open button closes the dialog before asking for storage
	 * permission with code 152.
	 */
	private void showInsDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.b7, null);
		insDialog = new android.support.v7.app.AlertDialog.Builder(this).setView(contentView).show();
		contentView.findViewById(R.id.bc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				insDialog.dismiss();
				EventLogger.logViewClick("transToInsDialog", "dismiss");
			}
		});
		contentView.findViewById(R.id.bp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				insDialog.dismiss();
				if (!checkStoragePermission(152)) {
					return;
				}
				openInstagram();
			}
		});
	}

	/**
	 * Opens the post URL, AppConfig.postUrlPrefix plus the short code, in the
	 * com.instagram.android package. getPackageInfo throws NameNotFoundException when that package
	 * is absent, which shows the not-installed toast.
	 */
	private void openInstagram() {
		EventLogger.logViewClick("transToInsDialog", "openIns");
		Intent mIntent = new Intent("android.intent.action.VIEW");
		try {
			if (getPackageManager().getPackageInfo("com.instagram.android", 0) != null) {
				mIntent.setData(Uri.parse(AppConfig.postUrlPrefix + media.getShortCode()));
				mIntent.setPackage("com.instagram.android");
				startActivity(mIntent);
				return;
			}
			Toast.makeText(this, R.string.ec, Toast.LENGTH_LONG).show();
			return;
		} catch (PackageManager.NameNotFoundException e) {
			// Instagram 未安装
			Toast.makeText(this, R.string.ec, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Export result from MediaExporter. Success logs the watermark position, with any value
	 * outside the five known ones logged as "none", and closes the share dialog if it is showing;
	 * failure logs the message.
	 */
	@Override
	public void onResult(boolean success, String msg) {
		if (success) {
			String watermarkScheme = "none";
			switch (AppConfig.watermarkPosition) {
				case "bottom_left":
					watermarkScheme = "bottom_left";
					break;
				case "bottom_right":
					watermarkScheme = "bottom_right";
					break;
				case "top_right":
					watermarkScheme = "top_right";
					break;
				case "top_left":
					watermarkScheme = "top_left";
					break;
				case "none":
					watermarkScheme = "none";
					break;
			}
			EventLogger.logWaterMarkPosition(watermarkScheme);
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		} else {
			EventLogger.logErr("DownWaterMarkBitmapErr", msg);
		}
	}

	/**
	 * Returns true when storage access is already held and false after starting a request;
	 * actionCode is stored first either way so onRequestPermissionsResult can replay it. Below
	 * Android 6.0 permissions are granted at install, so it returns true.
	 */
	public boolean checkStoragePermission(int actionCode) {
		pendingRequestCode = actionCode;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasReadStorage =
					ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			boolean hasWriteStorage = ContextCompat.checkSelfPermission(MyApplication.getInstance(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (hasReadStorage && hasWriteStorage) {
				return true;
			}
			// Both permissions are requested under code 17, the only request code
			// onRequestPermissionsResult acts on.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
	}

	/**
	 * The first back press shows the menu popup and sets the flag. Dismissing the popup calls back
	 * in, and that second call leaves through super.
	 */
	@Override
	public void onBackPressed() {
		if (!backPressedOnce) {
			backPressedOnce = true;

			RelativeLayout rootView = (RelativeLayout) findViewById(R.id.ke);
			final MenuPopup menuPopup =
					MenuPopup.create(appContext).build();
			menuPopup.showAt(rootView, 4, 3, 0, 0);
			menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Routes clicks from the watermark toggles, download, repost and the coin animation. Toggle
	 * cases that end in break fall through to the last line, which hides the bottom-right overlay;
	 * the bottom-right case returns so its overlay stays visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ax:
				// The toggles do nothing until content is ready, so the overlay cannot change
				// before it has data.
				if (!videoReady) {
					return;
				}
				AppConfig.watermarkPosition = "bottom_left";
				resetWatermarkToggles();
				bottomLeftToggle.setChecked(true);
				bottomLeftToggle.setPressed(true);
				topLeftLayout.setVisibility(View.INVISIBLE);
				topRightLayout.setVisibility(View.INVISIBLE);
				bottomLeftLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.b3:
				if (!videoReady) {
					return;
				}
				AppConfig.watermarkPosition = "bottom_right";
				resetWatermarkToggles();
				bottomRightToggle.setChecked(true);
				bottomRightToggle.setPressed(true);
				topLeftLayout.setVisibility(View.INVISIBLE);
				topRightLayout.setVisibility(View.INVISIBLE);
				bottomLeftLayout.setVisibility(View.INVISIBLE);
				bottomRightLayout.setVisibility(View.VISIBLE);
				return;
			case R.id.de:
				// 下载
				if (!checkStoragePermission(0x100)) {
					return;
				}
				if (!NetworkUtil.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.ed, Toast.LENGTH_SHORT).show();
					EventLogger.logViewClick("Download", "no network");
					return;
				}
				if (media == null) {
					Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
					return;
				}
				// A photo can be saved only once its bitmap has loaded.
				if (photoBitmap == null && !media.isVideo()) {
					Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.equals(fromSource, "discover")) {
					// 发现页面操作
					EventLogger.logDiscoverAction(media.getShortCode(), "download");
				}
				if (TextUtils.equals(fromSource, "friend_zone")) {
					// 朋友圈页面操作
					EventLogger.logFriendZoneClick(media.getShortCode(), "download");
					// 朋友圈下载
					EventLogger.logFriendZoneDownCount(AppConfig.userId + "");
				}
				if (TextUtils.equals(fromSource, "notification")) {
					// 下载用户数量 通知栏过来
					EventLogger.logSimilarEvent("SimilarDownload", "ShortCode=" + media.getShortCode());
					EventLogger.logFriendZoneDownCount(AppConfig.userId + "");
				}
				if (TextUtils.equals(fromSource, "from_onesignal")) {
					EventLogger.logOnesignalPush("OnesignalDownload", "ShortCode=" + media.getShortCode());
					EventLogger.logOnesignalAction(media.getShortCode(), "download");
				}
				// A video is saved only from the fully cached file at <cache dir>/<shortCode>.mp4;
				// otherwise a toast reports it is not ready.
				if (media.isVideo()) {
					if (AudioCache.getCache(media.getShortCode())
															  .isCached(videoUrl)) {
						String cachePath = AudioCache.getAudioCacheDir(
								appContext.getApplicationContext())
																				 + "/" + media.getShortCode() + ".mp4";
						MediaExporter.insertVideoIntoMediaStore(
								appContext, new File(cachePath));
						if (TextUtils.equals(fromSource, "discover")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "discover");
						}
						if (TextUtils.equals(fromSource, "friend_zone")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "friend_zone");
						}
						if (TextUtils.equals(fromSource, "notification")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "notification");
						}
						if (TextUtils.equals(fromSource, "from_onesignal")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "from_onesignal");
						}
						EventLogger.logViewClick("Download", "video success");
						return;
					}
					Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
				} else {
					// The bitmap is written to external cache as <shortCode>.jpg and emitted as a
					// Uri, or fails when storage is not mounted or writing failed.
					Observable.just("").flatMap(new Function<String, ObservableSource<Uri>>() {
						public ObservableSource<Uri> apply(String s) throws Exception {
							// Writes only when external storage is mounted. A missing file is
							// created along with its parent directories, then overwritten at JPEG
							// quality 100.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								FileOutputStream out = null;
								try {
									String shortCode = media.getShortCode();
									String imageLocalCachePath =
											appContext.getExternalCacheDir() + "/" + shortCode + ".jpg";
									File photoFile = new File(imageLocalCachePath);
									if (!photoFile.exists()) {
										photoFile.getParentFile().mkdirs();
										photoFile.createNewFile();
									}
									out = new FileOutputStream(photoFile);
									photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
									Uri uri;
									// From Android 7.0 the Uri comes from the app's FileProvider
									// authority; earlier versions use a file Uri.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										uri = FileProvider.getUriForFile(appContext,
												"com.elvaren.elf.pro.provider", photoFile);
									} else {
										uri = Uri.fromFile(photoFile);
									}
									return Observable.just(uri);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									try {
										if (out != null) {
											out.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// Not mounted or not written: the error handler below tells the user.
							throw new IOException("Please check if SD card is available.");
						}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Uri>() {
						public void accept(Uri imageUri) throws Exception {
							// On success the same cache path is rebuilt and inserted into the
							// media store before the source-specific events are logged.
							if (imageUri != null && !media.isVideo()) {
								String shortCode = media.getShortCode();
								String imageLocalPath =
										appContext.getExternalCacheDir() + "/" + shortCode + ".jpg";
								EventLogger.logViewClick("Download", "pic success");
								File imageFile = new File(imageLocalPath);
								MediaExporter.insertImageIntoMediaStore(
										appContext, imageFile, imageUri);
								if (TextUtils.equals(fromSource, "discover")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "discover");
								}
								if (TextUtils.equals(fromSource, "friend_zone")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "friend_zone");
								}
								if (TextUtils.equals(fromSource, "notification")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "notification");
								}
								if (TextUtils.equals(fromSource, "from_onesignal")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "download", "from_onesignal");
								}
							}
						}
					}, new Consumer<Throwable>() {
						// Shows the exception message, such as the storage message thrown above.
						public void accept(Throwable throwable) throws Exception {
							DebugLog.logError(throwable.getMessage());
							Toast.makeText(appContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				return;
			// The coin animation opens the invite-friends screen.
			case R.id.hi:
				// lucky icon分享页面
				appContext.startActivity(new Intent(appContext, InviteFriendsActivity.class));
				EventLogger.logInviteFriendsPageShow("LottieOnRepostPage");
				return;
			// "none" hides three overlays here and the bottom-right one at the end of the switch.
			case R.id.i8:
				if (!videoReady) {
					return;
				}
				AppConfig.watermarkPosition = "none";
				resetWatermarkToggles();
				noneToggle.setChecked(true);
				noneToggle.setPressed(true);
				topLeftLayout.setVisibility(View.INVISIBLE);
				topRightLayout.setVisibility(View.INVISIBLE);
				bottomLeftLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.jn:
				// 重发
				if (!checkStoragePermission(0x100)) {
					return;
				}
				if (media == null) {
					Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.equals(fromSource, "discover")) {
					EventLogger.logDiscoverAction(media.getShortCode(), "repost");
				}
				if (TextUtils.equals(fromSource, "from_onesignal")) {
					EventLogger.logOnesignalPush("OnesignalRepost", "ShortCode=" + media.getShortCode());
					EventLogger.logOnesignalAction(media.getShortCode(), "repost");
				}
				if (TextUtils.equals(fromSource, "friend_zone")) {
					// 朋友圈
					EventLogger.logFriendZoneClick(media.getShortCode(),
							"repost");
					// 重发用户
					EventLogger.logFriendZoneRepostCount(AppConfig.userId + "");
				}
				if (TextUtils.equals(fromSource,
						"notification")) {
					// 消息
					EventLogger.logSimilarEvent("SimilarRepost",
							"ShortCode=" + media.getShortCode());
					// 重发用户数量 通知栏过来
					EventLogger.logFriendZoneRepostCount(AppConfig.userId + "");
				}
				// Before content is ready, repost stops with a no-network toast when offline, or a
				// not-ready toast otherwise.
				if (!videoReady) {
					if (!NetworkUtil.isNetworkAvailable()) {
						Toast.makeText(getApplicationContext(), R.string.ed,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				AppConfig.repostShortCode = media.getShortCode();
				// Pausing shows the play icon so the user can resume by tapping the video.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					playIcon.setVisibility(View.VISIBLE);
					mediaPlayer.pause();
				}
				// Snapshots the chosen corner overlay into AppConfig.stampBitmap and the whole
				// content layout into AppConfig.watermarkBitmap. "none" matches no case and leaves
				// both as they were.
				switch (AppConfig.watermarkPosition) {
					case "bottom_left":
						bottomLeftLayout.buildDrawingCache();
						AppConfig.stampBitmap = bottomLeftLayout.getDrawingCache();
						contentLayout.buildDrawingCache();
						AppConfig.watermarkBitmap = contentLayout.getDrawingCache();
						break;
					case "bottom_right":
						bottomRightLayout.buildDrawingCache();
						AppConfig.stampBitmap = bottomRightLayout.getDrawingCache();
						contentLayout.buildDrawingCache();
						AppConfig.watermarkBitmap = contentLayout.getDrawingCache();
						break;
					case "top_left":
						topLeftLayout.buildDrawingCache();
						AppConfig.stampBitmap = topLeftLayout.getDrawingCache();
						contentLayout.buildDrawingCache();
						AppConfig.watermarkBitmap = contentLayout.getDrawingCache();
						break;
					case "top_right":
						topRightLayout.buildDrawingCache();
						AppConfig.stampBitmap = topRightLayout.getDrawingCache();
						contentLayout.buildDrawingCache();
						AppConfig.watermarkBitmap = contentLayout.getDrawingCache();
						break;
				}
				// Bitmap.setConfig exists from API 19, hence the version check; it is skipped for
				// a missing or recycled snapshot.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& AppConfig.stampBitmap != null
						&& !AppConfig.stampBitmap.isRecycled()) {
					AppConfig.stampBitmap.setConfig(Bitmap.Config.ARGB_8888);
				}
				EventLogger.logViewClick("repostLongBtn", "");
				// An uncached video toasts and returns before the share dialog.
				if (media.isVideo()) {
					if (AudioCache.getCache(media.getShortCode()).isCached(videoUrl)) {
						String cachePath = AudioCache.getAudioCacheDir(
								appContext.getApplicationContext())
																				 + "/" + media.getShortCode() + ".mp4";
						MediaExporter.insertVideoIntoMediaStore(appContext, new File(cachePath));
						EventLogger.logViewClick("Repost", "video success");
						if (TextUtils.equals(fromSource, "discover")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "discover");
						}
						if (TextUtils.equals(fromSource, "friend_zone")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "friend_zone");
						}
						if (TextUtils.equals(fromSource, "notification")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "notification");
						}
						if (TextUtils.equals(fromSource, "from_onesignal")) {
							EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "from_onesignal");
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.eb, Toast.LENGTH_SHORT).show();
						EventLogger.logViewClick("Repost", "video no cached");
						return;
					}
				} else {
					// 照片的情况
					Observable.just("").flatMap(new Function<String, ObservableSource<Uri>>() {
						public ObservableSource<Uri> apply(String s) throws Exception {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								FileOutputStream out = null;
								try {
									String shortCode = media.getShortCode();
									String imageLocalCachePath =
											appContext.getExternalCacheDir() + "/" + shortCode + ".jpg";
									File photoFile = new File(imageLocalCachePath);
									if (!photoFile.exists()) {
										photoFile.getParentFile().mkdirs();
										photoFile.createNewFile();
									}
									out = new FileOutputStream(photoFile);
									photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
									Uri imageUri;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										imageUri = FileProvider.getUriForFile(appContext,
												"com.elvaren.elf.pro.provider", photoFile);
									} else {
										imageUri = Uri.fromFile(photoFile);
									}
									return Observable.just(imageUri);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									try {
										if (out != null) {
											out.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							throw new IOException("Please check if SD card is available.");
						}

					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Uri>() {
						public void accept(Uri imageUri) throws Exception {
							if (imageUri != null && !media.isVideo()) {
								String shortCode = media.getShortCode();
								String imageLocalPath =
										appContext.getExternalCacheDir() + "/" + shortCode + ".jpg";
								File imageFile = new File(imageLocalPath);
								MediaExporter.insertImageIntoMediaStore(appContext, imageFile, imageUri);
								EventLogger.logViewClick("Repost", "pic success");
								if (TextUtils.equals(fromSource, "discover")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "discover");
								}
								if (TextUtils.equals(fromSource, "friend_zone")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "friend_zone");
								}
								if (TextUtils.equals(fromSource, "notification")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "notification");
								}
								if (TextUtils.equals(fromSource, "from_onesignal")) {
									EventLogger.logViewDiscoverClick(media.getShortCode(), "repost", "from_onesignal");
								}
							}
						}
					}, new Consumer<Throwable>() {
						public void accept(Throwable throwable) throws Exception {
							DebugLog.logError(throwable.getMessage());
							Toast.makeText(appContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Reached for a cached video, or right after the photo write has been started.
				showShareDialog();
				return;
			case R.id.mv:
				if (!videoReady) {
					return;
				}
				AppConfig.watermarkPosition = "top_left";
				resetWatermarkToggles();
				topLeftToggle.setChecked(true);
				topLeftToggle.setPressed(true);
				topLeftLayout.setVisibility(View.VISIBLE);
				topRightLayout.setVisibility(View.INVISIBLE);
				bottomLeftLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.n0:
				if (!videoReady) {
					return;
				}
				AppConfig.watermarkPosition = "top_right";
				resetWatermarkToggles();
				topRightToggle.setChecked(true);
				topRightToggle.setPressed(true);
				topLeftLayout.setVisibility(View.INVISIBLE);
				topRightLayout.setVisibility(View.VISIBLE);
				bottomLeftLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				return;
		}
		// Hides the bottom-right overlay for each case above that ends in break instead of return.
		bottomRightLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Order matters: appContext and the exporter must exist before handleIntent fills the ids that
	 * initViews uses for lookup, and bindListeners needs the views found in initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_);
		appContext = this;
		mediaExporter = new MediaExporter(appContext);
		handleIntent(getIntent());
		initViews();
		bindListeners();
		EventLogger.logViewShow("SecondActivity", "");
	}

	/**
	 * Stops and releases the player, ends the photo ticks, drops pending progress messages and
	 * unregisters the cache listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// 停止播放
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// 释放资源
			mediaPlayer.release();
			mediaPlayer = null;

		}
		// Ending the image ticks and removing pending progress messages keeps ticks from touching
		// views after destroy.
		if (imageTicks != null) {
			imageTicks.dispose();
		}
		if (uiHandler != null) {
			uiHandler.removeMessages(18);
		}
		// Unregisters only when a listener was created and a cache for this short code exists.
		if (media != null && AudioCache.getCache(media.getShortCode()) != null && cacheListener != null) {
			AudioCache.getCache(media.getShortCode()).removeListener(cacheListener);
		}
	}

	/**
	 * Runs on the GL thread for each requested render and delegates to the TextureRenderer.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		videoRenderer.onDrawFrame(gl);
	}

	/**
	 * Updates the stored intent and ids; the views and the media already shown are not reloaded
	 * here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Pauses playback; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * After a storage grant under code 17, replays the remembered action: 152 opens the post in
	 * the app and 153 copies and exports. Other pending codes do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only storage denials count. An interrupted request delivers empty arrays and counts as
		// denied.
		boolean granted = grantResults.length > 0;
		// Other permissions in the same result are ignored.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
						|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
					granted = false;
				}
			}
		}
		if (requestCode == 17 && granted) {
			if (pendingRequestCode == 152) {
				openInstagram();
				return;
			} else if (pendingRequestCode == 153) {
				copyAndShare();
				return;
			}
		}
	}

	/**
	 * Restarts an existing player after the first resume and hides the play icon, even if the user
	 * had paused before leaving.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (resumedOnce && mediaPlayer != null) {
			playIcon.setVisibility(View.INVISIBLE);
			mediaPlayer.start();
		}
		resumedOnce = true;
	}

	/**
	 * Passes the new surface size to the renderer.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		videoRenderer.onSurfaceChanged(gl, width, height);
	}

	/**
	 * Runs once the GL surface exists. It prepares the renderer, replaces any earlier player,
	 * picks its source and starts asynchronous preparation; sizing, surface hookup and start wait
	 * for onPrepared.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		videoRenderer.onSurfaceCreated(gl, config);

		if (mediaPlayer != null) {
			// 释放资源
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		try {
			// A fully cached video plays from <cache dir>/<shortCode>.mp4. Otherwise the player
			// gets the cache's resolved URL, and the progress listener is attached so the download
			// updates the bar.
			if (AudioCache.getCache(media.getShortCode()).isCached(
					videoUrl)) {
				// 直接读
				cacheState = "CachedVideo";
				String cachePath =
						AudioCache.getAudioCacheDir(getApplicationContext()) + "/" + media.getShortCode() + ".mp4";
				mediaPlayer.setDataSource(cachePath);
			} else {
				// 非缓存设置
				cacheState = "NoCachedVideo";
				String proxyUrl = AudioCache.getCache(media.getShortCode()).resolveUrl(videoUrl);
				mediaPlayer.setDataSource(proxyUrl);
				if (AudioCache.getCache(media.getShortCode()) != null && cacheListener != null) {
					AudioCache.getCache(media.getShortCode()).addListener(cacheListener, videoUrl);
				}
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once. An IOException from setDataSource skips preparation
			// and is only printed.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				// The video view toggles play and pause only after preparation, so taps before
				// then do nothing.
				glView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mediaPlayer.isPlaying()) {
							playIcon.setVisibility(View.VISIBLE);
							mediaPlayer.pause();
						} else {
							playIcon.setVisibility(View.INVISIBLE);
							mediaPlayer.start();
						}
					}
				});
				// 每次播放时长
				AppConfig.videoDurationMs = mediaPlayer.getDuration();
				loadingBar.setVisibility(View.GONE);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				// Width in dp uses the same density that dpToPx converts back with. For example,
				// 1080 px at density 3 gives 360 dp.
				int widthDp = Math.round(width / dm.density);
				int videoWidth = mediaPlayer.getVideoWidth();
				int videoHeight = mediaPlayer.getVideoHeight();
				AppConfig.videoWidth = mediaPlayer.getVideoWidth();
				AppConfig.videoHeight = mediaPlayer.getVideoHeight();
				// The view size stored here is the size before the new layout params below take
				// effect.
				AppConfig.glViewWidth = glView.getWidth();
				AppConfig.glViewHeight = glView.getHeight();
				// Fits the view to the screen width and keeps the video's aspect ratio. A 1080 px
				// width at density 3 is 360 dp, so a 640×800 video gets 800 × 360 / 640 = 450 dp
				// of height, which dpToPx converts to pixels.
				glView.setLayoutParams(new RelativeLayout.LayoutParams(width,
						DensityUtils.dpToPx(getApplicationContext(), videoHeight * ((float) widthDp / videoWidth))));
				SurfaceTexture videoTexture = videoRenderer.getSurfaceTexture();
				// Each decoded frame requests one render, which RENDERMODE_WHEN_DIRTY needs in
				// order to draw anything.
				videoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
					public void onFrameAvailable(SurfaceTexture surfaceTexture) {
						glView.requestRender();
					}
				});
				// The player decodes into a Surface that wraps the renderer's texture, then starts
				// and shows the default bottom-left overlay.
				Surface videoSurface = new Surface(videoTexture);
				mediaPlayer.setSurface(videoSurface);
				mediaPlayer.start();
				topLeftLayout.setVisibility(View.INVISIBLE);
				topRightLayout.setVisibility(View.INVISIBLE);
				bottomLeftLayout.setVisibility(View.VISIBLE);
				bottomRightLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Looping restarts playback at the end, so no completion handler is set.
		mediaPlayer.setLooping(true);
		// Shows the loading spinner while the player buffers and logs how long each stall took,
		// prefixed with the cache state; a 3500 ms stall on a streamed video logs "NoCachedVideo :
		// 3s".
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						bufferStartTime = System.currentTimeMillis();
						loadingBar.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						if (bufferStartTime > 0) {
							// 缓冲时长
							String bufferTime = cacheState + " : " +
									String.valueOf((System.currentTimeMillis() - bufferStartTime) / 1000) + "s";
							EventLogger.logBufferTime(media.getShortCode(), bufferTime);
						}
						loadingBar.setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});
	}
}
