package com.android.volley;

/**
 * A simple class for defining a limited set of constants
 * which allows the client to manipulate the lifetime of the cache.
 */


public class CacheLifetimeSettings {	
		/**
		 * Both are public and non-final, so clients may reassign them; both default to -1.
		 */
		public static long CACHE_HIT_BUT_REFRESHED_MILLI = -1L;
		public static long CACHE_EXPIRED = -1L;		
	
}
