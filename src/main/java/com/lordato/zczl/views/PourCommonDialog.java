/*
 * Shows a two-button confirm dialog whose title, message and button labels come from the caller.
 * Either button dismisses the dialog first and then calls the matching callback method. Back or an
 * outside touch dismisses it with no callback.
 */
package com.lordato.zczl.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordato.zczl.R;

public class PourCommonDialog extends Dialog {

    public interface CallBack {
        void negativeListener();

        void positiveListener();
    }

    /**
     * callBack may be null, in which case both buttons only close the dialog; the four strings go
     * straight into the views without null checks.
     */
    public PourCommonDialog(Context context, String title, String message, String negative, String positive,
                            final CallBack callBack) {
        super(context);
        init(context, title, message, negative, positive, callBack);
    }

    private void init(Context context, String title, String message, String negative, String positive,
                      final CallBack callBack) {
        // 填充Dialog的布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pour_finish, null);
        // 将布局设置给Dialog
        setContentView(view);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCancelable(true);// 可以用“返回键”取消
        setCanceledOnTouchOutside(true);

        TextView titleTv = view.findViewById(R.id.tv_title);
        TextView messageTv = view.findViewById(R.id.tv_message);

        // The layout must provide tv_title and tv_message, or these calls throw
        // NullPointerException.
        titleTv.setText(title);
        messageTv.setText(message);

        TextView negativeButton = view.findViewById(R.id.negative_btn);
        negativeButton.setText(negative);

        TextView positiveButton = view.findViewById(R.id.positive_btn);
        positiveButton.setText(positive);

        // The negative button maps to negativeListener and the positive button to
        // positiveListener, whatever labels the caller gave them.
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (null != callBack) {
                callBack.negativeListener();
            }
        });


        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (null != callBack) {
                callBack.positiveListener();
            }
        });

    }
}
