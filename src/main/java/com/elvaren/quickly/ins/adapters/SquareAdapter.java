/*
 * Lays out InsItem entries as cards, each with a cover whose height follows the image's aspect
 * ratio, a round avatar, author, caption, a like count and an optional badge. bindSquare looks up
 * the holder's views on every bind, sizes the cover, then loads both images through Glide, with
 * the cover passed through a transform built from a 4 dp value. Taps on view fa are registered
 * with the base adapter's child-click mechanism instead of being handled here.
 */
package com.elvaren.quickly.ins.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.bean.InsItem;
import com.elvaren.quickly.ins.util.DensityUtils;
import com.elvaren.quickly.ins.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class SquareAdapter extends BaseQuickAdapter<InsItem, SquareAdapter.SquareViewHolder> {

    public SquareAdapter(List data) {
        super(R.layout.bo, data);
    }

    protected void bindSquare(final SquareViewHolder holder, final InsItem item) {

        // The holder fields are filled here on every bind, because the holder's constructor leaves
        // them unset.
        holder.cover = holder.getView(R.id.fe);
        holder.avatar = holder.getView(R.id.ou);
        holder.captionText = holder.getView(R.id.o9);
        holder.authorText = holder.getView(R.id.oz);
        holder.badge = holder.getView(R.id.fm);
        holder.avatar = holder.getView(R.id.ou);
        holder.countText = holder.getView(R.id.lu);

        final String coverUrl = item.getDisplayUrl();
        final int width = item.getDisplayWidth();
        final int height = item.getDisplayHeight();
        final String avatarUrl = item.getAvatarUrl();

        // The cast requires the cover to sit in a LinearLayout. A display width of 0 makes the
        // ratio infinite, which sets the height to Integer.MAX_VALUE, or NaN when the height is
        // also 0, which sets it to 0.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cover.getLayoutParams();
        // Height is half the screen width times height/width. The halving is integer division: 1080
        // px wide, height 4, width 3 gives 540 × 1.333 = 720 px.
        params.height = (int) (mContext.getResources().getDisplayMetrics().widthPixels / 2 * ((float) height / (float) width));
        holder.cover.setLayoutParams(params);

        // The pixel value converted from 4 dp and a_3.TOP are both set on p before the transform
        // is built from it.
        com.d.a.a_2 p = new com.d.a.a_2();
        p.a(DensityUtils.dpToPx(mContext, 4.0F));
        p.a(com.d.a.a_2.a_3.TOP);
        com.d.a.b_2 topRoundedCorners = new com.d.a.b_2(mContext, p);

        Glide.with(mContext).
                load(coverUrl).
                asBitmap().
                placeholder(R.drawable.c2).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                transform(topRoundedCorners).
                into(holder.cover);

        // The avatar has no transform; placeholder eh shows until its bitmap arrives.
        Glide.with(mContext).
                load(avatarUrl).
                asBitmap().
                placeholder(R.drawable.eh).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(holder.avatar);

        holder.authorText.setText(item.getAuthorName());
        holder.captionText.setText(item.getCaptionText());

        // "#0" drops all fraction digits and rounds half-even, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat decimalFormat = new DecimalFormat("#0");
        String likes = decimalFormat.format(item.getLikeCount());

        // The test truncates while the text rounds, so a count of 0.7 shows "0" even though it
        // formats as "1". Negative counts also show "0".
        if ((int) item.getLikeCount() > 0) {
            holder.countText.setText(likes);
        } else {
            holder.countText.setText("0");
        }

        // The badge is shown with image hn only for enabled items; otherwise it is removed from
        // the layout.
        if (item.isEnabled()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(R.drawable.hn);
        } else {
            holder.badge.setVisibility(View.GONE);
        }


        // Registers fa so that its clicks reach the listener set on the base adapter for child
        // clicks.
        holder.addOnClickListener(R.id.fa);
    }

    @Override
    protected void convert(SquareViewHolder helper, InsItem item) {
        bindSquare(helper, item);
    }

    /**
     * The fields stay null until the first bindSquare call fills them.
     */
    class SquareViewHolder extends BaseViewHolder {

        private ImageView cover;
        private CircleImageView avatar;
        private TextView captionText;
        private TextView authorText;
        private TextView countText;
        private ImageView badge;

        public SquareViewHolder(View view) {
            super(view);
        }
    }
}
