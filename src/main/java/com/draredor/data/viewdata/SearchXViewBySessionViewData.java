package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * The next transactions of an X-View search session; complete is true with the last of them.
 */
public class SearchXViewBySessionViewData implements Serializable {
	public boolean complete;
	public long searchingTime;
	public List<TransactionViewData> transactions;
}
