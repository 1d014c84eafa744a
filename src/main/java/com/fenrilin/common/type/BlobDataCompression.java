package com.fenrilin.common.type;

/**
 * Compression supported by {@link BlobData}.
 */
public enum BlobDataCompression {

	/**
	 * NONE means the compressed form is just the raw bytes, unchanged.
	 */
	NONE, GZIP

}
