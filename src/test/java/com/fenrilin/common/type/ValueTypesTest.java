/*
 * Covers value types: BlobData compression, and its equality and hashing across read and unread
 * forms; a fixed-size CircularBuffer; a generic TreeNode built with fluent setters; a read-only
 * BitSet view; and enum lookup by lower-case name.
 */
package com.fenrilin.common.type;

import static org.junit.Assert.*;

import java.util.BitSet;
import java.util.Iterator;

import com.fenrilin.common.image.ImageFormat;
import com.fenrilin.common.type.enums.EnumHelper;

import org.junit.Test;

public class ValueTypesTest {

    /** A concrete tree node. */
    static class Node extends TreeNode<Integer, String, Node> {
    }

    @Test
    public void blobDataCompressesAndCompares() {
        // A run of one repeated byte compresses well under GZIP, so the compressed form must be
        // shorter.
        byte[] data = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".getBytes();
        BlobData blob = new BlobData(data);
        blob.compress(BlobDataCompression.GZIP);
        assertTrue(blob.getCompressedBytes().length < data.length);

        BlobData stored = new BlobData(BlobDataCompression.GZIP, blob.getCompressedBytes().clone());
        assertArrayEquals(data, stored.getBytes());
        assertEquals(blob, blob.clone());
        assertEquals(blob.hashCode(), blob.clone().hashCode());
        assertEquals(new BlobData(data.clone()), new BlobData(data));
        assertNotEquals(new BlobData(new byte[] { 1 }), new BlobData(new byte[] { 2 }));
        // stored has been read, unread has not: the same data still compares equal
        BlobData unread = new BlobData(BlobDataCompression.GZIP, blob.getCompressedBytes().clone());
        assertEquals(stored, unread);
        // A fresh, unread blob must hash like the one already read, which keeps hashCode
        // consistent with equals.
        int hash = new BlobData(BlobDataCompression.GZIP, blob.getCompressedBytes()).hashCode();
        assertEquals(hash, stored.hashCode());
        // data stored uncompressed reads back, and is kept when compressed
        BlobData plain = new BlobData(BlobDataCompression.NONE, data.clone());
        assertArrayEquals(data, plain.getBytes());
        // Compressing a blob created with NONE must start from its raw bytes; the round trip
        // through a new GZIP blob checks that the data survived.
        plain.compress(BlobDataCompression.GZIP);
        assertArrayEquals(data, new BlobData(BlobDataCompression.GZIP, plain.getCompressedBytes()).getBytes());
    }

    @Test
    public void circularBufferKeepsTheLastItemsNewestFirst() {
        // With capacity 3, adding 1 to 5 drops 1 and 2, and iteration runs from the newest: 5, 4,
        // 3, then it stops.
        CircularBuffer<Integer> buffer = new CircularBuffer<Integer>(3);
        for (int i = 1; i <= 5; i++) {
            buffer.add(i);
        }
        Iterator<Integer> it = buffer.iterator();
        assertEquals(Integer.valueOf(5), it.next());
        assertEquals(Integer.valueOf(4), it.next());
        assertEquals(Integer.valueOf(3), it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void treeNodesBitSetsAndEnums() {
        Node root = new Node().withId(1).withName("root").withChild(new Node().withId(2));
        assertEquals(1, root.getChildCount());
        assertFalse(root.isLeaf());
        assertTrue(root.getChildren().get(0).getLeaf());

        BitSet bits = new BitSet();
        bits.set(3);
        UnmodifiableBitSet view = new UnmodifiableBitSet(bits);
        assertTrue(view.get(3));
        assertEquals(view, view);
        assertEquals(view, view.clone());
        assertArrayEquals(bits.toByteArray(), view.toByteArray());
        assertArrayEquals(bits.toLongArray(), view.toLongArray());
        // With only bit 3 set, the last set bit at or below 10 is 3, the last clear bit at or
        // below 3 is 2, and the stream of set indexes sums to 3.
        assertEquals(3, view.previousSetBit(10));
        assertEquals(2, view.previousClearBit(3));
        assertEquals(3, view.stream().sum());
        try {
            // The view refuses writes; the catch confirms that bit 1 stayed clear.
            view.set(1);
            fail();
        } catch (UnsupportedOperationException e) {
            assertFalse(view.get(1));
        }

        assertEquals(ImageFormat.GIF, EnumHelper.getEnumItem(ImageFormat.class, "gif"));
        try {
            // An unknown name throws, and the message must contain that name.
            EnumHelper.getEnumItem(ImageFormat.class, "bmp");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("bmp"));
        }
    }
}
