/*
 * Stand-in for the closed native download SDK (com.xunlei.downloadlib), which no package registry serves.
 * It does real work on local files, with no network:
 *  - .torrent files are parsed with com.dampcake:bencode; the info-hash is the SHA-1 of the re-encoded info dict.
 *  - a magnet (xt=urn:btih:, hex or base32) resolves to the .torrent anywhere under the seed folder whose
 *    info-hash matches; it is written to savePath/fileName (temp file + rename), then status 2 (no match: 3).
 *  - a torrent task copies the selected files of the payload kept in the seed folder, laid out as a BitTorrent
 *    client keeps it (<seed>/<name> for one file, <seed>/<name>/<path...> for several), to savePath/<path...>
 *    in chunks on a worker thread, then status 2 (missing or short seed file, IO error: 3). A partial file is
 *    kept on stop and continued on the next start.
 * Settings (system properties): xl.seed.dir = seed folder (default <filesDir>/xl-seed once init ran);
 * xl.rate = copy rate in bytes/s (default 1 MiB/s, 0 = unthrottled). Piece hashes are not checked.
 */
package com.xunlei.downloadlib;

import android.content.Context;

import com.dampcake.bencode.Bencode;
import com.dampcake.bencode.Type;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class XLTaskHelper {
    private static volatile XLTaskHelper instance;
    private static volatile File filesDir;
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    public static void init(Context ctx) {
        filesDir = ctx.getFilesDir();
    }

    public static XLTaskHelper instance() {
        if (instance == null) {
            synchronized (XLTaskHelper.class) {
                if (instance == null) instance = new XLTaskHelper();
            }
        }
        return instance;
    }

    public long addMagnetTask(String url, final String savePath, final String fileName) {
        final String hash = btih(url);
        if (hash == null) return -1;
        return start(new Task() {
            void work() throws Exception {
                File found = null;
                for (File f : torrentFiles()) {
                    Meta m = parse(f);
                    if (m != null && hash.equals(m.infoHash)) { found = f; break; }
                }
                if (found == null) { status = 3; return; }
                byte[] bytes = Files.readAllBytes(found.toPath());
                File target = new File(savePath, fileName);
                target.getParentFile().mkdirs();
                File tmp = new File(target.getParentFile(), fileName + ".xltmp");
                Files.write(tmp.toPath(), bytes);
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                fileSize = downloaded = bytes.length;
                status = 2;
            }
        });
    }

    public long addTorrentTask(String torrentPath, final String savePath, int[] deselectIndexs) {
        final Meta m = torrentPath == null ? null : parse(new File(torrentPath));
        if (m == null) return -1;
        Set<Integer> skip = new HashSet<>();
        if (deselectIndexs != null) for (int i : deselectIndexs) skip.add(i);
        final List<Integer> selected = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < m.lengths.length; i++) {
            if (!skip.contains(i)) { selected.add(i); total += m.lengths[i]; }
        }
        Task task = new Task() {
            void work() throws Exception {
                File seed = seedDir();
                if (seed == null) { status = 3; return; }
                File from = m.multi ? new File(seed, m.name) : seed;
                long present = 0;
                for (int i : selected) {
                    File in = m.file(from, i);
                    if (!in.isFile() || in.length() < m.lengths[i]) { status = 3; return; }
                    present += Math.min(m.file(new File(savePath), i).length(), m.lengths[i]);
                }
                downloaded = present;
                long rate = Long.getLong("xl.rate", 1L << 20);
                byte[] buf = new byte[(int) (rate > 0 ? Math.max(1024, Math.min(65536, rate / 8)) : 65536)];
                long begin = System.currentTimeMillis(), windowStart = begin, windowBytes = 0, copied = 0;
                for (int i : selected) {
                    File out = m.file(new File(savePath), i);
                    long have = out.length(), len = m.lengths[i];
                    if (have >= len && out.exists()) continue;
                    out.getParentFile().mkdirs();
                    try (RandomAccessFile in = new RandomAccessFile(m.file(from, i), "r");
                         RandomAccessFile o = new RandomAccessFile(out, "rw")) {
                        in.seek(have);
                        o.seek(have);
                        while (have < len) {
                            if (stopped) return;
                            int n = in.read(buf, 0, (int) Math.min(buf.length, len - have));
                            if (n < 0) throw new EOFException(in.toString());
                            o.write(buf, 0, n);
                            have += n;
                            copied += n;
                            windowBytes += n;
                            downloaded += n;
                            long now = System.currentTimeMillis();
                            if (now - windowStart >= 1000) {
                                speed = windowBytes * 1000 / (now - windowStart);
                                windowStart = now;
                                windowBytes = 0;
                            }
                            if (rate > 0) {
                                long ahead = copied * 1000 / rate - (now - begin);
                                if (ahead > 0) Thread.sleep(ahead);
                            }
                        }
                    }
                }
                status = 2;
            }
        };
        task.fileSize = total;
        return start(task);
    }

    public void startDcdn(long taskId, int fileIndex) {
    }

    public void stopTask(long taskId) {
        Task t = tasks.remove(taskId);
        if (t == null) return;
        t.stopped = true;
        t.thread.interrupt();
        try {
            t.thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = new XLTaskInfo();
        Task t = tasks.get(taskId);
        if (t != null) {
            info.mTaskStatus = t.status;
            info.mFileSize = t.fileSize;
            info.mDownloadSize = t.downloaded;
            info.mDownloadSpeed = t.status == 1 ? t.speed : 0;
        }
        return info;
    }

    public TorrentInfo getTorrentInfo(String torrentPath) {
        TorrentInfo info = new TorrentInfo();
        Meta m = torrentPath == null ? null : parse(new File(torrentPath));
        if (m == null) return info;
        info.mMultiFileBaseFolder = m.multi ? m.name : "";
        info.mSubFileInfo = new TorrentFileInfo[m.lengths.length];
        for (int i = 0; i < m.lengths.length; i++) {
            TorrentFileInfo f = new TorrentFileInfo();
            f.mFileIndex = i;
            f.mFileName = m.paths[i][m.paths[i].length - 1];
            f.mFileSize = m.lengths[i];
            info.mSubFileInfo[i] = f;
        }
        return info;
    }

    private long start(Task task) {
        long id = ids.incrementAndGet();
        task.thread = new Thread(task, "xl-task-" + id);
        task.thread.setDaemon(true);
        tasks.put(id, task);
        task.thread.start();
        return id;
    }

    private abstract static class Task implements Runnable {
        volatile int status = 1;
        volatile long fileSize, downloaded, speed;
        volatile boolean stopped;
        Thread thread;

        abstract void work() throws Exception;

        public void run() {
            try {
                work();
            } catch (Exception e) {
                if (!stopped) status = 3;
            }
            speed = 0;
        }
    }

    /** What a .torrent holds: file i lives at paths[i] (below name for a multi-file torrent) with lengths[i] bytes. */
    private static final class Meta {
        String name, infoHash;
        boolean multi;
        String[][] paths;
        long[] lengths;

        File file(File base, int i) {
            for (String part : paths[i]) base = new File(base, part);
            return base;
        }
    }

    @SuppressWarnings("unchecked")
    private static Meta parse(File file) {
        try {
            Bencode bencode = new Bencode(true);
            Map<String, Object> root = bencode.decode(Files.readAllBytes(file.toPath()), Type.DICTIONARY);
            Map<String, Object> info = (Map<String, Object>) root.get("info");
            Meta m = new Meta();
            m.infoHash = hex(MessageDigest.getInstance("SHA-1").digest(bencode.encode(info)));
            m.name = text(info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name"));
            List<Object> files = (List<Object>) info.get("files");
            if (files == null) {
                m.paths = new String[][]{{m.name}};
                m.lengths = new long[]{((Number) info.get("length")).longValue()};
            } else {
                m.multi = true;
                m.paths = new String[files.size()][];
                m.lengths = new long[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    Map<String, Object> f = (Map<String, Object>) files.get(i);
                    List<Object> path = (List<Object>) (f.containsKey("path.utf-8") ? f.get("path.utf-8") : f.get("path"));
                    m.paths[i] = new String[path.size()];
                    for (int j = 0; j < path.size(); j++) m.paths[i][j] = text(path.get(j));
                    m.lengths[i] = ((Number) f.get("length")).longValue();
                }
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Object o) {
        return o instanceof ByteBuffer ? new String(((ByteBuffer) o).array(), StandardCharsets.UTF_8) : String.valueOf(o);
    }

    private static File seedDir() {
        String dir = System.getProperty("xl.seed.dir");
        if (dir != null && !dir.isEmpty()) return new File(dir);
        return filesDir == null ? null : new File(filesDir, "xl-seed");
    }

    private static List<File> torrentFiles() throws Exception {
        File seed = seedDir();
        if (seed == null || !seed.isDirectory()) return new ArrayList<>();
        try (Stream<java.nio.file.Path> walk = Files.walk(seed.toPath())) {
            return walk.map(java.nio.file.Path::toFile).filter(f -> f.isFile() && f.getName().endsWith(".torrent"))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** The 20-byte info-hash of a magnet's xt=urn:btih: as lower-case hex, or null when there is none. */
    private static String btih(String url) {
        Matcher mt = Pattern.compile("xt=urn:btih:([0-9a-zA-Z]+)").matcher(url == null ? "" : url);
        if (!mt.find()) return null;
        String h = mt.group(1);
        if (h.length() == 40 && h.matches("[0-9a-fA-F]+")) return h.toLowerCase(Locale.ROOT);
        if (h.length() != 32) return null;
        byte[] out = new byte[20];
        int buffer = 0, bits = 0, n = 0;
        for (char c : h.toUpperCase(Locale.ROOT).toCharArray()) {
            int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (v < 0) return null;
            buffer = (buffer << 5 | v) & 0xFFF;
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return hex(out);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
