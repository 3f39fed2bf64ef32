/*
 * Out-parameter for AssetLoader.open; length stays 0 when unknown, so PurgeableBitmap then buffers
 * the stream.
 */
package com.welrevik.resources;

public final class SizeHolder {

	public long					length;
	private AssetLoader			loader;

	public SizeHolder(AssetLoader _loader)
	{
		loader = _loader;
	}
}
