package com.prinelio.client;

import static org.junit.Assert.assertTrue;

import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The data server stand-in serving a copy of the bundled data set, with the app's requests pointed at it. */
public final class ServedData {

    private ServedData() {
    }

    /** Copies src/main/assets into the folder, serves it on a free loopback port and points the app there. */
    public static DataServer start(File folder) throws IOException {
        Path assets = new File("src/main/assets").toPath();
        try (Stream<Path> walk = Files.walk(assets)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = folder.toPath().resolve(assets.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        DataServer server = new DataServer(folder, 0).start();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());
        return server;
    }

    /** Replaces text in a file of the served copy, or of the app's own. */
    public static void replace(File file, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
