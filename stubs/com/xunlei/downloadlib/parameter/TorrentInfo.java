/* Stand-in for the closed native download SDK (com.xunlei.downloadlib): a parsed .torrent as XLTaskHelper.getTorrentInfo reports it. */
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    /** info.name for a multi-file torrent, "" for a single file. */
    public String mMultiFileBaseFolder = "";
    public TorrentFileInfo[] mSubFileInfo = new TorrentFileInfo[0];
}
