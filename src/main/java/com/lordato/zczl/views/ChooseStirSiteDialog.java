/*
 * Shows a full-width popup listing stir sites and returns the chosen one as a JSON string. show
 * builds a StirSitePopupWindow and fills its RecyclerView through StirSiteItemAdapter. An item tap
 * dismisses the popup, serializes the matching list element with GsonUtils and passes the result
 * to the callback. A touch outside dismisses the popup without calling it.
 */
package com.lordato.zczl.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lordato.zczl.R;
import com.lordato.zczl.adapter.StirSiteItemAdapter;
import com.lordato.zczl.okhttp.response.StirSiteResponse;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class ChooseStirSiteDialog {

    /**
     * 展示搅拌站选择弹窗
     */
    public static void show(Context context, final List<StirSiteResponse> stirSiteResponses, View parentView,OnItemClickCallBack callBack) {
        StirSitePopupWindow stirSitePopupWindow = new StirSitePopupWindow(context);
        // The layout set in StirSitePopupWindow's constructor must contain this id, or the next
        // calls on recyclerView throw NullPointerException.
        RecyclerView recyclerView  =  stirSitePopupWindow.findViewById(R.id.stir_RecyclerView);
        stirSitePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        stirSitePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        StirSiteItemAdapter stirSiteItemAdapter = new StirSiteItemAdapter(context,stirSiteResponses,R.layout.item_dialog_stirsite);
        recyclerView.setAdapter(stirSiteItemAdapter);
        stirSiteItemAdapter.setOnItemClickListener((adapter,view,position)->{
            stirSitePopupWindow.dismiss();
            // position indexes stirSiteResponses directly, so the adapter must show this same list
            // in the same order.
            callBack.switchStirSite( GsonUtils.toJson(stirSiteResponses.get(position)));
        });
        stirSitePopupWindow.setOutSideTouchable(true);
        stirSitePopupWindow.setOutSideDismiss(true);
        // The popup is positioned relative to parentView.
        stirSitePopupWindow.showPopupWindow(parentView);
    }

    public interface OnItemClickCallBack{ //回调接口
        void switchStirSite(String stirSite);
    }

    public static class StirSitePopupWindow extends BasePopupWindow {

        public StirSitePopupWindow(Context context) {
            super(context);
            setContentView(R.layout.dialog_stirsite);
        }
    }
}
