/*
 * Base adapter that turns a data source, held as a plain Object, into RecyclerView rows of one
 * layout. The source may be an ArrayList or a String, Integer, Float, Long or Double array;
 * anything else, including null, counts as zero rows and binds nothing. Each holder is inflated
 * from resLayout and linked back to the adapter, so its click helpers can reach the listeners
 * stored here. Binding calls the subclass's bindAction and then bindData for the same row. The
 * refresh methods only send change notifications, so the caller changes the data first;
 * setListAnimator is the one method that also swaps in the new list.
 */
package com.lordato.zczl.views.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {


    /**
     * item.xml的布局
     */
    protected int resLayout;
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 数据集合
     */
    protected Object mList;

    /**
     * BaseRecyclerViewHolder reads these through the getters at click time, so they can be set
     * before or after rows are bound.
     */
    protected OnItemClickListener mOnItemClickListener ;
    protected OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Stores the mList reference as given, so later edits to that list appear once a notify method
     * is called.
     */
    public BaseRecyclerViewAdapter(Context mContext, Object mList, int resLayout) {
        this.mContext = mContext;
        this.mList = mList;
        this.resLayout = resLayout;
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the row gets the parent's layout params
        // and RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(resLayout, parent, false);
        BaseRecyclerViewHolder baseRecyclerViewHolder = new BaseRecyclerViewHolder(mContext, view);
        // Without this link the holder's click helpers have no adapter to fetch listeners from.
        baseRecyclerViewHolder.setAdapter(this);
        return baseRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // bindAction reads the element at the holder's layout position, while bindData below reads
        // the one at the position argument.
        if (mList instanceof ArrayList) {
            bindAction(holder, (T) ((ArrayList) mList).get(holder.getLayoutPosition()), position);
        } else if (mList instanceof String[]) {
            bindAction(holder, (T) ((String[]) mList)[holder.getLayoutPosition()], position);
        } else if (mList instanceof Integer[]) {
            bindAction(holder, (T) ((Integer[]) mList)[holder.getLayoutPosition()], position);
        } else if (mList instanceof Float[]) {
            bindAction(holder, (T) ((Float[]) mList)[holder.getLayoutPosition()], position);
        } else if (mList instanceof Long[]) {
            bindAction(holder, (T) ((Long[]) mList)[holder.getLayoutPosition()], position);
        } else if (mList instanceof Double[]) {
            bindAction(holder, (T) ((Double[]) mList)[holder.getLayoutPosition()], position);
        }


        if (mList instanceof ArrayList) {
            bindData(holder, (T) ((ArrayList) mList).get(position), position);
        } else if (mList instanceof String[]) {
            bindData(holder, (T) ((String[]) mList)[position], position);
        } else if (mList instanceof Integer[]) {
            bindData(holder, (T) ((Integer[]) mList)[position], position);
        } else if (mList instanceof Float[]) {
            bindData(holder, (T) ((Float[]) mList)[position], position);
        } else if (mList instanceof Long[]) {
            bindData(holder, (T) ((Long[]) mList)[position], position);
        } else if (mList instanceof Double[]) {
            bindData(holder, (T) ((Double[]) mList)[position], position);
        }

    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    private int getCount() {
        // A List that is not a java.util.ArrayList, such as a LinkedList, or a primitive int[]
        // matches no branch and yields 0 rows.
        if (mList != null) {
            if (mList instanceof ArrayList) {
                return ((ArrayList) mList).size();
            } else if (mList instanceof String[]) {
                return ((String[]) mList).length;
            } else if (mList instanceof Integer[]) {
                return ((Integer[]) mList).length;
            } else if (mList instanceof Float[]) {
                return ((Float[]) mList).length;
            } else if (mList instanceof Long[]) {
                return ((Long[]) mList).length;
            } else if (mList instanceof Double[]) {
                return ((Double[]) mList).length;
            }
        }
        return 0;
    }

    public abstract void bindAction(BaseRecyclerViewHolder holder, T model, int position);

    public abstract void bindData(BaseRecyclerViewHolder holder, T model, int position);

    /**
     * Takes no list; it only redraws all rows after the caller has changed mList in place.
     */
    public void setList() {
        //刷新列表
        notifyDataSetChanged();
    }

    public void refresh(int pos) {
        //刷新列表
        notifyItemChanged(pos);
    }

    /**
     * 刷新列表，并带有动画效果
     *
     * @param list 需要刷新的集合列表
     */
    public void setListAnimator(List<T> list) {
        // Old rows are reported removed before the swap and new rows inserted after it: with 3 old
        // and 5 new items, 3 rows from 0 are removed, then 5 from 0 are inserted.
        notifyItemRangeRemoved(0, getCount());
        // Any other List is copied into an ArrayList, because getCount and binding recognise only
        // ArrayList.
        mList = list instanceof ArrayList ? list : new ArrayList<>(list);
        notifyItemRangeInserted(0, list.size());
    }

    /**
     * 局部刷新列表
     *
     * @param positionStart，从哪个位置开始更新数据
     * @param itemCount，一共更新多少条数据
     */
    public void addAllList(int positionStart, int itemCount) {
        //刷新列表
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * 局部刷新列表
     *
     * @param position，从哪个位置开始更新数据
     */
    public void addList(int position) {
        //刷新列表
        notifyItemInserted(position);
    }

    /**
     * 移除
     *
     * @param position
     */
    public void removed(int position) {
        // Expects the item to be already gone from mList, which must be an ArrayList, and rebinds
        // the rows after it so their positions update: removing position 1 from 5 items leaves 4,
        // so 3 rows from 1 are rebound.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, ((ArrayList) mList).size() - position);

    }

    /**
     * Item点击的事件
     */
    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerViewAdapter adapter, View view, int pos);
    }

    /**
     * The click listener typed by item; it is an OnItemClickListener.
     */
    public interface RecyclerViewItemClickListener<T> extends OnItemClickListener {
    }

    /**
     * Item长按点击的事件
     */
    public interface OnItemLongClickListener {
        /**
         * Its result is returned from the view's long-click handler; true consumes the press.
         */
        boolean onItemLongClick(BaseRecyclerViewAdapter adapter, View view, int pos);
    }
    /**
     * 设置Item的普通点击事件
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)  {
        mOnItemClickListener = onItemClickListener;
    }
    /**
     * 设置Item的长按点击事件
     *
     * @param onItemLongClickListener OnItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener)  {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 获取Item的点击事件
     */
    public final OnItemClickListener getOnItemClickListener()  {
        return mOnItemClickListener;
    }

    /**
     * 获取Item长按点击事件
     */
    public final OnItemLongClickListener getOnItemLongClickListener()  {
        return mOnItemLongClickListener;
    }
}
