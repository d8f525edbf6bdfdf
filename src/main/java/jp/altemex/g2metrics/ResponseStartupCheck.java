/*
 * Public API response entity with popup and status integers and a uuid.
 */
package jp.altemex.g2metrics;

public final class ResponseStartupCheck extends ApiEntityBase {

    Integer popup;

    String  uuid;

    Integer status;

}
