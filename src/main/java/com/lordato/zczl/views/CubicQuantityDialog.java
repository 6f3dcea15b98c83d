/*
 * Asks for a cubic quantity in a dialog on a transparent window that closes on back or on an
 * outside touch. Confirm dismisses the dialog and passes the trimmed text of the input field to
 * the callback, without validation, so an empty field gives "". Cancelling never calls the
 * callback.
 */
package com.lordato.zczl.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordato.zczl.R;

public class CubicQuantityDialog extends Dialog {

    public interface CallBack {
        void positiveListener(String cubic);
    }

    public CubicQuantityDialog(Context context, final CallBack callBack) {
        super(context);
        init(context, callBack);
    }


    private void init(Context context, final CallBack callBack) {
        // 填充Dialog的布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_zhao_fang, null);
        // 将布局设置给Dialog
        setContentView(view);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCancelable(true);// 可以用“返回键”取消
        setCanceledOnTouchOutside(true);

        TextView btnConfirm = view.findViewById(R.id.btn_commit);
        TextView tvCubicQuantity = view.findViewById(R.id.edt_value);


        btnConfirm.setOnClickListener(v -> {
            dismiss();
            // A null callBack makes confirm only close the dialog.
            if (null != callBack) {
                callBack.positiveListener(tvCubicQuantity.getText().toString().trim());
            }
        });
    }
}
