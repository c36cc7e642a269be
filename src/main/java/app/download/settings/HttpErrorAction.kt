package app.download.settings

import com.velnoza.rocket.R

class HttpErrorAction(
        private val owner: UpdateActivity
) :(Int) -> Unit {
    /**
     * The code is unused; every error shows the same toast.
     */
    override fun invoke(code: Int) {
        owner.hideLoading()
        owner.showToast(R.string.http_io_exception)
    }
}
