/*
 * API response entity with one field, a uuid string.
 */
package jp.altemex.g2metrics;

final class ResponseG2MCode extends ApiEntityBase {

	String uuid;
}
