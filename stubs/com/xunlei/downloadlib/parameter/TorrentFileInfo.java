/* Stand-in for the closed native download SDK (com.xunlei.downloadlib): one file of a parsed .torrent. */
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public int mFileIndex;
    public String mFileName;
    public long mFileSize;
}
