/*
 * Holds one board article's key, title, description, writer id and write time as plain fields with
 * getters and setters. Nothing is checked or derived.
 */
package com.draredor.view.board;

/**
 * The summary of one article in the board list.
 */
public class BoardListItem {
	private String key;
	private String title;
	private String description;
	private String writeId;
	/**
	 * A plain long that stays 0 until set. This class does not fix its unit.
	 */
	private long writeTime;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getWriteId() {
		return writeId;
	}
	public void setWriteId(String writeId) {
		this.writeId = writeId;
	}
	public long getWriteTime() {
		return writeTime;
	}
	public void setWriteTime(long writeTime) {
		this.writeTime = writeTime;
	}
}
