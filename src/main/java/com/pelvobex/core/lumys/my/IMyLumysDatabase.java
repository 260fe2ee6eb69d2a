package com.pelvobex.core.lumys.my;

import com.pelvobex.core.models.MyLumyLocalCache;

import java.util.List;

/**
 * The lumys of this device's user, by share id.
 */
public interface IMyLumysDatabase {

    boolean containsLumy(Long shareId);

    void insert(MyLumyLocalCache lumy);

    MyLumyLocalCache getLumy(Long shareId);

    void update(Long shareId, MyLumyLocalCache lumy);

    /** Every lumy, the newest first. */
    List<MyLumyLocalCache> getAll();
}
