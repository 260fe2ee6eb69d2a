/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One object kept as a JSON file, with its live copy in memory.
 */
public class DeviceDatabase<T> {

    private static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    private final File file;
    private final Type type;
    private T cache;

    DeviceDatabase(File file, Type type) {
        this.file = file;
        this.type = type;
    }

    /** Reads the file into the cache; with no file the cache stays null. */
    public synchronized void load() throws Exception {
        if (file.exists()) {
            cache = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        }
    }

    public synchronized T getCache() {
        return cache;
    }

    public synchronized void write(T value) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), gson.toJson(value, type).getBytes(StandardCharsets.UTF_8));
        cache = value;
    }

    public synchronized void clear() throws IOException {
        Files.deleteIfExists(file.toPath());
        cache = null;
    }
}
