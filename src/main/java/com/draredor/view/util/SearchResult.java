package com.draredor.view.util;

/**
 * Paging을 위한 문맥 처리.
 */
class SearchResult{
	public boolean isNext;// 다음 페이지가 있는지를 확인하기 위한 용도
	public long lastEndTime;// 다음 페이지의 기준점
	public int count;
}
