/*
 * Supplies a shared activity skeleton: onCreate inflates the subclass layout, optionally applies a
 * coloured status bar, then calls the subclass hooks in a fixed order. It keeps one lazily built
 * loading dialog per activity. It swaps fragments inside a container by tag, hiding the one shown
 * before. Runtime-permission results go to the Permission helper as either all granted or at least
 * one denied, and onDestroy closes the dialog.
 */
package com.lordato.zczl.base

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.android.huangl.permission.Permission
import com.gyf.immersionbar.ImmersionBar
import com.lordato.zczl.R
import com.lordato.zczl.utils.MaterialDialogUtils

abstract class BaseActivity : FragmentActivity() {

    /**
     * Loading dialog built by the first showDialog call and reused afterwards; it stays null until
     * then, or if the helper returns null.
     */
    private var dialog: MaterialDialog? = null

    /**
     * 是否单独处理titlebar
     */
    var isShowBar: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())

        // isShowBar is read during onCreate, so a subclass must set it to false before
        // super.onCreate runs (for example in a property initializer) to skip the default bar.
        if (isShowBar) {
            setImmersionBar(R.color.normalBg, true)
        }
        // The hooks run after setContentView so the views exist. initImmersionBar runs after the
        // default bar, so its settings take effect over it, and initData always follows initView.
        initImmersionBar()
        initView()
        initData()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun initImmersionBar()

    protected abstract fun initView()

    protected abstract fun initData()

    /**
     * Makes the status and navigation bars transparent and lets content draw behind them; isBlack
     * picks dark status-bar text. The activity argument must be non-null.
     */
    open fun transStatusBar(activity: Activity?, isBlack: Boolean) {
        ImmersionBar.with(activity!!)
            .fitsSystemWindows(false)
            .transparentStatusBar()
            .transparentNavigationBar()
            .navigationBarDarkIcon(true)
            .fullScreen(false)
            //顶部字体根据页面需求变白
            .statusBarDarkFont(isBlack)
            .init()
    }

    //设置状态栏颜色并根据其颜色设置字体的颜色深浅
    protected fun setImmersionBar(color: Int, b: Boolean) {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(color)
            .keyboardEnable(false)
            .statusBarDarkFont(b)
            .init() //初始化，每一个界面都必须要调用这个方法进行初始化
    }

    protected fun toActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    /**
     * Creates the dialog once and then reuses it, so the title only counts on the first call; a
     * later call with another title shows the first dialog. While the activity is finishing or
     * destroyed, nothing is shown.
     */
    fun showDialog(title: String?) {
        if (dialog != null) {
            if (!isFinishing && !isDestroyed) {
                if (!dialog!!.isShowing && dialog != null) {
                    dialog!!.show()
                }
            }
        } else {
            if (!isFinishing && !isDestroyed) {
                dialog = MaterialDialogUtils.showLoadingDialog(
                    this,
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

    /**
     * Dismisses only a showing dialog and keeps the object for the next showDialog.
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

    /**
     * Shows one fragment in the container view. It hides the fragment last shown through this
     * method, reuses a fragment already added under tag, and otherwise adds the passed one.
     * Example: showFragment(a, "A", id) then showFragment(b, "B", id) hides A and adds B; calling
     * again with "A" hides B and shows A without recreating it.
     */
    fun showFragment(fragment: Fragment?, tag: String, view: Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (currentContentFragmentTag != null) {
            val currentContentFragment = fm.findFragmentByTag(
                currentContentFragmentTag
            )
            currentContentFragment?.let { ft.hide(it) }
        }
        var fg: Fragment? = fm.findFragmentByTag(tag)
        // The passed fragment is used only when none is registered under this tag.
        if (fg == null) {
            fg = fragment
        }
        if (fg != null && fg.isAdded) {
            ft.show(fg)
        } else {
            ft.add(view, fg!!, tag)
        }
        // 注意不管fragmet是新建还是从FragmentStack中获取，都必须提交事务
        // 另外需要注意 FragmentManager 的 commit() 方法必须要在Activity.onSaveInstanceState()
        // 之前调用，否则会抛出IllegalStateException ， 改用ft.commitAllowingStateLoss()
        ft.commitAllowingStateLoss()
        // Stored after the commit so the next call knows which fragment to hide.
        currentContentFragmentTag = tag
    }

    /**
     * Uses commit(), not commitAllowingStateLoss(), so it must be called before the activity state
     * is saved.
     */
    fun remove(tag: String) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Collects each permission whose result is not granted; an empty grantResults array leaves
        // this list empty, and that counts as success.
        val faiList: MutableList<String> = ArrayList()
        if (grantResults.isNotEmpty()) {
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    faiList.add(permissions[i])
                }
            }
        }
        // A single denial reports failure for the whole requestCode.
        if (faiList.size > 0) {
            Permission.onFaildRPermissionsResult(requestCode)
        } else {
            Permission.onRequestPermissionsResult(requestCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog is not left on the destroyed window.
        dismissDialog()

        if (supportFragmentManager.fragments != null && supportFragmentManager.fragments.size > 0) {
            supportFragmentManager.fragments.clear()
        }
    }

    fun showDialog() {
        showDialog(null)
    }
}
