/*
 * Base pay screen: it loads an offer through PayViewModel, shows its products in a three-column
 * grid with a pay-mode selector, and requests an order for the chosen product and mode. Results
 * come back only through the view model's LiveData: showData fills the grid and unlocks paying,
 * each order is handed to a new background thread, and loading and showError switch the progress
 * dialog and retry layout. The activity sits in ErrorCallbackRegistry from onCreate to onDestroy
 * to receive onError and onWarning.
 */
package app.pay.ui

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.api.HttpRequests
import app.modules.main.UserSession
import app.pay.PayLoginListener
import app.ui.ToolbarActivity
import app.pay.base.createButtonBackground
import app.pay.base.dp2px
import app.pay.ui.ErrorCallbackRegistry.ErrorListener
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.PayModelSelector
import com.velnoza.app.pay.Product
import com.velnoza.app.pay.Show
import com.velnoza.app.pay.WeChatPayOrder
import com.velnoza.rocket.R
import com.velnoza.rocket.alipay.RocketPayActivity
import kotlin.concurrent.thread

/**
 * 支付页面
 */
abstract class PayActivity : ToolbarActivity(), ErrorListener {

    override fun getToolbarColor() = R.color.velnoza_primary
    override val toolbar: Toolbar
        get() = findViewById(R.id.velnozaToolbar)
    override fun getTitleRes() = R.string.velnoza_pay

    /**
     * Assigned first thing in onCreate, before any observer or listener reads it; reading it
     * earlier throws.
     */
    lateinit var viewModel: PayViewModel

    /**
     * Set only by the product click listener, and only for products with a non-empty ID; while
     * null, tapping pay does nothing.
     */
    var selectedProduct: Product? = null

