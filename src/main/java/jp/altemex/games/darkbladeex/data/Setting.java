/*
 * Holds app settings such as version, forced-update flag and review link as public fields.
 */
package jp.altemex.games.darkbladeex.data;

public class Setting		// アプリ設定情報
{
	public String version;		// バージョン
	public int force_update;	// 強制バージョンアップの有効化
	public int friend;
	public int reservation;
	public String review_url;	// レビューのURL
}
