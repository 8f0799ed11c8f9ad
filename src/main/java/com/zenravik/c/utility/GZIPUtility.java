/*
 * Reads an HTTP entity's body as gzip and decodes the inflated bytes as UTF-8 text. Any
 * IOException, including a body that is not gzip and so fails in the GZIPInputStream constructor,
 * yields an empty string instead of null.
 */
package com.zenravik.c.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class GZIPUtility {

	public static String UnZip(HttpEntity he) {
		InputStream is = null;
		GZIPInputStream gis = null;
		String r = null;
		try {
			is = he.getContent();
			gis = new GZIPInputStream(is);

			// The buffer starts at 4096 bytes and grows as chunks are appended, so bodies of any
			// size fit.
			ByteArrayBuffer bt = new ByteArrayBuffer(4096);
			byte[] tmp = new byte[4096];
			int len = 0;
			// Loops until read returns -1; each pass appends only the len bytes actually read, not
			// the whole tmp array.
			while ((len = gis.read(tmp)) != -1) {
				bt.append(tmp, 0, len);
			}
			// All bytes are decoded at once, so a multibyte character split across two chunks
			// still decodes correctly.
			r = new String(bt.toByteArray(), "UTF-8");
		} catch (IOException e) {
			r = "";
		} finally {
			try {
				// the gzip stream is null when reading its header failed; the content is closed then
				if (gis != null) {
					gis.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// A close failure is only printed; the returned text is already set.
				e.printStackTrace();
			}
		}
		return r;
	}
}
