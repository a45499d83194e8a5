/*
 * Wraps a set of blocking count queries to the data server. Each method builds a TMAP holding only
 * the keys it needs, sends it through DataServerCommandCaller.deprecatedCall under group 560 with
 * its own command byte, and reads the reply with PacketUtil.getDataAsTYPE. The overloads without
 * otype and oid pass OTypeDef.system and 0 on to the fullest form of their query. No state is kept
 * between calls, so methods can be called in any order and from many callers.
 */
package com.draredor.view.service.perf;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.core.OTypeDef;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.NUMBER;
import jennifer.lang.NUMBERA;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

/**
 * Each query sends a TMAP of parameters with command group 560 and waits up to 30000 ms. The int
 * queries return 0 for any reply that is not a NUMBER.
 */
@Service
public class ScalarDataServiceImpl implements ScalarDataService{
	
	/**
	 * Takes no date, otype or oid from the caller. Its parameters are fixed and it is the only
	 * query here that uses command 11.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int getVisitHour(short sid) {
		TMAP param = new TMAP();
		// Always asks for otype 1 and oid 0, the same defaults the short getVisitDay overloads
		// pass.
		param.put("otype", new BYTE(OTypeDef.system));
		param.put("oid", new INT(0));

		CommandRequest commandRequest = new CommandRequest((short)560, (byte)11, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		// A null reply also fails instanceof, so a missing body and a non-numeric body both give
		// 0, the same as a real count of zero.
		if( type instanceof NUMBER ){
			return ((NUMBER)type).intValue();
		}
		return 0;
	}

	@Override
	public int getVisitDay(short sid) {
		// With a null date the sent TMAP holds only otype and oid, because the fullest overload
		// skips the date key.
		return getVisitDay(sid, null, OTypeDef.system, 0);
	}

	@Override
	public int getVisitDay(short sid, String date) {
		return getVisitDay(sid, date, OTypeDef.system, 0);
	}
	
	/**
	 * Both shorter overloads end here. The date string is sent as given, without parsing or format
	 * checks.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int getVisitDay(short sid, String date, byte otype, int oid) {
		TMAP param = new TMAP();
		// With no date, the key is left out entirely rather than sent as an empty string.
		if( date != null ) {
			param.put("date", new STRING(date));
		}
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)10, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		if( type instanceof NUMBER ){
			return ((NUMBER)type).intValue();
		}
		return 0;
	}
	
	@Override
	public NUMBERA getVisitDayInMonth(short sid, int year, int month) {
		return getVisitDayInMonth(sid, year, month, OTypeDef.system, 0);
	}
	
	/**
	 * Year and month are sent as INTs without range checks, so a month of 13 or 0 reaches the
	 * server unchanged.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public NUMBERA getVisitDayInMonth(short sid, int year, int month, byte otype, int oid) {
		TMAP param = new TMAP();
		param.put("year", new INT(year));
		param.put("month", new INT(month));
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)13, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		
		// Unlike the int queries, this cast has no instanceof guard. A reply of another TYPE
		// throws ClassCastException instead of yielding 0.
		return (NUMBERA)PacketUtil.getDataAsTYPE(res);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getHitDay(short sid, String date, byte otype, int oid) {
		TMAP param = new TMAP();
		if( date != null ) {
			param.put("date", new STRING(date));
		}
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)12, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		if( type instanceof NUMBER ){
			return ((NUMBER)type).intValue();
		}
		return 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int getServiceRateDay(short sid, String date, byte otype, int oid) {
		TMAP param = new TMAP();
		if( date != null ) {
			param.put("date", new STRING(date));
		}
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)12, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		if( type instanceof NUMBER ){
			return ((NUMBER)type).intValue();
		}
		return 0;
	}

	// Event
	@Override
	@SuppressWarnings("deprecation")
	public int getEvent(short sid, String date, byte otype, int oid, byte eventLevel) {
		TMAP param = new TMAP();
		if( date != null ) {
			param.put("date", new STRING(date));
		}
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		// The level is sent only when it is positive. Zero or a negative value leaves the key out.
		if( eventLevel > 0 ){
			param.put("level", new BYTE(eventLevel));
		}
		// For example, getEvent(sid, null, otype, oid, (byte)0) sends only otype and oid, because
		// both the date and the level keys are skipped.
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)20, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		if( type instanceof NUMBER ){
			return ((NUMBER)type).intValue();
		}
		return 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int getMonthPeakVisitDay(short sid, String month) {
		// No otype or oid is added here. With a null month the TMAP is empty and is still sent.
		TMAP param = new TMAP();
		// month is passed through as given. Null leaves the key out.
		if( month != null ) {
			param.put("month", new STRING(month));
		}
		
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)31, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		
		// A non-NUMBER reply returns 0, so callers cannot tell a failed lookup from a peak of
		// zero.
		if( type instanceof NUMBER ) {
			return ((NUMBER)type).intValue();
		}
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getMonthPeakHitDay(short sid, String month) {
		TMAP param = new TMAP();
		if( month != null ) {
			param.put("month", new STRING(month));
		}
		
		// Same parameters as getMonthPeakVisitDay, but sent with command 32 instead of 31.
		CommandRequest commandRequest = new CommandRequest((short)560, (byte)32, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.deprecatedCall(sid, commandRequest, 30000);
		TYPE type = PacketUtil.getDataAsTYPE(res);
		
		if( type instanceof NUMBER ) {
			return ((NUMBER)type).intValue();
		}
		return 0;
	}

}
