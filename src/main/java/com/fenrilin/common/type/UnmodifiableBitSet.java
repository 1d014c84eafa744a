package com.fenrilin.common.type;

import java.util.BitSet;
import java.util.stream.IntStream;

/**
 * A wrapper for {@link BitSet} that throws exception for all <i>write</i>
 * operations. All <i>read</i> operations are delegated to the backed object.
 * Hence this can be considered a direct <i>read-only</i> view of the underlying
 * {@link BitSet}. However, if the underlying {@link BitSet} changes, then this
 * <i>read-only pseudo view</i> will be affected.
 */
public class UnmodifiableBitSet extends BitSet {

	/** Underlying {@link BitSet} instance */
	private BitSet bitSet;

	/**
	 * The superclass's own bit storage is never used. Every read goes to bitSet, and the wrapper
	 * keeps the same reference, so later changes to it show through.
	 */
	public UnmodifiableBitSet(BitSet bitSet) {
		this.bitSet = bitSet;
	}

	// *************************************************************************
	// write operations are not supported
	// *************************************************************************

	public void flip(int bitIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void flip(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void set(int bitIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void set(int bitIndex, boolean value) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void set(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void set(int fromIndex, int toIndex, boolean value) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void clear(int bitIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void clear(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void clear() {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	/**
	 * Bulk operations are blocked as well, because they would write to this object's own, unused
	 * BitSet storage.
	 */
	public void and(BitSet set) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void or(BitSet set) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void xor(BitSet set) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	public void andNot(BitSet set) {
		throw new UnsupportedOperationException("Only read-only operations allowed.");
	}

	// *************************************************************************
	// all read operations
	// *************************************************************************

	public boolean get(int bitIndex) {
		return bitSet.get(bitIndex);
	}

	public BitSet get(int fromIndex, int toIndex) {
		return bitSet.get(fromIndex, toIndex);
	}

	public int nextSetBit(int fromIndex) {
		return bitSet.nextSetBit(fromIndex);
	}

	public int nextClearBit(int fromIndex) {
		return bitSet.nextClearBit(fromIndex);
	}

	public int previousSetBit(int fromIndex) {
		return bitSet.previousSetBit(fromIndex);
	}

	public int previousClearBit(int fromIndex) {
		return bitSet.previousClearBit(fromIndex);
	}

	public byte[] toByteArray() {
		return bitSet.toByteArray();
	}

	public long[] toLongArray() {
		return bitSet.toLongArray();
	}

	public IntStream stream() {
		return bitSet.stream();
	}

	public int length() {
		return bitSet.length();
	}

	public boolean isEmpty() {
		return bitSet.isEmpty();
	}

	public boolean intersects(BitSet set) {
		return bitSet.intersects(set);
	}

	public int cardinality() {
		return bitSet.cardinality();
	}

	public int hashCode() {
		return bitSet.hashCode();
	}

	public int size() {
		return bitSet.size();
	}

	public boolean equals(Object obj) {
		// A view is compared by its wrapped set. This can be asymmetric: a plain BitSet with the
		// same bits is unequal to this wrapper from its own side.
		if (obj instanceof UnmodifiableBitSet) {
			obj = ((UnmodifiableBitSet) obj).bitSet;
		}
		return bitSet.equals(obj);
	}

	public Object clone() {
		// super.clone keeps the runtime type. The wrapped set is copied too, so the clone stops
		// reflecting later changes to the original.
		UnmodifiableBitSet clonedBitSet = (UnmodifiableBitSet)super.clone();

		clonedBitSet.bitSet = (BitSet)bitSet.clone();

		return clonedBitSet;
	}

	public String toString() {
		return bitSet.toString();
	}

}
