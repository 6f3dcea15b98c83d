/*
 * Shows a full-screen list of project cars under a title picked by type, closed by the close icon,
 * a touch released outside pop_layout, or any row tap. The response list goes straight into
 * ProjectCarListAdapter. Only when type is "2" does a row tap first open WebViewActivity with a
 * url built from that row's car fields. Nothing is reported back to the caller.
 */
package com.lordato.zczl.views.popupwindow

import android.app.Activity
import android.app.Service
import android.content.Intent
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
import com.lordato.zczl.adapter.ProjectCarListAdapter
import com.lordato.zczl.okhttp.response.CarListInfoResponse
import com.lordato.zczl.ui.activity.WebViewActivity

class ProjectCarWindow(context: Activity, type:String,t: CarListInfoResponse?) : PopupWindow(context) {

    private var mMenuView: View = (context.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.project_car_popupwindow,null)

    init {
        val ivClose: AppCompatImageView = mMenuView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
        val txtTitle: AppCompatTextView = mMenuView.findViewById(R.id.txt_title)
        val recyclerView:RecyclerView = mMenuView.findViewById(R.id.recyclerView)

        // A type other than "1", "2" or "3" leaves the title text set by the layout.
        when(type){
            "1"-> txtTitle.text = context.getString(R.string.txt_car_type4)
            "2"-> txtTitle.text = context.getString(R.string.txt_car_type5)
            "3"-> txtTitle.text = context.getString(R.string.txt_car_type3)
        }
        // When the response or its data is null the RecyclerView gets no layout manager or
        // adapter, so the window opens with an empty list.
        if (t != null) {
            val carList = t.data
            if (carList != null) {
                //设置线性布局
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    //设置adapter
                val projectCarListAdapter = ProjectCarListAdapter(context,carList,R.layout.item_project_car_list)
                recyclerView.adapter = projectCarListAdapter
                projectCarListAdapter.setOnItemClickListener { _, _, position ->
                    //打开车辆申请编辑页
                    if (type=="2"){
                        // The position comes from the adapter built on this same t.data list, so
                        // it indexes the tapped car; a null entry skips the launch, but the window
                        // still closes.
                        val carItemInfo = t.data?.get(position)
                        if (carItemInfo!=null){
                            // The query carries the row's cartype_name, car_number, ability,
                            // car_id and cartype as carName, carNumber, carLoad, car_id and
                            // car_type.
                            val url = "http://app.example/web/index.html#/carapplyEdit?is_app=1&carName="+carItemInfo.cartype_name+
                                "&carNumber="+ carItemInfo.car_number +"&carLoad=" + carItemInfo.ability + "&car_id="+
                                    carItemInfo.car_id+"&car_type="+carItemInfo.cartype
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("url", url)
                            context?.startActivity(intent)
                        }
                    }
                    // Runs for every row tap whatever the type, so with type "1" or "3" a tap only
                    // closes the window.
                    dismiss()
                }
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
                // A release above the top or below the bottom of pop_layout closes the window, a
                // release inside returns false, and other actions are consumed by the true below.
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
