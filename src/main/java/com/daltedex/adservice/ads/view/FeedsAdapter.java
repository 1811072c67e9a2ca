/*
 * Binds Davinci entries into feed rows of four layouts (single image, large image, three images,
 * text only) and tracks which rows are on screen for exposure and dwell reporting. Each entry's
 * layout value sets its view type. A dummy entry instead stores an index into dummyList, and the
 * entry found there supplies both the layout and the bound content. On attach, the view is
 * recorded, given its start time, and showAdImage fires once per ad id. On detach and in
 * reportAllClosed, the close report goes out through loadAdContent. items must be set through
 * setData before appendData adds to it.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.util.ImageManager;
import com.daltedex.adservice.util.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedsAdapter extends FeedAdapter {

    private static final int VIEW_TYPE_LARGE_IMAGE = 2;
    private static final int VIEW_TYPE_SINGLE_IMAGE = 1;
    private static final int VIEW_TYPE_TEXT_ONLY = 4;
    private static final int VIEW_TYPE_TRIPLE_IMAGE = 3;
    /**
     * Item views now attached to the window, in attach order; refreshImpressionTimes and
     * reportAllClosed walk this list.
     */
    private List attachedItemViews;
    /**
     * Ad ids whose showAdImage has already fired. Nothing here removes entries, so each id is
     * shown once for the adapter's lifetime.
     */
    private Set<String> attachedAdIds;
    private String channelTag;
    private int slotType;
    private int sourceType;
    private int pageType;
    private int feedRows;
    /**
     * Maps view type 1 to 4 to a layout resource id. createItemHolder unboxes the value, so each
     * type it receives needs an entry.
     */
    private Map layoutIdMap;
    /**
     * Entries that dummy items point at by index.
     */
    private List dummyList;
    private Handler handler;
    private String expId;
    private String pageSource;
    /**
     * Layout value that getDataItemType maps to the text-only type.
     */
    public static final int LAYOUT_NONE = -100;
    public static final int DEFAULT_MINUTES_PER_HOUR = 60;

    /**
     * Builds the layout map at once, so createItemHolder works before any setItemLayout call.
     */
    public FeedsAdapter(Context context) {
        super(context);
        attachedAdIds = new HashSet<>();
        attachedItemViews = new ArrayList();
        initLayoutIds();
    }

    /**
     * Fills the title, source and formatted time, shows one tag view per tag and hides the rest of
     * the two. The tag list holds at most two items. Example: one tag shows tagViews[0] and hides
     * tagViews[1]; null tags hide both.
     */
    private void bindCommonFields(BaseFeedViewHolder holder, Davinci davinci) {
        String title = davinci.getTitle();
        String timestamp = davinci.getTimestamp();
        List tags = davinci.getTags();
        String source = davinci.getSource();
        holder.titleView.setText(title);
        int i;
        for (i = 0; tags != null && i < tags.size(); i++) {
            holder.tagViews[i].setText((CharSequence) tags.get(i));
            holder.tagViews[i].setVisibility(View.VISIBLE);
        }
        for (; i < 2; i++) {
            holder.tagViews[i].setVisibility(View.GONE);
        }
        holder.sourceView.setText(source);
        holder.timeView.setText(formatTime(timestamp));
    }

    /**
     * Shows the first image URL with the small placeholder, and a null image list hides the view.
     * A non-null list must hold at least one URL. If the loader lookup throws, setImageUrl gets a
     * null loader.
     */
    private void bindSingleImage(SingleImageViewHolder holder, Davinci davinci) {
        bindCommonFields(holder, davinci);
        List images = davinci.getImg_src();
        if (images != null) {
            ImageLoader imageLoader = null;
            try {
                imageLoader = ImageManager.getInstance().getLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageUrl((String) images.get(0), imageLoader);
            holder.imageView.setDefaultImageResId(ResourceHelper.getDrawableId(context, "daltedex_default_image_small"));
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same as bindSingleImage but uses the big placeholder drawable.
     */
    private void bindLargeImage(LargeImageViewHolder holder, Davinci davinci) {
        bindCommonFields(holder, davinci);
        List images = davinci.getImg_src();
        if (images != null) {
            ImageLoader imageLoader = null;
            try {
                imageLoader = ImageManager.getInstance().getLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageUrl((String) images.get(0), imageLoader);
            holder.imageView.setDefaultImageResId(ResourceHelper.getDrawableId(context, "daltedex_default_image_big"));
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Three-image variant; a null image list hides all three views.
     */
    private void bindTripleImages(TripleImageViewHolder holder, Davinci davinci) {
        bindCommonFields(holder, davinci);
        List images = davinci.getImg_src();
        if (images != null) {
            ImageLoader imageLoader = null;
            try {
                imageLoader = ImageManager.getInstance().getLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each of the first three URLs goes to the image view at the same index; a view without
            // one is hidden, so a recycled holder shows no image of an earlier item.
            int size = images.size();
            for (int i = 0; i < 3; i++) {
                holder.imageViews[i].setVisibility(i < size ? View.VISIBLE : View.GONE);
                holder.imageViews[i].setImageUrl(i < size ? (String) images.get(i) : null, imageLoader);
                holder.imageViews[i].setDefaultImageResId(ResourceHelper.getDrawableId(context, "daltedex_default_image_small"));
            }
        } else {
            for (int i = 0; i < 3; i++) {
                holder.imageViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates only the time text, so a partial rebind with payload 1 ages the relative time
     * without reloading images.
     */
    private void bindTimeOnly(BaseFeedViewHolder holder, Davinci davinci) {
        String timestamp = davinci.getTimestamp();
        holder.timeView.setText(formatTime(timestamp));
    }

    // The timestamp is given in seconds.
    private String formatTime(String time) {
        // Empty, null or "0" input gives an empty string; a non-numeric string makes Long.valueOf
        // throw.
        String formatTime = "";
        if (!TextUtils.isEmpty(time) && !"0".equals(time)) {
            Long timestamp = Long.valueOf(time);
            // Counts whole minutes since the timestamp. Example: a time 7,500 seconds ago gives
            // 125 minutes, and the hour branch then shows 125 / 60 = 2 with the hour suffix.
            int minutes = (int) (System.currentTimeMillis() / 1000 - timestamp.longValue()) / 60;
            // The four ranges do not overlap: under 1 minute, 1 to 59 minutes, 60 to 1439 minutes
            // in whole hours, and 1440 or more, which shows the timestamp's month and day. A
            // timestamp in the future gives negative minutes and falls in the first range.
            if (minutes < 1) {
                formatTime = "1分钟内";
            }
            if (minutes >= 1 && minutes < DEFAULT_MINUTES_PER_HOUR) {
                formatTime = minutes + "分钟前";
            }
            if (minutes >= DEFAULT_MINUTES_PER_HOUR && minutes < 1440) {
                formatTime = (minutes / DEFAULT_MINUTES_PER_HOUR) + "小时前";
            }
            if (minutes >= 1440) {
                formatTime = new SimpleDateFormat("MM-dd").format(new Date(timestamp.longValue() * 1000L));
            }
        }
        return formatTime;
    }

    /**
     * Looks up each layout by resource name. It also starts dummyList empty, so appendData and
     * addDummyList can add to it before setData.
     */
    private void initLayoutIds() {
        layoutIdMap = new HashMap();
        int layoutId1 = ResourceHelper.getLayoutId(context, "daltedex_feeds_item_layout1");
        int layoutId2 = ResourceHelper.getLayoutId(context, "daltedex_feeds_item_layout2");
        int layoutId3 = ResourceHelper.getLayoutId(context, "daltedex_feeds_item_layout3");
        int layoutId4 = ResourceHelper.getLayoutId(context, "daltedex_feeds_item_layout4");
        layoutIdMap.put(VIEW_TYPE_SINGLE_IMAGE, layoutId1);
        layoutIdMap.put(VIEW_TYPE_LARGE_IMAGE, layoutId2);
        layoutIdMap.put(VIEW_TYPE_TRIPLE_IMAGE, layoutId3);
        layoutIdMap.put(VIEW_TYPE_TEXT_ONLY, layoutId4);
        dummyList = new ArrayList();
    }

    /**
     * Replaces the item layout of one view type (1 to 4).
     */
    public void setItemLayout(int viewType, int layoutId) {
        layoutIdMap.put(viewType, layoutId);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Called from onViewAttachedToWindow, and only BaseFeedViewHolder rows are tracked. The view
     * is recorded and its start time set to now. showAdImage runs only when Set.add returns true,
     * which is the first attach of that ad id; a null adId also counts as one id.
     */
    public void onItemAttached(FeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BaseFeedViewHolder) {
            BaseFeedViewHolder baseFeedViewHolder = (BaseFeedViewHolder) holder;
            FeedsItemView feedsItemView = (FeedsItemView) baseFeedViewHolder.itemView;
            attachedItemViews.add(feedsItemView);
            feedsItemView.setTsin(System.currentTimeMillis());
            String adId = baseFeedViewHolder.adId;
            if (attachedAdIds.add(adId)) {
                feedsItemView.showAdImage(expId, channelTag);
            }
        }
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    /**
     * Replaces both lists by reference and redraws every row.
     */
    public void setData(List dummyList, List itemList) {
        items = itemList;
        this.dummyList = dummyList;
        notifyDataSetChanged();
    }

    /**
     * Each type wraps a new FeedsItemView built from that type's layout id; any other type returns
     * null.
     */
    @Override
    protected FeedViewHolder createItemHolder(ViewGroup group, int type) {
        BaseFeedViewHolder baseFeedViewHolder = null;
        switch (type) {
            case VIEW_TYPE_SINGLE_IMAGE:
                baseFeedViewHolder = new SingleImageViewHolder(this, new FeedsItemView(context, ((Integer) layoutIdMap.get(Integer.valueOf(type))).intValue()));
                break;
            case VIEW_TYPE_LARGE_IMAGE:
                baseFeedViewHolder = new LargeImageViewHolder(this, new FeedsItemView(context, ((Integer) layoutIdMap.get(Integer.valueOf(type))).intValue()));
                break;
            case VIEW_TYPE_TRIPLE_IMAGE:
                baseFeedViewHolder = new TripleImageViewHolder(this, new FeedsItemView(context, ((Integer) layoutIdMap.get(Integer.valueOf(type))).intValue()));
                break;
            case VIEW_TYPE_TEXT_ONLY:
                baseFeedViewHolder = new TextOnlyViewHolder(this, new FeedsItemView(context, ((Integer) layoutIdMap.get(Integer.valueOf(type))).intValue()));
                break;
        }
        return baseFeedViewHolder;
    }

    /**
     * Sends the close report with the pass-through close type and the current time, then stops
     * tracking the view; its ad id stays in attachedAdIds.
     */
    public void onItemDetached(FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BaseFeedViewHolder) {
            ((FeedsItemView) ((BaseFeedViewHolder) holder).itemView).loadAdContent(System.currentTimeMillis(), FeedsAdView.CLOSE_TYPE_PASS_THROUGH, pageSource, channelTag);
            attachedItemViews.remove(holder.itemView);
        }
    }

    @Override
    protected void bindItemHolder(FeedViewHolder holder, int position) {
        // For the last adapter position, the entry at position - 1 is bound.
        int itempos = position == getItemCount() - 1 ? position - 1 : position;
        int type = getDataItemType(position);
        BaseFeedViewHolder baseFeedViewHolder = (BaseFeedViewHolder) holder;
        FeedsItemView feedsItemView = (FeedsItemView) baseFeedViewHolder.itemView;
        Davinci davinci = (Davinci) items.get(itempos);
        // A dummy entry's layout value is its index into dummyList, and the rank set on the view
        // is that index plus one. Example: layout 0 binds dummyList.get(0) with rank 1.
        int dummyIndex = ((Davinci) items.get(position)).getLayout();
        // A dummy entry holds an index into dummyList in its layout value.
        if (davinci.isDummy()) {
            davinci = (Davinci) dummyList.get(dummyIndex);
            dummyIndex++;
            feedsItemView.setRank(dummyIndex);
        }
        feedsItemView.setData(davinci);
        feedsItemView.setHandler(handler);
        feedsItemView.setControlOnShowBySelf(false);
        // onItemAttached reads this id for its once-per-id exposure.
        baseFeedViewHolder.setAdId(davinci.getAdid());
        switch (type) {
            case VIEW_TYPE_SINGLE_IMAGE:
                bindCommonFields(baseFeedViewHolder, davinci);
                bindSingleImage((SingleImageViewHolder) baseFeedViewHolder, davinci);
                return;
            case VIEW_TYPE_LARGE_IMAGE:
                bindCommonFields(baseFeedViewHolder, davinci);
                bindLargeImage((LargeImageViewHolder) baseFeedViewHolder, davinci);
                return;
            case VIEW_TYPE_TRIPLE_IMAGE:
                bindCommonFields(baseFeedViewHolder, davinci);
                bindTripleImages((TripleImageViewHolder) baseFeedViewHolder, davinci);
                return;
            case VIEW_TYPE_TEXT_ONLY:
                bindCommonFields(baseFeedViewHolder, davinci);
                return;
            default:
                return;
        }
    }

    @Override
    protected void bindItemHolderPartial(FeedViewHolder holder, int position, List payloads) {
        // Payload 1 refreshes only the time text, and other payloads do nothing. payloads must be
        // non-empty, with an Integer first.
        switch ((Integer) payloads.get(0)) {
            case 1:
                bindTimeOnly((BaseFeedViewHolder) holder, (Davinci) items.get(position));
                return;
            default:
                return;
        }
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    /**
     * Adds to the existing lists and notifies only the new range. Example: 10 items plus 5 new
     * ones give start 15 - 5 = 10 and count 5.
     */
    public void appendData(List dummyList, List itemList) {
        items.addAll(itemList);
        this.dummyList.addAll(dummyList);
        notifyItemRangeInserted(items.size() - itemList.size(), itemList.size());
    }

    @Override
    protected int getDataCount() {
        // One more than the item count, which leaves an extra row after the items; zero while no
        // items are set.
        return items != null ? items.size() + 1 : 0;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setDummyList(List dummyList) {
        this.dummyList = dummyList;
    }

    /**
     * A dummy entry takes the layout of the dummyList entry it indexes, LAYOUT_NONE maps to
     * text-only, and any other value is returned as the view type.
     */
    @Override
    protected int getDataItemType(int position) {
        if (((Davinci) items.get(position)).isDummy()) {
            int index = ((Davinci) items.get(position)).getLayout();
            return ((Davinci) dummyList.get(index)).getLayout();
        }
        int type = ((Davinci) items.get(position)).getLayout();
        if (type == LAYOUT_NONE) {
            return VIEW_TYPE_TEXT_ONLY;
        }
        return type;
    }

    public List getDummyList() {
        return dummyList;
    }

    public void addDummyList(List newDummyList) {
        dummyList.addAll(newDummyList);
    }

    /**
     * Resets the start time of every attached view to now; setTsin keeps it only for news rows.
     */
    public void refreshImpressionTimes() {
        if (attachedItemViews != null) {
            for (int i = 0, size = attachedItemViews.size(); i < size; i++) {
                ((FeedsItemView) attachedItemViews.get(i)).setTsin(System.currentTimeMillis());
            }
        }
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setFeedRows(int rows) {
        this.feedRows = rows;
    }

    /**
     * Sends the close report with the given reason for each attached view and leaves the list as
     * it is.
     */
    public void reportAllClosed(int reason) {
        for (int i = 0, size = attachedItemViews.size(); i < size; i++) {
            ((FeedsItemView) attachedItemViews.get(i)).loadAdContent(System.currentTimeMillis(), reason, pageSource, channelTag);
        }
    }

    /**
     * Both window callbacks go through onItemAttached and onItemDetached, which call the
     * superclass handlers first.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onItemDetached((FeedViewHolder) holder);
    }
}
