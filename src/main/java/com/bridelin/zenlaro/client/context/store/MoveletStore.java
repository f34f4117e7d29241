package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.context.store.model.StoredMovelet;
import com.bridelin.zenlaro.client.context.store.model.StoredQuestion;

/**
 * Holds one StoredMovelet meta record plus StoredQuestion entries that are fetched by short key
 * and removed by passing the record.
 */
public interface MoveletStore {

    public StoredMovelet getMeta() throws Exception;

    public void putMeta(StoredMovelet value) throws Exception;

    public void removeQuestion(StoredQuestion value) throws Exception;

    public StoredQuestion getQuestion(short value) throws Exception;

    public void setLong(int key, long longValue) throws Exception;
    
    public void putQuestion(StoredQuestion value) throws Exception;
}
