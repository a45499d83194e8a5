/*
 * Models one domain identified by sid, holding its agents and business divisions in Hashtables
 * keyed by OID. Host and process agent sets are computed on demand by asking each stored agent to
 * classify its own OID. A static table maps domain ids to Domain objects and is shared
 * process-wide; setDomains swaps the whole table.
 */
package com.draredor.view.domain;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import jennifer.core.OID;

public class Domain  {
	
	private int sid;
	private String shortName;
	private String longName;
	
	private Hashtable<OID, Agent> agents = new Hashtable<OID, Agent>();
	private Hashtable<OID, BusinessDiv> bizDiv = new Hashtable<OID, BusinessDiv>();

	public Domain(int sid) {
		super();
		this.sid = sid;
	}
	public Agent getAgent(OID oid){
		return agents.get(oid);
	}
	
	/**Removes this OID and its corresponding Agent from this table.*/
	public Agent removeAgent(OID oid){
		return agents.remove(oid);
	}
	
	public void setAgent(OID oid, Agent agent) {
		agents.put(oid, agent);	
	}

	public Hashtable<OID, BusinessDiv> getBusinessDiv() {
		return bizDiv;
	}
	
	public BusinessDiv getBusinessDiv(OID oid) {
		return bizDiv.get(oid);
	}
	
	public void setBusinessDiv(OID oid, BusinessDiv biz) {
		bizDiv.put(oid, biz);	
	}
	
	public BusinessDiv removeBusinessDiv(OID oid){
		return bizDiv.remove(oid);
	}
	
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * @return the longName
	 */
	public String getLongName() {
		return longName;
	}
	/**
	 * @param longName the longName to set
	 */
	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	/**
	 * Builds a fresh set on each call, so changes to the returned set do not touch the agent
	 * table.
	 */
	public Set<OID> getHostAgents(){
		Set<OID> set = new HashSet<OID>(); 

		for(Enumeration<Agent> en = agents.elements(); en.hasMoreElements();){
			Agent a = en.nextElement();
			if(a.isHostAgent()){
				set.add(a.getOidObj());
			}
		}
		return set;
	}
	
	public Set<OID> getProcAgents(){
		Set<OID> set = new HashSet<OID>(); 

		for(Enumeration<Agent> en = agents.elements(); en.hasMoreElements();){
			Agent a = en.nextElement();
			if(a.isProcAgent()){
				set.add(a.getOidObj());
			}
		}
		return set;
	}
	
	/**
	 * Clears every division at once, unlike the one-argument overload that removes a single entry.
	 */
	public void removeBusinessDiv(){
		bizDiv.clear();
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	/**
	 * Stores the given table itself, so later changes through either reference are seen by both.
	 */
	public void setBusinessDiv(Hashtable<OID, BusinessDiv> bizDiv) {
		this.bizDiv = bizDiv;
	}
	
	/**
	 * Keyed by domain id; getDomains returns this live table, not a copy.
	 */
	private static Hashtable<Integer, Domain> domains = new Hashtable<Integer, Domain>();
	public static Hashtable<Integer, Domain> getDomains(){
		return domains;
	}
	
	public static void setDomains(Hashtable<Integer, Domain> newDomains){
		domains = newDomains;
	}
	
	

}
