/*
 * Runs in the background as a bound Android service for a messaging client. On its first call,
 * initSession builds the connection, media player and screen and connectivity receivers; every
 * call resets the session flags and starts the status-monitor and fetch threads. Outgoing packets
 * pass through sendPacket, which picks one of four payload encodings from the command number.
 * Results reach handleNotice, which broadcasts a done reply to any waiting screen and then plays
 * sound, vibrates or posts a notification as the user's boolean options in config allow. A
 * serialized region list read from the app's assets backs the name and code lookups, and location
 * updates are started and stopped on request.
 */
package app.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import app.pub.AppConstants;
import app.pub.ConnectionManager;
import app.pub.CrashHandler;
import app.pub.MessageDbHelper;
import app.pub.Utils;
import app.pub.myso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class mhdservice extends Service {
    private com.amap.mapapi.b.a locationManager = null;
    private boolean assetsLoaded = false;
    private ArrayList assetData = null;
     /**
      * Built by ServiceHandler around this service. initSession passes it to ConnectionManager and
      * posts codes 1237 (after five seconds) and 1295 to it, and sendHandlerMessage posts code
      * 1249 with a string payload.
      */
     Handler handler = new ServiceHandler(this);
     ConnectionManager connection;
     MessageDbHelper prefs;
     boolean ready;
     volatile boolean running;
     volatile boolean stopping;
     boolean configured;
     boolean active;
     boolean initialized;
     /**
      * Set true in onCreate and cleared at the end of the first initSession call, so the one-time
      * setup of connection, prefs, player and receivers happens once per service instance.
      */
     volatile boolean firstStart;
     boolean paused;
     boolean broadcasting;
     int alarmType;
     int alarmState;
     int alarmExtra;
     String dataUrl;
     ConnectionThread statusMonitor = null;
    private long lastRequestId = 1;
    private long lastAckId = 1;
    private long retryCount = 1;
    private long retryLimit = 1;
    private long pollInterval = 1;
    private long lastPollId = 1;
    private String currentTag = "0";
     long lastTickTime = 0;
     boolean enabled = true;
     boolean manualMode = false;
     boolean connected = false;
     String notifyText = "您有新消息";
     MediaPlayer player;
     /**
      * Read from prefs on each initSession. It also names the per-user options file: userId "42"
      * reads and writes "42_note_cfg.bin".
      */
     volatile String userId = "0";
     volatile String sessionToken = "0";
     volatile String serverTag = "0";
     LongConnThread fetchTask;
     ArrayList pendingItems;
     boolean finished;
     /**
      * "0" means no screen is waiting for a reply. onCreate sets it to "0", and any other value is
      * used by handleNotice as the action of the done broadcast.
      */
     String replyAction;
     long dhTimestamp;
     long dhLastRun;
     long deTimestamp;
     long deLastRun;
     com.amap.mapapi.a.a locationClient;
    /**
     * Returned from onBind, so bound clients reach the service through ServiceCallbacks.
     */
    private SevRpcStub binder = new ServiceCallbacks(this);
    /**
     * Registered only during the first initSession call and unregistered in onDestroy; the two
     * receivers below follow the same lifecycle.
     */
    BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
    BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
     /**
      * Boolean options keyed by name. null means not loaded: initSession sets it back to null so
      * the next lookup reads the file of the new userId.
      */
     HashMap config;

    static void setConnected(mhdservice service) {
        service.connected = true;
    }

    static void startRequest(mhdservice service, String data, int type) {
        new RequestThread(service, type, data).start();
    }

    // Picks the payload encoding for the command, then hands the packet to the connection
    static void sendPacket(mhdservice service, String idText, int command, String content, String key, String extra) {
        // 8077 is kept only for commands 1002, 1003 and 1023; the switch below replaces it for
        // every other command.
        int mode = 8077;
        boolean firstRun = service.firstStart;
        switch (command) {
            case 1002:
            case 1003:
            case 1023:
                break;
            // These four commands use 8026, which encodes the UTF-8 bytes with key.
            case 1015:
            case 1025:
            case 1054:
            case 1065:
                mode = 8026;
                break;
            // Only command 1022 uses 8027, which encodes the text itself with key instead of its
            // bytes.
            case 1022:
                mode = 8027;
                break;
            // Any command not listed above, for example 1040, gets 8025 and myso.settobyte over
            // the raw UTF-8 bytes.
            default:
                mode = 8025;
                break;
        }
        // Long.valueOf(idText) runs inside the try, so a non-numeric id such as "abc" or a null
        // content ends in the catch and nothing is sent.
        try {
            switch (mode) {
                case 8025:
                    service.connection.send(myso.settobyte(content.getBytes("UTF-8")), command,
                            Long.valueOf(idText).longValue(), mode, extra, key);
                    break;
                case 8026:
                    service.connection.send(Utils.encodeBytes(content.getBytes("UTF-8"), key), command,
                            Long.valueOf(idText).longValue(), mode, extra, key);
                    break;
                case 8027:
                    service.connection.send(Utils.encodeText(content, key), command,
                            Long.valueOf(idText).longValue(), mode, extra, key);
                    break;
                // Only this mode passes content rather than key as the last argument to send.
                case 8077:
                    service.connection.send(content.getBytes("UTF-8"), command,
                            Long.valueOf(idText).longValue(), mode, extra, content);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // send failures are ignored
        }
    }

    /**
     * If no map is loaded yet, this starts from the saved file, or from the defaults when there is
     * none, and the whole map is then saved below.
     */
    static void setOption(mhdservice service, String key, boolean value) {
        // The file read and the default map below mirror loadConfig, except that the defaults are
        // saved only after the new key is set.
        if (service.config == null) {
            service.config = Utils.readFile(service.userId + "_note_cfg.bin");
        }
        if (service.config == null) {
            service.config = new HashMap();
            service.config.put("LYDL_SY", Boolean.valueOf(true));
            service.config.put("LYDL_ZD", Boolean.valueOf(true));
            service.config.put("LYQL_SY", Boolean.valueOf(false));
            service.config.put("LYQL_ZD", Boolean.valueOf(false));
            service.config.put("HYDL_SY", Boolean.valueOf(true));
            service.config.put("HYDL_ZD", Boolean.valueOf(true));
            service.config.put("GZWB_SY", Boolean.valueOf(false));
            service.config.put("GZWB_ZD", Boolean.valueOf(false));
            service.config.put("GZWB_RW", Boolean.valueOf(false));
        }
        // A key that is not among the defaults is added, and it is persisted with the rest of the
        // map.
        service.config.put(key, Boolean.valueOf(value));
        Utils.saveToFile(service.config, service.userId + "_note_cfg.bin");
    }

    static byte[] getAreaData(mhdservice service, String lx, String qxsn) {
        return service.getArea(lx, qxsn);
    }

    static void setFinished(mhdservice service) {
        service.finished = true;
    }

    // Reports the result to the waiting screen, then alerts according to the user's options
    static void handleNotice(mhdservice service, boolean alert) {
        // Cleared first, whether or not any alert follows.
        service.broadcasting = false;
        // replyAction "0" means no screen is waiting, so the broadcast is skipped and
        // notifications below are posted instead.
        if (!service.replyAction.equals("0")) {
            // The waiting screen always receives the fixed pair {"0","0"} with the result "OK"; no
            // data from the notice is passed on.
            String[] data = {"0", "0"};
            Intent intent = new Intent();
            intent.setAction(service.replyAction);
            intent.putExtra(AppConstants.extraType, AppConstants.typeDone);
            intent.putExtra(AppConstants.extraData, data);
            intent.putExtra(AppConstants.extraResult, "OK");
            service.sendBroadcast(intent);
        }
        // alarmType chooses which option keys apply. Types other than 3, 4 and 5 produce no sound,
        // vibration or notification.
        if (alert) {
            // Type 5 is the only one where the notification is itself an option (GZWB_RW). With
            // the defaults all three GZWB keys are false, so nothing fires until the user enables
            // them.
            if (service.alarmType == 5) {
                if (service.isOptionEnabled("GZWB_SY")) {
                    service.playAlarm();
                }
                if (service.isOptionEnabled("GZWB_ZD")) {
                    service.vibrate2();
                }
                if (service.isOptionEnabled("GZWB_RW") && service.replyAction.equals("0")) {
                    service.showNotification(service.notifyText);
                }
            }
            if (service.alarmType == 4) {
                if (service.replyAction.equals("0")) {
                    service.showNotification(service.notifyText);
                }
                // alarmState 9 suppresses sound and vibration for type 4 but not the notification;
                // with the defaults LYQL_SY and LYQL_ZD are false, so only the notification
                // appears.
                if (service.alarmState != 9) {
                    if (service.isOptionEnabled("LYQL_SY")) {
                        service.playAlarm();
                    }
                    if (service.isOptionEnabled("LYQL_ZD")) {
                        service.vibrate2();
                    }
                }
            }
            if (service.alarmType == 3) {
                if (service.replyAction.equals("0")) {
                    service.showNotification(service.notifyText);
                }
                // For type 3, alarmState 9 switches from the LYDL keys to the HYDL keys. Example
                // with the defaults: state 9 checks HYDL_SY and HYDL_ZD, both true, so the alarm
                // plays and the phone vibrates.
                if (service.alarmState != 9) {
                    if (service.isOptionEnabled("LYDL_SY")) {
                        service.playAlarm();
                    }
                    if (service.isOptionEnabled("LYDL_ZD")) {
                        service.vibrate2();
                    }
                } else {
                    if (service.isOptionEnabled("HYDL_SY")) {
                        service.playAlarm();
                    }
                    if (service.isOptionEnabled("HYDL_ZD")) {
                        service.vibrate2();
                    }
                }
            }
        }
    }

    // Resets the session state; on the first run also sets up the connection and receivers
    static void initSession(mhdservice service) {
        // Every call clears these flags, including the service's first session.
        service.alarmState = 0;
        service.alarmExtra = 0;
        service.alarmType = 0;
        service.broadcasting = false;
        service.initialized = false;
        service.paused = false;
        service.running = true;
        service.stopping = false;
        service.ready = false;
        service.connected = false;
        service.finished = false;
        service.dhLastRun = 0L;
        service.deLastRun = 0L;
        service.deTimestamp = 0L;
        service.dhTimestamp = 0L;
        service.active = true;
        // Must run before the prefs reads below, because prefs is only assigned here; onCreate
        // guarantees the first call takes this branch.
        if (service.firstStart) {
            int[] params = {3000, 7};
            // 3000 and 7 are passed straight to ConnectionManager along with the handler, which
            // receives its messages.
            service.connection = new ConnectionManager(service.handler, params[0], params[1]);
            service.connection.hosts = service.getResources().getStringArray(R.array.server_hosts);
            service.prefs = MessageDbHelper.getInstance(service);
            // The same sound resource is used when playAlarm rebuilds the player after a failure.
            service.player = MediaPlayer.create(service, R.raw.nm);
            IntentFilter screenOnFilter = new IntentFilter();
            screenOnFilter.addAction("android.intent.action.SCREEN_ON");
            service.registerReceiver(service.screenOnReceiver, screenOnFilter);
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction("android.intent.action.SCREEN_OFF");
            service.registerReceiver(service.screenOffReceiver, screenOffFilter);
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            service.registerReceiver(service.connectivityReceiver, connectivityFilter);
            new StartupThread(service).start();
            service.handler.sendMessageDelayed(service.handler.obtainMessage(1237), 5000L);
            service.firstStart = false;
        }
        // Sent on every call, unlike 1237, which is posted only on the first run.
        service.handler.sendEmptyMessage(1295);
        service.userId = service.prefs.getSetting(AppConstants.userIdKey);
        // Dropped so that isOptionEnabled reloads options for the userId just read.
        service.config = null;
        service.pendingItems = new ArrayList();
        service.sessionToken = service.prefs.getSetting(AppConstants.sessionKey);
        String login = service.prefs.getSetting(AppConstants.loginKey);
        // Set before the fetch check below, so that check depends only on the time condition.
        service.connected = true;
        service.configured = false;
        // All three stored values must be present. userId must be longer than one character, so
        // userId "7" leaves configured false.
        if (service.userId != null && service.sessionToken != null && login != null && service.userId.length() > 1
                && service.sessionToken.length() > 0 && login.length() > 0) {
            service.configured = true;
        }
        // deLastRun was zeroed at the top of this method, so the check passes whenever
        // nowSeconds() exceeds 3 and a new ConnectionThread tagged with a fresh request id starts
        // on each call.
        if (Utils.nowSeconds() - service.deLastRun > 3L) {
            service.deTimestamp = Long.valueOf(Utils.newRequestId());
            service.statusMonitor = null;
            service.statusMonitor = new ConnectionThread(service, service.deTimestamp);
            service.statusMonitor.start();
        }
        // dhLastRun was also zeroed above, so a new LongConnThread for the current userId starts
        // whenever nowSeconds() exceeds 15.
        if (Utils.nowSeconds() - service.dhLastRun > 15L && service.connected) {
            service.dhTimestamp = Long.valueOf(Utils.newRequestId());
            service.fetchTask = new LongConnThread(service, service.dhTimestamp, service.userId);
            service.fetchTask.start();
        }
    }

    static boolean isNetworkConnected(mhdservice service) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Returns false when there is no active network at all, not only when one is disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    static void installApk(mhdservice service, String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            String name = file.getName();
            String type;
            // The text after the last dot is compared case-insensitively, so "update.APK" matches.
            // A name without a dot, such as "update", is compared whole.
            if (name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase().equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else {
                type = "/*";
            }
            // Only apk files start an activity; any other existing file does nothing, and only a
            // missing file shows the toast.
            if (type.equals("application/vnd.android.package-archive")) {
                intent.setDataAndType(Uri.fromFile(file), type);
                service.startActivity(intent);
            }
        } else {
            Toast.makeText(service, "打开升级文件失败-" + path, Toast.LENGTH_SHORT).show();
        }
    }

    static void sendHandlerMessage(mhdservice service, String obj) {
        // The string travels in obj to the handler, so it is processed on the handler's thread
        // rather than the caller's.
        Message message = service.handler.obtainMessage(1249);
        message.obj = obj;
        service.handler.sendMessage(message);
    }

    static void setActive(mhdservice service) {
        service.active = true;
    }

    /**
     * If start throws, the player is released and rebuilt but not played. That alarm is missed, and
     * the next call uses the new player.
     */
    final void playAlarm() {
        try {
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(this, R.raw.nm);
        }
    }

    /**
     * Loads the options on first use. A key absent from the map returns false rather than
     * throwing.
     */
    final boolean isOptionEnabled(String cfgFlag) {
        boolean value = false;
        if (config == null) {
            loadConfig();
        }
        if (config.containsKey(cfgFlag)) {
            value = ((Boolean) config.get(cfgFlag)).booleanValue();
        }
        return value;
    }

    final void vibrate2() {
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);
        // Vibrates once for 1000 ms; each alert calls this anew.
        vibrator.vibrate(1000);
    }

    final void showNotification(String body) {
        // 请求系统的 Notification mgr
        NotificationManager nm = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // 此处的 Intent 是点击 Notification 后，系统会执行的动作。
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        Notification mNotify = new Notification();
        mNotify.icon = R.drawable.ic2;
        mNotify.tickerText = "DD消息";
        mNotify.defaults = Notification.DEFAULT_SOUND;
        mNotify.setLatestEventInfo(this, "DD消息", body, contentIntent);
        // Every call uses id 1, so a new message replaces the previous notification instead of
        // adding another.
        nm.notify(1, mNotify);// 如果有多条通知信息，不同的 Notification 是通过此区分的。
    }

    /**
     * Reads a serialized ArrayList of HashMap entries from the assets. The lookups below use its
     * keys lx, sfsn, cssn, sfna, csna and nr.
     */
    final void loadAssetData() {
        if (this.assetData == null) {
            java.io.InputStream asset = null;
            try {
                asset = getAssets().open("brasalix.bin");
                ObjectInputStream objectInputStream = new ObjectInputStream(asset);
                this.assetData = (ArrayList) objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception e) {
                this.assetData = null;
            } finally {
                Utils.close(asset);
            }
        }
        // Set even when loading failed. The lookups take assetsLoaded true with assetData null as
        // a sign to retry, while assetsLoaded false makes them return "0" or null without loading.
        this.assetsLoaded = true;
    }

    final void loadConfig() {
        this.config = Utils.readFile(this.userId + "_note_cfg.bin");
        // Unlike setOption, the defaults are saved at once when no file exists.
        if (this.config == null) {
            this.config = new HashMap();
            this.config.put("LYDL_SY", Boolean.valueOf(true));
            this.config.put("LYDL_ZD", Boolean.valueOf(true));
            this.config.put("LYQL_SY", Boolean.valueOf(false));
            this.config.put("LYQL_ZD", Boolean.valueOf(false));
            this.config.put("HYDL_SY", Boolean.valueOf(true));
            this.config.put("HYDL_ZD", Boolean.valueOf(true));
            this.config.put("GZWB_SY", Boolean.valueOf(false));
            this.config.put("GZWB_ZD", Boolean.valueOf(false));
            this.config.put("GZWB_RW", Boolean.valueOf(false));
            Utils.saveToFile(this.config, this.userId + "_note_cfg.bin");
        }
    }

    /**
     * synchronized, so concurrent callers read the file one at a time.
     */
    final synchronized String getStoredValue() {
        String tmp = null;
        tmp = Utils.readFile(AppConstants.lastIpFile);
        return tmp;
    }

    /**
     * The length of areaCode chooses the lookup. Length 2 matches a "cs" entry by sfsn and returns
     * its sfna. Length 4 matches a "qx" entry by cssn and returns "sfna-csna". Length 6 adds a
     * district name. Any other length returns "0".
     */
    final String getRegionName(String areaCode) {
        String regionName = "0";
        if (this.assetsLoaded && this.assetData == null) {
            this.assetsLoaded = false;
            loadAssetData();
        }
        if (this.assetsLoaded && this.assetData != null) {
            int i;
            if (areaCode.length() == 2) {
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("cs") && ((HashMap) this.assetData.get(i)).get("sfsn").equals(areaCode)) {
                        regionName = (String) ((HashMap) this.assetData.get(i)).get("sfna");
                        break;
                    }
                }
            }
            if (areaCode.length() == 4) {
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("qx") && ((HashMap) this.assetData.get(i)).get("cssn").equals(areaCode)) {
                        regionName = ((String) ((HashMap) this.assetData.get(i)).get("sfna")) + "-" + ((String) ((HashMap) this.assetData.get(i)).get("csna"));
                        break;
                    }
                }
            }
            if (areaCode.length() == 6) {
                // For "123456" the entry is found by cssn "1234" and the full code is looked up in
                // that entry's nr list. If no district matches, the result stays "sfna-csna".
                String name = areaCode.substring(0, 4);
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("qx") && ((HashMap) this.assetData.get(i)).get("cssn").equals(name)) {
                        regionName = ((String) ((HashMap) this.assetData.get(i)).get("sfna")) + "-" + ((String) ((HashMap) this.assetData.get(i)).get("csna"));
                        String xzqname = getDistrictName((byte[]) ((HashMap) this.assetData.get(i)).get("nr"), areaCode);
                        if (!xzqname.equals("0")) {
                            regionName = regionName + "-" + xzqname;
                        }
                        return regionName;
                    }
                }
            }
        }
        return regionName;
    }

    /**
     * Returns the cssn of the first "qx" entry whose sfna and csna both match. A district found in
     * that entry's nr list replaces it with the district's sn, and no match at all returns "0".
     */
    final String findCityCode(String provinceName, String cityName, String districtName) {
        String regionCode = "0";
        if (this.assetsLoaded && this.assetData == null) {
            this.assetsLoaded = false;
            loadAssetData();
        }
        if (this.assetsLoaded && this.assetData != null) {
            for (int i = 0; i < this.assetData.size(); i++) {
                if (((HashMap) this.assetData.get(i)).get("lx").equals("qx")) {
                    if (((String) ((HashMap) this.assetData.get(i)).get("sfna")).equals(provinceName) && ((String) ((HashMap) this.assetData.get(i)).get("csna")).equals(cityName)) {
                        regionCode = (String) ((HashMap) this.assetData.get(i)).get("cssn");
                        String xzqname = getDistrictCode((byte[]) ((HashMap) this.assetData.get(i)).get("nr"), districtName);
                        if (!xzqname.equals("0")) {
                            regionCode = xzqname;
                        }
                        break;
                    }
                }
            }
        }
        return regionCode;
    }

    /**
     * Each nr value is a separately serialized list of maps with "name" and "sn". Any failure,
     * including a null entry field, returns "0".
     */
    private static String getDistrictCode(byte[] bytes, String xzqname) {
        String result = "0";
        try {
            if (bytes != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                ArrayList arCity = (ArrayList) objectStream.readObject();
                if (arCity != null) {

                    for (int i = 0; i < arCity.size(); i++) {
                        if (((String) ((HashMap) arCity.get(i)).get("name")).equals(xzqname)) {

                            result = (String) ((HashMap) arCity.get(i)).get("sn");
                            break;

                        }

                    }

                    // Clears only the freshly deserialized copy; the nr bytes in assetData are
                    // unchanged.
                    arCity.clear();
                }

                byteStream.close();
                objectStream.close();
            } else {
                result = "0";
            }
        } catch (Exception e) {

            result = "0";
        }
        return result;
    }

    /**
     * The reverse of getDistrictCode: it finds the entry by "sn" and returns its "name", with the same
     * "0" results on failure.
     */
    private static String getDistrictName(byte[] bytes, String xzqcode) {
        String result = "0";
        try {

            if (bytes != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                ArrayList arCity = (ArrayList) objectStream.readObject();
                if (arCity != null) {

                    for (int i = 0; i < arCity.size(); i++) {
                        if (((String) ((HashMap) arCity.get(i)).get("sn")).equals(xzqcode)) {
                            result = (String) ((HashMap) arCity.get(i)).get("name");
                            break;

                        }

                    }

                    arCity.clear();
                }

                byteStream.close();
                objectStream.close();
            } else
                result = "0";
        } catch (Exception e) {
            result = "0";
        }
        return result;
    }

    /**
     * Only the first four characters are used, so "1234" and "123456" return the same csna. Codes
     * of three or fewer characters return "0".
     */
    final String getCityName(String areaCode) {
        if (this.assetsLoaded && this.assetData == null) {
            this.assetsLoaded = false;
            loadAssetData();
        }
        if (!this.assetsLoaded || this.assetData == null || areaCode.length() <= 3) {
            return "0";
        }
        String name = areaCode.substring(0, 4);
        for (int i = 0; i < this.assetData.size(); i++) {
            if (((HashMap) this.assetData.get(i)).get("lx").equals("qx") && ((HashMap) this.assetData.get(i)).get("cssn").equals(name)) {
                return (String) ((HashMap) this.assetData.get(i)).get("csna");
            }
        }
        return "0";
    }

    /**
     * Returns the nr bytes of the first matching entry. For "sf", qxsn is ignored and the first
     * "sf" entry is used. Any other lx, or data not yet loaded, returns null.
     */
    private byte[] getArea(String lx, String qxsn) {
        if (this.assetsLoaded && this.assetData == null) {
            this.assetsLoaded = false;
            loadAssetData();
        }
        byte[] result = null;
        int i;
        if (this.assetsLoaded && this.assetData != null) {
            if (lx.equals("sf")) {
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("sf")) {
                        result = (byte[]) ((HashMap) this.assetData.get(i)).get("nr");
                        break;
                    }
                }
            }
            if (lx.equals("cs")) {
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("cs") && ((HashMap) this.assetData.get(i)).get("sfsn").equals(qxsn)) {
                        result = (byte[]) ((HashMap) this.assetData.get(i)).get("nr");
                        break;
                    }
                }
            }
            if (lx.equals("qx")) {
                for (i = 0; i < this.assetData.size(); i++) {
                    if (((HashMap) this.assetData.get(i)).get("lx").equals("qx") && ((HashMap) this.assetData.get(i)).get("cssn").equals(qxsn)) {
                        result = (byte[]) ((HashMap) this.assetData.get(i)).get("nr");
                        break;
                    }
                }
            }
        }
        return result;
    }

    private LocationListener locationListener = new LocationUpdateListener(this);


    public     boolean startLocationUpdates() {
        // The manager and client are created only once and reused; stopLocationUpdates clears only
        // the manager.
        if (locationManager == null)
            locationManager = com.amap.mapapi.b.a.a(this);
        if (locationClient == null)
            locationClient = new com.amap.mapapi.a.a(this);
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);// 不要求海拔
            criteria.setBearingRequired(false);// 不要求方位
            criteria.setCostAllowed(false);// 不允许有花费

            // 获得给定条件的最佳提供商名称
            String provider = locationManager.a(criteria);

            // 注册事件侦听
            locationManager.a(provider, 2000L, 10.0F, locationListener);
        }
        // Returns true even when no manager could be obtained and nothing was registered.
        return true;
    }

    public   void stopLocationUpdates() {
        locationManager.a(locationListener);
        // Cleared so that the next startLocationUpdates creates a new manager.
        locationManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this);

        firstStart = true;
        // Starts with no screen waiting, so handleNotice posts notifications rather than
        // broadcasting.
        replyAction = "0";
    }

    @Override
    public void onDestroy() {
        // Relies on the first initSession call having created the connection and registered the
        // three receivers.
        this.connection.disable();
        unregisterReceiver(screenOnReceiver);
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(connectivityReceiver);
        this.active = false;
        this.connected = false;
        // Cleared after disable, so later use of connection on this instance sees null.
        this.connection = null;
        super.onDestroy();
    }

}
