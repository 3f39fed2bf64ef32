package com.welrevik.resources;

import java.io.UnsupportedEncodingException;

public final class StringDecoder {
	
	private static final String	UTF_8	= "UTF8";

	// Decrypts pairs of ints with a 7-round Feistel cipher chained to the previous
	// input pair; the first decoded byte holds the length of the UTF-8 text.
	public static final String decode(int input[], int key[])
	{
		// input needs an even length and key at least 7 entries, or indexing fails.
		int len = input.length;
		int output[] = new int[len];
		int prevInput0 = 0;
		int prevInput1 = 0;
		int temp[] = new int[2];
		for (int i = 0; i < len; i += 2) {
			int input0 = input[i];
			int input1 = input[i + 1];
			temp[0] = input0;
			temp[1] = input1;
			int aValue = temp[0];
			int bValue = temp[1];
			for (int j = 0; j < 7; j++) {
				int newB = bValue ^ (key[j] ^ (((aValue >> 10 & 0x3fffff) + (aValue << 11)) ^ (~0x3ff800 & aValue)));
				bValue = aValue;
				aValue = newB;
			}
			temp[0] = aValue;
			temp[1] = bValue;
			output[i] = prevInput0 ^ temp[0];
			output[i + 1] = prevInput1 ^ temp[1];
			// Chaining uses the previous input pair, not the output; the first pair is XORed with
			// zeros.
			prevInput0 = input0;
			prevInput1 = input1;
		}

		byte bytes[] = new byte[4 * output.length];
		for (int i = 0; i < output.length; i++) {
			int val = output[i];
			// Each int yields four bytes, least significant first.
			bytes[i * 4] = (byte)(val & 0xff);
			bytes[i * 4 + 1] = (byte)(val >> 8 & 0xff);
			bytes[i * 4 + 2] = (byte)(val >> 16 & 0xff);
			bytes[i * 4 + 3] = (byte)(val >> 24 & 0xff);
		}

		try {
			// bytes[0] is a signed byte, so lengths run 0 to 127; a key that does not fit the
			// data gives a length outside it, and then no text.
			if (bytes[0] < 0 || bytes[0] > bytes.length - 1)
				return "";
			return new String(bytes, 1, bytes[0], UTF_8);
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalArgumentException();
		}
	}
}
