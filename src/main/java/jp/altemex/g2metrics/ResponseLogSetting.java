/*
 * API response entity carrying a count, an interval and an SSL flag.
 */
package jp.altemex.g2metrics;

final class ResponseLogSetting extends ApiEntityBase {
	Integer count;
	Integer interval;
	boolean useSsl;
}
