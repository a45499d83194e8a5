/*
 * Declares text lookups by id or key over an stime–etime range on server sid for a given textType.
 * Each comes in a single-value and an array form; getTextsV2 returns an Integer-keyed Map,
 * getTexts and getTextsV3 a TYPE_MAP.
 */
package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import java.util.Map;

import jennifer.lang.TYPE_MAP;

public interface TextDataService {

    String getText(short sid, long stime, long etime, int id, byte textType)
            throws DataServerException;

    TYPE_MAP getTexts(short sid, long stime, long etime, int[] ids, byte textType)
            throws DataServerException;

    String getTextV2(short sid, long stime, long etime, int key, byte textType)
            throws DataServerException;

    Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] keys, byte textType)
            throws DataServerException;
    
    TYPE_MAP getTextsV3(short sid, long stime, long etime, int[] keys, byte textType)
            throws DataServerException;
}
