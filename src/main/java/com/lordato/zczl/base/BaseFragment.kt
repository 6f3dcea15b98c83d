/*
 * Mirrors the activity base for fragments: the view is inflated from the subclass layout, and once
 * the host activity is created the initView and initData hooks run in that order. It keeps its own
 * lazily built loading dialog, tied to the host activity. Its tag-based fragment switcher works on
 * the host activity's fragment manager rather than a child manager.
 */
package com.lordato.zczl.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lordato.zczl.R
import com.lordato.zczl.utils.MaterialDialogUtils

abstract class BaseFragment : Fragment() {

    private var dialog: MaterialDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    /**
     * The hooks run here so the view already exists and the host activity has been created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    open fun toActivity(cls: Class<*>) {
        // Returns quietly when detached, since requireActivity would throw.
        if (activity == null) return
        requireActivity().startActivity(Intent(activity, cls))
    }

    fun showDialog() {
        showDialog(null)
    }

    /**
     * Follows the same reuse rules as the activity version, but requireActivity throws if this is
     * called while the fragment is detached.
     */
    fun showDialog(title: String?) {
        if (dialog != null) {
            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                if (!dialog!!.isShowing && dialog != null) {
                    dialog!!.show()
                }
            }
        } else {
            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                dialog =
                    MaterialDialogUtils.showLoadingDialog(
                        requireActivity(),
                        title,
                        R.layout.dialog_loading,
                        MaterialDialogUtils.lineScalePulseOutRapidIndicator
                    )
                if (dialog != null) {
                    dialog!!.show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog so it does not outlive the fragment.
        dismissDialog()
    }

    /**
     * 关闭dialog
     */
    fun dismissDialog() {
        if (dialog != null) {
            if (dialog?.isShowing == true && dialog != null) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * 使用Fragment作为内容展示
     */
    /**
     * 当前显示的fragment
     */
    private var currentContentFragmentTag: String? = null

    fun showFragment(fragment: Fragment?, tag: String, view: Int) {
        // fm is null when the fragment is detached. The safe calls below then skip every fragment
        // step, and only the tag is stored.
        val fm = if (activity != null) requireActivity().supportFragmentManager else null
        val ft = fm?.beginTransaction()
        if (currentContentFragmentTag != null) {
            val currentContentFragment =
                fm?.findFragmentByTag(currentContentFragmentTag)
            if (currentContentFragment != null && ft != null) ft.hide(currentContentFragment)
        }

        var fg: Fragment? = fm?.findFragmentByTag(tag)
        if (fg == null) {
            fg = fragment
        }

        if (fg != null && fg.isAdded) {
            ft?.show(fg)
        } else {
            ft?.add(view, fg!!, tag)
        }

        // 注意不管fragmet是新建还是从FragmentStack中获取，都必须提交事务
        // 另外需要注意 FragmentManager 的 commit() 方法必须要在Activity.onSaveInstanceState()
        // 之前调用，否则会抛出IllegalStateException ， 改用ft.commitAllowingStateLoss()
        ft?.commitAllowingStateLoss()
        currentContentFragmentTag = tag
    }
}
