package com.fenrilin.common.type;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Circular Buffer that stores N last data elements that are added to it.
 * 
 * @param <E> Type of data that is stored in the buffer
 */
public class CircularBuffer<E extends Serializable> implements Serializable {

	/** Default size of the circular buffer */
	private static final int DEFAULT_SIZE = 20;

	/** The buffer where the data is stored */
	private E[] buffer;

	/** Next slot where a new element should be added */
	private int nextSlot = 0;

	/**
	 * Number of elements stored in the Circular Buffer. If this is equal to the
	 * length of the buffer then all elements in the buffer are valid, otherwise
	 * only first elementCount elements are valid. Note that the valid elements
	 * are not necessarily at the start of the buffer.
	 */
	private int elementCount = 0;

	/**
	 * Creates a circular buffer with {@link #DEFAULT_SIZE} elements
	 */
	public CircularBuffer() {
		this(DEFAULT_SIZE);
	}

	/**
	 * Creates a circular buffer that will hold "size" number of elements
	 * 
	 * @param size Number of elements held by this circular buffer
	 */
	@SuppressWarnings("unchecked")
	public CircularBuffer(int size) {
		// Java cannot create a generic array, so a Serializable array is created and cast. A size
		// of 0 makes add fail with an ArithmeticException from the modulo.
		buffer = (E[]) new Serializable[size];
	}

	/** Appends the supplied object to the end of this list */
	public synchronized void add(E obj) {
		// Set the next element
		buffer[nextSlot++] = obj;

		// Increment the size if it is less than buffer size
		if (elementCount < buffer.length) {
			// Once the buffer is full, elementCount stays at buffer.length and the oldest slot
			// gets overwritten.
			elementCount++;
		}

		// Roll over the next slot when max size is reached
		nextSlot %= buffer.length;
	}

	/** Returns the size of this circular buffer */
	public synchronized int getSize() {
		return buffer.length;
	}

	/**
	 * Returns an iterator over a snapshot of the buffer, starting with the most
	 * recently added element.
	 */
	public synchronized Iterator<E> iterator() {
		// Clone the circular buffer so that the iterator works on its own copy
		E[] bufferCopy = buffer.clone();

		// Get the last entry where the next element was written
		int end = (nextSlot > 0) ? nextSlot - 1 : buffer.length - 1;

		// The copy is taken under the lock, so adds made later never show up in this iterator.
		return new CircularBufferIterator<E>(bufferCopy, end, elementCount);
	}

	/** Iterator that iterates over the elements in Circular buffer */
	private static final class CircularBufferIterator<E> implements Iterator<E> {

		/** Copy of the buffer being iterated over */
		private E[] buffer;

		/** Position in the circular buffer */
		private int i;

		/**
		 * Counts how many valid elements are still left to return. It starts at elementCount, so
		 * empty slots are never visited.
		 */
		private int count;

		private CircularBufferIterator(E[] buffer, int end, int size) {
			this.buffer = buffer;
			this.i = end;
			this.count = size;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return count > 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#next()
		 */
		public E next() {

			if (count == 0) {
				throw new NoSuchElementException();
			}

			// Fetch the next element from the buffer
			E obj = buffer[i];

			// Move to the next element in the buffer and roll over
			i = (i > 0) ? i - 1 : buffer.length - 1;

			count--;

			return obj;
		}

		/**
		 * Operation not supported. This is a <i>double unsupported</i>
		 * operation that not only does not write anything to the buffer but
		 * also does not remove any values. Only current buffer is copied and
		 * iterated over on each iteration instance
		 */
		public void remove() {
			throw new UnsupportedOperationException(
					"Remove operation not supported on circular buffer iterator.");
		}

	}
}
