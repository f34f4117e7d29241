package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.Question;

/**
 * Holds one Movelet meta record plus Question entries that are fetched by short key
 * and replaced by passing the record.
 */
public interface RecordStore {

    public Movelet getMeta() throws Exception;

    public void saveMovelet(Movelet value) throws Exception;

    public void updateQuestion(Question value) throws Exception;

    public Question readQuestion(short value) throws Exception;

    public void updateStamp(int key, long longValue) throws Exception;
    
    public void addQuestion(Question value) throws Exception;
}
