package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import jennifer.lang.TABLE;

/**
 * Agent 수집현황 서비스
 */
public interface AgentNowStatService {

    /**
     * fileList
     * @param sid
     * @param oid
     * @param start
     * @return
     * @throws DataServerException
     */
    public TABLE files( short sid, int oid, int start ) throws DataServerException;

	/**
	 * 파일 시스템별 디스크의 총용량과 사용용량을 구한다.
	 * @param sid
	 * @param oid
	 * @return 총용량과 사용용량
	 * @throws DataServerException
	 */
	List<Map<String, Object>> getDiskUsageByFileSystem( short sid, int oid ) throws DataServerException;
    /**
     * sockets
     * @param sid
     * @param oid
     * @return
     * @throws DataServerException
     */
    public TABLE sockets( short sid, int oid ) throws DataServerException ;

    /**
     * findSocketByKey
     * @param sid
     * @param oid
     * @param sockKey
     * @return
     * @throws DataServerException
     */
    public TABLE findSocketByKey( short sid, int oid, long sockKey ) throws DataServerException ;

    /**
     * sockets_newStack
     * @param sid
     * @param oid
     * @param sockKey
     * @return
     * @throws DataServerException
     */
    public boolean socketsNewStack( short sid, int oid, long[] sockKey ) throws DataServerException ;

    /**
     * sockets_newStack
     * @param sid
     * @param oid
     * @return
     * @throws DataServerException
     */
    public boolean socketsNewStackAll( final short sid, final int oid ) throws DataServerException;

    /**
     * sockets_stack_clear
     * @param sid
     * @param oid
     * @throws DataServerException
     */
    public void socketsStackClear( short sid, int oid ) throws DataServerException ;

	/**
	* collections
	* @param sid
	* @param oid
	* @param option
	* @return
	* @throws DataServerException
	*/
    public TABLE collections(short sid, int oid, int option) throws DataServerException;

    /**
     * findCollectionByKey
     * @param sid
     * @param oid
     * @param sockKey
     * @return
     * @throws DataServerException
     */
    public TABLE findCollectionByKey( short sid, int oid, long sockKey ) throws DataServerException ;

    /**
     * collections_newStack
     * @param sid
     * @param oid
     * @param sockKey
     * @return
     * @throws DataServerException
     */
    public boolean collectionsNewStack( short sid, int oid, long[] sockKey ) throws DataServerException ;

    /**
     * collections_newStack
     * @param sid
     * @param oid
     * @return
     * @throws DataServerException
     */
    public boolean collectionsNewStackAll( final short sid, final int oid ) throws DataServerException;

    /**
     * collections_setCtrValue
     * @param sid
     * @param oid
     * @param option
     * @param ctrValue
     * @throws DataServerException
     */
    public void collectionsSetCtrValue( short sid, int oid, int option, int ctrValue ) throws DataServerException ;

    /**
     * collections_set_ctr_value_in_memory
     * @param sid
     * @param oid
     * @param option
     * @param ctrValue
     * @throws DataServerException
     */
    public void collectionsSetCtrValueInMemory( short sid, int oid, int option, int ctrValue ) throws DataServerException ;

    /**
     * class type
     * @param sid
     * @param oid
     * @param cls
     * @throws DataServerException
     */
    public String classTypes( short sid, int oid, String cls ) throws DataServerException ;

    /**
     * class disassembly
     * @param sid
     * @param oid
     * @param cls
     * @throws DataServerException
     */
    public String disassembledCode( short sid, int oid, String cls ) throws DataServerException ;

    /**
     * class decompile
     * @param sid
     * @param oid
     * @param cls
     * @throws DataServerException
     */
    public String decompiledCode( short sid, int oid, String cls ) throws DataServerException ;

    /**
     * download
     * @param sid
     * @param oid
     * @param cls
     * @throws DataServerException
     */
    public ByteArrayInputStream downloadClass( short sid, int oid, String cls ) throws DataServerException ;


    /**
     * collections_stack_clear
     * @param sid
     * @param oid
     * @throws DataServerException
     */
    public void collectionsStackClear( short sid, int oid ) throws DataServerException ;



}
