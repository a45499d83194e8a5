package jennifer.util;

public interface Function<A, B> {
	B get(A a);
}
