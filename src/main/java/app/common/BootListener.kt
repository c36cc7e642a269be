/*
 * Receives boot-time answers as an AppContext listener and republishes a new app version or an
 * announcement into the app's LiveData, which MainActivity observes; postValue accepts the
 * callbacks from any thread.
 */
package app.common

import app.core.AppContext
import app.core.main.AppHolder
import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion

class BootListener : AppContext.Listener {
    override fun onVersion(v: AppVersion) {
        AppHolder.app.versions.postValue(v)
    }

    override fun onAnnounce(v: Announce) {
        AppHolder.app.announcements.postValue(v)
    }

    override fun onFeedback(v: FeedbackReply) {
    }

    override fun onError(code: Int, msg: String) {
    }
}
