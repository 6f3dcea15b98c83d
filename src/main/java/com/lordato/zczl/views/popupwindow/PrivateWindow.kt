/*
 * Shows a full-screen agreement window whose WebView loads the given url, and reports 0 for cancel
 * or 1 for agree, each before dismiss().
 */
package com.lordato.zczl.views.popupwindow

import android.app.Service
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.manager.WebViewManager

class PrivateWindow(context: Context, url:String,callbacks:(Int)->Unit) : PopupWindow(context) {
    private var mMenuView: View = (context.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.private_popupwindow, null)
    init {
        val btnCancel: AppCompatTextView = mMenuView.findViewById(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            callbacks(0)
            dismiss()
        }
        val btnAgree: AppCompatTextView = mMenuView.findViewById(R.id.btn_agree)
        btnAgree.setOnClickListener {
            callbacks(1)
            dismiss()
        }
        val serviceAgreement: WebView = mMenuView.findViewById(R.id.serviceAgreement)
        WebViewManager.getInstance().webConfiguration(context,serviceAgreement,url,{},{},{})
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Without focus this window does not take the back key, and no dismiss listener is set, so
        // within this class only the two buttons close it and each sends a code.
        this.isFocusable = false
        val dw = ColorDrawable(-0x50000000)
        this.setBackgroundDrawable(dw)

    }
}
