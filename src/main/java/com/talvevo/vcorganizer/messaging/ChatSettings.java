/*
 * Keeps one process-wide copy of the chat account and behaviour settings, read from the private
 * "vcChat" SharedPreferences into public and private fields. loadSettings reads each key through
 * typed getters that write the default back when a key is missing or has the wrong type, then
 * derives combined values such as securityLevel and the SMS notification flags. Each write goes
 * through setBoolean, setInt or setString, which commit and then call notifySettingChanged. That
 * call requests a backup, raises the static connectionSettingsChanged flag for connection keys,
 * reapplies the locale and tells each registered ConnectionListener. A SettingsPreferenceListener
 * registered in the constructor reloads all fields whenever the preferences change.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.TargetApi;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talvevo.vcorganizer.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ChatSettings
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ChatSettings instance;

    /**
     * This class only ever sets this to true, in notifySettingChanged; once raised, every later
     * listener call passes true until other code clears it.
     */
    public static boolean connectionSettingsChanged;

    // Changing any of these keys marks the connection settings as changed
    static final private String[] watchedKeys = new String[] {
        "serverHost", "serviceName", "serverPort", "login", "password",
        "useDifferentAccount", "xmppSecurityMode", "manuallySpecifyServerSettings",
        "useCompression", "login_org"
    };

    public String serverHost;
    public String serviceName;
    public int serverPort;
    public int pingIntervalInSec;
    public boolean manuallySpecifyServerSettings;
    public boolean useCompression;
    public int securityLevel;
    public String roomPassword;
    public String mucServer;
    public boolean forceMucServer;

    public Locale locale;
    public boolean debugLog;
    public boolean useGoogleMapUrl, useOpenStreetMapUrl;
    public boolean showStatusIcon;
    public boolean notifyApplicationConnection;
    public boolean displayContactNumber;
    public boolean formatResponses;
    public boolean notifyBattery, notifyBatteryInStatus;
    public int batteryNotificationInterval;
    public boolean notifySmsSent;
    public boolean notifySmsDelivered;
    public boolean notifySms;
    /**
     * Filled from "ringtone", which defaults to the system default ringtone URI in text form.
     */
    public String ringtone = null;
    public boolean markSmsReadOnReply;
    public int smsNumber;
    public boolean notifyIncomingCalls;
    public String displayIconIndex;
    public boolean notifySmsSeparately;
    public boolean notifySmsCombined;
    public boolean notifyInMuc;
    public boolean smsReplySeparate;
    public boolean startOnPowerConnected;
    public boolean stopOnPowerDisconnected;
    public int stopOnPowerDelay;
    public boolean publicIntentsEnabled;
    public boolean publicIntentTokenRequired;
    public String publicIntentToken;
    public int notificationIgnoreDelay;
    public int cameraMaxDurationInSec;
    public long cameraMaxFileSizeInMegaBytes;
    public int cameraRotationInDegree;
    public String cameraProfile;
    /**
     * Cleared at the end of each complete loadSettings; a load that stops part way leaves it as it
     * was.
     */
    public boolean settingsDirty;
    public boolean acceptMucCommands;
    public boolean manualApproval;
    public boolean serviceCreated;

    private String loginName;
    private String originalLogin;
    private String password;
    private boolean connectOnMainscreenShow;
    private String xmppSecurityMode;
    private String batteryNotificationIntervalText;
    private boolean startOnBoot;
    private boolean startOnWifiConnected;
    private boolean stopOnWifiDisconnected;

    /**
     * These replace the stored host, service name and port whenever manuallySpecifyServerSettings
     * is false.
     */
    String defaultServerHost = "talk.google.com";
    String defaultServiceName = "gmail.com";
    int defaultServerPort = 5222;

    /**
     * Each DelimitedValue is tied to its preference key, which getSource hands back to
     * loadSettings; the blocked prefixes are given "\n" as separator, the hidden notification
     * lists "#sep#", and notifiedAddress takes the DelimitedValue default.
     */
    private DelimitedValue blockedResourcePrefixes = new DelimitedValue("blockedResourcePrefixes", "\n", this);
    private DelimitedValue notifiedAddress = new DelimitedValue("notifiedAddress", this);
    private DelimitedValue hiddenNotifications = new DelimitedValue("hiddenNotifications", "#sep#", this);
    private DelimitedValue hiddenMsgNotifications = new DelimitedValue("hiddenMsgNotifications", "#sep#", this);

    private final ArrayList<String> defaultSettingKeys = new ArrayList<String>();
    private final ArrayList<String> secureSettingKeys = new ArrayList<String>();
    /**
     * Kept in a field so the registered listener stays reachable for as long as this object does.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsPreferenceListener(this);
    private ArrayList<ConnectionListener> settingsListeners = new ArrayList<ConnectionListener>();
    private final Context context;
    private final SharedPreferences preferences;

    private ChatSettings(Context context) {
        this.context = context;
        // All settings live in the private preferences file "vcChat", and getEditor edits the same
        // file.
        preferences = this.context.getSharedPreferences("vcChat", Context.MODE_PRIVATE);
        defaultSettingKeys.add("serverHost");
        defaultSettingKeys.add("serverPort");
        defaultSettingKeys.add("notifiedAddress");
        defaultSettingKeys.add("login");
        defaultSettingKeys.add("manuallySpecifyServerSettings");
        defaultSettingKeys.add("serviceName");
        defaultSettingKeys.add("password");
        defaultSettingKeys.add("xmppSecurityMode");
        defaultSettingKeys.add("useCompression");
        // password is the only secure key; it is also in the default list.
        secureSettingKeys.add("password");
        // Loading runs before the listener is registered, so defaults written back during this
        // first load do not trigger a reload. A load failure is logged, and the fields read so far
        // are kept.
        try {
            loadSettings();
        }
        catch (Exception e) {
            Log.e("vcChat", "Failed to load settings", e);
        }
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * The context given on the first call is kept, and later calls ignore their argument.
     */
    public static ChatSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ChatSettings(context);
        }
        return instance;
    }

    /**
     * Returns the stored value when the key exists with the right type; otherwise writes
     * defaultValue back and returns it. The write runs notifySettingChanged, so the first read of
     * a missing connection key such as "serverHost" raises connectionSettingsChanged.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        boolean value;
        try {
            if (preferences.contains(key)) {
                value = preferences.getBoolean(key, defaultValue);
                return value;
            }
        }
        catch (ClassCastException e) {
            Log.e("vcChat", "Failed to retrieve setting " + key, e);
        }
        value = defaultValue;
        setBoolean(key, value);
        return value;
    }

    /**
     * Example: a "serverPort" stored as a string makes getInt throw ClassCastException, so 5222 is
     * written over it and returned.
     */
    private int getInt(String key, int defaultValue) {
        int value;
        try {
            if (preferences.contains(key)) {
                value = preferences.getInt(key, defaultValue);
                return value;
            }
        }
        catch (ClassCastException e) {
            Log.e("vcChat", "Failed to retrieve setting " + key, e);
        }
        value = defaultValue;
        setInt(key, value);
        return value;
    }

    private String getString(String key, String defaultValue) {
        String value;
        try {
            if (preferences.contains(key)) {
                value = preferences.getString(key, defaultValue);
                return value;
            }
        }
        catch (ClassCastException e) {
            Log.e("vcChat", "Failed to retrieve setting " + key, e);
        }
        value = defaultValue;
        setString(key, value);
        return value;
    }

    /**
     * Reads every field in a fixed order and is called from the constructor and again on each
     * preference change. An exception, such as a non-numeric battery interval, stops the load at
     * that point and leaves the remaining fields with their previous values.
     */
    final void loadSettings() {
        serverHost = getString("serverHost", "talk.google.com");
        serverPort = getInt("serverPort", 5222);
        pingIntervalInSec = getInt("pingIntervalInSec", 600);
        // The default prefixes are "android" and "MessagingA", one per line.
        blockedResourcePrefixes.setValue(getString(blockedResourcePrefixes.getSource(), "android\nMessagingA"));
        notifiedAddress.setValue(getString(notifiedAddress.getSource(), ""));
        loginName = getString("login", "");
        originalLogin = getString("login_org", "");
		manuallySpecifyServerSettings = getBoolean("manuallySpecifyServerSettings", false);
		// Without manual settings, host, port and service name come from the default fields and
		// replace the values read above. Stored "serverHost" and "serverPort" therefore take
		// effect only when manuallySpecifyServerSettings is true.
		if(manuallySpecifyServerSettings)
		{
			serviceName = getString("serviceName", "gmail.com");
		}
		else
		{
            serviceName = org.jivesoftware.smack.util.StringUtils.parseServer(loginName);
            serviceName = defaultServiceName;
            serverHost = defaultServerHost;
            serverPort = defaultServerPort;
		}
        password = getString("password", "");
        xmppSecurityMode = getString("xmppSecurityMode", "opt");

        // Maps the stored mode to securityLevel: "req" gives 2, "dis" gives 1, and "opt" or any
        // other text gives 3.
        if (xmppSecurityMode.equals("req")) {
            securityLevel = 2;
        }
        else {
            if (xmppSecurityMode.equals("dis")) {
                securityLevel = 1;
            }
            else {
                securityLevel = 3;
            }
        }

        useCompression = getBoolean("useCompression", false);
        useGoogleMapUrl = getBoolean("useGoogleMapUrl", true);
        useOpenStreetMapUrl = getBoolean("useOpenStreetMapUrl", false);
        showStatusIcon = getBoolean("showStatusIcon", false);
        notifyApplicationConnection = getBoolean("notifyApplicationConnection", false);
        notifyBattery = getBoolean("notifyBattery", false);
        notifyBatteryInStatus = getBoolean("notifyBatteryInStatus", true);
        batteryNotificationIntervalText = getString("batteryNotificationInterval", "10");

        // The interval is stored as text, so "10" parses to 10. A non-numeric value throws
        // NumberFormatException and ends the load here.
        batteryNotificationInterval = Integer.parseInt(batteryNotificationIntervalText);
        notifySmsSent = getBoolean("notifySmsSent", true);
        notifySmsDelivered = getBoolean("notifySmsDelivered", false);
        // True when either sent or delivered notification is on.
        notifySms = notifySmsSent || notifySmsDelivered;
        ringtone = getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
        markSmsReadOnReply = getBoolean("markSmsReadOnReply", false);
        smsNumber = getInt("smsNumber", 5);
        formatResponses = getBoolean("formatResponses", false);
        displayContactNumber = getBoolean("displayContactNumber", false);
        notifyIncomingCalls = getBoolean("notifyIncomingCalls", false);
        displayIconIndex = getString("displayIconIndex", "0");
        final String localeName = getString("locale", "default");
        // "default" takes the device locale; any other value is used whole as a language code, so
        // "de" gives new Locale("de").
        if (localeName.equals("default"))
        	locale = Locale.getDefault();
        else
        	locale = new Locale(localeName);
        roomPassword  = getString("roomPassword", "vcChat");
        forceMucServer = getBoolean("forceMucServer", false);
        mucServer = getString("mucServer", "conference.jabber.org");
        final String notificationIncomingSmsType = getString("notificationIncomingSmsType", "same");
  
		// "both" sets both flags and "no" clears both. "separate" sets only notifySmsSeparately,
		// and "same" or any other text sets only notifySmsCombined.
		if (notificationIncomingSmsType.equals("both")) 
		{
            notifySmsSeparately = true;
            notifySmsCombined = true;
        }
        else 
        {
        	if (notificationIncomingSmsType.equals("no")) 
        	{
                notifySmsSeparately = false;
                notifySmsCombined = false;
            }
            else 
            {
            	if (!notificationIncomingSmsType.equals("separate")) 
            	{
                    notifySmsCombined = true;
                    notifySmsSeparately = false;
                }
                else 
                {
                    notifySmsSeparately = true;
                    notifySmsCombined = false;
                }
            }
        }
        notifyInMuc = getBoolean("notifyInMuc", false);
        this.smsReplySeparate = getBoolean("smsReplySeparate", false);
        connectOnMainscreenShow = getBoolean("connectOnMainscreenShow", false);
        debugLog = getBoolean("debugLog", false);
        acceptMucCommands = getBoolean("acceptMucCommands", false);
        manualApproval = getBoolean("manualApproval", false);
        startOnBoot = getBoolean("startOnBoot", false);
        startOnPowerConnected = getBoolean("startOnPowerConnected", false);
        startOnWifiConnected = getBoolean("startOnWifiConnected", false);
        stopOnPowerDisconnected = getBoolean("stopOnPowerDisconnected", false);
        stopOnWifiDisconnected = getBoolean("stopOnWifiDisconnected", false);
        stopOnPowerDelay = getInt("stopOnPowerDelay", 1);
        publicIntentsEnabled = getBoolean("publicIntentsEnabled", false);
        publicIntentTokenRequired = getBoolean("publicIntentTokenRequired", false);
        publicIntentToken = getString("publicIntentToken", "secret");
        hiddenNotifications.setValue(getString(hiddenNotifications.getSource(), "vcChat"));
        hiddenMsgNotifications.setValue(getString(hiddenMsgNotifications.getSource(), ""));
        notificationIgnoreDelay = getInt("notificationIgnoreDelay", 1000);
        cameraMaxDurationInSec = getInt("cameraMaxDurationInSec", 0);
        // Stored as an int and widened to long.
        cameraMaxFileSizeInMegaBytes = getInt("cameraMaxFileSizeInMegaBytes", 0);
        cameraRotationInDegree = getInt("cameraRotationInDegree", 90);
        cameraProfile = getString("cameraProfile", "");

        settingsDirty = false;
    }

    /**
     * Commits synchronously and then notifies, so listeners run after the value is on disk. The
     * value is returned so that setters can store and cache it in one step.
     */
    public Boolean setBoolean(String key, Boolean value) {
        getEditor().putBoolean(key, value).commit();
        notifySettingChanged(key);
        return value;
    }

    public Integer setInt(String key, Integer value) {
        getEditor().putInt(key, value).commit();
        notifySettingChanged(key);
        return value;
    }

    public String getLogin() {
        return loginName;
    }

    public String setString(String key, String value) {
        getEditor().putString(key, value).commit();
        notifySettingChanged(key);
        return value;
    }

    public void addListener(ConnectionListener listener) {
        settingsListeners.add(listener);
    }

    /**
     * Writes the preference and updates the cached field in one step.
     */
    public void setLogin(String loginName) {
        this.loginName = setString("login", loginName);
    }

    public void setConnectOnMainscreenShow(boolean conn) {
        this.connectOnMainscreenShow = setBoolean("connectOnMainscreenShow", conn);
    }

    /**
     * Prefers the original login saved under "login_org" and falls back to the current login when
     * that is null or empty.
     */
    public String getEffectiveLogin() {
        if (AppUtils.isNullOrEmpty(originalLogin)) {
            return getLogin();
        }
        return originalLogin;
    }

    public void removeListener(ConnectionListener listener) {
        settingsListeners.remove(listener);
    }

    public void setOriginalLogin(String value) {
        this.originalLogin = setString("login_org", value);
    }

    public void setPassword(String password) {
        this.password = setString("password", password);
    }

    public boolean hasLogin() {
        return !AppUtils.isNullOrEmpty(loginName);
    }

    public String getPassword() {
        return password;
    }

    public boolean isResourceAllowed(String resource) {
        // Returns true for any resource, null included.
        return true;
    }

    public DelimitedValue getNotifiedAddress() {
        return notifiedAddress;
    }

    @TargetApi(8)
    void notifySettingChanged(String key) {
        // Backup requests need API 8; on older versions only the local steps below run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            final BackupManager backupManager = new BackupManager(context);
            backupManager.dataChanged();
        }
        // The loop continues after a match, and it only ever sets the flag.
        for (String watchedKey : watchedKeys) {
            if (watchedKey.equals(key)) {
                connectionSettingsChanged = true;
            }
        }
            
        // A locale change is applied through SyncMessageSender before listeners hear of it.
        if (key.equals("locale"))
        {
        	SyncMessageSender.applyLocale(this, context);
        }
        
        // Each listener runs in its own try block, so one that throws does not stop the rest. All
        // of them receive the static flag, not whether this particular key was a connection key.
        for (ConnectionListener listener : settingsListeners) {
            try {
                listener.onSettingsChanged(connectionSettingsChanged);
            }
            catch (Exception e) {
                Log.e("vcChat", "Failed to notified listener.", e);
            }
        }
    }

    /**
     * The account's bare JID: the login, with "@" and the service name added when it has no domain.
     */
    public String getUserId() {
        if (AppUtils.isNullOrEmpty(loginName))
            return "";
        String id = loginName.indexOf('@') > 0 ? loginName : loginName + "@" + serviceName;
        return id.toLowerCase(Locale.US);
    }

    public String getAccountName() {
        return getUserId();
    }

    public String getDeviceId() {
        // Comes from the platform's ANDROID_ID secure setting, not from these preferences.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Subscription requests wait for the user only when manualApproval is set. */
    public boolean requiresManualApproval() {
        return manualApproval;
    }

    /** The stored form of a setting is its value; a missing value reads as empty. */
    String resolve(String key, String value) {
        return value == null ? "" : value;
    }

    public boolean isConnectOnMainscreenShow() {
        return connectOnMainscreenShow;
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, and changes persist only once commit or apply is called
        // on it.
        return this.preferences.edit();
    }

    public boolean isUsingDefaultServer() {
        boolean usingDefault = false;
        try {
            // The comparison is case-sensitive, so a host of "Talk.Google.com" counts as
            // non-default, while an empty or null host counts as default.
            if (AppUtils.isNullOrEmpty(serverHost) || serverHost.compareTo("talk.google.com") == 0) {
                usingDefault = true;
            }
        }
        catch (Exception e) {
        }
        return usingDefault;
    }
}
