/*
 * Shared generator of ids from 128 SecureRandom bits written in base 32, at most 26 characters;
 * nextId is synchronized because the one instance is shared.
 */
package com.welrevik.resources;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RandomIds {

	private static RandomIds	instance	= new RandomIds();
	private SecureRandom		random		= new SecureRandom();

	public final synchronized String nextId()
	{
		return (new BigInteger(128, random)).toString(32);
	}

	public static RandomIds getInstance()
	{
		return instance;
	}
}
