/*
 * Lists the container layouts, each mapped to a serializer class.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

public enum P7xFormat {
	DS,
	DIKE,		// MIME
	SISS,		// MIME
	TSD,		// RFC5544
	DS_DETACHED,
	DS_DETACHED_B64,
	DIKE_DETACHED;
}
