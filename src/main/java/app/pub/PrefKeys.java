/*
 * Constants naming the local database, the profile column count and a few version and tag keys,
 * several copied from AppConstants.
 */
package app.pub;

/**
 * Names and sizes of the local store.
 */
public final class PrefKeys
{
	public static final String dbName = "message.db";

	/** Number of profile columns p1..pN; callers keep up to p34. */
	public static final int buildNumber = 34;

	public static final String dbvKey = AppConstants.dbvKey;

	public static final String appVersion = AppConstants.appVersion;

	public static final String hyTag = AppConstants.msgAddKey;

	public static final String fwyTag = "fwyAdd";
}
