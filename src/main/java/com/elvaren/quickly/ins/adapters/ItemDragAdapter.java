/*
 * Binds Media posts into a draggable list, where each post's item status (1, 0, -1 or -2) decides
 * which views of the row show and what a tap on the row does. Status 1 opens SecondActivity for
 * the post, and status -1 reloads it through PostLoader. Tapping the repost badge asks LuckyApi to
 * add points. A busy marker in the badge's tag stops repeated taps while that request is in
 * flight. MediaRepository supplies a per-media "already rewarded" check and a per-day reward count
 * that must stay under 5. On success the coins and the repository are updated and the row is
 * redrawn, so the badge shows its rewarded background.
 */
package com.elvaren.quickly.ins.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.SecondActivity;
import com.elvaren.quickly.ins.bean.Media;
import com.elvaren.quickly.ins.bean.Reward;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.model.RedeemStatus;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.PostLoader;
import com.elvaren.quickly.ins.view.CircleImageView;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ItemDragAdapter extends BaseItemDraggableAdapter<Media, ItemDragAdapter.MediaViewHolder> {

    /**
     * Used for Glide loads, starting SecondActivity and showing toasts.
     */
    private Context context;
    private List<Media> mediaList;

    public ItemDragAdapter(int layoutResId, List<Media> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        this.mediaList = data;
    }

    /**
     * Reloads the post through PostLoader and redraws its row. The row is the first entry in
     * the adapter's current data equal to the media.
     */
    private void reloadMedia(Media media) {
        PostLoader.loadPost(media);
        notifyItemChanged(getData().indexOf(media));
    }

    /**
     * Each status branch sets the visibility of the same view ids. Any other status changes no
     * views, so a recycled row keeps what its previous binding set, though both click listeners
     * are still replaced.
     */
    protected void bindMedia(final MediaViewHolder holder, final Media media) {
        final String title = media.getTitle();
        String avatorUrl = media.getAvatorUrl();
        String thumbnailUrl = media.getThumbnailUrl();

        // Status 1 is a loaded post: author, title, avatar and thumbnail show, and gb and nm are
        // hidden.
        if (media.getItemStatus() == 1) {
            holder.setText(R.id.oz, media.getAuthorName())
                    .setText(R.id.p1, title);
            holder.setVisible(R.id.f5, false)
                    .setVisible(R.id.ox, true)
                    .setVisible(R.id.ou, true)
                    .setVisible(R.id.oz, true)
                    .setVisible(R.id.p1, true)
                    .setVisible(R.id.nm, false)
                    .setVisible(R.id.gb, false);

            // The URL kept in the view's tag skips a second load when a recycled row is bound to
            // the same URL. A null URL leaves whatever image the view already had.
            if (avatorUrl != null && !avatorUrl.equals(holder.avatar.getTag())) {
                holder.avatar.setTag(null);
                Glide.with(context).load(avatorUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.eh)
                        .into(holder.avatar);
                holder.avatar.setTag(avatorUrl);
            }

            if (thumbnailUrl != null && !thumbnailUrl.equals(holder.thumbnail.getTag())) {
                holder.thumbnail.setTag(null);
                Glide.with(context).load(thumbnailUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ev)
                        .into(holder.thumbnail);
                holder.thumbnail.setTag(thumbnailUrl);
            }

            // The badge shows only for reposted media, and its background tells whether the repost
            // reward was already taken.
            if (media.isReposted()) {
                holder.repostBadge.setVisibility(View.VISIBLE);
                if (media.isRepostedReward()) {
                    holder.repostBadge.setBackgroundResource(R.drawable.bf);
                } else {
                    holder.repostBadge.setBackgroundResource(R.drawable.bv);
                }
            } else {
                holder.repostBadge.setVisibility(View.GONE);
            }
        } else if (media.getItemStatus() == 0) {
            holder.setImageResource(R.id.ox, R.drawable.ev)
                    .setImageResource(R.id.ou, R.drawable.eh);
            holder.setText(R.id.oz, "")
                    .setText(R.id.p1, "");
            holder.setVisible(R.id.f5, false)
                    .setVisible(R.id.ox, true)
                    .setVisible(R.id.ou, true)
                    .setVisible(R.id.p1, false)
                    .setVisible(R.id.nm, false)
                    .setVisible(R.id.gb, true);
            holder.repostBadge.setVisibility(View.GONE);
        } else if (media.getItemStatus() == -1) {
            holder.setImageResource(R.id.ox, R.drawable.ev);
            holder.setText(R.id.nm, R.string.ep);
            holder.setVisible(R.id.f5, true)
                    .setVisible(R.id.ox, true)
                    .setVisible(R.id.ou, false)
                    .setVisible(R.id.oz, false)
                    .setVisible(R.id.p1, false)
                    .setVisible(R.id.nm, true)
                    .setVisible(R.id.gb, false);
            holder.repostBadge.setVisibility(View.GONE);
        } else if (media.getItemStatus() == -2) {
            holder.setImageResource(R.id.ox, R.drawable.ev);
            holder.setText(R.id.nm, R.string.eq);
            holder.setVisible(R.id.f5, false)
                    .setVisible(R.id.ox, true)
                    .setVisible(R.id.ou, false)
                    .setVisible(R.id.oz, false)
                    .setVisible(R.id.p1, false)
                    .setVisible(R.id.nm, true)
                    .setVisible(R.id.gb, false);
            holder.repostBadge.setVisibility(View.GONE);
        }

        // The status is read when the tap happens, not when the row was bound, so a post that
        // finished loading since the last bind opens normally.
        holder.getView(R.id.jy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media.getItemStatus() == 1) {
                    Intent intent = new Intent(context, SecondActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("media_id", media.getMediaId());
                    bundle.putString("from", "new");
                    intent.putExtra("from_new", bundle);
                    context.startActivity(intent);

                    EventLogger.logViewClick("ToSecondActivity", "NewFragment");

                    // Bumps the check-in counter only when it is a positive multiple of 3: 3
                    // becomes 4 and 6 becomes 7, while 0, 4 or 5 stay unchanged.
                    if (AppConfig.checkinDays > 0 && (AppConfig.checkinDays % 3 == 0)) {
                        AppConfig.checkinDays++;
                    }
                } else if (media.getItemStatus() == -1) {
                    reloadMedia(media);
                    EventLogger.logReloadShortCode(media.getShortCode());
                }
            }
        });
        holder.repostBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge tag works as a busy flag: a null or empty tag lets the tap through and
                // marks it busy. Every path below, including success, server error, network error
                // and both toasts, sets it back to "".
                if (TextUtils.isEmpty((CharSequence) holder.repostBadge.getTag())) {
                    holder.repostBadge.setTag("isClickPickup");
                } else {
                    return;
                }
                // Each media earns the repost reward at most once, as recorded by MediaRepository.
                if (!MediaRepository.hasRepostedRewardForMedia(media.getMediaId())) {
                    // The day's Reward is read at the tap, so rows bound together share its count.
                    final Reward reward = MediaRepository.findOrCreateReward(media.getCurrentTime());
                    // Counts 0 to 4 allow another reward today; at 5 or more the limit toast cl is
                    // shown instead.
                    if (reward.getRewardsCount() < 5) {
                        // The request runs on the io scheduler, and results come back on the main
                        // thread because the handlers touch views and show dialogs.
                        LuckyApi.updatePoints(context, "2").subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RedeemStatus>() {
                            @Override
                            public void accept(RedeemStatus resp) {
                                // The badge is unlocked before the result is checked, so it takes
                                // taps again whether the server accepted or rejected the request.
                                holder.repostBadge.setTag("");
                                // A nonzero id is treated as a server error code, and it is shown
                                // together with the endpoint path.
                                if (resp.getId() != 0) {
                                    ApiClient.showErrorToast(context, resp.getId(), "/points/update");
                                } else {
                                    AppConfig.setCoins(resp.getPoints());
                                    LuckyDialogs.showRewardPopup(context, resp.getRewards());
                                    MediaRepository.markReposted(media, true);
                                    // The daily count goes up only after a successful response, so
                                    // failed requests do not use up the day's five rewards.
                                    MediaRepository.incrementRewardCount(reward);
                                    // Redrawing the row rebinds it, so the badge switches to the
                                    // rewarded background now that the media is marked reposted.
                                    notifyItemChanged(getData().indexOf(media));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A network or parse failure is only logged and the badge
                                // unlocked; the user sees no message.
                                DebugLog.logError(throwable.getMessage());
                                holder.repostBadge.setTag("");
                                EventLogger.logErr("GetRepostRewards", throwable.getMessage());
                            }
                        });
                    } else {
                        Toast.makeText(context, R.string.cl, Toast.LENGTH_LONG).show();
                        holder.repostBadge.setTag("");
                    }
                } else {
                    Toast.makeText(context, R.string.cm, Toast.LENGTH_LONG).show();
                    holder.repostBadge.setTag("");
                }
            }
        });
    }

    @Override
    protected void convert(MediaViewHolder baseViewHolder, Media o) {
        bindMedia(baseViewHolder, o);
    }

    /**
     * Caches the row views that bindMedia changes directly; the other ids are reached through the
     * holder's setText and setVisible helpers.
     */
    class MediaViewHolder extends BaseViewHolder {
        CircleImageView thumbnail;
        TextView statusText;
        CircleImageView avatar;
        TextView titleText;
        TextView authorText;
        TextView repostBadge;

        public MediaViewHolder(View view) {
            super(view);

            thumbnail = (CircleImageView) view.findViewById(R.id.ox);
            statusText = (TextView) view.findViewById(R.id.nm);
            avatar = (CircleImageView) view.findViewById(R.id.ou);
            titleText = (TextView) view.findViewById(R.id.p1);
            authorText = (TextView) view.findViewById(R.id.oz);
            repostBadge = (TextView) view.findViewById(R.id.bl);
        }
    }
}
