package com.ixnoria.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-capacity ring buffer. Slots that were never written read as null, and head is the next
 * slot to be overwritten.
 */
public class ALCircularBuffer<T> {

	private T[] buffer;
	private int head;

	@SuppressWarnings("unchecked")
	public ALCircularBuffer(int n) {
		buffer = (T[]) new Object[n];
		head = 0;
	}

	// Returns the capacity of the buffer.
	public int size() {
		return buffer.length;
	}

	// Appends data to the circular buffer, replacing the oldest element.
	public void add(T toAdd) {
		buffer[head] = toAdd;
		head = (head + 1) % buffer.length;
	}

	// Returns the element at position mod the buffer size.
	public T get(int position) {
		// Positions wrap, so with capacity 5, get(7) reads slot 2.
		int pos = position % buffer.length;
		return buffer[pos];
	}
	
	public int headPosition() {
		return head;
	}
	
	// Returns a Collection containing the elements of this buffer,
	// starting at start position (inclusive).
	public List<T> getContent(int start, int end) {
		ArrayList<T> content = new ArrayList<T>();
		int mEnd = end;
		
		 // When end is before start the range wraps: with capacity 5, start 3 and end 1 give slots
		 // 3, 4, 0. When start equals end the list is empty.
		 if (end < start) {
			 mEnd = end + buffer.length;
		 }
		
		for (int i = start; i < mEnd; i++) {
			content.add(get(i));
		}
		return content;
	}
	
    public List<T> getAllContent() {
		ArrayList<T> content = new ArrayList<T>();
		// Returns the slots in index order 0..n-1, nulls included. This is not oldest-first order.
		for (int i = 0; i < buffer.length; i++) {
			content.add(get(i));
		}
		return content;
	}

	@SuppressWarnings("unchecked")
	public void clear() {
		int size = size();
		// Keeps the capacity but drops every stored reference.
		buffer = (T[]) new Object[size];
		head = 0;
	}

	@Override
	public String toString() {
		return "CircularBuffer(size=" + buffer.length + ", head=" + head + ")";
	}
}
