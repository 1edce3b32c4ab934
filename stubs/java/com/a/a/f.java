// Stand-in for the video cache proxy server: a 127.0.0.1 HTTP proxy that streams a source while caching it to a file.
package com.a.a;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class f {
    private static final Pattern RANGE = Pattern.compile("(?i)^range:\\s*bytes=(\\d+)-");
    private final File dir;
    private final com.a.a.a.c_2 namer;
    private final int maxFiles;
    private final ServerSocket server;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Download> downloads = new HashMap<>();

    private f(a_2 builder) {
        dir = builder.dir;
        namer = builder.namer;
        maxFiles = builder.maxFiles;
        dir.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the cache proxy", e);
        }
        daemon(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                }
            } catch (IOException ignored) {
            }
        });
    }

    public boolean isCached(String url) {
        return file(url).exists();
    }

    /** The cached file's path when the source is fully cached, else a proxy URL that caches while it plays. */
    public String resolveUrl(String url) {
        File file = file(url);
        if (file.exists()) return file.getAbsolutePath();
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addListener(b_2 listener, String url) {
        listeners.add(new Object[]{listener, url});
    }

    public void removeListener(b_2 listener) {
        for (Object[] pair : listeners) if (pair[0] == listener) listeners.remove(pair);
    }

    private File file(String url) {
        return new File(dir, namer.a(url));
    }

    private void notifyListeners(File file, String url, int percent) {
        for (Object[] pair : listeners) if (url.equals(pair[1])) ((b_2) pair[0]).a(file, url, percent);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = line(in).split(" ");
            if (request.length < 2) return;
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            long pos = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                Matcher m = RANGE.matcher(h);
                if (m.find()) pos = Long.parseLong(m.group(1));
            }
            File file = file(url);
            Download d = null;
            RandomAccessFile raf;
            synchronized (downloads) {
                if (!file.exists() && (d = downloads.get(url)) == null) {
                    downloads.put(url, d = new Download(url, file));
                    daemon(d);
                }
                raf = new RandomAccessFile(d == null ? file : d.part, "r");
            }
            try (RandomAccessFile source = raf) {
                stream(s.getOutputStream(), source, d, file, pos);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Answers from the cache file, waiting for bytes the download has not written yet. */
    private void stream(OutputStream out, RandomAccessFile raf, Download d, File file, long pos) throws IOException, InterruptedException {
        if (d == null) file.setLastModified(System.currentTimeMillis());
        else synchronized (d) {
            while (!d.ready && !d.finished) d.wait();
        }
        if (d != null && !d.ready) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        long total = d == null ? file.length() : d.total;
        boolean partial = pos > 0 && total > 0;
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        if (partial) head.append("Content-Range: bytes ").append(pos).append('-').append(total - 1).append('/').append(total).append("\r\n");
        if (total >= 0) head.append("Content-Length: ").append(total - pos).append("\r\n");
        String mime = d == null || d.mime == null ? "video/mp4" : d.mime;
        out.write(head.append("Accept-Ranges: bytes\r\nContent-Type: ").append(mime).append("\r\nConnection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
        raf.seek(pos);
        byte[] buf = new byte[64 * 1024];
        while (true) {
            long available = d == null ? file.length() : d.written;
            if (pos < available) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, available - pos));
                if (n <= 0) break;
                out.write(buf, 0, n);
                pos += n;
            } else if (d == null || d.finished) {
                break;
            } else synchronized (d) {
                if (!d.finished && d.written <= pos) d.wait(1000);
            }
        }
        out.flush();
    }

    /** Keeps at most maxFiles cached files, deleting the least recently used. */
    private void trim() {
        List<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) for (File each : all) if (each.isFile() && !each.getName().endsWith(".download")) files.add(each);
        Collections.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        for (int i = 0; i < files.size() - maxFiles; i++) files.get(i).delete();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        t.start();
    }

    /** Copies one source into <name>.download, then renames it to <name>. */
    private final class Download implements Runnable {
        final String url;
        final File file;
        final File part;
        final OutputStream out;
        volatile long total = -1;
        volatile long written;
        volatile boolean ready;
        volatile boolean finished;
        volatile String mime;

        Download(String url, File file) throws IOException {
            this.url = url;
            this.file = file;
            part = new File(file.getPath() + ".download");
            out = new FileOutputStream(part);
        }

        @Override
        public void run() {
            boolean ok = false;
            try (OutputStream o = out) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = c.getInputStream()) {
                    total = c.getContentLength();
                    mime = c.getContentType();
                    signal(true);
                    byte[] buf = new byte[64 * 1024];
                    int last = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        o.write(buf, 0, n);
                        written += n;
                        signal(true);
                        int percent = total > 0 ? (int) (written * 100 / total) : 0;
                        if (percent != last && percent < 100) notifyListeners(part, url, last = percent);
                    }
                }
                ok = total < 0 || written == total;
            } catch (IOException ignored) {
            }
            synchronized (downloads) {
                ok = ok && part.renameTo(file);
                if (!ok) part.delete();
                downloads.remove(url);
            }
            finished = true;
            signal(ready);
            if (ok) {
                trim();
                notifyListeners(file, url, 100);
            }
        }

        private synchronized void signal(boolean isReady) {
            ready = isReady;
            notifyAll();
        }
    }

    /** Builder of the proxy server. */
    public static final class a_2 {
        private File dir;
        /**
         * By default this stub names a file by the hex of the URL's hashCode, so URLs with equal
         * hashes share one cache file. The video cache library's default generator names files by
         * the URL's MD5 instead.
         */
        private com.a.a.a.c_2 namer = url -> Integer.toHexString(url.hashCode());
        /**
         * With no limit set, this stub keeps every file. The library's builder, by default, caps
         * the cache at 512 MB in total.
         */
        private int maxFiles = Integer.MAX_VALUE;

        public a_2(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public a_2 a(com.a.a.a.c_2 fileNameGenerator) {
            namer = fileNameGenerator;
            return this;
        }

        public a_2 a(File cacheDir) {
            dir = cacheDir;
            return this;
        }

        public a_2 a(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
