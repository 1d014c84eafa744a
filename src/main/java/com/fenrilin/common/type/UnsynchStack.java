/*
 * Last-in, first-out stack backed by an ArrayList whose end is the top, so push and pop both work
 * at the list's tail.
 */
package com.fenrilin.common.type;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * A stack without the synchronization of java.util.Stack, for use by one thread.
 */
public class UnsynchStack<T> {
    private final ArrayList<T> items = new ArrayList<T>();

    public void push(T item) {
        items.add(item);
    }

    public T pop() {
        // Reading through peek first makes an empty stack throw EmptyStackException before any
        // removal is tried.
        T item = peek();
        items.remove(items.size() - 1);
        return item;
    }

    public T peek() {
        if (items.isEmpty()) {
            throw new EmptyStackException();
        }
        return items.get(items.size() - 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
