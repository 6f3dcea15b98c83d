/*
 * Verifies a scanned pour request. It shows the request's number, strength grade, pouring position
 * and slump, with its document images in a three-column grid. It collects a pass or fail choice,
 * the actual slump, a sampling flag and a failure reason. The fields isPassed and isSample are set
 * by the radio group and the sampling toggle, and confirm reads them. The constructor calls show
 * itself and then widens the window to 90% of the screen width, so the dialog is on screen as soon
 * as it is constructed.
 */
package com.lordato.zczl.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.lordato.zczl.R;
import com.lordato.zczl.adapter.TransportationDocumentAdapter;
import com.lordato.zczl.okhttp.response.PourRequestInfo;
import com.lordato.zczl.views.recyclerview.RecycleViewDivider;

import java.util.List;

public class ScanningVerificationDialog extends Dialog {

    /**
     * 1 means passed and 4 means not passed, as set by the radio group; 1 stays in effect until
     * the user picks another option.
     */
    private int isPassed = 1;
    /**
     * 1 when sampling is switched on, 0 otherwise; it starts at 0 to match the toggle's unselected
     * state.
     */
    private int isSample = 0;

    public interface CallBack {
        void negativeListener();

        void positiveListener(int isPassed, String actualSlump, int isSample, String noPassReason);
    }

    public ScanningVerificationDialog(Context context, PourRequestInfo requestInfo, final CallBack callBack) {
        super(context);
        init(context, requestInfo, callBack);
    }

    private void init(Context context, PourRequestInfo requestInfo, final CallBack callBack) {
        // 填充Dialog的布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_code_scanning_verification, null);
        // 将布局设置给Dialog
        setContentView(view);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCancelable(true);// 可以用“返回键”取消
        setCanceledOnTouchOutside(true);

        TextView taskNum = view.findViewById(R.id.tv_task_num);
        TextView strengthGrade = view.findViewById(R.id.tv_strength_grade);
        TextView pouringPosition = view.findViewById(R.id.tv_pouring_position);
        TextView slump = view.findViewById(R.id.tv_slump);
        TextView realContent = view.findViewById(R.id.tv_real_slump);

        LinearLayout llReason = view.findViewById(R.id.ll_reason);
        EditText edtReason = view.findViewById(R.id.edt_reason);

        LinearLayout llRealSlump = view.findViewById(R.id.ll_real_slump);

        // With a null requestInfo the text fields stay as the layout defines them, and the image
        // grid keeps its layout visibility.
        if (requestInfo != null) {
            taskNum.setText(requestInfo.getRequestno());
            strengthGrade.setText(requestInfo.getLeveltitle());
            pouringPosition.setText(requestInfo.getParts());
            slump.setText(requestInfo.getDegree());

            RecyclerView rcvTransportDocument = view.findViewById(R.id.rcv_transport_document);
            List<String> imageUrls = requestInfo.getFilesurl();
            // A null or empty URL list hides the grid; otherwise it shows three images per row
            // with a 4 dp divider.
            if (null != imageUrls && imageUrls.size() > 0) {
                rcvTransportDocument.setVisibility(View.VISIBLE);
                rcvTransportDocument.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
                rcvTransportDocument.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,
                        SizeUtils.dp2px(4f), Color.parseColor("#F7F7F7")));
                rcvTransportDocument.setAdapter(new TransportationDocumentAdapter(context, imageUrls,
                        R.layout.item_transport_document_img));
            } else {
                rcvTransportDocument.setVisibility(View.GONE);
            }
        }

        ImageView ivScanningClosed = view.findViewById(R.id.iv_scanning_closed);
        ivScanningClosed.setOnClickListener(v -> {
            // The close icon only dismisses the dialog and calls no callback.
            ScanningVerificationDialog.this.dismiss();
        });

        TextView negativeButton = view.findViewById(R.id.negative_btn);
        TextView positiveButton = view.findViewById(R.id.positive_btn);
        ImageView ivSamplingIsRequired = view.findViewById(R.id.sampling_is_required_value);

        ivSamplingIsRequired.setOnClickListener(v -> {
            // The selected state is flipped first and then mirrored into isSample and the icon, so
            // the state, the flag and the image stay in step.
            ivSamplingIsRequired.setSelected(!ivSamplingIsRequired.isSelected());
            if (ivSamplingIsRequired.isSelected()) {
                isSample = 1;
                ivSamplingIsRequired.setImageResource(R.mipmap.icon_open);
            } else {
                ivSamplingIsRequired.setImageResource(R.mipmap.icon_close);
                isSample = 0;
            }
        });

        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (null != callBack) {
                callBack.negativeListener();
            }
        });

        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (null != callBack) {
                // The actual slump is sent untrimmed and the reason trimmed; after a pass the
                // reason was cleared, so "" is sent, and after a fail the hidden slump row's text
                // is still sent.
                String slumpValue = realContent.getText().toString();
                callBack.positiveListener(isPassed, slumpValue, isSample, edtReason.getText().toString().trim());
            }
        });

        RadioGroup radioGroupScanVerification = view.findViewById(R.id.rg_scanVerification);
        // Only rb_yes counts as passed; any other checked id sets 4, shows the reason row and
        // hides the actual slump row.
        radioGroupScanVerification.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_yes) {
                isPassed = 1;
                edtReason.setText("");
                llReason.setVisibility(View.GONE);
                llRealSlump.setVisibility(View.VISIBLE);
            } else {
                isPassed = 4;
                llReason.setVisibility(View.VISIBLE);
                llRealSlump.setVisibility(View.GONE);
            }
        });

        // The window must be shown before its width is set; on a display 1080 px wide, the width
        // becomes (int)(1080 * 0.9) = 972.
        show();
        // 弹窗宽度设为屏幕宽度的90%
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        d.getSize(size);
        p.width = (int) (size.x * 0.9);
        getWindow().setAttributes(p);
    }
}
