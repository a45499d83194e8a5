/*
 * Represents one delta rule row: a target object type, metric id and object id, a date and time,
 * and an enabled flag, plus view-only text derived when a row is loaded. setDeltaRule decodes a
 * positional TYPE array into the fields and fills otypeText and mxidText, and toMap writes the
 * persisted fields back out as a TMAP. The public fields and setters can change values later
 * without refreshing the derived text.
 */
package com.draredor.view.domain;

import jennifer.core.OID;
import jennifer.core.OTypeDef;
import jennifer.core.SystemOidUtil;
import jennifer.def.MxDef;
import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;
import jennifer.util.Cast;

public class DeltaRule {
	public long rowid;
	public byte otype;
	public short mxid;
	public int oid;
	public int yyyymmdd;
	public int hhmm;
	public boolean enable;	
	
	//view field
	private byte oidGroup;
	private String otypeText;
	private String mxidText;
	private String oidText;
	
	public DeltaRule(){
	}
	
	public DeltaRule(TYPE[] type) {
		setDeltaRule(type, 0);
	}

	/**
	 * Reads eight consecutive elements starting at idx in the order rowid, otype, mxid, oid,
	 * yyyymmdd, hhmm, enable, oidGroup, so the array needs at least idx + 8 entries. idx is a
	 * local copy, so the caller's position is not advanced; for idx 8 the rule uses elements 8
	 * through 15.
	 */
	public void setDeltaRule(TYPE[] type, int idx) {
		rowid = TypeUtil.clong(type[idx++]);
		otype = TypeUtil.cbyte(type[idx++]);
		mxid = TypeUtil.cshort(type[idx++]);
		oid = TypeUtil.cint(type[idx++]);
		yyyymmdd = TypeUtil.cint(type[idx++]);
		hhmm = TypeUtil.cint(type[idx++]);
		enable = new BYTE(TypeUtil.cbyte(type[idx++])).isTrue();
		oidGroup = TypeUtil.cbyte(type[idx++]);
		
		// For system rules oidGroup 1 gives "host", 2 gives "instance", and any other value falls
		// back to testing the OID; otypes other than system and business leave otypeText as it
		// was.
		if(otype==OTypeDef.system){
			if(oidGroup == 1){
				otypeText = "host";
			}else if(oidGroup == 2){
				otypeText = "instance";
			}else{
				OID oidObj = new OID(oid);
				if(SystemOidUtil.isHostOid(oidObj)){
					otypeText = "host";
				}else{
					otypeText = "instance";
				}	
			}
		}else if(otype==OTypeDef.business){
			otypeText = "business";
		}
		mxidText = MxDef.names.getName(mxid);
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public byte getOtype() {
		return otype;
	}

	public void setOtype(byte otype) {
		this.otype = otype;
	}

	public short getMxid() {
		return mxid;
	}

	public void setMxid(short mxid) {
		this.mxid = mxid;
	}

	/**
	 * Looks the name up from the current mxid on each call, whereas mxidText keeps the name found
	 * when the row was loaded.
	 */
	public String getMxidName() {
		return MxDef.names.getName(new Cast(mxid).cint());
	}

	public String getOidText() {
		return oidText;
	}

	public void setOidText(String oidText) {
		this.oidText = oidText;
	}

	public String getOtypeText() {
		return otypeText;
	}

	public void setOtypeText(String otypeText) {
		this.otypeText = otypeText;
	}

	public String getMxidText() {
		return mxidText;
	}

	public void setMxidText(String mxidText) {
		this.mxidText = mxidText;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getYyyymmdd() {
		return yyyymmdd;
	}

	public void setYyyymmdd(int yyyymmdd) {
		this.yyyymmdd = yyyymmdd;
	}

	public int getHhmm() {
		return hhmm;
	}

	public void setHhmm(int hhmm) {
		this.hhmm = hhmm;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public byte getOidGroup() {
		return oidGroup;
	}

	public void setOidGroup(byte oidGroup) {
		this.oidGroup = oidGroup;
	}

	/**
	 * Writes only the seven persisted fields; oidGroup and the text fields are left out.
	 */
	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("rowid", new LONG(this.rowid));
		map.put("otype", new BYTE(this.otype));
		map.put("mxid", new SHORT(this.mxid));
		map.put("oid", new INT(this.oid));
		map.put("yyyymmdd", new INT(this.yyyymmdd));
		map.put("hhmm", new INT(this.hhmm));
		map.put("enable", new BOOL(this.enable));		
		return map;
	}

	
}
