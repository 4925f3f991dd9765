package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The packages of the data folder (data/apk/) under /files/apk/, as a download server gives them:
 * a "Range: bytes=a-b" request gets the part from a (206) so that a paused download resumes, and
 * "?kbps=N" sends at N KB/s, as a slow link does, so that a download takes long enough to report
 * its progress. Further words in the query: "norange" ignores the range and sends the whole file
 * (200), "nolength" sends no length (chunked), and "cut" drops the connection halfway through the
 * first, third, ... response.
 */
public class ApkHandler implements HttpHandler {

    private final BackendServer server;
    private int responses;

    public ApkHandler(BackendServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(server.dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        int kbps = query.matches("kbps=\\d+.*") ? Integer.parseInt(query.replaceAll("kbps=(\\d+).*", "$1")) : 0;
        long length = file.length();
        long from = 0;
        String range = query.contains("norange") ? null : ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(length, Long.parseLong(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(range != null ? 206 : 200, query.contains("nolength") ? 0 : length == from ? -1 : length - from);
        long end = query.contains("cut") && responses++ % 2 == 0 ? (from + length) / 2 : length;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = ex.getResponseBody();
        try {
            in.seek(from);
            byte[] b = new byte[1024];
            int n;
            while (in.getFilePointer() < end && (n = in.read(b)) > 0) {
                out.write(b, 0, n);
                out.flush();
                if (kbps > 0) {
                    Thread.sleep(1000L / kbps);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            in.close();
        }
        if (end < length) {
            throw new IOException("connection dropped"); // the response is left unfinished
        }
        out.close();
    }
}
