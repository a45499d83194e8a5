/*
 * Deprecated holder for a named business division inside a Domain, keeping its BusinessPart
 * children in a Hashtable keyed by OID. getBusinessParts hands out the live table, and remove()
 * detaches this division from its parent domain by its own OID.
 */
package com.draredor.view.domain;

import java.util.Hashtable;

import jennifer.core.OID;

@Deprecated
public class BusinessDiv {
	private Domain parent;
	private OID oid;
	private String name;
	private Hashtable<OID, BusinessPart> bizParts = new Hashtable<OID, BusinessPart>();
	
	
	public BusinessDiv(Domain parent, OID oid) {
		super();
		this.parent = parent;
		this.oid = oid;
	}

	/**
	 * parent must be non-null; the domain entry dropped is the one stored under the current oid.
	 */
	public void remove(){
		parent.removeBusinessDiv(oid);
	}

	public Domain getParent() {
		return parent;
	}
	public void setParent(Domain parent) {
		this.parent = parent;
	}
	public OID getOid() {
		return oid;
	}
	public void setOid(OID oid) {
		this.oid = oid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public Hashtable<OID, BusinessPart> getBusinessParts() {
		return bizParts;
	}
	
	public BusinessPart getBusinessPart(OID oid) {
		return bizParts.get(oid);
	}
	
	public void setBusinessPart(OID oid, BusinessPart bizPart) {
		this.bizParts.put(oid, bizPart);
	}
	
	public BusinessPart removeBusinessPart(OID oid) {
		 return bizParts.remove(oid);
	}

}
