/*
 * Bridges string-keyed requests from the game engine to Android and the game's own managers:
 * getSystemProperty0 answers named queries and setSystemProperty0 carries out named commands, each
 * picked by an equals chain on the command name. Once the "carrier" query has found a carrier
 * socket, queries and net_connect/net_disconnect go to that socket first and fall back to local
 * handling only when it gives no answer. Several commands start asynchronous Volley requests on
 * one shared queue, and their callbacks fill static state (the setting, the stored UID, the host
 * list) that later queries poll, so a query made before a response arrives sees the default
 * answer. Device ids come from the Wi-Fi MAC or from a random id kept in a private file.
 */
package com.telteza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telteza.util.MessageInfo;
import com.telteza.util.SimpleTokenizer;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import jp.altemex.g2metrics.G2MPlayerTracking;
import jp.altemex.games.darkbladeex.activity.DarkBlade;
import jp.altemex.games.darkbladeex.activity.HelpActivity;
import jp.altemex.games.darkbladeex.activity.RewardActivity;
import jp.altemex.games.darkbladeex.ads.AdcolonyManager;
import jp.altemex.games.darkbladeex.ads.NendManager;
import jp.altemex.games.darkbladeex.data.Host;
import jp.altemex.games.darkbladeex.data.Setting;
import jp.altemex.games.darkbladeex.data.User;
import jp.altemex.games.darkbladeex.manager.HostManager;
import jp.altemex.games.darkbladeex.manager.ToastManager;
import jp.altemex.games.darkbladeex.manager.URLManager;
import jp.altemex.games.darkbladeex.manager.UidManager;
import jp.altemex.games.darkbladeex.manager.VersionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class BeyondBridge {
    private static final String TAG = "BeyondBridge";

    /**
     * Return codes of getActiveNetType, which also returns -1 when the active network is of any
     * other type.
     */
    public static int NET_TYPE_NONE = 0;
    public static int NET_TYPE_WIFI = 1;
    public static int NET_TYPE_MOBILE = 2;
    /**
     * Set by the KEYPAD and HD_KEYPAD_HIDDEN commands of setSystemProperty0 and reported back as
     * decimal strings by the matching queries; both start at 0.
     */
    private static int KEYPAD = 0;
    private static int HD_KEYPAD_HIDDEN = 0;
    /**
     * Filled only by the SETTING request callback; until it arrives the SETTING query answers
     * "ERROR" and SETTING_FRIEND and SETTING_RESERVATION answer "0".
     */
    private static Setting mSetting;
    /**
     * Created on first use by whichever of the UID, SETTING or HOST commands runs first, then
     * reused by all three.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Stays null until the "carrier" query succeeds; from then on every getSystemProperty0 call,
     * net_connect and net_disconnect ask this socket before doing anything locally.
     */
    static Socket carrier_socket = null;
    static int build_mode = -1;
    /**
     * Indexed by a nibble value 0 to 15 to get its uppercase hex digit.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so the result is twice the
     * array length; for example {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns the signed byte into 0 to 255. Without it, (byte) 0xFF becomes -1,
            // and -1 >>> 4 would index far past the 16-entry table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Overwrites the private file "darkblade" with the id's bytes. Any I/O failure is only
     * printed, so the caller cannot tell whether the id was kept.
     */
    private static void saveMacAddress(String mac) {
        try {
            FileOutputStream outputStream = JletActivity.context.openFileOutput("darkblade", Context.MODE_PRIVATE);
            outputStream.write(mac.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads at most the first 12 bytes of "darkblade" as UTF-8. If the file is missing or cannot
     * be read, the exception is printed and null is returned, which makeMacAddress treats as "no
     * stored id".
     */
    private static String loadMacAddress() {
        try {
            byte[] buffer = new byte[12];
            try (InputStream in = JletActivity.context.openFileInput("darkblade")) {
                in.read(buffer, 0, 12);
            }
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored id when it is exactly 12 characters and not all zeros. Otherwise it makes
     * a new 6-byte random id, hex-encodes it to 12 characters, and stores it so later runs reuse
     * the same value.
     */
    private static String makeMacAddress() {
        String retMac = loadMacAddress();
        if (retMac == null || retMac.length() != 12 || retMac.equals("000000000000")) {
            Random random = new Random();
            byte[] mac = new byte[6];

            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) random.nextInt(255);
            }

            // Six bytes become twelve hex characters, which matches the 12-character check in
            // getMacAddress and in the load test above.
            retMac = bytesToHex(mac);
            saveMacAddress(retMac);
        }

        return retMac;
    }

    /**
     * Uses the Wi-Fi MAC with colons stripped when it is a 12-char, non-zero value other than the
     * placeholder 02:00:00:00:00:00 that Android 6 and later give every app. Otherwise it falls
     * back to the persisted random id, so callers always get a 12-char string.
     */
    private static String getMacAddress() {
        WifiManager mng = (WifiManager) JletActivity.context.getSystemService(Context.WIFI_SERVICE);

        String mac = "";
        // When there is no connection info or no MAC, mac stays "". It then fails the length test
        // below and falls back to the persisted id.
        WifiInfo info = mng.getConnectionInfo();

        if (info != null) {
            mac = info.getMacAddress();

            if (mac == null) {
                mac = "";
            }
        }

        mac = mac.replace(":", "");

        if (mac.length() != 12 || mac.equals("000000000000") || mac.equals("020000000000")) {
            mac = makeMacAddress();
        }

        return mac;
    }

    /**
     * Answers a named query with a string. With a carrier socket, the socket's answer wins: an
     * integer reply is returned in decimal, a string reply is returned as is (PHONENUMBER is
     * reformatted first), and any exception returns "". Only when the socket gives neither an
     * integer nor a string does the local chain below run. Unknown commands return null.
     */
    public static String getSystemProperty0(String command) {
        if (carrier_socket != null) {
            // The socket fills this message in place, and the answer is read back from its address
            // fields.
            Message m = new Message(command, null, 0, 0);
            String c = "";

            try {
                carrier_socket.recv(m);

                int ret_i = m.getAddressInt();

                // -1 marks "no integer answer", so the string field is checked next; a null string
                // there falls through to local handling.
                if (ret_i != -1) {
                    c = Integer.toString(ret_i);
                    return c;
                } else {
                    String ret = m.getAddress();

                    if (ret != null) {
                        if (command.equals("PHONENUMBER")) {
                            c = reformPhoneNumber(ret);
                        } else {
                            c = ret;
                        }
                        return c;
                    }
                }
            } catch (Exception e) {
                c = "";
                return c;
            }
            // no answer from the carrier socket: handle the command locally
        }

        String c = null;
        // Looks up the carrier socket and keeps it in carrier_socket, which turns on socket
        // routing for every later call. If the lookup fails the answer is "BEYOND" and routing
        // stays off.
        if (command.equals("carrier")) {
            try {
                carrier_socket = URL.find("carrier:");
                c = carrier_socket.getPeerAddress();
            } catch (Exception e) {
                c = "BEYOND";
            }
        } else if (command.equals("license")) {
            try {
                // Answers "YES" when the named class can be loaded; a ClassNotFoundException or
                // any other failure answers "NO".
                Class justclass = Class.forName("com.telteza.license.LicenseChecker");
                if (justclass != null) {
                    c = "YES";
                } else {
                    c = "NO";
                }
            } catch (Exception e) {
                c = "NO";
            }
        } else if (command.equals("VOLUMELEVEL")) {
            int ret = MediaBridge.volume_get();
            c = Integer.toString(ret);
        } else if (command.equals("SUPPORT_VIBRATION")) {
            c = "yes";
        } else if (command.equals("VIBRATORLEVEL")) {
            c = Integer.toString(1);
        } else if (command.equals("MEDIADEVICES")) {
            c = MediaBridge.getAvailableDevices();
        } else if (command.equals("SUPPORT_SENSOR")) {
            c = "yes";
        } else if (command.equals("PHONEMODEL")) {
            // Removes spaces, then keeps at most the first 10 characters; for example "AB CD EFGH
            // IJKL" becomes "ABCDEFGHIJKL", then "ABCDEFGHIJ".
            String model = Build.MODEL;
            model = model.replace(" ", "");

            if (model.length() > 10) {
                model = model.substring(0, 10);
            }

            c = model;
        } else if (command.equals("OSType")) {
            c = "Android";
        } else if (command.equals("PHONENUMBER")) {
            TelephonyManager tm = (TelephonyManager) JletActivity.context.getSystemService(Context.TELEPHONY_SERVICE);
            String ret = tm.getLine1Number();

            c = reformPhoneNumber(ret);
        } else if (command.equals("KEYPAD")) {
            c = Integer.toString(KEYPAD);
        } else if (command.equals("HD_KEYPAD_HIDDEN")) {
            c = Integer.toString(HD_KEYPAD_HIDDEN);
        } else if (command.equals("PRODUCT")) {
            c = Build.PRODUCT;
        } else if (command.equals("main_class")) {
            c = getMainClass();
        } else if (command.equals("app_id")) {
            c = AppProperty.getString(command);
        } else if (command.equals("locale")) {
            new Locale("KOREAN");
            String language = Locale.getDefault().toString();
            c = language;
        } else if (command.equals("OS_VERSION")) {
            // The platform API level as a decimal string.
            c = "" + android.os.Build.VERSION.SDK_INT;
        } else if (command.equals("BILL_RECEIPT")) {
            return null;
        } else if (command.equals("USER_DATA")) {
            // Returns "" rather than null when no user data has been set.
            c = (CletActivity.userData != null) ? (CletActivity.userData) : "";
        } else if (command.equals("SHOW_AD")) {
            // The call only posts the message to the handler and returns "" at once, without
            // waiting for the ad.
            android.os.Message msg = new android.os.Message();
            MessageInfo msgInfo = new MessageInfo();

            msg.what = BeyondActivity.SHOW_AD;
            msg.obj = msgInfo;

            BeyondActivity.getHandler2().sendMessage(msg);

            return "";
        } else if (command.equals("HIDE_AD")) {
            // Same as SHOW_AD: it posts HIDE_AD to the same handler and returns at once.
            android.os.Message msg = new android.os.Message();
            MessageInfo msgInfo = new MessageInfo();

            msg.what = BeyondActivity.HIDE_AD;
            msg.obj = msgInfo;

            BeyondActivity.getHandler2().sendMessage(msg);

            return "";
        } else if (command.equals("MAC_ADDRESS")) {
            // Always a 12-character id, either the stripped Wi-Fi MAC or the persisted random id.
            c = getMacAddress();
        } else if (command.equals("UID")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            // Reports the locally stored UID, which is 0 until the UID command's request has
            // stored one.
            long uid = UidManager.getUid(activity);
            c = Long.toString(uid);
        } else if (command.equals("GOOGLE_ACCOUNT")) {
            // Answers with the same id that MAC_ADDRESS gives.
            c = getMacAddress();
        } else if (command.equals("OPEN_PLAY_CN")) {
            DarkBlade.openMoreApps();
            return "";
        } else if (command.equals("GET_USER_CENTER_STATE")) {
            c = "" + DarkBlade.getUserCenterState();
        } else if (command.equals("SOUND_STATE")) {
            c = "" + DarkBlade.getSoundState();
        } else if (command.equals("AD_VIDEO_STATE")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            int ret = AdcolonyManager.getVideoAdResult();

            // Maps the ad manager's result code to a word; codes other than 0 to 3 give "".
            switch (ret) {
                case 0:
                    return "NONE";
                case 1:
                    return "START";
                case 2:
                    return "END";
                case 3:
                    return "CANCEL";
                default:
                    return "";
            }
        } else if (command.equals("AD_VIDEO_BUFFER_STATE_POINT")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            boolean ret = AdcolonyManager.getVideoAdBufferState("point");
            // "OK" when the ad manager reports the "point" video as buffered, otherwise "ERROR";
            // the "continue" branch below works the same way.
            c = ret ? "OK" : "ERROR";
        } else if (command.equals("AD_VIDEO_BUFFER_STATE_CONTINUE")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            boolean ret = AdcolonyManager.getVideoAdBufferState("continue");
            c = ret ? "OK" : "ERROR";
        } else if (command.equals("AD_INTERSTITIAL_STATE")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            int ret = NendManager.getInterstitialAdResult();

            switch (ret) {
                case 0:
                    return "NONE";
                case 1:
                    return "START";
                case 2:
                    return "END";
                case 3:
                    return "CANCEL";
                default:
                    return "";
            }
        } else if (command.equals("AD_INTERSTITIAL_BUFFER_STATE")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            boolean ret = NendManager.getInterstitialAdBufferState();
            c = ret ? "OK" : "ERROR";
        } else if (command.equals("APP_VERSION")) {
            try {
                // On success the version name is returned. If the package is not found, the trace
                // is printed and c stays null, so the query returns null.
                PackageInfo info = DarkBlade.context.getPackageManager().getPackageInfo(DarkBlade.context.getPackageName(), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (command.equals("SETTING")) {
            // Reports only whether the SETTING response has arrived, not whether its contents are
            // valid.
            c = (mSetting == null) ? "ERROR" : "OK";
        } else if (command.equals("SETTING_FRIEND")) {
            c = (mSetting == null) ? "0" : String.valueOf(mSetting.friend);
        } else if (command.equals("SETTING_RESERVATION")) {
            c = (mSetting == null) ? "0" : String.valueOf(mSetting.reservation);
        } else if (command.equals("WEB_HELP")) {
            // One-shot flag: the first query after the help page sets it returns "1" and clears
            // it, so each close is reported once and later queries return "0". WEB_REWARD below
            // works the same way.
            if (URLManager.helpCloseState == true) {
                URLManager.helpCloseState = false;
                return "1";
            }

            return "0";
        } else if (command.equals("WEB_REWARD")) {
            if (URLManager.rewardCloseState == true) {
                URLManager.rewardCloseState = false;
                return "1";
            }

            return "0";
        } else if (command.equals("HOST")) {
            // "1" only after a HOST request got a non-empty host list; an error response resets it
            // to "0".
            c = HostManager.getHostReceived() ? "1" : "0";
        } else if (command.equals("HOST_LIST")) {
            c = HostManager.getHostList();
        } else if (command.equals("DEBUG_MODE")) {
            // Fixed answers that do not depend on any device or server state.
            return "0";
        } else if (command.equals("SHOW_FPS")) {
            return "0";
        } else if (command.equals("REVIEW_STAGE")) {
            c = String.valueOf(5);
        } else if (command.equals("USE_SERVER_SYNC")) {
            return "1";
        } else if (command.equals("DEBUG_STAGE")) {
            c = String.valueOf(-1);
        }

        return c;
    }

    /**
     * Strips one leading "+" and then turns a leading "82" into "0"; for example "+821234567890"
     * becomes "821234567890" and then "01234567890". A number without "+" that starts with "82" is
     * rewritten the same way. null gives "".
     */
    private static String reformPhoneNumber(String number) {
        String ret = number;

        if (number == null) {
            ret = "";
        } else {
            if (number.startsWith("+")) {
                ret = number.substring(1, number.length());
            }

            if (ret.startsWith("82")) {
                ret = "0" + ret.substring(2, ret.length());
            }
        }

        return ret;
    }

    /**
     * Carries out a named command and returns true when the name was recognized. HOST, WEB_HELP
     * and WEB_REWARD start their work without setting the flag, so they return false, as unknown
     * commands do. Several branches call Integer.parseInt on val or its fields, so a non-numeric
     * value throws NumberFormatException out of this method.
     */
    public static boolean setSystemProperty0(String command, String val) {
        boolean handled = false;

        if (command.equals("SENSOR_TRACKING")) {
            // Only "start" and "stop" change the sensors; other values are ignored but still count
            // as handled. The second argument tells enableSensor whether the running instance is a
            // CletActivity.
            if (val.equals("start")) {
                JletActivity.instance.enableSensor(true, JletActivity.instance instanceof CletActivity);
            } else if (val.equals("stop")) {
                JletActivity.instance.enableSensor(false, JletActivity.instance instanceof CletActivity);
            }

            handled = true;
        } else if (command.equals("KEYPAD")) {
            KEYPAD = Integer.parseInt(val);
            handled = true;
        } else if (command.equals("HD_KEYPAD_HIDDEN")) {
            HD_KEYPAD_HIDDEN = Integer.parseInt(val);
            handled = true;
        } else if (command.equals("FULLSCREEN_L")) {
            // Sets the fullscreen flag on the current window; there is no command that clears it.
            JletActivity.instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            handled = true;
        } else if (command.equals("BILL_CONFIRM")) {
            // Accepted as handled without doing anything.
            handled = true;
        } else if (command.equals("FLURRY")) {
            // g2metrics 処理
            Log.d(TAG, "setSystemProperty0 " + command + " " + val);
            // val is an underscore-separated record. Its token count (3, 4 or 5) and its first
            // token choose the tracking call; the second token is never read. Other counts or
            // codes are ignored.
            String[] toks = val.split("_");

            if (toks.length == 3) {
                if (toks[0].equals("9001")) {
                    G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[2]), "Tutorial_Clear");
                } else if (toks[0].equals("9002")) {
                    // チュートリアルは記録しない
                    if (!toks[2].equals("40")) {
                        G2MPlayerTracking.trackStartMission("Stage-" + toks[2]);
                    }
                } else if (toks[0].equals("9003")) {
                    // 記録しない
                } else if (toks[0].equals("9004")) {
                    G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[2]), "AdVideo");
                } else if (toks[0].equals("9005")) {
                    G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[2]), "AdVideo");
                }
            } else if (toks.length == 4) {
                if (toks[0].equals("101")) {

                    if (toks[2].equals("40")) {
                        G2MPlayerTracking.trackCompleteTutorial();
                    } else {
                        G2MPlayerTracking.trackEndMission("Stage-" + toks[2]);
                        // For example "101_x_12_300" ends mission "Stage-12" and records 300
                        // currency as "Stage-12_Clear"; stage "40" instead records the tutorial as
                        // complete.
                        G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[3]), "Stage-" + toks[2] + "_Clear");
                    }
                } else if (toks[0].equals("102")) {
                    // The fourth token gives the failure reason: 1 is "HP0", 2 is "TimeOver", 3 is
                    // "DefenseFail", and any other value is "Other".
                    if (toks[3].equals("1")) {
                        G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "HP0");
                    } else if (toks[3].equals("2")) {
                        G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "TimeOver");
                    } else if (toks[3].equals("3")) {
                        G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "DefenseFail");
                    } else if (toks[3].equals("9")) {
                        G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "Other");
                    } else {
                        G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "Other");
                    }
                } else if (toks[0].equals("103")) {
                    G2MPlayerTracking.trackFailMission("Stage-" + toks[2], "Return");
                } else if (toks[0].equals("201")) {
                    // Item 39 is recorded with price 0 and no currency use. Every other item
                    // records its price from the fourth token and the same amount as currency
                    // spent. Code 203 below also treats item 40 as free.
                    if (toks[2].equals("39")) {
                        G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, 0);
                    } else {
                        G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                        G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                    }
                } else if (toks[0].equals("202")) {
                    G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                    G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                } else if (toks[0].equals("203")) {
                    if (toks[2].equals("39") || toks[2].equals("40")) {
                        G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, 0);
                    } else {
                        G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                        G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                    }
                } else if (toks[0].equals("204")) {
                    G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                    G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                } else if (toks[0].equals("205") || toks[0].equals("206")) {
                    G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                    G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                } else if (toks[0].equals("207")) {
                    G2MPlayerTracking.trackBuyItem(toks[0] + "-" + toks[2], 1, Integer.parseInt(toks[3]));
                    G2MPlayerTracking.trackUseGameCurrencyAmount(Integer.parseInt(toks[3]), toks[0] + "-" + toks[2]);
                } else if (toks[0].equals("9006")) {
                    G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[3]), "TitleA-" + toks[2]);
                } else if (toks[0].equals("9007")) {
                    G2MPlayerTracking.trackGetGameCurrencyAmount(Integer.parseInt(toks[3]), "TitleB-" + toks[2]);
                }
            } else if (toks.length == 5) {
                if (toks[0].equals("9101") || toks[0].equals("9102")) {
                    HashMap<String, String> eventData = new HashMap<String, String>();

                    if (toks[2].equals("0")) {
                        eventData.put("net_result", "lose");
                    } else if (toks[2].equals("1")) {
                        eventData.put("net_result", "win");
                    }

                    eventData.put("user_class", toks[4]);
                    // The third token picks win or lose (any other value adds no net_result key),
                    // and the sign of the fourth is flipped; for example "9101_x_1_3_B" records
                    // win, user_class "B", class_gap "-3".
                    eventData.put("class_gap", String.valueOf(Integer.parseInt(toks[3]) * -1));
                    G2MPlayerTracking.trackCustomEvent("net_battle", eventData);
                } else if (toks[0].equals("305")) {
                    //inApp
                    G2MPlayerTracking.trackCharge(
                            toks[2],
                            Integer.parseInt(toks[3]),
                            "JPY",
                            1);

                    // 直接もらえる有償ジェムは記録する
                    if (Integer.parseInt(toks[4]) > 0) {
                        G2MPlayerTracking.trackGetGameCurrencyAmount(
                                Integer.parseInt(toks[4]),
                                "InApp-" + toks[2]);
                    }

                    if (Integer.parseInt(toks[4]) == 0 || toks[2].equals("CashItem-33") || toks[2].equals("CashItem-34") || toks[2].equals("CashItem-35")) {
                        G2MPlayerTracking.trackBuyItem(toks[2], 1, 0);
                    }
                }
            }

            handled = true;
        } else if (command.equals("GCM")) {
            Log.d(TAG, "GCM val=" + val);
            // Only the exact value "FALSE" disables GCM; any other value, "false" included,
            // enables it.
            if (val.equals("FALSE")) {
                CletActivity.bGcmEnabled = false;
            } else {
                CletActivity.bGcmEnabled = true;
            }

            handled = true;
        } else if (command.equals("UID")) {
            final DarkBlade activity = (DarkBlade) DarkBlade.context;
            long uid = UidManager.getUid(activity);

            // A request is made only while no UID is stored. Each UID command sent before the
            // response arrives queues another request.
            if (uid == 0) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(activity);
                }

                // The response is handled later, on Volley's schedule. Failures are only logged,
                // so the stored UID stays 0 and a later UID command will try again.
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.GET,
                        URLManager.getUserUid(),
                        (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new Gson();
                                // The server JSON is mapped onto User, and its string uid is
                                // parsed to a long before it is stored.
                                User user = gson.fromJson(response.toString(), User.class);
                                long newUid = Long.parseLong(user.getUid());
                                UidManager.setUid(activity, newUid);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "UID error");
                            }
                        });

                mRequestQueue.add(request);
            }

            handled = true;
        } else if (command.equals("AD_INTERSTITIAL")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            NendManager.showInterstitialAd(activity);

            handled = true;
        } else if (command.equals("AD_VIDEO")) {
            AdcolonyManager.showVideoAd(val);

            handled = true;
        } else if (command.equals("AD_BANNER")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;

            if (val.equals("SHOW")) {
                NendManager.showBannerAd(activity, true);
            } else if (val.equals("HIDE")) {
                NendManager.showBannerAd(activity, false);
            }

            handled = true;
        } else if (command.equals("REVIEW")) {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse(URLManager.getReview()));
            DarkBlade.context.startActivity(marketLaunch);

            handled = true;
        } else if (command.equals("SETTING")) {
            final DarkBlade activity = (DarkBlade) DarkBlade.context;

            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(activity);
            }

            // Each SETTING command sends a new request. The callback replaces mSetting, shows an
            // update toast when VersionManager reports a newer version, and stores the review URL
            // used by the REVIEW command.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    URLManager.getSystemSetting(),
                    (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Gson gson = new Gson();
                            // From here on, the SETTING, SETTING_FRIEND and SETTING_RESERVATION
                            // queries read this object.
                            mSetting = gson.fromJson(response.toString(), Setting.class);

                            if (mSetting.reservation == 1) {
                            }

                            boolean isNewVersion = VersionManager.checkNewVersion(activity, mSetting.version);

                            if (isNewVersion) {
                                // The toast is posted with runOnUiThread so it is shown on the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.showToast(activity, "新しいバージョンがあります。アップデートしてください。");
                                    }
                                });
                            }

                            // REVIEW opens whatever URLManager holds at the time it is called, so
                            // a REVIEW sent before this response uses the earlier value.
                            URLManager.setReview(mSetting.review_url);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "SETTING error");
                        }
                    });

            mRequestQueue.add(request);

            handled = true;
        } else if (command.equals("HOST")) {
            final DarkBlade activity = (DarkBlade) DarkBlade.context;

            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(activity);
            }

            // A GET for the host list as a JSON array, converted to Host objects.
            JsonArrayRequest request = new JsonArrayRequest(
                    URLManager.getSystemHost(),
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Gson gson = new Gson();
                            Host[] hostArray = gson.fromJson(response.toString(), Host[].class);

                            // An empty array changes nothing, so the received flag keeps its
                            // previous value; only an error response clears it.
                            if (hostArray.length > 0) {
                                HostManager.setHostArray(hostArray);
                                HostManager.setHostReceived(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "HOST error");
                            HostManager.setHostReceived(false);
                        }
                    });

            mRequestQueue.add(request);
        } else if (command.equals("WEB_HELP")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            Intent intent = new Intent(activity, HelpActivity.class);
            // Called after startActivity, so the page opens without the default animation.
            activity.startActivity(intent);
            // Called after startActivity, so the reward page also opens without the default
            // animation.
            activity.overridePendingTransition(0, 0);
        } else if (command.equals("WEB_REWARD")) {
            DarkBlade activity = (DarkBlade) DarkBlade.context;
            Intent intent = new Intent(activity, RewardActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }

        return handled;
    }

    /**
     * With a carrier socket, returns the socket's integer answer, or 0 if the exchange throws.
     * Without one, it returns 1. It is synchronized together with net_disconnect, so the two never
     * use the socket at the same time.
     */
    synchronized public static int net_connect() {
        int state = 0;

        if (carrier_socket != null) {
            Message m = new Message("net_connect", null, 0, 0);
            try {
                carrier_socket.recv(m);
                state = m.getAddressInt();
            } catch (Exception e) {
                state = 0;
            }
        } else {
            state = 1;
        }

        return state;
    }

    synchronized public static void net_disconnect() {
        if (carrier_socket != null) {
            Message m = new Message("net_disconnect", null, 0, 0);
            try {
                // A failed disconnect is silently ignored, and carrier_socket is kept.
                carrier_socket.recv(m);
            } catch (Exception e) {
            }
        }
    }

    public static int buyItem(String itemId) {
        return 0;
    }

    public static boolean checkAbleBuy(String itemId) {
        return false;
    }

    /**
     * Returns NET_TYPE_NONE when nothing is connected, NET_TYPE_WIFI or NET_TYPE_MOBILE for those
     * types, and -1 for any other network type.
     */
    public static int getActiveNetType() {
        ConnectivityManager cm = (ConnectivityManager) JletActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo an = cm.getActiveNetworkInfo();

        return (an == null) ? NET_TYPE_NONE :
                (an.getType() == ConnectivityManager.TYPE_WIFI) ? NET_TYPE_WIFI :
                        (an.getType() == ConnectivityManager.TYPE_MOBILE) ? NET_TYPE_MOBILE :
                                -1;
    }

    public static void openURL(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        JletActivity.context.startActivity(intent);
    }

    /**
     * Reads the "resource:/appinfo.des" resource and returns the text after "main_class:" on the
     * first line that starts with it; for example a line "main_class:a.b.Game" gives "a.b.Game".
     * Returns null when the resource cannot be read or no line matches.
     */
    private static String getMainClass() {
        String mainClass = null;

        String appInfo = null;
        try {
            InputStream is = URL.find("resource:/appinfo.des").getInputStream();
            // The buffer is sized from available(), and a single read fills it.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            appInfo = new String(buffer, 0, buffer.length);
        } catch (Exception e) {
        }
        if (appInfo == null) {
            return mainClass;
        }
        // Splits the text on '\n'. next() returns null after the last line, which ends the loop.
        SimpleTokenizer st = new SimpleTokenizer(appInfo, '\n');
        String strTmp;
        String config = "main_class:";
        while (true) {
            if ((strTmp = st.next()) == null) {
                break;
            }
            if (strTmp.startsWith(config)) {
                System.out.println(strTmp);
                mainClass = strTmp.substring(config.length());
                break;
            }
        }
        return mainClass;
    }
}
