/*
 * Fills one pour-request page from its PourRequestInfo. initView picks the card background from
 * the status, and initData writes the request number, applicant, company, parts, workshop, four
 * volume figures and the last-car flag into the layout. Both methods return at once when the info
 * is null.
 */
package com.lordato.zczl.ui.digitalStirring

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.response.PourRequestInfo

/**
 * One page for a single pour request. Its data comes in through the constructor, not through
 * arguments, so a page the system recreates has none and keeps its layout as it is.
 */
class StirProjectPourRequestItemFragment(private var pourRequestInfo: PourRequestInfo? = null): BaseFragment(), View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.item_pour_request
    }

    override fun initData() {
        val pourRequestInfo = pourRequestInfo ?: return
        // Each label is a string resource followed directly by its value, with no separator added
        // between them.
        requireView().findViewById<TextView>(R.id.tv_pour_page).text = getString(R.string.pour_no)+pourRequestInfo.requestno
        requireView().findViewById<TextView>(R.id.tv_applicant).text = pourRequestInfo.applicationuser
        requireView().findViewById<TextView>(R.id.tv_subcontractor).text = pourRequestInfo.company
        requireView().findViewById<TextView>(R.id.tv_pour_part).text = pourRequestInfo.parts
        // The workshop shows as number/name, so "3" and "East" give "3/East".
        requireView().findViewById<TextView>(R.id.tv_workshop).text = pourRequestInfo.workshopno+"/"+pourRequestInfo.workshopname
        // TextUtils.isEmpty is true for null and for "", so a missing or blank figure shows as
        // "--". For example, a plantotal of "" yields the plantotal label followed by "--". The
        // same rule applies to the three figures below.
        val plantotal = if (TextUtils.isEmpty(pourRequestInfo.plantotal)){
            "--"
        }else{
            pourRequestInfo.plantotal
        }
        requireView().findViewById<TextView>(R.id.tv_application_volume).text = getString(R.string.plantotal)+plantotal
        val actualvalue = if (TextUtils.isEmpty(pourRequestInfo.actualvalue)){
            "--"
        }else{
            pourRequestInfo.actualvalue
        }
        requireView().findViewById<TextView>(R.id.tv_transportation_volume).text = getString(R.string.actualvalue)+actualvalue
        val alreadyvalue = if (TextUtils.isEmpty(pourRequestInfo.alreadyvalue)){
            "--"
        }else{
            pourRequestInfo.alreadyvalue
        }
        requireView().findViewById<TextView>(R.id.tv_poured).text = getString(R.string.alreadyvalue)+alreadyvalue

        val alerttotal = if (TextUtils.isEmpty(pourRequestInfo.alerttotal)){
            "--"
        }else{
            pourRequestInfo.alerttotal
        }
        requireView().findViewById<TextView>(R.id.tv_early_warning_quantity).text = getString(R.string.warning_quantity)+alerttotal
        // Only an islast of 1 reads as yes; 0 or any other value reads as no.
        requireView().findViewById<TextView>(R.id.tv_last_car).text = getString(if (pourRequestInfo.islast == 1)R.string.yes else R.string.no)

    }

    override fun initView() {
        val pourRequestInfo = pourRequestInfo ?: return
        // Status 2 uses the status_2 background and status 4 uses the status_3 one. Every other
        // value, including 1 and 3, falls back to status_1.
        when (pourRequestInfo.status) {
            2 -> requireView().findViewById<LinearLayout>(R.id.cl_pour_task_details).setBackgroundResource(R.drawable.bg_pour_task_status_2)
            4 -> requireView().findViewById<LinearLayout>(R.id.cl_pour_task_details).setBackgroundResource(R.drawable.bg_pour_task_status_3)
            else -> requireView().findViewById<LinearLayout>(R.id.cl_pour_task_details).setBackgroundResource(R.drawable.bg_pour_task_status_1)
        }

    }


    override fun onClick(v: View?) {
    }


}
