package jennifer.net;

/** A packet handed to a view handler. */
public interface IPacket {
}
