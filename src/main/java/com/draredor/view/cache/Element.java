package com.draredor.view.cache;

import java.io.Serializable;

@Deprecated 
public class Element implements Serializable {

	private static final long serialVersionUID = -7710069069559694155L;
	/**
	 * null means the element never expires.
	 */
	private Long timeOfExpiration = null;
    private long timeToLive = 0;
    private Object key = null;
    private Object value = null;
    
    
	/**
     * @param key		키 값
     * @param value		어떤 값이든 가능
     */
    public Element(Object key, Object value) {
        // Default lifetime is 300 seconds.
        this(key,value,300);
    }

    /**
     * 
     * @param key		키 값
     * @param value		어떤 값이든 가능
     * @param timeToLive 
     * 					Life Time (초)
     */
    public Element(Object key, Object value, int timeToLive) {
            this.value = value;
            this.key = key;
            // A zero or negative lifetime means no expiry. Multiplying by 1000L keeps the math in
            // long, so 300 seconds adds 300000 ms to the current time.
            if (timeToLive > 0) {
                    this.timeOfExpiration = new Long(System
                                    .currentTimeMillis() + timeToLive * 1000L);
                    this.timeToLive = timeToLive;
            } else {
                    this.timeToLive = 0;
            }
    }

    /**
     * @return		값의 만료 여부를 리턴한다.
     */
    public boolean isExpired() {
            if (this.timeOfExpiration != null) {
                    // Expired only after the deadline has passed. At exactly the deadline
                    // millisecond the element is still live.
                    if (this.timeOfExpiration < System.currentTimeMillis()) {
                            return true;
                    } else {
                            return false;
                    }
            } else {
                    return false;
            }
    }

    /**
     * @return	Element 의 Key 값
     */
    public Object getKey() {
            return this.key;
    }

    /**
     * @return	Element 의 Value 값
     */
    public Object getValue() {
            return this.value;
    }

    /**
     * 캐싱된 기존 값의  TTL(Time To Live) 을 갱신한다.
     * 
     * @param timeToLive
     * 		시간 값
     */
    public void keepAlive(int timeToLive) {

            // A lifetime of zero or less removes the expiry altogether.
            if (timeToLive > 0) {
                    this.timeToLive = timeToLive;
                    this.timeOfExpiration = new Long(System.currentTimeMillis()
                                    + timeToLive * 1000L);
            } else {
                    this.timeToLive = 0;
                    this.timeOfExpiration = null;
            }
    }

    /**
     * 캐싱된 기존 값의 TTL(Time To Live) 을 갱신한다.
     */
    public void keepAlive() {
            // Restarts the stored lifetime from now. An element without a lifetime stays without
            // expiry.
            if (this.timeToLive > 0) {
                    this.timeOfExpiration = new Long(System.currentTimeMillis()
                                    + this.timeToLive * 1000L);
            }
    }
}
