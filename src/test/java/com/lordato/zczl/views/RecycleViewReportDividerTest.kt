/*
 * Builds a RecyclerView with a three-column GridLayoutManager and six empty item views, lays it
 * out at 600 by 900 under Robolectric, and collects the item offsets a
 * RecycleViewReportDivider(10, 20, 3) gives each cell. It expects every cell to get 20 at the
 * bottom and none at the top, and 10 on each inner side. The outer edge of each row gets no side
 * gap, and the second row matches the first.
 */
package com.lordato.zczl.views

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordato.zczl.views.recyclerview.RecycleViewReportDivider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecycleViewReportDividerTest {

    @Test
    fun gridCellsLoseTheSideGapAtEachRowsEdges() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = GridLayoutManager(activity, 3)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 6
        }
        activity.setContentView(list)
        // Measuring and laying out the list makes the layout manager create and attach the six
        // item views. Without these two steps the list would have no children, and getChildAt(i)
        // would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 900)

        val divider = RecycleViewReportDivider(10, 20, 3)
        val offsets = (0 until 6).map { i ->
            Rect().also { divider.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }
        }
        assertEquals(listOf(Rect(0, 0, 10, 20), Rect(10, 0, 10, 20), Rect(10, 0, 0, 20)), offsets.take(3))
        assertEquals(offsets.take(3), offsets.drop(3))
    }
}
