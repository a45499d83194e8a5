package com.draredor.view.auth.basic;

/**
 * Basic Authentication stub; every method returns a fixed value.
 */
public class BasicAuth {
	
	
	public String createKey() {
		return "";
	}
	/**
	 * checkKey always fails, while saveKey always reports success.
	 */
	public boolean checkKey()  {
		return false;
	}
	public boolean saveKey()  {
		return true;
	}
	public String generateUrl()  {
		return "";
	}

}
