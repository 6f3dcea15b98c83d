/*
 * Shows a full-screen list of pour tasks under a title picked by type, reusing the project car
 * popup layout with its close icon, list and pop_layout ids. The response data goes straight into
 * ProjectPourTaskListAdapter with no row click handler, so rows are display only. The window
 * closes through the close icon, a touch released outside pop_layout, or the back key that focus
 * allows. Nothing is reported back to the caller.
 */
package com.lordato.zczl.views.popupwindow

import android.app.Activity
import android.app.Service
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectPourTaskListAdapter
import com.lordato.zczl.okhttp.response.PourTaskResponse

class ProjectPourTaskWindow(context: Activity, type:String,t: PourTaskResponse?) : PopupWindow(context) {
    private var mMenuView: View = (context.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.project_car_popupwindow, null)
    init {
        val ivClose: AppCompatImageView = mMenuView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
        val txtTitle: AppCompatTextView = mMenuView.findViewById(R.id.txt_title)
        val recyclerView:RecyclerView = mMenuView.findViewById(R.id.recyclerView)

        // Types "0", "1" and "2" pick the titles; any other value keeps the layout's title text.
        when(type){
            "0"-> txtTitle.text = context.getString(R.string.to_be_associated)
            "1"-> txtTitle.text = context.getString(R.string.in_pouring)
            "2"-> txtTitle.text = context.getString(R.string.txt_task_end)
        }
        // A null response or null data leaves the list with no layout manager or adapter, so it
        // shows empty.
        if (t != null) {
            val responseData = t.data
            if (responseData != null) {
                //设置线性布局
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                //设置adapter
                val pourTaskListAdapter = ProjectPourTaskListAdapter(context,responseData,R.layout.item_pour_task_info)
                recyclerView.adapter = pourTaskListAdapter
            }
        }
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        val dw = ColorDrawable(0x32212121)
        this.setBackgroundDrawable(dw)
        // A tap released outside pop_layout closes the window
        mMenuView.setOnTouchListener { v, event ->
            val top: Int = mMenuView.findViewById<View>(R.id.pop_layout).top
            val y: Int = event.y.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                // Example: with pop_layout from 300 to 1500, a release at y 1600 closes the
                // window, while one at y 900 returns false and leaves the touch unconsumed; down
                // and move events return true.
                if (y < top || y > mMenuView.findViewById<View>(R.id.pop_layout).bottom) {
                    dismiss()
                } else {
                    return@setOnTouchListener false
                }
            }
            true
        }
    }
}
