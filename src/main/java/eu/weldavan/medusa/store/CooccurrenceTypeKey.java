package eu.weldavan.medusa.store;

import java.util.Arrays;

/**
 * The key bytes of one count, usable in hashed collections: two keys are equal when their bytes
 * are.
 */
public class CooccurrenceTypeKey {

	public byte[] arKeys = null;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CooccurrenceTypeKey && Arrays.equals(arKeys, ((CooccurrenceTypeKey) obj).arKeys);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(arKeys);
	}
}
