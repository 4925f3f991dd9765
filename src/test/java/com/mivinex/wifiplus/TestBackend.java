package com.mivinex.wifiplus;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/**
 * Test helper: runs the backend stand-in (stubs/server) for the app under Robolectric.
 * start() starts it on a free port of 127.0.0.1 with a fresh copy of stubs/server/data, storing
 * in memory, and points the app's settings (the manifest meta-data that the app reads) at it.
 */
public class TestBackend {
    private static BackendServer server;
    private static File dataCopy;

    /** Starts a fresh stand-in (stopping the last one) and gives its base URL. */
    public static String start() throws IOException {
        stop();
        dataCopy = copyData();
        server = BackendServer.start(0, dataCopy, null);
        String url = server.baseUrl();
        setMetaData("BACKEND_URL", url);
        setMetaData("NEWS_INDEX_URL", url + "news/index");
        setMetaData("SPEED_TEST_URL", url + "files/apk/com.example.download.apk?kbps=100");
        setMetaData("SPEED_TEST_PING", pingCommand(server.port()));
        setMetaData("SEARCH_URL", url);
        setMetaData("EVLARA_SERVER", url + "evlara/");
        return url;
    }

    /** The speed test's ping command, run by the stand-in for ping (this machine has none) against a port here. */
    public static String pingCommand(int port) {
        return System.getProperty("java.home") + "/bin/java -cp target/test-classes server.Ping -c 4 127.0.0.1:" + port;
    }

    /** The running stand-in, e.g. to read its store. */
    public static BackendServer server() {
        return server;
    }

    /** Replaces data file name.json of the running stand-in, which reads it at each request. */
    public static void writeData(String name, Object data) throws IOException {
        Files.write(new File(server.dataDir, name + ".json").toPath(), data.toString().getBytes("UTF-8"));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
            delete(dataCopy);
        }
    }

    /**
     * Sets a meta-data value of the application, in the package manager's record and in the
     * application's own ApplicationInfo, so that every way the app reads it sees the new value.
     */
    public static void setMetaData(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo mutable = Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        ApplicationInfo[] infos = {mutable, app.getApplicationInfo(), null};
        try {
            infos[2] = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ApplicationInfo info : infos) {
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            info.metaData.putString(name, value);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    private static File copyData() throws IOException {
        final Path from = new File("stubs/server/data").toPath();
        final Path to = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.walk(from)) {
            Iterator<Path> it = files.iterator();
            while (it.hasNext()) {
                Path p = it.next();
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to.toFile();
    }
}
