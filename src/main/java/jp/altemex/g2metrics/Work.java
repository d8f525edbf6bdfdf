/*
 * Kinds of work tagged with integer ids 1 to 4; valueOf(Integer) maps an id back, giving null for
 * null or unmatched ids.
 */
package jp.altemex.g2metrics;

enum Work {
	/** 疎通チェック */
	NetHealthCheck(1),
	/** ログ送信 */
	SendLog(2),
	/** ログ送信タイマー */
	StartTimer(3),
	/** Report Launch */
	Launch(4);

	Work(Integer id) {
		this.id = id;
	}

	final Integer id;

	static Work valueOf(Integer value) {
		for (final Work w : Work.values()) {
			if (w.id.equals(value)) {
				return w;
			}
		}
		return null;
	}
}