    /**
     * Read by onError and onWarning to report the WeChat outcome; when null they only show a
     * toast.
     */
    var wechatOrder: WeChatPayOrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.velnoza_activity_pay)

        viewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)
        // Each offer makes the selector visible and the pay button clickable, replaces the grid
        // contents, then preselects the product and pay mode the offer names.
        viewModel.showData.observe(this) {
            val show = it as Show
            showPayModeSelector()
            val productRecyclerView = findViewById<RecyclerView>(R.id.productListView)
            val adapter = productRecyclerView.adapter as ProductAdapter
            // The old items are copied before the in-place clear because DiffUtil needs the
            // previous list; diffing the mutated list against itself would dispatch no updates.
            val list = ArrayList<Product>().also { l -> l.addAll(adapter.products) }
            adapter.products.clear()
            adapter.products.addAll(show.getProducts())
            DiffUtil.calculateDiff(adapter.ProductDiffCallback(list, adapter.products)).dispatchUpdatesTo(adapter)

            var position = -1
            // Every match overwrites position, so with duplicate IDs the last wins; e.g. IDs [a,
            // b, c] with offer ID b give position 1. With no match it stays -1 and nothing is
            // selected.
            show.getProducts().forEachIndexed { index, product ->
                if (product.getProductID() == show.getProductID()) {
                    position = index
                }
            }
            if (position >= 0 && adapter.itemCount > position) {
                adapter.selectItem(position)
            }

            val selector = findViewById<PayModelSelector>(R.id.payModeSelector)
            // Pay ID 2 selects WeChat only if that method is enabled; any other ID, or WeChat
            // disabled, falls back to Alipay when it is enabled.
            if (show.getPayID() == 2 && selector.weChatPayChecked) {
                selector.selectWeChatPay()
            } else if (selector.aliPayChecked) {
                selector.selectAliPay()
            }
        }
        // Each posted order starts a new thread through the companion helpers, keeping the payment
        // SDK call off the main thread.
        viewModel.aliOrder.observe(this) {
            showAliPayOrder(this, it as AliPayOrder)
        }
        viewModel.wechatOrder.observe(this) {
            showWeChatPayOrder(this, it as WeChatPayOrder)
        }
        viewModel.messageRes.observe(this) {
            Toast.makeText(this, it as Int, Toast.LENGTH_SHORT).show()
        }

        viewModel.message.observe(this) { Toast.makeText(this, it as String, Toast.LENGTH_SHORT).show() }
        // 0 is the value the pay button sets before a request; any other value dismisses the
        // dialog.
        viewModel.loading.observe(this) {
            if (it == 0) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        }
        viewModel.showError.observe(this) {
            if (it as Boolean) {
                showRetryLayout()
            } else {
                showPayLayout()
            }
        }

        findViewById<RecyclerView>(R.id.productListView).adapter = ProductAdapter().apply {
            clickListener = object : ProductAdapter.ProductClickListener {
                override fun onProductClick(product: Product) {
                    if (product.getProductID().isNotEmpty()) {
                        selectedProduct = product
                    }
                }
            }
            // If the adapter already holds a valid selection when built, the listener fires for it
            // so selectedProduct matches the highlighted item without a tap.
            if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition < products.size) {
                clickListener?.onProductClick(products[selectedPosition])
            }
        }
        findViewById<Button>(R.id.pay).setOnClickListener {
            // With no product selected the click returns silently. Mode 2 requests a WeChat order
            // and mode 1 an Alipay order; loading 0 keeps the progress dialog up until the view
            // model changes it.
            val productID = selectedProduct?.getProductID() ?: return@setOnClickListener
            when (findViewById<PayModelSelector>(R.id.payModeSelector).getCurrentPay()) {
                2 -> {
                    viewModel.loading.value = 0
                    HttpRequests.enqueuePay(PayConfig.cache, WeChatOrderCallback(viewModel, productID))
                }
                1 -> {
                    viewModel.loading.value = 0
                    HttpRequests.enqueuePay(PayConfig.cache, AliPayOrderCallback(viewModel, productID))
                }
                else -> Toast.makeText(this@PayActivity, R.string.velnoza_pay_mode_error, Toast.LENGTH_SHORT).show()
            }
        }

        // Precondition: the concrete activity must be a RocketPayActivity, otherwise this cast
        // throws.
        val activity = this as RocketPayActivity
        // 未登录时在工具栏显示注册/登录入口
        if (!UserSession.isLoggedIn()) {
            val loginView = TextView(activity)
            loginView.setTextColor(Color.WHITE)
            loginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            loginView.text = activity.getString(R.string.register) + "/" + activity.getString(R.string.login)
            loginView.gravity = Gravity.CENTER
            val padding = dp2px(loginView.resources, 5f)
            loginView.setPadding(padding, 0, padding, 0)
            loginView.setOnClickListener(PayLoginListener(activity))
            activity.statusView = loginView
        }
        // Whatever statusView is present, built above or set earlier, is pinned to the toolbar's
        // end, vertically centred, 15dp from the edge.
        activity.statusView?.also {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            params.marginEnd = dp2px(resources, 15f)
            findViewById<FrameLayout>(R.id.velnozaToolbarLayout).addView(it, params)
        }

        // A missing intent or extra counts as empty; the title is then INVISIBLE rather than GONE,
        // so it keeps its space in the layout.
        val payTitle: CharSequence = activity.intent?.getStringExtra("pay_title") ?: ""
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        if (payTitle.isNotEmpty()) {
            titleTextView.text = payTitle
            titleTextView.visibility = View.VISIBLE
        } else {
            titleTextView.visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.pay).background =
            createButtonBackground(this, R.color.velnoza_primary, R.color.velnoza_primary_dark)
        val productRecyclerView = findViewById<RecyclerView>(R.id.productListView)
        productRecyclerView.layoutManager = GridLayoutManager(this, 3)
        // A zero change duration removes the crossfade when an item is rebound, such as on
        // selection changes.
        productRecyclerView.itemAnimator?.changeDuration = 0
        productRecyclerView.addItemDecoration(SpaceItemDecoration(10, 10))

        val tips = ArrayList<ColoredText>()
        // Logged-out users get three tips with the first in red; logged-in users get two with the
        // second in red. Each string receives its numbering prefix, such as "1、", as a format
        // argument.
        val tipArray = if (UserSession.isLoggedIn()) {
            arrayOf(
                ColoredText(activity.getString(R.string.pay_description_3, "1、"), Color.argb(255, 102, 102, 102)),
                ColoredText(activity.getString(R.string.pay_description_2, "2、"), Color.argb(255, 255, 34, 34))
            )
        } else {
            arrayOf(
                ColoredText(activity.getString(R.string.pay_description_1, "1、"), Color.argb(255, 255, 34, 34)),
                ColoredText(activity.getString(R.string.pay_description_3, "2、"), Color.argb(255, 102, 102, 102)),
                ColoredText(activity.getString(R.string.pay_description_2, "3、"), Color.argb(255, 102, 102, 102))
            )
        }
        tips.addAll(tipArray)
        val tipMargin = dp2px(resources, 5f)
        tips.forEachIndexed { index, tip ->
            val tipView = TextView(this)
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tipView.setTextColor(tip.color)
            tipView.text = tip.text
            tipView.gravity = Gravity.START
            val tipsLayout = findViewById<LinearLayout>(R.id.tipsLayout)
            // Only tips after the first get a 5dp top margin, so the list starts flush with its
            // container.
            if (index > 0) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, tipMargin, 0, 0)
                tipsLayout.addView(tipView, params)
            } else {
                tipsLayout.addView(tipView)
            }
        }

        // Both methods are enabled and shown here; the showData observer reads these flags when
        // choosing a method.
        val selector = findViewById<PayModelSelector>(R.id.payModeSelector)
        selector.aliPayChecked = true
        selector.findViewById<LinearLayout>(R.id.aliPay).visibility = View.VISIBLE
        selector.weChatPayChecked = true
        selector.findViewById<LinearLayout>(R.id.weChatPay).visibility = View.VISIBLE

        findViewById<Button>(R.id.retry).background =
            createButtonBackground(this, R.color.velnoza_primary, R.color.velnoza_primary_dark)
        findViewById<Button>(R.id.retry).setOnClickListener {
            viewModel.loadShow()
        }
        // The selector stays hidden and the pay button unclickable until the first offer arrives
        // through showData.
        findViewById<PayModelSelector>(R.id.payModeSelector).isVisible = false
        findViewById<Button>(R.id.pay).isClickable = false
        showPayLayout()
        viewModel.loadShow()
        ErrorCallbackRegistry.addCallback(this)
    }

    override fun onDestroy() {
        // Pairs with addCallback in onCreate; without it the registry keeps a reference to the
        // destroyed activity.
        ErrorCallbackRegistry.callbacks.remove(this)
        super.onDestroy()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    fun showPayLayout() {
        findViewById<LinearLayout>(R.id.retryLayout).isGone = true
        findViewById<ScrollView>(R.id.payLayout).isVisible = true
    }

    /**
     * Any error shows the failure toast; a held WeChat order is reported with method code 2 and
     * the error code as text.
     */
    override fun onError(code: Int, message: String) {
        Toast.makeText(this, R.string.velnoza_pay_error, Toast.LENGTH_SHORT).show()
        // 微信支付
        wechatOrder?.also {
            viewModel.reportPayResult(2, it.orderID, code.toString(), message)
        }
    }

    /**
     * A warning is treated as a completed payment: success toast, report of the held WeChat order
     * if any, then the screen closes.
     */
    override fun onWarning(code: Int, message: String) {
        Toast.makeText(this, R.string.velnoza_pay_successful, Toast.LENGTH_SHORT).show()
        // 微信支付
        wechatOrder?.also {
            viewModel.reportPayResult(2, it.orderID, code.toString(), message)
        }
        finish()
    }

    companion object {
        /**
         * thread starts the callable at once on a new thread per order; nothing joins or cancels
         * it.
         */
        private fun showAliPayOrder(activity: PayActivity, order: AliPayOrder) {
            thread(block = AliPayCallable(activity, order))
        }

        private fun showWeChatPayOrder(activity: PayActivity, order: WeChatPayOrder) {
            thread(block = WeChatPayCallable(activity, order))
        }
    }

    private fun showRetryLayout() {
        findViewById<LinearLayout>(R.id.retryLayout).isGone = false
        findViewById<ScrollView>(R.id.payLayout).isVisible = false
    }

    private fun showPayModeSelector() {
        findViewById<PayModelSelector>(R.id.payModeSelector).isVisible = true
        findViewById<Button>(R.id.pay).isClickable = true
    }
}
