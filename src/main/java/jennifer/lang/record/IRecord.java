package jennifer.lang.record;

/** A record the data server sends as one packet (see com.draredor.data.RecordUtil). */
public interface IRecord {
}
