/*
 * A fixed-capacity byte FIFO: enqueue appends at the end, and dequeue copies bytes from the front
 * and shifts the rest down to index 0. Lengths are checked only by System.arraycopy, which throws
 * when they exceed the stored bytes or the free space.
 */
package com.lordanor.leaperkim.utils;

public class DataQueue {
    private int capacity;
    private byte[] data;
    private int size;

    public DataQueue(int capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
    }

    public synchronized void dequeue(byte[] output, int length) {
        System.arraycopy(data, 0, output, 0, length);
        int remainingSize = size - length;
        // Example: with size 10, dequeue(out, 4) moves bytes 4..9 to 0..5, zeroes 6..9 and leaves
        // size 6.
        System.arraycopy(data, length, data, 0, size - length);
        for (int i = remainingSize; i < size; i++) {
            data[i] = 0;
        }
        size -= length;
    }

    public synchronized void enqueue(byte[] input, int length) {
        System.arraycopy(input, 0, data, size, length);
        size += length;
    }

    public int getSize() {
        return size;
    }

    public synchronized void clearQueue() {
        data = new byte[capacity];
        size = 0;
    }
}
