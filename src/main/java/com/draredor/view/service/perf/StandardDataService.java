package com.draredor.view.service.perf;

import com.draredor.data.db.StoreKey;
import com.draredor.view.core.nio.DataServerException;

import java.util.Date;

import jennifer.lang.NUMBERA;
import jennifer.lang.TMAP;

/**
 * 24-hour and 5-minute series for one StoreKey on the data server sid. findData24H takes either a
 * string date with a mode, or a Date.
 */
public interface StandardDataService {
	TMAP getParam(StoreKey storeKey, Date date) throws DataServerException;
	
	NUMBERA getData(short sid, StoreKey storeKey, String date) throws DataServerException;
	NUMBERA getData24H(short sid, StoreKey storeKey, String date) throws DataServerException;
	NUMBERA findData24H(short sid, StoreKey storeKey, String date, byte mode) throws DataServerException;
	NUMBERA findData24H(short sid, StoreKey storeKey, Date date) throws DataServerException;
	
	NUMBERA getData5Min(short sid, StoreKey storeKey, String date) throws DataServerException;
	NUMBERA findData5Min(short sid, StoreKey storeKey, Date date) throws DataServerException;
}
