/*
 * Pages over a fixed list of StirProjectPourTaskItemFragment instances. The page count equals the
 * list size, and each title is built from its zero-based position, so page 0 is titled "Sezione
 * 0".
 */
package com.lordato.zczl.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.lordato.zczl.ui.digitalStirring.StirProjectPourTaskItemFragment

import java.util.ArrayList

class StirProjectAdapter(fm: FragmentManager, frs: ArrayList<StirProjectPourTaskItemFragment>) :
    FragmentPagerAdapter(fm) {
    private val fragments = frs
    override fun getCount(): Int = fragments.size
    override fun getItem(position: Int): Fragment = fragments[position]
    override fun getPageTitle(position: Int): CharSequence? = "Sezione $position"

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)

    }
}
