/*
 * Immutable pair of two values whose equality and hash are null-safe and based on both elements.
 */
package app.util;

public class Pair2<T1, T2> {
	private final T1 first;

	private final T2 second;

	public Pair2(final T1 f, final T2 s) {
		first = f;
		second = s;
	}

	public T1 getFirst() {
		return first;
	}

	public T2 getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj){
		if(obj instanceof Pair2){
			Pair2<?, ?> p = (Pair2<?, ?>) obj;
			return objectsEqual(p.getFirst(), getFirst()) &&
					objectsEqual(p.getSecond(), getSecond());
		}
		return false;
	}

	@Override
	public int hashCode(){
		// XOR of the element hashes, with a null element counting as 0. Swapped pairs such as (a,
		// b) and (b, a) share a hash, and a pair of two equal values hashes to 0.
		return (getFirst() == null ? 0 : getFirst().hashCode())
				^ (getSecond() == null ? 0 : getSecond().hashCode());
	}

	private boolean objectsEqual(Object a, Object b) {
		if (a == null && b == null) {
			return true;
		}
		if (a != null && b != null) {
			return a.equals(b);
		}
		return false;
	}
}
