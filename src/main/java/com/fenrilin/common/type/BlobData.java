package com.fenrilin.common.type;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Blob data object that uses GZIP to compress the data.
 */
public class BlobData implements Cloneable, Serializable {

	private static final Logger log = LoggerFactory.getLogger(BlobData.class);

	public BlobData() {

	}

	/**
	 * Describes what compressedBytes holds. NONE with compressedBytes null means the blob has
	 * never been compressed.
	 */
	private BlobDataCompression compression = BlobDataCompression.NONE;
	private byte[] compressedBytes;
	private byte[] bytes;

	public BlobData(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * The data stays compressed until getBytes or decompress is called. Until then bytes is null.
	 */
	public BlobData(BlobDataCompression compression, byte[] compressedBytes) {
		this.compression = compression;
		this.compressedBytes = compressedBytes;
	}

	public byte[] getCompressedBytes() {
		return compressedBytes;
	}

	/** Decompress if needed and return the data */
	public byte[] getBytes() {
		// If not decompressed then decompress
		if (bytes == null) {
			// With compression NONE, decompress takes the data as it is, so a blob built with no
			// data keeps returning null here.
			decompress();
		}

		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;

		// Reset compression fields
		compression = BlobDataCompression.NONE;
		// Clearing compressedBytes makes compress do the work again, instead of returning early
		// with the old compressed data.
		compressedBytes = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public BlobData clone() {
		try {
			// super.clone copies the array references, so the arrays are copied below. That way
			// the clone and the original never share a buffer.
			BlobData clone = (BlobData) super.clone();

			// Clone raw data
			if (bytes != null) {
				clone.bytes = new byte[bytes.length];
				System.arraycopy(bytes, 0, clone.bytes, 0, bytes.length);
			}

			// Clone compressed data
			if (compressedBytes != null) {
				clone.compressedBytes = new byte[compressedBytes.length];
				System.arraycopy(compressedBytes, 0, clone.compressedBytes, 0,
						compressedBytes.length);
			}

			return clone;
		} catch (CloneNotSupportedException cse) {
			throw new IllegalStateException("Error cloning "
					+ BlobData.class.getName(), cse);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The raw data is compared through getBytes, so a blob that has not been read yet equals
		// one that has.
		if (obj instanceof BlobData) {
			if (obj == this) {
				return true;
			} else {
				// Compare contents
				BlobData that = (BlobData) obj;

				// Compare compression
				return CommonUtils.safeEquals(this.compression, that.compression)
						// Compare compressed data
						&& CommonUtils.safeEquals(this.compressedBytes, that.compressedBytes)
						// Compare raw data
						&& CommonUtils.safeEquals(this.getBytes(), that.getBytes());
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Compression
		int hash = CommonUtils.safeHashCode(compression)
				// Compressed data
				* CommonUtils.safeHashCode(compressedBytes)
				// Raw data
				* CommonUtils.safeHashCode(getBytes());

		return hash;
	}

	/** Compress the blob */
	public void compress(BlobDataCompression compression) {
		// Do nothing if already compressed
		if ((this.compressedBytes != null) && (compression == this.compression)) {
			return;
		}

		// Decompress existing data
		decompress();

		// decompress above has refilled bytes if it was null and the data was compressed. A null
		// here means there is no data at all.
		if (bytes == null) {
			compressedBytes = null;
		} else if (compression == BlobDataCompression.NONE) {
			// With NONE both fields point to the same array, so a change made through one also
			// shows through the other.
			compressedBytes = bytes;
		} else {
			if (compression == BlobDataCompression.GZIP) {
				GZIPOutputStream gzipOuts = null;
				ByteArrayOutputStream baOuts = new ByteArrayOutputStream();
				try {
					gzipOuts = new GZIPOutputStream(baOuts);
					gzipOuts.write(bytes);
				} catch (IOException ioe) {
					throw new IllegalStateException("Error decompressing data.", ioe);
				} finally {
					// GZIPOutputStream only writes its trailer on close, so it has to be closed
					// before toByteArray.
					IOUtils.close(gzipOuts);
				}

				// Store the compressed data
				compressedBytes = baOuts.toByteArray();
			} else {
				throw new IllegalStateException("Unsupported compression algorithm: " + compression);
			}
		}

		// Update compression method
		this.compression = compression;
	}

	/** Decompress the blob */
	public void decompress() {
		// Uncompressed data needs no work; as after compress(NONE), both fields hold it
		if (compression == BlobDataCompression.NONE) {
			if (bytes == null) {
				bytes = compressedBytes;
			}
			return;
		}

		if (compression == BlobDataCompression.GZIP) {
			if (compressedBytes == null) {
				bytes = null;
			} else {
				GZIPInputStream gzipIns = null;
				try {
					// IOException covers both malformed and truncated GZIP input. It is rethrown
					// unchecked, so callers need no throws clause.
					gzipIns = new GZIPInputStream(new ByteArrayInputStream(compressedBytes));
					bytes = IOUtils.readBytesFully(gzipIns);
				} catch (IOException ioe) {
					throw new IllegalStateException("Error decompressing data.", ioe);
				} finally {
					IOUtils.close(gzipIns);
				}
			}
		} else {
			throw new IllegalStateException("Unsupported compression algorithm: "+compression);
		}
	}
}
