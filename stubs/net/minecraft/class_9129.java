// Stand-in for the game's registry-aware network buffer: an in-memory byte buffer, read in write order.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Bytes double when full and read back in write order; unlike the game's buffer, strings here
 * carry a four-byte count and no length limit, not a variable-length count with a limit.
 */
public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    public void writeByte(int value) {
        if (writeIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writeIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer at " + readIndex);
        }
        return bytes[readIndex++];
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeInt(int value) {
        writeLong(value, 4);
    }

    public int readInt() {
        return (int) readLong(4);
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToRawLongBits(value), 8);
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong(8));
    }

    public void writeString(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeInt(utf8.length);
        for (byte b : utf8) {
            writeByte(b);
        }
    }

    public String readString() {
        byte[] utf8 = new byte[readInt()];
        for (int i = 0; i < utf8.length; i++) {
            utf8[i] = readByte();
        }
        return new String(utf8, StandardCharsets.UTF_8);
    }

    private void writeLong(long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
    }

    private long readLong(int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }
}
