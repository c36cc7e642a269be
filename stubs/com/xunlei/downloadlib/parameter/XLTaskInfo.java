/* Stand-in for the closed native download SDK (com.xunlei.downloadlib): a task's state as XLTaskHelper.getTaskInfo reports it. */
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    /** 0 idle/stopped/unknown, 1 downloading, 2 finished, 3 failed. */
    public int mTaskStatus;
    public long mFileSize;
    public long mDownloadSize;
    public long mDownloadSpeed;
}
