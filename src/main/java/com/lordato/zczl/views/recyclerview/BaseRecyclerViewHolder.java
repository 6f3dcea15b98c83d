/*
 * Wraps one row view and offers chained setters that look up a child by id, change it and return
 * the holder. Each lookup calls findViewById on the row again, and the cast to the caller's view
 * type is unchecked. addOnClickListener and addOnLongClickListener forward events to the listeners
 * stored on the owning adapter and pass the holder's current layout position. For this reason
 * setAdapter must run first, as BaseRecyclerViewAdapter.onCreateViewHolder does.
 */
package com.lordato.zczl.views.recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private BaseRecyclerViewAdapter adapter;

    public BaseRecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
    }
    /**
     * 根据ID拿控件
     *
     * @param viewId viewId
     * @param <T>    类型
     * @return 泛型
     */
    public <T extends View> T getView(int viewId) {
        // Returns null when the row has no view with that id. A view of another class fails with
        // ClassCastException where the result is assigned.
        return itemView.findViewById(viewId);
    }

    /**
     * 是否显示
     *
     * @param viewId viewId
     * @return 显示
     */
    public BaseRecyclerViewHolder setVisible(int viewId, boolean b) {
        View view = getView(viewId);
        // GONE frees the view's space in the layout; setVisiblePlaceHolder keeps that space
        // instead.
        view.setVisibility(b ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 是否显示状态
     *
     * @param viewId View的id
     * @return 是否显示状态
     */
    public BaseRecyclerViewHolder setVisiblePlaceHolder(int viewId, boolean b) {
        View view = getView(viewId);
        // INVISIBLE hides the view but keeps its space, so neighbouring views do not shift.
        view.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 是否可用
     *
     * @param viewId viewId
     * @return 可用或者不可用
     */
    public BaseRecyclerViewHolder setEnabled(int viewId, boolean b) {
        View view = getView(viewId);
        view.setEnabled(b);
        return this;
    }

    public BaseRecyclerViewHolder setText(int viewId, String string) {
        // The id must name a TextView or a subclass of it.
        TextView view = getView(viewId);
        view.setText(string);
        return this;
    }

    public BaseRecyclerViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseRecyclerViewHolder setTextSize(int viewId, float size) {
        TextView view = getView(viewId);
        // TextView.setTextSize(float) takes the size in scaled pixels (sp).
        view.setTextSize(size);
        return this;
    }

    public BaseRecyclerViewHolder setChecked(int viewId, boolean checked) {
        // The id must name a RadioButton or a subclass of it.
        RadioButton view = getView(viewId);
        view.setChecked(checked);
        return this;
    }
    /**
     * 设置背景颜色
     *
     * @param viewId viewId
     * @param color  背景颜色
     * @return ViewHolder
     */
    public BaseRecyclerViewHolder setBgColor(int viewId, int color) {
        View view = getView(viewId);
        // color is an ARGB color value, whereas setBgRes takes a drawable or color resource id.
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * 设置背景
     *
     * @param viewId viewId
     * @param res    背景
     * @return ViewHolder
     */
    public BaseRecyclerViewHolder setBgRes(int viewId, int res) {
        View view = getView(viewId);
        view.setBackgroundResource(res);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId viewId
     * @param res    图片
     * @return ViewHolder
     */
    public BaseRecyclerViewHolder setImageRes(int viewId, int res) {
        ImageView view = getView(viewId);
        view.setImageResource(res);
        return this;
    }

    /**
     * 设置图片
     *
     * @param imageView
     * @param imageUrl
     * @return
     */
    public BaseRecyclerViewHolder setImageUrl(int imageView, String imageUrl, int placeholder, int errorholder) {
        ImageView view = getView(imageView);
        // Glide ties the request to mContext, shows placeholder while loading and errorholder if
        // loading fails, and center-crops the image to the view.
        Glide.with(mContext)
                .load(imageUrl)
                .apply(new RequestOptions().centerCrop().placeholder(placeholder).error(errorholder))
                .into(view);
        return this;
    }


    /**
     * 普通点击事件
     *
     * @param viewId viewId
     * @return ViewHolder
     */
    public BaseRecyclerViewHolder addOnClickListener(int viewId) {
        final View view = getView(viewId);
        // An id missing from this row is skipped silently instead of failing.
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            // Replaces any click listener already set on the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is looked up at click time, so a listener set on the adapter
                    // after binding still receives clicks.
                    if (adapter.getOnItemClickListener() != null) {
                        adapter.getOnItemClickListener().onItemClick(adapter, v, getClickPosition());
                    }
                }
            });
        }

        return this;
    }



    /**
     * 长按点击事件
     *
     * @param viewId viewId
     * @return ViewHolder
     */
    public BaseRecyclerViewHolder addOnLongClickListener(int viewId) {
        final View view = getView(viewId);

        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapter.getOnItemLongClickListener() != null) {
                        return adapter.getOnItemLongClickListener().onItemLongClick(adapter, v, getClickPosition());
                    }
                    // Returning false leaves the long press unconsumed when no listener is set.
                    return false;
                }
            });
        }

        return this;
    }

    /**
     * 获取点击的位置
     */
    private int getClickPosition() {
          //点击事件时，先获取该点击的ViewHolder的Position，由于刷新列表后，Adapter的如onBindViewHolder的position是这ViewHolder的最近更新的Position，所以这里的Position的值是最新的
          return    getLayoutPosition();
    }


    /**
     * Called from BaseRecyclerViewAdapter.onCreateViewHolder; the click helpers dereference this
     * adapter.
     */
    public void setAdapter(BaseRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }
}
