/*
 * Keeps the user's lumys in a LinkedHashMap from share id to lumy, stored in one JSON-backed
 * device database. The whole map is rewritten on each change. Every public method is synchronized
 * on the instance, so reads and writes of the shared map don't interleave. The map keeps insertion
 * order, and getAll reverses it so the latest inserted come first.
 */
package com.pelvobex.core.lumys.my;

import android.content.Context;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.models.MyLumyLocalCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * My lumys kept on the device as one JSON file.
 */
public class MyLumysDatabase implements IMyLumysDatabase {

    static Logger logger = LoggerFactory.getLogger(MyLumysDatabase.class);
    private final DeviceDatabase<LinkedHashMap<Long, MyLumyLocalCache>> database;

    public MyLumysDatabase(Context context) {
        database = DeviceDatabases.createJsonInstance(context, "my_lumys_jdb", new TypeToken<LinkedHashMap<Long, MyLumyLocalCache>>() {
        });
        try {
            database.load();
            // When load leaves no cache, an empty map is written so there is a map to start from.
            if (database.getCache() == null) {
                database.write(new LinkedHashMap<Long, MyLumyLocalCache>());
            }
        } catch (Exception e) {
            logger.error("MyLumysDatabase", e);
        }
    }

    @Override
    public synchronized boolean containsLumy(Long shareId) {
        return database.getCache().containsKey(shareId);
    }

    @Override
    public synchronized void insert(MyLumyLocalCache lumy) {
        // Insert is an update keyed by the lumy's own share id. Inserting an id that already
        // exists replaces that entry and keeps its original position.
        update(lumy.getShareId(), lumy);
    }

    @Override
    public synchronized MyLumyLocalCache getLumy(Long shareId) {
        return database.getCache().get(shareId);
    }

    @Override
    public synchronized void update(Long shareId, MyLumyLocalCache lumy) {
        LinkedHashMap<Long, MyLumyLocalCache> lumys = database.getCache();
        lumys.put(shareId, lumy);
        try {
            // A failed write is only logged; the map taken from getCache has already been changed
            // by put.
            database.write(lumys);
        } catch (Exception e) {
            logger.error("update", e);
        }
    }

    @Override
    public synchronized List<MyLumyLocalCache> getAll() {
        List<MyLumyLocalCache> lumys = new ArrayList<>(database.getCache().values());
        Collections.reverse(lumys);
        return lumys;
    }
}
