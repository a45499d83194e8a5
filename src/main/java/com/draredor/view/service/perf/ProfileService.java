/*
 * Declares the profiling-configuration operations that the view layer runs against a data server,
 * chosen by the short sid that every method takes. The operations fall into five groups: start
 * points for services, start points for external calls, service naming, URL-based naming, and
 * storage limits and filtering conditions. Each group pairs lookups, which return lists, maps or a
 * rule byte, with mutators that report a boolean or nothing. Every method declares
 * DataServerException, so callers must handle it for any call.
 */
package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface ProfileService {

    // Services
    List<Object> listServiceStartPoint(short sid, boolean ignoringSpecificService) throws DataServerException;
    /**
     * The get, set and remove variants all send the same four key fields (ignoringSpecificService,
     * type, text and languageTypeOrZero), so callers should pass the same values to all three when
     * working on one entry.
     */
    Map<String, Object> getServiceStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero) throws DataServerException;
    boolean setServiceStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero, int[] targetInstances, String[] targetMethods) throws DataServerException;
    boolean removeServiceStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero) throws DataServerException;

    byte getServiceStartPointNamingRule(short sid) throws DataServerException;

    void setServiceStartPointNamingRule(short sid, byte namingRule) throws DataServerException;

    // External Calls
    List<Object> listExternalCallStartPoint(short sid, boolean ignoringSpecificService, boolean onlyForNaming) throws DataServerException;
    Map<String, Object> getExternalCallStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero) throws DataServerException;
    /**
     * The implementation does not send captureOutStream and indiceToCapture as flags. It folds
     * them into one naming rule byte, and captureOutStream takes precedence over the indices.
     */
    boolean setExternalCallStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero, int[] targetInstances, String[] externalAddress, boolean captureOutStream, int[] indiceToCapture) throws DataServerException;
    boolean removeExternalCallStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero) throws DataServerException;

    byte getExternalCallNamingRule(short sid) throws DataServerException;
    void setExternalCallNamingRule(short sid, byte namingRule) throws DataServerException;

    // Naming
    List<Object> listServiceNaming(short sid, byte method) throws DataServerException;
    Map<String, Object> getServiceNaming(short sid, byte method, byte type, String text, byte languageTypeOrZero) throws DataServerException;
    /**
     * When the implementation picks the naming rule, returnAsName wins over parameterIndexes, but
     * the indexes are still sent either way.
     */
    boolean setServiceNaming(short sid, byte method, byte type, String text, byte languageTypeOrZero, int[] targetInstances, String[] methodList, boolean returnAsName, int[] parameterIndexes) throws DataServerException;
    boolean removeServiceNaming(short sid, byte method, byte type, String text, byte languageTypeOrZero) throws DataServerException;

    byte getServiceNamingRule(short sid) throws DataServerException;
    void setServiceNamingRule(short sid, byte namingRule) throws DataServerException;

    // Naming Url
    List<Map<String, Object>> listServiceNamingUrl(short sid) throws DataServerException;

    boolean addServiceNamingUrl(short sid, int[] targetInstances, byte namingRule, String targetPathExpression, boolean includePathToURI) throws DataServerException;
    /**
     * seq is the value that listServiceNamingUrl reports per row under the key seq, and it is the
     * only field that add does not send.
     */
    boolean updateServiceNamingUrl(short sid, int[] targetInstances, byte namingRule, String targetPathExpression, boolean includePathToURI, int seq) throws DataServerException;
    boolean removeServiceNamingUrl(short sid, int seq) throws DataServerException;

    /////////////////////////////////////////////////////////////
    // Profile Storage Limit
    List<Map<String, Object>> getProfileStorageLimit(short sid) throws DataServerException;
    boolean addProfileStorageLimit(short sid, long timeLimitMsc, int[] oids) throws DataServerException;
    /**
     * The implementation reports false on a missing response, on a RuntimeException, or when the
     * server returns a non-empty integer list.
     */
    boolean updateProfileStorageLimit(short sid, long timeLimitMsc, int seq, int[] targetInstances) throws DataServerException;
    boolean removeProfileStorageLimit(short sid, int seq) throws DataServerException;

    /////////////////////////////////////////////////////////////
    // Profile Filtering Condition
    Map<String, Object> getProfileFilteringCondition(short sid) throws DataServerException;
    boolean updateProfileFilteringCondition(short sid, boolean collectFetch, boolean collectMessage, int minimumSqlTime) throws DataServerException;
}
