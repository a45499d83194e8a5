/*
 * Declares scalar lookups against the data server sid, each returning one int or, for the
 * month-wide variants, a NUMBERA. They are keyed by an optional date or month string and, in the
 * wider overloads, an otype and oid, and all can throw DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.NUMBERA;

public interface ScalarDataService {
	int getVisitDay(short sid) throws DataServerException;
	int getVisitDay(short sid, String date) throws DataServerException;
	int getVisitDay(short sid, String date, byte otype, int oid) throws DataServerException;
	
	NUMBERA getVisitDayInMonth(short sid, int year, int month) throws DataServerException;
	NUMBERA getVisitDayInMonth(short sid, int year, int month, byte otype, int oid) throws DataServerException;
	
	int getVisitHour(short sid) throws DataServerException;
	
	int getHitDay(short sid, String date, byte otype, int oid) throws DataServerException;
	int getServiceRateDay(short sid, String date, byte otype, int oid) throws DataServerException;
	
	/**
	 * Adds an event level to the date, otype and oid filter.
	 */
	int getEvent(short sid, String date, byte otype, int oid, byte eventLevel) throws DataServerException;

	int getMonthPeakVisitDay(short sid, String month) throws DataServerException;
	int getMonthPeakHitDay(short sid, String month) throws DataServerException;
}
