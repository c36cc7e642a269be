/*
 * Base fragment that inflates layoutId, sets up the subclass-supplied toolbar's navigation icon
 * and close click, and on every start tells a ToolbarActivity host to dismiss its progress dialog
 * before calling onContentReady. Subclasses choose the layout, the toolbar and, through the open
 * hooks, the back icon and swipe-back behaviour. popToBackStackEntry removes the fragment in one
 * of two ways: it pops the back stack when the last entry named backStackName is the top entry,
 * and otherwise it commits a remove transaction.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.DrawableIds
import app.core.common.hideKeyboard

/**
 * 这是工具条基类 Fragment
 *
 */
abstract class BaseToolbarFragment : Fragment() {

    /**
     * Set once in onViewCreated from toolbarInstance, and stays null if the subclass supplies no
     * toolbar.
     */
    private var toolbar: Toolbar? = null

    /**
     * Layout resource that onCreateView inflates without attaching it to the container.
     */
    abstract val layoutId: Int

    /**
     * Back stack name that popToBackStackEntry looks for. When it is empty, that method skips the
     * search and removes the fragment directly.
     */
    protected var backStackName: String = ""

    /**
     * 获取工具栏的实例
     */
    abstract val toolbarInstance: Toolbar?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The host's dialog is dismissed before onContentReady, so subclass work there runs with
        // the dialog gone. This happens on each onStart, not only the first.
        notifyHostActivity()
        onContentReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // toolbarInstance is read here, after the view exists, rather than when the fragment is
        // constructed.
        this.toolbar = this.toolbarInstance
        this.toolbar?.let {
            if (shouldShowBackIcon()) {
                it.setNavigationIcon(DrawableIds.velnoza_arrow_back)
            } else {
                it.navigationIcon = null
            }
            it.setNavigationOnClickListener(CloseClickListener(this))
        }
    }

    /**
     * 是否滑动后退
     */
    open fun allowsSwipeBack(): Boolean {
        return false
    }

    /**
     * 是否显示工具栏的返回按钮
     */
    open fun shouldShowBackIcon(): Boolean {
        return true
    }

    /**
     * 内容 View 已经被填充并就绪
     */
    open fun onContentReady() {

    }

    /**
     * 通知宿主 Activity，结束显示进度框
     */
    open fun notifyHostActivity() {
        val hostActivity = activity
        if (hostActivity is ToolbarActivity) {
            hostActivity.dismissProgressDialog()
        }
    }

    /**
     * 出栈，销毁当前 Fragment
     */
    fun popToBackStackEntry() {
        // Hides the keyboard first so it does not stay open over the screen left behind.
        activity?.let { hideKeyboard(it) }
        activity?.run {
            val fragmentManager : FragmentManager? = this.supportFragmentManager
            fragmentManager?.run {
                if (backStackName.isEmpty()) {
                    this.beginTransaction().remove(this@BaseToolbarFragment).commit()
                } else {
                    // 取与 backStackName 同名的最后一条回退栈记录
                    var remoteIndex : Int = -1
                    // The loop never breaks, so remoteIndex ends at the last match. For example,
                    // entries named [A, B, A] with backStackName A give 2.
                    for (index in 0 until this.backStackEntryCount) {
                        if (this.getBackStackEntryAt(index).name == backStackName) {
                            remoteIndex = index
                        }
                    }
                    // Pops only when that last match is the top entry. With [A, B, A], index 2
                    // equals count 3 minus 1, so the stack pops. With [A, B], the match at 0 is
                    // not on top, so the fragment is removed and the back stack stays as it is.
                    if (remoteIndex != -1 && remoteIndex == this.backStackEntryCount - 1) {
                        this.popBackStack()
                    } else {
                        this.beginTransaction().remove(this@BaseToolbarFragment).commit()
                    }
                }
            }
        }
    }
}
