/*
 * Builds one map from text hash to text for the method, SQL and external-call entries of a profile
 * array. Keys are first gathered into sets so each hash is requested once per kind. Texts are then
 * fetched from TextDataService in three lookups, one per text type, each with time as both start
 * and end.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.TypeConverter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jennifer.core.TextTypeDef;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiSql;

public class TextInProfiles {	
	public static Map<Integer, String> createRelevantTextMap(TextDataService textDataService, short sid, long time, PiData[] profiles) throws DataServerException {
		Map<Integer, String> res = new HashMap<Integer, String>();
		
		//only  distinct text 
		Set<Integer> methodSet = new HashSet<Integer>();
		Set<Integer> sqlSet = new HashSet<Integer>();
		Set<Integer> txSet = new HashSet<Integer>();
		
		for(PiData p: profiles) {
			// Entries with type 16, 48 and 32 are cast to PiMethod, PiSql and PiExternalCall. A
			// method key of 0 is skipped, and entries of any other type are ignored.
			if (p.type == 16) {
				int keyOrZero = ((PiMethod)p).key;
				if (keyOrZero !=0) {
					methodSet.add(keyOrZero);
				}
			} else if (p.type == 48) {
				sqlSet.add(((PiSql)p).key);
			} else if (p.type == 32) {
				txSet.add(((PiExternalCall)p).namingHash);
			}
		}
		
		// All three results go into one map, so a hash found under more than one type keeps the
		// text of the later lookup: external call over SQL over method.
		putText(methodSet, textDataService.getTextsV2(sid, time, time, toArray(methodSet), TextTypeDef.METHOD), res);
		putText(sqlSet, textDataService.getTextsV2(sid, time, time, toArray(sqlSet), TextTypeDef.SQL), res);
		putText(txSet, textDataService.getTextsV2(sid, time, time, toArray(txSet), TextTypeDef.EXTERNALCALL), res);
		return res;
	}
	
	private static int[] toArray(Set<Integer> keySet) {
		return TypeConverter.toINTS(keySet).value;
	}

	/**
	 * A null received map, or a key it lacks, adds no entry, so callers must expect keys with no
	 * text.
	 */
	private static void putText(Set<Integer> keySet, Map<Integer, String> receivedMapOrNull, Map<Integer, String> result) {
		for(int key: keySet) {
			if (receivedMapOrNull != null) {
				String valueOrNull = receivedMapOrNull.get(key);
				if (valueOrNull != null) {
					result.put(key, valueOrNull);
				}
			}
		}
	}
}
