/*
 * Builds a full-width popup that lists saved phone entries and reports which one the user picks.
 * The constructor keeps only entries that contain "-". It shows the text before the first "-" in a
 * RecyclerView and keeps the whole entry at the same index. Tapping a row passes both halves of
 * the stored entry to the item callback. The clear button empties the "phone_sp_name" preferences
 * and the given list, fires the clear callback and closes the popup.
 */
package com.lordato.zczl.views.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.lordato.zczl.R;
import com.lordato.zczl.adapter.PhoneListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhoneListPopupWindow extends PopupWindow {
    private List<String> phoneNumberList = new ArrayList<>();
    /**
     * Holds the full entry for each row and is filled in step with phoneNumberList, so one adapter
     * position indexes both lists.
     */
    private List<String> entryList = new ArrayList<>();

    private PhoneListAdapter phoneListAdapter;

    public PhoneListPopupWindow(Context context, List<String> phoneList, OnItemClickCallBack back, OnClearCallBack onClearCallBack) {
        super(context);
        init(context, phoneList, back, onClearCallBack);
    }

    private void init(Context context, List<String> phoneList, OnItemClickCallBack back, OnClearCallBack onClearCallBack) {
        for (int i = 0; i < phoneList.size(); i++) {
            if (phoneList.get(i).contains("-")) {
                // For "123-45-6", split("-") gives the number "123". Entries without "-" are
                // skipped and never shown.
                String phoneNumber = phoneList.get(i).split("-")[0];
                phoneNumberList.add(phoneNumber);
                entryList.add(phoneList.get(i));
            }
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_phone_list, null);

        RecyclerView recyclerView = popupView.findViewById(R.id.phone_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(phoneListAdapter = new PhoneListAdapter(context, phoneNumberList, R.layout.item_phone_list_dialog));
        // The clicked entry is split at its first "-", and both parts go to the callback. The popup
        // closes even when no callback was given.
        phoneListAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (back != null) {
                String mesStr = entryList.get(position);
                // The entry is known to contain "-", so a split with limit 2 always yields two
                // parts: "123-45-6" gives "123" and "45-6".
                back.callBack(mesStr.split("-", 2)[0],mesStr.split("-", 2)[1]);
            }
            dismiss();
        });

        TextView tv_clear = popupView.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every key in that preferences file, not only the listed entries.
                SPUtils.getInstance("phone_sp_name").clear();
                phoneList.clear();
                phoneListAdapter.notifyDataSetChanged();

                if (onClearCallBack != null) {
                    onClearCallBack.callBack();
                }
                dismiss();
            }
        });

        // Outside touches dismiss the popup. A background drawable is set as well, which
        // PopupWindow needs for this on older Android versions.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(popupView);
    }


    public interface OnItemClickCallBack {
        void callBack(String mes,String time);
    }

    public interface OnClearCallBack {
        void callBack();
    }
}
