/*
 * API response entity with one field, a nullable integer status.
 */
package jp.altemex.g2metrics;

final class ResponseHealthCheck extends ApiEntityBase {
	Integer status;
}
