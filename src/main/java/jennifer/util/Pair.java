package jennifer.util;

public class Pair<A, B> {
	public final A v1;
	public final B v2;

	public Pair(A v1, B v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	public static <A, B> Pair<A, B> create(A v1, B v2) {
		return new Pair<A, B>(v1, v2);
	}
}
