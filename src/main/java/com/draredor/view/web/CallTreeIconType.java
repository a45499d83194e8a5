/*
 * Fixed strings that name the icon of a call-tree node. CallTreeConstructor uses NOT_PROFILED for
 * the gaps it inserts.
 */
package com.draredor.view.web;

public class CallTreeIconType {
    public static final String NOT_PROFILED = "NOT_PROFILED";
    public static final String MESSAGE = "MESSAGE";
    public static final String THREAD = "THREAD";

    //file
    public static final String FILE = "FILE";

    //socket
    public static final String SOCKET = "SOCKET";
    public static final String TX_CALL = "TX_CALL";


    public static final String METHOD = "METHOD";
    /**
     * Unlike the others, its value differs from the constant's name.
     */
    public static final String DBCONNECTION = "DBConnection";
    public static final String SQL = "SQL";
    public static final String FETCH = "FETCH";

    public static final String DB = "DB";
    public static final String ERROR = "ERROR";
}
