/*
 * Hosts two message tabs, one for upcoming items and one for messages, inside the frMessage
 * container. Both child fragments are created once with this fragment and reused. initData shows
 * the upcoming tab first. Each tab tap flips the selected state of the two labels, swaps the
 * visibility of the underline views view1 and view2, and calls showFragment with that child and
 * its tag.
 */
package com.lordato.zczl.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.BarUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseFragment

class MessageFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created eagerly and kept for the fragment's whole life, so switching tabs reuses the same
     * instances.
     */
    private var messageUpcomingFragment: MessageUpcomingFragment = MessageUpcomingFragment()
    private var messageMsgFragment: MessageMsgFragment = MessageMsgFragment()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_message
    }

    override fun initView() {
        // Sizes the statusBar placeholder to the system status bar height, so the content starts
        // below it.
        requireView().findViewById<TextView>(R.id.statusBar).apply {
            height = BarUtils.getStatusBarHeight()
        }
        // The upcoming tab starts selected, matching the child that initData shows.
        requireView().findViewById<AppCompatTextView>(R.id.tvMessageUpcoming).isSelected = true
        requireView().findViewById<AppCompatTextView>(R.id.tvMessageUpcoming).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvMessageMsg).setOnClickListener(this)
    }

    override fun initData() {
        showFragment(messageUpcomingFragment, "待办", R.id.frMessage)
    }

    override fun onClick(p0: View?) {
        when (p0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvMessageUpcoming) -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvMessageUpcoming).isSelected = true
                requireView().findViewById<AppCompatTextView>(R.id.tvMessageMsg).isSelected = false
                requireView().findViewById<View>(R.id.view1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view2).visibility = View.INVISIBLE
                showFragment(messageUpcomingFragment, "待办", R.id.frMessage)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvMessageMsg) -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvMessageUpcoming).isSelected = false
                requireView().findViewById<AppCompatTextView>(R.id.tvMessageMsg).isSelected = true
                requireView().findViewById<View>(R.id.view1).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.view2).visibility = View.VISIBLE
                showFragment(messageMsgFragment, "消息-消息", R.id.frMessage)
            }
        }
    }
}
