/*
 * Builds one JSON event per player action and hands it to G2Metrics.track. That call drops it
 * while the session is offline and otherwise queues it. Every public method passes a fixed event
 * name and its name/value pairs to track, which adds the event name and the current time.
 */
package jp.altemex.g2metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Player events for G2Metrics. Each call queues one event {"event": name, "time": millis, ...values}
 * that G2Metrics sends in its next batch.
 */
public final class G2MPlayerTracking {

	/**
	 * Only static methods are used; no instances are made.
	 */
	private G2MPlayerTracking() {
	}

	public static void trackGetGameCurrencyAmount(final int amount, final String reason) {
		track("get_game_currency", "amount", amount, "reason", reason);
	}

	public static void trackUseGameCurrencyAmount(final int amount, final String itemId) {
		track("use_game_currency", "amount", amount, "item", itemId);
	}

	public static void trackStartMission(final String missionId) {
		track("start_mission", "mission", missionId);
	}

	public static void trackEndMission(final String missionId) {
		track("end_mission", "mission", missionId);
	}

	public static void trackFailMission(final String missionId, final String reason) {
		track("fail_mission", "mission", missionId, "reason", reason);
	}

	public static void trackCompleteTutorial() {
		track("complete_tutorial");
	}

	public static void trackBuyItem(final String itemId, final int quantity, final int price) {
		track("buy_item", "item", itemId, "quantity", quantity, "price", price);
	}

	public static void trackCharge(final String productId, final int price, final String currency, final int quantity) {
		track("charge", "product", productId, "price", price, "currency", currency, "quantity", quantity);
	}

	/**
	 * A custom event named by the caller; its data go under "data".
	 */
	public static void trackCustomEvent(final String name, final Map<String, String> data) {
		// The map becomes a nested JSON object, so custom fields sit under "data" rather than
		// beside "event" and "time".
		track(name, "data", new JSONObject(data));
	}

	/** keyValues: name, value, name, value, ... */
	private static void track(final String event, final Object... keyValues) {
		final JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			json.put("time", System.currentTimeMillis());
			// keyValues must alternate name and value with an even length; an odd count makes
			// keyValues[i + 1] run past the end.
			for (int i = 0; i < keyValues.length; i += 2) {
				// With org.json, putting a null value removes the key, so a null reason or item is
				// left out of the event.
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (final JSONException e) {
			// JSONException is checked; it is rethrown unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
		G2Metrics.track(json);
	}
}
