/*
 * Reads a stream either as bits, most significant first, or as whole DataInput values. Bit reads
 * pull bytes through the subclass's read() and keep the unused bits of the current byte buffered.
 * Each byte-level method first discards those bits and then delegates to a DataInput over the
 * wrapped stream, so it resumes at the next byte.
 */
package com.xk72.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitInputStream extends FilterInputStream implements BitDataInput {


	/**
	 * Serves byte-level reads from the wrapped stream; it never sees bits held in bitBuffer.
	 */
	private DataInput dataInput;
	/**
	 * Holds the unconsumed bits of the last byte from read() in its low bitsInBuffer bits; higher
	 * bits are masked to zero.
	 */
	private int bitBuffer = 0;
	private int bitsInBuffer = 0;
	private final boolean bitAligned;

	public BitInputStream(final InputStream in) {
		this(in, (byte)0);
	}

	private BitInputStream(final InputStream in, byte ignored) {
		super(in);

		if (in instanceof DataInput) {
			this.dataInput = (DataInput)in;
		} else {
			this.dataInput = new DataInputStream(in);
		}
		bitAligned = false;
	}

	// discards any partially read bits
	private void alignToByte() {
		bitBuffer = 0;
		bitsInBuffer = 0;
	}

	@Override
	public abstract int read() throws IOException;

	public final void skipAlignedBytes(int cnt) throws IOException {
		alignToByte();
		dataInput.skipBytes(cnt);
	}

	@Override
	public int readInt() throws IOException {
		alignToByte();
		return dataInput.readInt();
	}

	@Override
	public short readShort() throws IOException {
		alignToByte();
		return dataInput.readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		alignToByte();
		return dataInput.readUnsignedShort();
	}

	@Override
	public byte readByte() throws IOException {
		alignToByte();
		return dataInput.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		alignToByte();
		return dataInput.readUnsignedByte();
	}

	@Override
	public boolean readBoolean() throws IOException {
		// Takes a single bit, not a byte, and does not align, unlike the other DataInput methods
		// here.
		return (int)readBitsLong(1) == 1 ? true : false;
	}

	private long readBitsLong(final int cnt) throws IOException {
		int remaining = cnt;
		int shift = 0;
		long result = 0;

		// While more bits are wanted than are buffered, all buffered bits go into the result
		// shifted left by the shortfall, then a fresh byte is loaded.
		while ((shift = (remaining - bitsInBuffer)) > 0) {
			result |= (long)(bitBuffer << shift);
			remaining -= bitsInBuffer;
			bitBuffer = this.read();
			if (bitBuffer == -1) {
				throw new EOFException("SwfInputStream: end of file");
			}
			bitsInBuffer = 8;
		}

		// Shift is now zero or negative, so the top remaining bits fill the low end. Example:
		// empty buffer, readBits(3), next byte 0xB2: shift ends at -5, the result is 0xB2 >>> 5 =
		// 5, and five bits stay buffered, masked to 0x12.
		result |= bitBuffer >>> -shift;

		bitsInBuffer -= remaining;
		bitBuffer &= 0xff >> (8 - bitsInBuffer);

		return result;
	}

	public final int readBits(final int i) throws IOException {
		return (int)readBitsLong(i);
	}

	@Override
	public char readChar() throws IOException {
		alignToByte();
		return dataInput.readChar();
	}

	@Override
	public double readDouble() throws IOException {
		alignToByte();
		return dataInput.readDouble();
	}

	@Override
	public float readFloat() throws IOException {
		alignToByte();
		return dataInput.readFloat();
	}

	@Override
	public long readLong() throws IOException {
		alignToByte();
		return dataInput.readLong();
	}

	@Override
	public int skipBytes(int n) throws IOException {
		alignToByte();
		return dataInput.skipBytes(n);
	}

	@Override
	public void readFully(final byte[] b) throws IOException {
		alignToByte();
		dataInput.readFully(b);
	}

	@Override
	public void readFully(final byte[] b, final int start, final int len) throws IOException {
		alignToByte();
		dataInput.readFully(b, start, len);
	}

	@Override
	public String readLine() throws IOException {
		alignToByte();
		return dataInput.readLine();
	}

	@Override
	public String readUTF() throws IOException {
		alignToByte();
		return dataInput.readUTF();
	}

}
