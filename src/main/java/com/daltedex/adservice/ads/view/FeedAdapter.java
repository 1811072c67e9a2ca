/*
 * Base RecyclerView adapter that wraps a subclass's data rows with header, footer and empty
 * layouts. RecyclerView's create and bind callbacks go through createHolder, bindItem and
 * bindItemPartial. Negative view types are inflated from the layout ids set by the setters and are
 * never bound, and every other type goes to the abstract item methods. A DataChangeObserver
 * registered by each constructor keeps emptyState current, and emptyState decides whether
 * getItemCount returns one row or getDataCount().
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class FeedAdapter extends RecyclerView.Adapter {
    public static final int DATA_TYPE = 1;
    private static final int HEADER_TYPE = -3;
    private static final int EMPTY_TYPE = -4;
    /**
     * Both constructors set these to -1 and -2, and the view-type switches also use a bare -1, so
     * that case and FOOTER_TYPE must stay equal.
     */
    protected final int FOOTER_TYPE;
    protected final int BLANK_TYPE;
    protected final int mHeaderCount = 1;
    protected final int mFooterCount = 1;

    private int headerLayoutId;
    private int emptyLayoutId;
    private int footerLayoutId;
    protected List items;
    protected Context context;
    /**
     * Only DataChangeObserver writes this field. It stays 0 until the first full change, and
     * getItemCount treats 0 like having data.
     */
    int emptyState;

    /**
     * Kept when created so getHeaderView and getFooterView can return their views; each is null
     * until RecyclerView first requests that type.
     */
    private FeedViewHolder headerHolder;
    private FeedViewHolder footerHolder;

    public FeedAdapter(Context context) {
        FOOTER_TYPE = -1;
        BLANK_TYPE = -2;
        this.context = context;
        registerDataObserver();
    }

    /**
     * Only this constructor enables stable ids, so RecyclerView relies on getItemId only for
     * adapters built this way; the other constructor leaves items null until setItems.
     */
    public FeedAdapter(Context context, List items) {
        FOOTER_TYPE = -1;
        BLANK_TYPE = -2;
        this.context = context;
        this.items = items;
        setHasStableIds(true);
        registerDataObserver();
    }

    private void registerDataObserver() {
        registerAdapterDataObserver(new DataChangeObserver(this));
    }

    public View getHeaderView() {
        return headerHolder != null ? headerHolder.itemView : null;
    }

    /**
     * The matching layout setter must have been called before RecyclerView requests a header,
     * empty or footer row.
     */
    public final FeedViewHolder createHolder(ViewGroup parent, int type) {
        FeedViewHolder holder = null;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
            case HEADER_TYPE:
                itemView = inflater.inflate(headerLayoutId, parent, false);
                holder = new FeedViewHolder(itemView);
                headerHolder = holder;
                break;
            case EMPTY_TYPE:
                itemView = inflater.inflate(emptyLayoutId, parent, false);
                holder = new FeedViewHolder(itemView);
                break;
            // An empty list has view type -1 at every position, so its single row is inflated from
            // the footer layout and kept as footerHolder.
            case -1:
                itemView = inflater.inflate(footerLayoutId, parent, false);
                holder = new FeedViewHolder(itemView);
                footerHolder = holder;
                break;
            default:
                holder = createItemHolder(parent, type);
                break;
        }
        return holder;
    }

    protected abstract FeedViewHolder createItemHolder(ViewGroup parent, int type);

    public void setFooterLayout(int feedFooterLayout) {
        this.footerLayoutId = feedFooterLayout;
    }

    /**
     * Fixed rows stay as they were inflated, and only data rows reach bindItemHolder.
     */
    public final void bindItem(FeedViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case HEADER_TYPE:
            case -1:
            case EMPTY_TYPE:

                break;
            default:
                bindItemHolder(holder, position);
                break;
        }
    }

    protected abstract void bindItemHolder(FeedViewHolder holder, int position);


    public final void bindItemPartial(FeedViewHolder holder, int position, List payloads) {
        // Without payloads, super falls back to the full bind. So do the header, footer and empty
        // rows (the negative types), which carry no data for a partial bind either.
        if (payloads == null || payloads.size() == 0 || getItemViewType(position) < 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItemHolderPartial(holder, position, payloads);
        }
    }

    protected abstract void bindItemHolderPartial(FeedViewHolder holder, int position, List payloads);


    /**
     * These mutate the current list in place, so it must be non-null and modifiable.
     */
    public void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List items) {
        this.items.addAll(items);
        // The range starts at the old size: a list of 3 gets 2 more, giving 5, and the
        // notification reports an insertion at 3 of 2 items.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    public void addItemAt(Object item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged is the only notification here
     * that makes DataChangeObserver recompute emptyState.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHeaderLayout(int headerLayout) {
        this.headerLayoutId = headerLayout;
    }

    public View getFooterView() {
        return footerHolder != null ? footerHolder.itemView : null;
    }

    public void setEmptyLayout(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    protected abstract int getDataItemType(int position);

    public void removeItem(int position) {
        // An int argument selects List.remove(int index), so this removes by position, not by
        // value.
        items.remove(position);
        notifyItemRemoved(position);
    }

    protected abstract int getDataCount();

    public final int getItemCount() {

        if (emptyState == -1) {
            // no data: a single item of view type -1
            return 1;
        } else {
            // Counts come from the subclass's getDataCount, not from items.size().
            return getDataCount();
        }

    }

    @Override
    public long getItemId(int position) {
        // The last adapter position reuses the previous item's id. For example, with 5 rows,
        // position 4 takes item 3's hash code. The one row of an empty list has no item.
        int realPosition = position == getItemCount() - 1 ? position - 1 : position;
        return realPosition < 0 ? RecyclerView.NO_ID : items.get(realPosition).hashCode();
    }

    /**
     * The type is decided from items, not from emptyState. With 4 items, positions 0 to 3 go to
     * getDataItemType and position 4 gets HEADER_TYPE. getDataItemType must avoid -1, -3 and -4,
     * or createHolder treats its rows as fixed ones.
     */
    public final int getItemViewType(int position) {
        if (items == null || items.size() == 0) {
            return FOOTER_TYPE;
        } else if (position == items.size()) {
            return HEADER_TYPE;
        } else {
            return getDataItemType(position);
        }
    }

    /**
     * The cast holds because createHolder only returns FeedViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((FeedViewHolder) holder, pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        bindItemPartial((FeedViewHolder) holder, pos, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }
}
