/*
 * Modal loading indicator built in code: a translucent dark row holding a tinted animated image
 * and a text label, configured by the "cancelable", "text" and "color" arguments. onCreateView
 * builds the views and stores the image. onCreateDialog registers a show listener that starts the
 * loading animation on that image and keeps the animation in the view's tag, so later shows reuse
 * it. onDismiss clears the transient-state flag and cancels the animation.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.pay.base.dp2px
import app.core.DrawableIds
import app.core.StringIds
import com.velnoza.rocket.R

/**
 * 这是加载框的 Fragment 类
 *
 */
class LoadingDialogFragment : DialogFragment() {

    /**
     * 这是圈圈 View 的实例
     */
    private lateinit var loadingImage: ImageView

    /**
     * 创建 Dialog 页面的实例
     *
     * @param savedInstanceState
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Defaults to true when there are no arguments or the key is absent. Touches outside the
        // dialog still never cancel it, because of setCanceledOnTouchOutside(false) below.
        isCancelable = arguments?.getBoolean("cancelable", true) ?: true

        val dialog :Dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {

            override fun onShow(dialog: DialogInterface?) {
                // Runs when the dialog is shown, by which time onCreateView has assigned the
                // lateinit loadingImage.
                loadingImage.let {
                    // A tag holding an Animation means this view was shown before, so that
                    // instance restarts instead of a new one being loaded.
                    if (it.tag is Animation) {
                        it.startAnimation(it.tag as Animation)
                    } else {
                        it.clearAnimation()
                        val animation = AnimationUtils.loadAnimation(it.context, R.anim.velnoza_loading)
                        it.visibility = View.VISIBLE
                        it.startAnimation(animation)
                        it.tag = animation
                    }
                    // Paired with the false call in onDismiss, so the flag is set only while the
                    // dialog is showing.
                    it.setHasTransientState(true)
                }
            }
        })
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 创建 Dialog 页面的布局 View
     *
     * @param inflater 布局渲染
     * @param container 容器 View
     * @param savedInstanceState 存储下来的状态
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        // The string resource is used only when there are no arguments at all. With arguments
        // present, a missing "text" key yields the given default instead.
        val loadingText: String = arguments?.getString("text", "")
             ?: getString(StringIds.velnoza_loading)

        // A transparent window background lets only the root layout's translucent color show.
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val actRootLayout = LinearLayout(requireContext()).also {
            it.orientation = LinearLayout.HORIZONTAL
            it.gravity = Gravity.CENTER
            it.setBackgroundColor(Color.argb(0x99, 0x22, 0x22, 0x22))

            val padding = dp2px(it.resources, 10f)
            it.setPadding(padding, padding, padding, padding)
        }

        // Tint comes from the "color" argument, 0 when the key is absent or there are no
        // arguments.
        val progressColor = arguments?.getInt("color", 0) ?: 0
        loadingImage = ImageView(requireContext()).also {
            it.setColorFilter(progressColor)
            it.setImageResource(DrawableIds.velnoza_loading)
            actRootLayout.addView(it)
        }

        TextView(requireContext()).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            it.text = loadingText
            it.setTextColor(Color.argb(0xFF, 0xF4, 0xF4, 0xF4))
            actRootLayout.addView(it, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { param ->
                    val margin = dp2px(resources, 10f)
                    param.marginStart = margin
            })
        }
        return actRootLayout
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * 对话框消失后，清除一些痕迹
     *
     * @param dialog 对话框实例
     */
    override fun onDismiss(dialog: DialogInterface) {

        super.onDismiss(dialog)

        loadingImage.setHasTransientState(false)
        // The safe call skips cancel when no animation is attached to the view.
        loadingImage.animation.let { it?.cancel() }
    }
}
