package jennifer.lang.profile;

import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;

import java.nio.charset.Charset;

/**
 * key is the text key of the SQL; executeMethod tells how it was run (query, update, execute,
 * batch). The parameters come as the agent found them: their places are offsets into the SQL
 * text, in bytes of its UTF-8 form for PHP (language type 3), whose strings are bytes, and in
 * characters otherwise.
 */
public class PiSql extends PiData {
	private static final byte PHP = 3;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public int key;
	public int time;
	public int stime;
	public int cpu;
	public int scpu = -1;
	public byte executeMethod;
	public int dbSessionIdOrN1 = -1;
	public String sherpaOracleInstanceName;
	public int sherpaOracleSequence;
	public OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;
	public InlineParameter[] inlineParametersOrNull;
	public BoundParameter[] boundParametersOrNull;

	public PiSql() {
		super((byte) 48);
	}

	/**
	 * The inline parameters with their places as character indexes into sql; a place outside sql
	 * becomes -1.
	 */
	public InlineParameter[] getInlineParametersOrNull(String sql, byte languageType) {
		if (inlineParametersOrNull == null) {
			return null;
		}
		InlineParameter[] r = new InlineParameter[inlineParametersOrNull.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = new InlineParameter();
			r[i].value = inlineParametersOrNull[i].value;
			r[i].charIndexOrN1 = toCharIndexOrN1(sql, languageType, inlineParametersOrNull[i].charIndexOrN1);
		}
		return r;
	}

	/**
	 * The bound parameters with their places as character indexes into sql; a place outside sql
	 * becomes -1.
	 */
	public BoundParameter[] getBoundParametersOrNull(String sql, byte languageType) {
		if (boundParametersOrNull == null) {
			return null;
		}
		BoundParameter[] r = new BoundParameter[boundParametersOrNull.length];
		for (int i = 0; i < r.length; i++) {
			BoundParameter p = boundParametersOrNull[i];
			r[i] = new BoundParameter();
			r[i].key = p.key;
			r[i].value = p.value;
			r[i].type = p.type;
			r[i].startCharIndexOrN1 = toCharIndexOrN1(sql, languageType, p.startCharIndexOrN1);
			r[i].endCharIndexOrN1 = toCharIndexOrN1(sql, languageType, p.endCharIndexOrN1);
		}
		return r;
	}

	static int toCharIndexOrN1(String sql, byte languageType, int offset) {
		if (sql == null || offset < 0) {
			return -1;
		}
		if (languageType == PHP) {
			byte[] bytes = sql.getBytes(UTF8);
			if (offset > bytes.length) {
				return -1;
			}
			return new String(bytes, 0, offset, UTF8).length();
		}
		return offset <= sql.length() ? offset : -1;
	}
}
