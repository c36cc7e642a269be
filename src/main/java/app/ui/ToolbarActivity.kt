/*
 * Base activity that fills in the toolbar found by id once a layout is set, with an optional
 * title, color and back arrow, and manages at most one loading dialog fragment.
 */
package app.ui

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.core.AppContext
import com.velnoza.rocket.R

abstract class ToolbarActivity : AppCompatActivity() {
    /**
     * Zero, the default, leaves the toolbar title untouched; the color below works the same way.
     */
    @StringRes
    open fun getTitleRes(): Int = 0

    @ColorRes
    open fun getToolbarColor(): Int = 0

    open val toolbar: Toolbar? get() = findViewById(R.id.toolbar)

    open fun onNavigationClick() {
        finish()
    }

    /**
     * Only this layout-id overload sets up the toolbar, and a layout without the toolbar id is
     * left as it is.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val t = toolbar ?: return
        if (getTitleRes() != 0) t.setTitle(getTitleRes())
        if (getToolbarColor() != 0) t.setBackgroundColor(ContextCompat.getColor(this, getToolbarColor()))
        t.setNavigationIcon(R.drawable.velnoza_arrow_back)
        // The arrow finishes the activity unless a subclass overrides onNavigationClick.
        t.setNavigationOnClickListener { onNavigationClick() }
    }

    private var progress: LoadingDialogFragment? = null

    /**
     * JvmOverloads gives Java callers the forms that leave out the defaulted arguments.
     */
    @JvmOverloads
    fun showProgressDialog(text: String = getString(R.string.velnoza_loading),
                           color: Int = AppContext.primaryColor, cancelable: Boolean = true) {
        // Dismissing first keeps at most one loading dialog; its tag "progress" lets other code
        // find it.
        dismissProgressDialog()
        progress = LoadingDialogFragment().apply { arguments = bundleOf("text" to text, "color" to color, "cancelable" to cancelable) }
        // commitAllowingStateLoss avoids the exception a plain commit throws once the state has
        // been saved.
        supportFragmentManager.beginTransaction().add(progress!!, "progress").commitAllowingStateLoss()
    }

    fun dismissProgressDialog() {
        progress?.dismissAllowingStateLoss()
        progress = null
    }
}
