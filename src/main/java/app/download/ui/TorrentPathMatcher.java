/*
 * Acts as a one-argument Kotlin predicate over TorrentTask. Each call compares the given task's
 * torrent path with the stored target task's torrent path, using Kotlin's null-tolerant equality
 * check.
 */
package app.download.ui;

import com.velnoza.rocket.bean.TorrentTask;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TorrentPathMatcher extends Lambda<Boolean> implements Function1<TorrentTask, Boolean> {
    /**
     * Selects the branch in invoke. Only 0 and 1 are handled, and any other value makes invoke
     * throw NullPointerException.
     */
    public final int mode;
    /**
     * Declared as Object but cast to TorrentTask on every call, so a target of another type fails
     * with ClassCastException when invoke runs, not at construction.
     */
    public final Object target;

    // Both modes match tasks whose torrent path equals the target's.
    @Override
    public final Boolean invoke(TorrentTask torrentTask) {
        int i = this.mode;
        if (i == 0) {
            return Intrinsics.areEqual(torrentTask.getTorrent().getTorrentPath(), ((TorrentTask) this.target).getTorrent().getTorrentPath());
        }
        if (i == 1) {
            return Intrinsics.areEqual(torrentTask.getTorrent().getTorrentPath(), ((TorrentTask) this.target).getTorrent().getTorrentPath());
        }
        throw null;
    }

    public TorrentPathMatcher(int mode, Object target) {
        // Arity 1 tells the Kotlin Lambda base that this function takes one argument.
        super(1);
        this.mode = mode;
        this.target = target;
    }
}
