/*
 * Reads a whole image stream into memory, keeps the bytes and decodes them with inPurgeable set.
 */
package com.welrevik.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PurgeableBitmap {

	private Bitmap	bitmap;
	private byte[]	data;

	public PurgeableBitmap(InputStream stream, long streamSize, BitmapFactory.Options sourceOptions) throws IOException
	{
		BitmapFactory.Options options = sourceOptions != null ? sourceOptions : new BitmapFactory.Options();
		// This sets inPurgeable on the caller's options object itself, so AssetLoader's shared
		// options carry it for every later decode.
		options.inPurgeable = true;
		data = readBytes(stream, streamSize);
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	private static OutputStream copyStream(OutputStream dst, InputStream src) throws IOException
	{
		byte buffer[] = new byte[16384];
		int readed;
		while ((readed = src.read(buffer)) != -1)
			dst.write(buffer, 0, readed);
		return dst;
	}

	/**
	 * A positive size reads into an array of exactly that length, stopping at end of stream with
	 * any unread tail left as zeros; a size of 0 or less copies in 16 KB chunks into a growable
	 * buffer.
	 */
	private static byte[] readBytes(InputStream stream, long streamSize) throws IOException
	{
		byte data[];
		if (streamSize > 0L) {
			data = new byte[(int)streamSize];
			for (int position = 0; position < data.length;) {
				int l = stream.read(data, position, data.length - position);
				if (l < 0)
					break;
				position += l;
			}
		} else {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			copyStream(buffer, stream);
			data = buffer.toByteArray();
		}
		return data;
	}
}
