package jp.altemex.g2metrics;

import com.google.gson.Gson;

/**
 * Base of the metrics server's JSON responses; read with Gson.
 */
abstract class ApiEntityBase {

	/**
	 * Reads a response body into the given response class.
	 */
	static <T extends ApiEntityBase> T fromJson(final String json, final Class<T> type) {
		// A new Gson per call; a null body gives null.
		return new Gson().fromJson(json, type);
	}
}
