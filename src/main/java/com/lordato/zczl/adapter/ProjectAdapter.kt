/*
 * Pages through a fixed list of fragments supplied at construction, and page count, item lookup
 * and title all index that same list.
 */
package com.lordato.zczl.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ProjectAdapter:FragmentPagerAdapter {
    private val fragments: ArrayList<Fragment>

    constructor(fm: FragmentManager, frs: ArrayList<Fragment>) : super(fm){
        fragments = frs
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * The position comes from the pager within 0 until getCount(), so it indexes the list
     * directly.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles use the zero-based position, so the first page reads Sezione 0.
        return "Sezione $position"
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }
}
