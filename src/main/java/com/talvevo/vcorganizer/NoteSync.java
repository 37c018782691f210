/*
 * Runs a sync screen that moves notes, tasks, events, contacts and categories between the device
 * and a host over a TCP socket on syncPort, over Bluetooth through bluetoothHelper, or in a
 * USB-only mode that needs a license. onCreate reads the launch extras, takes wake and WiFi locks
 * and picks the transport radio. It then either waits for the user or, for automatic and ad hoc
 * runs, walks pending host records in autoSync, which calls itself again after marking a host
 * failed. selectAddress matches tab-separated search results against lastSyncHostname before
 * startSync launches the worker thread. The chunk readers share messageCounter tags, and
 * bluetoothSync picks the transport for every read and write.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.BuddyViews;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteSync
extends Activity
{

    public static String syncVersion = "7";

    private static final byte[] cipherBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    boolean eventsPending;
    ProgressDialog waitDialog;
    private UsbSyncReceiver restartReceiver;
    TextView syncMessage1View;
    TextView syncMessage2View;
    TextView syncMessage3View;
    TextView syncMessage4View;
    TextView syncMessageUsbView;
    TextView startDateView;
    TextView startTimeView;
    CheckBox firstSyncCenterCheck;
    CheckBox folderOnlyCheck;
    boolean serverClosed;
    ServerSocket serverSocket;
    LinearLayout overwriteLayout;
    LinearLayout buttonsLayout;
    LinearLayout syncButtonsLayout;
    TextView accountInfoView;
    TableRow addressRow;
    TableRow passwordRow;
    DesktopSyncThread syncThread;
    ProgressDialog progressDialog;
    String syncDateTime;
    int dialogId;
    /**
     * Counts the hosts tried in one automatic run. onCreate sets it to zero before the first
     * autoSync call, and the loop there caps it at 5, including hosts tried in recursive calls.
     */
    int syncLoopCount;
    /**
     * autoSync sets this back to zero each time it begins a new host.
     */
    int hostAttempts;
    int retryIndex;
    /**
     * Set once acquireLock(true) has run, so autoSync takes the screen-keeping lock only for the
     * first host it starts.
     */
    boolean fullLockHeld;
    boolean upgradeMode;
    boolean categoriesSynced;
    private TextView logView;

    String[] hostNames;
    String[] hostIps;
    /**
     * The same handler is given to the host search task, the sync thread, the Bluetooth helper and
     * the cache rebuild as their channel back to this activity.
     */
    final Handler uiHandler = new SyncMessageHandler(this);
    PowerManager.WakeLock deviceWakeLock;
    BroadcastReceiver screenReceiver;
    WifiManager.WifiLock wifiLock;
    /**
     * socketWriter, socketReader and socketInput serve the non-Bluetooth branches of writeString,
     * readSocketChunk and readImageBytes. They must be non-null before those methods run with
     * bluetoothSync off.
     */
    DataOutputStream socketWriter;
    BufferedReader socketReader;
    InputStream socketInput;
    /**
     * Per-run counters. resetSyncStats zeroes them at each startSync, the has*Changes checks read
     * them, and showSyncSummary copies them into syncRecord.
     */
    SyncSummary syncStats = new SyncSummary();
    /**
     * TCP port used by every socket this class opens: the hostname lookup, the reachability test
     * and the connection check.
     */
    int syncPort = 8182;
    /**
     * Status row for the host being synced. autoSync fills it through fetchHostRecord, and the
     * failure paths write it back with saveHostRecord after setting flag to 1.
     */
    AutoSyncHostRecord syncRecord = new AutoSyncHostRecord();
    /**
     * hostNamesRaw and hostIpsRaw are tab-separated and index-aligned, and selectAddress splits
     * them. An empty hostNamesRaw is the "nothing found" case.
     */
    String hostNamesRaw = "";
    String hostIpsRaw = "";
    boolean cancelRequested;
    /**
     * readXmlList reads this flag to answer the sender with [ABORT] instead of the normal
     * completion reply.
     */
    boolean aborted;
    boolean usbOnly;
    boolean skipRefresh;
    int pendingRequestCode = 10;
    /**
     * When false, acquireLock(true) creates the same partial CPU lock that automatic runs use
     * instead of the screen-keeping one.
     */
    boolean fullWakeAllowed = true;
    /**
     * Grows by one for each nextTag call and is not reset anywhere in this class, so tags keep
     * rising across every read of the session.
     */
    long messageCounter;
    /**
     * Holds the reason setupBluetooth or checkBluetoothReady last failed. autoSync copies it into
     * the host record summary when a Bluetooth host can't start.
     */
    String lastError = "";
    /**
     * The host name the sync targets. getSavedAddress loads it from settings, an automatic run
     * replaces it with the HOSTNAME extra or the current host record, and the Bluetooth picker
     * result can also set it.
     */
    String lastSyncHostname = "";
    BluetoothChatService bluetoothHelper;
    /**
     * Transport switch. When true, writeString, readSocketChunk, readImageBytes and readXmlList
     * all delegate to bluetoothHelper instead of the socket fields.
     */
    boolean bluetoothSync;
    Button syncOkButton;
    ActionBar activityHeader;
    /**
     * True for runs started with the AUTO_SYNC extra. Alerts become log lines, hosts are chosen
     * from the autosync table, and each failure is recorded against its host.
     */
    boolean autoSync;
    /**
     * Set by the ADHOC_SYNC extra. Like autoSync it targets lastSyncHostname, but a missed host
     * shows an alert instead of moving on to another host.
     */
    boolean adhocSync;
    boolean adhocAddHost;
    boolean overwriteSync;
    boolean tasksPending;
    boolean bluetoothLicensed;
    boolean usbLicensed;
    boolean folderOnly;
    boolean contactsPending;
    boolean pendingSync;
    String hostname = "";
    /**
     * Set from the CALL_FROM_SHORTCUT extra, which createShortcut puts into the launcher intent.
     * It opens the password login at the end of onCreate.
     */
    boolean calledFromShortcut;
    boolean usbMode;
    /**
     * Radios that setupVcChat creates, each tagged with its Buddy. getCheckedBuddy and
     * clearRadioButtons scan this list in order.
     */
    ArrayList<RadioButton> buddyRadios = new ArrayList<>();
    ArrayList<SyncItem> syncEntries = new ArrayList<SyncItem>();
    int logLevel;
    TaskDatabase database;
    RadioButton wifiRadio;
    RadioButton bluetoothRadio;
    RadioButton usbRadio;
    EditText addressEdit;
    EditText passwordEdit;
    private DatePickerDialog.OnDateSetListener dateSetListener = new NoteSyncDateSetListener(this);
    /**
     * Values handed to the date picker. pickMonth is zero-based, as DatePickerDialog expects.
     */
    int pickYear;
    int pickMonth;
    int pickDay;
    private TimePickerDialog.OnTimeSetListener timeSetListener = new StartTimeListener(this);
    /**
     * Values handed to the time picker. They default to 8:00 when the stored HHmm tag can't be
     * parsed.
     */
    int pickHour;
    int pickMinute;

    /**
     * serverClosed is set first, even when serverSocket is null. Any failure from close is
     * swallowed.
     */
    final void closeServerSocket() {
        try {
            serverClosed = true;
            if (serverSocket != null)
                serverSocket.close();
        }
        catch (Exception exception) { }
    }

    /**
     * Opens a fresh connection to ipAddress on syncPort, sends the VCO-HOST request and returns
     * the text of one read as the host name. Connect and read each time out after 20 seconds. On
     * any failure it closes whatever was opened and returns the empty string.
     */
    String getHostnameFromIp(String ipAddress)
    {
        DataOutputStream writer;
        BufferedReader reader;
        Socket socket;
        String result;
        writer = null;
        reader = null;
        socket = null;
        result = "";
        try
        {
            Logger.log("getHostnameFromIP ip:" + ipAddress);
            socket = new Socket();
            // Binding to null picks an ephemeral local port and any local address before the
            // connect.
            socket.bind(null);
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(ipAddress, syncPort), 20000);
            writer = new DataOutputStream(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writeSocket(writer, "VCO-HOST");
            // readSocket does a single read of at most 4096 characters, and that read is taken as
            // the whole reply.
            result = readSocket(reader);
            Logger.log((new StringBuilder("getHostnameFromIP strHost:")).append(result).toString());
            writer.close();
            reader.close();
            socket.close();
            Logger.log((new StringBuilder("getHostnameFromIP strHost:")).append(result).toString());
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("getHostnameFromIP Error:")).append(exception.getMessage()).toString());
            try
            {
                if (socket != null)
                    socket.close();
                if (writer != null)
                    writer.close();
                if (reader != null)
                    reader.close();
            }
            catch (Exception exception1) { }
        }
        return result;
    }

    /**
     * Receives an image through a fixed handshake. A "True" flag comes first, then a packet count,
     * then a total byte size, each answered with a nextTag acknowledgement. After that come count
     * raw reads of up to 1024 bytes, each also acknowledged. Returns null when the flag is
     * anything else or on any exception.
     */
    final byte[] readImageBytes() {
        if (bluetoothSync) {
            return bluetoothHelper.readImage();
        }

        byte[] chunk;

        try {
            Logger.log("ReadImage 1");
            String countStr = readSocketChunk();
            writeString(nextTag());
            String countType = countStr;
            // Only the exact, case-sensitive text "True" means an image follows. The
            // acknowledgement for the flag has already gone out, so the sender is still in step.
            if(countType.compareTo("True") != 0) {
                return null;
            }

            Logger.log("ReadImage 2 ");
            String fileCountStr = readSocketChunk();
            Logger.log((new StringBuilder("ReadImage sCount:")).append(fileCountStr).toString());
            int fileCount = Integer.parseInt(fileCountStr);
            writeString(nextTag());

            String sizeStr = readSocketChunk();
            Logger.log((new StringBuilder("ReadImage bufferSize:")).append(sizeStr).toString());
            int bufferSize = Integer.parseInt(sizeStr);
            writeString(nextTag());
            // chunk is sized from the sender's declared total, and each read is appended at
            // bytesRead. Example: a size of 2500 and a count of 3 fit reads of 1024, 1024 and 452
            // bytes. If the reads run past the declared size, arraycopy throws and the method
            // returns null.
            chunk = new byte[bufferSize];
            byte[] readBuffer = new byte[1024];
            int bytesRead = 0;

            for(int i = 0; i < fileCount; i++) {
                // At end of stream read returns -1. The arraycopy with a negative length then
                // throws, which ends in the null return.
                int read = socketInput.read(readBuffer);
                System.arraycopy(readBuffer, 0, chunk, bytesRead, read);
                bytesRead += read;
                writeString(nextTag());
            }

            Logger.log("ReadImage Done");
            // At log level 7 or above, one more chunk is read and dropped before the bytes are
            // returned.
            if(logLevel >= 7) {
                String endTag = readSocketChunk();
            }
            return chunk;
        } catch(Exception e) {
            Logger.log((new StringBuilder("ReadXML: ")).append(e.getMessage().toString()).toString());
        }
        return null;

    }

    /**
     * Sends message as UTF-8 bytes, over Bluetooth when bluetoothSync is set and over socketWriter
     * otherwise. Unlike writeSocket, socket IO failures propagate to the caller.
     */
    final void writeString(String message)
    throws IOException
    {
        if(bluetoothSync) {
            bluetoothHelper.writeSync(message.getBytes("UTF-8"));
            return;
        }

        socketWriter.write(message.getBytes("UTF-8"));
    }

    /**
     * Returns the text of one read of up to 4096 characters. End of stream, a zero-length read and
     * any exception all return the empty string, so callers get "" in each of these cases.
     */
    final String readSocketChunk() {
        if (bluetoothSync) {
            return bluetoothHelper.readSync();
        }
        try {
            char buf[] = new char[4096];
            int read = socketReader.read(buf, 0, 4096);
            if(read > 0) {
                // new String(buf) covers the whole 4096-char buffer, and substring keeps only the
                // characters actually read. For example, 5 characters read give a 5-character
                // string.
                return new String(buf).substring(0, read);
            }
        }
        catch (Exception exception) {
            return "";
        }
        return "";
    }

    /**
     * Sets the overwrite start point to tomorrow at 00:00. The views show it in the app's long
     * date and time formats, while their tags hold machine values for checkOverwriteSync.
     */
    private void initDateTime()
    {
        SimpleDateFormat dateFormatter;
        SimpleDateFormat dateFormat;
        SimpleDateFormat timeFormat;
        Calendar calendar;
        dateFormat = null;
        try
        {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            calendar = Calendar.getInstance();
            // Calendar.add rolls the month and year over as needed. Only hour and minute are
            // cleared, so seconds and milliseconds keep the current value, but the tags below
            // don't include them.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            Date date = calendar.getTime();
            dateFormatter = new SimpleDateFormat(AppUtils.longDateFormat);
            String sDate = dateFormatter.format(date);
            startDateView.setText(sDate);
            timeFormat = new SimpleDateFormat(AppUtils.timeFormat);
            String sTime = timeFormat.format(date);
            startTimeView.setText(sTime);
            // The date tag is the first eight characters (yyyyMMdd) of the yyyyMMddHHmm string.
            // The time tag is the last four, which is always 0000 here.
            startDateView.setTag(dateFormat.format(date).substring(0, 8));
            startTimeView.setTag(dateFormat.format(date).substring(8, 12));
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("InitDateTime Error:")).append(exception.getMessage()).toString());
        }
    }

    /**
     * Request code 10 routes the picked device's address and name back through onActivityResult
     * into addressEdit and lastSyncHostname.
     */
    private void pickDevice()
    {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, 10);
    }

    /**
     * Shows a dialog and stops when there is no adapter, it is off, or querying it throws.
     * Otherwise it labels the start button "Connecting..." and asks bluetoothHelper to connect to
     * the address in addressEdit. A connect exception restores the Start label and toasts the
     * message.
     */
    final void startBluetoothSync()
    {
        boolean connected;
        connected = false;
        try
        {
            BluetoothAdapter adapter;
            adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter != null) {
                connected = adapter.isEnabled();
            }
        }
        catch (Exception exception)
        {
            connected = false;
        }
        if (!connected)
        {
            AppUtils.showMessageDialog(this, getString(R.string.app_name), getString(R.string.bluetooth_not_connected));
            return;
        }
        syncOkButton.setText((new StringBuilder(String.valueOf(getString(R.string.connecting)))).append("...").toString());
        try
        {
            String address = addressEdit.getText().toString();
            // bluetoothHelper must already exist. A null helper throws here, and the catch then
            // resets the button.
            bluetoothHelper.connect(address);
        }
        catch (Exception exception1)
        {
            syncOkButton.setText(R.string.start);
            Toast.makeText(this, exception1.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In Bluetooth mode it makes sure the helper exists and opens the device picker. Otherwise it
     * starts HostSearchTask on a new thread with uiHandler. In USB-only mode it does nothing.
     */
    final void searchAddresses()
    {
        try
        {
            if (!usbOnly) {
                if (bluetoothSync) {
                    try {
                        if(bluetoothHelper == null) {
                            // When the helper is first created, checkBluetoothReady may launch the
                            // enable request with code 11. Its result does not stop the picker
                            // from opening next.
                            setupBluetooth();
                            checkBluetoothReady();
                        }
                        pickDevice();
                        return;
                    } catch (Exception e) {
                        Logger.log((new StringBuilder("SearchAddresses BT Setup:")).append(e.getMessage()).toString());
                        return;
                    }
                }
                // With true, a disconnected WiFi only produces a toast. The result is ignored and
                // the search still starts.
                isWifiConnected(true);
                HostSearchTask hostSearchTask = new HostSearchTask(this, uiHandler);
                Thread hostSearchThread = new Thread(hostSearchTask);
                hostSearchThread.start();
            }
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * Returns true when a TCP connect to address on syncPort succeeds within 10 seconds. Nothing
     * is sent, and the socket is closed right away.
     */
    boolean testAddress(String address) {
        Socket socket = null;
        try {
            Logger.log((new StringBuilder("TestAddress:")).append(address).toString());
            socket = new Socket();
            socket.bind(null);
            socket.connect(new InetSocketAddress(address, syncPort), 10000);
            socket.close();
            Logger.log("TestAddress connected");
            return true;
        } catch(Exception exception) {
            Logger.log("Not Connected");
            try {
                if (socket != null)
                    socket.close();
            } catch (Exception e) { }
        }
        return false;
    }

    /**
     * startSync calls this when USB-only mode is chosen but the USB license check fails. Yes and
     * No are handled by their own listener objects.
     */
    final void showUsbPurchase() {
        String buddyName = getString(R.string.usb_ext);
        String message = getString(R.string.usb_ext_purchase);
        (new AlertDialog.Builder(this)).setMessage(message).setTitle(buddyName).setCancelable(true).setNeutralButton(R.string.no, new UsbPurchaseNoOpDialogListener(this)).setPositiveButton(R.string.yes, new SecondaryActionListener(this)).show();
    }

    /**
     * Opens the store page of the USB extension with an ACTION_VIEW intent. A failure, such as no
     * app handling the market scheme, is ignored.
     */
    final void openUsbMarket() {
        try {
           Intent openMarketIntent = new Intent("android.intent.action.VIEW");
           openMarketIntent.setData(Uri.parse("market://details?id=com.talvevo.vco.usbext"));
           startActivity(openMarketIntent);
        } catch(Exception exception) {
           return;
        }
    }

    /**
     * Same as openUsbMarket, but for the Bluetooth extension's store page.
     */
    final void openBluetoothMarket() {
        try {
           Intent openMarketIntent = new Intent("android.intent.action.VIEW");
           openMarketIntent.setData(Uri.parse("market://details?id=com.talvevo.vco.btext"));
           startActivity(openMarketIntent);
        } catch(Exception exception) {
           return;
        }
    }

    /**
     * Zeroes the counters first, so even an aborted start leaves them cleared. It returns if the
     * activity is finishing, and in USB-only mode it re-checks the license and offers the purchase
     * dialog instead. Otherwise it shows a progress dialog and starts a new DesktopSyncThread that
     * reports through uiHandler. Each call creates its own thread and dialog.
     */
    final void startSync() {
        resetSyncStats();
        if (isFinishing()) {
            return;
        }
        if (usbOnly) {
            if (!NetworkUtils.isUsbLicensed(this, database)) {
                showUsbPurchase();
                return;
            }
        }
        CharSequence waitMessage;
        progressDialog = new ProgressDialog(this);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar instead of a spinner.
        progressDialog.setProgressStyle(1);
        waitMessage = (new StringBuilder(String.valueOf(getString(R.string.loading))))
            .append("...").toString();
        progressDialog.setMessage(waitMessage);
        progressDialog.show();
        syncThread = new DesktopSyncThread(this, uiHandler);
        syncThread.start();
    }

    /**
     * Returns the Buddy tag of the first checked radio in buddyRadios, or null when none is
     * checked. An exception, such as a tag that is not a Buddy, also yields null.
     */
    final Buddy getCheckedBuddy() {
        Buddy buddy = null;
        try {
            for(int i = 0; i < buddyRadios.size(); i++) {
                if(buddyRadios.get(i).isChecked()) {
                    buddy = (Buddy)buddyRadios.get(i).getTag();
                    break;
                }
            }

        } catch(Exception e) {
        }
        return buddy;
    }

    /**
     * Bluetooth counterpart of showUsbPurchase, with its own listener objects for No and Yes.
     */
    final void showBluetoothPurchase()
    {
        String buddyName = getString(R.string.bluetooth_ext);
        String message = getString(R.string.bluetooth_ext_purchase);
        (new AlertDialog.Builder(this)).setMessage(message).setTitle(buddyName).setCancelable(true).setNeutralButton(R.string.no, new DismissClickListener(this)).setPositiveButton(R.string.yes, new ConfirmSyncListener(this)).show();
    }

    /**
     * Unchecks every transport radio and buddy radio except selected, comparing by reference, so
     * exactly one stays on across the separate containers. Passing null unchecks them all. A null
     * transport radio throws, which stops the pass part-way; that is only logged.
     */
    final void clearRadioButtons(RadioButton selected) {
        try {
            if (selected != usbRadio) {
                usbRadio.setChecked(false);
            }
            if (selected != wifiRadio) {
                wifiRadio.setChecked(false);
            }
            if (selected != bluetoothRadio) {
                bluetoothRadio.setChecked(false);
            }
            for (int i = 0; i < buddyRadios.size(); i++) {
                if (selected != buddyRadios.get(i)) {
                    buddyRadios.get(i).setChecked(false);
                }
            }
        } catch (Exception e) {
            Logger.log((new StringBuilder("clearAllRadioButtons Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Adds one row to the rg_mode group for each buddy that has a machine name, has syncOutlook
     * set and reports client level 2. Each row holds a radio tagged with the buddy, next to the
     * inflated buddy view. A failure on one buddy is logged, and the loop goes on to the next.
     */
    private void setupVcChat()
    {
        try
        {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_mode);
            Logger.log("setupVCChat");
            BuddyViews.initBuddyList(database);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < MessageHelper.buddyList.size(); i++) {
                // Buddies without a machine name are skipped before any view is built.
                if(AppUtils.isNullOrEmpty(MessageHelper.buddyList.get(i).machineName))
                    continue;
                if(MessageHelper.buddyList.get(i).syncOutlook && MessageHelper.buddyList.get(i).getVcClientLevel() == 2) {
                    try {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout layout = new LinearLayout(this);
                        RadioButton radio = new RadioButton(this);
                        buddyRadios.add(radio);
                        layout.setGravity(Gravity.CENTER_VERTICAL);
                        layout.addView(radio);
                        View buddyView = inflater.inflate(R.layout.chat_tab_buddies_item_small, null);
                        buddyView.setBackgroundResource(R.drawable.custom_contact_row);
                        Buddy buddy = MessageHelper.buddyList.get(i);
                        radio.setTag(buddy);
                        BuddyViews.updateBuddyItemLayout(this, (LinearLayout) buddyView, 
                                buddy, null, true, false);
                        // The row carries its radio as a tag, so the row's click handler can find
                        // the radio when the row itself is tapped.
                        layout.setTag(radio);
                        radio.setOnClickListener(new RadioSelectListener(this));
                        layout.setOnClickListener(new RadioTagSelectListener(this));
                        layout.addView(buddyView, layoutParams);
                        radioGroup.addView(layout, layoutParams);
                        Logger.log((new StringBuilder("setupVCChat added:")).append(MessageHelper.buddyList.get(i).getUserId()).toString());
                    }
                    catch (Exception exception) {
                        Logger.log((new StringBuilder("BuddyAdapter getView Error:")).append(exception.getMessage()).toString());
                    }
                }
            }
        }
        catch (Exception exception1) {
            Logger.log((new StringBuilder("setupVCChat Error:")).append(exception1.getMessage()).toString());
        }
    }

    /**
     * Used only above API level 5 (Eclair).
     */
    final void applySlideTransition() {
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR) {
            WidgetHelper.applySlideRightTransition(this);
        }
    }

    /**
     * Ends the activity. With updateNotify set, it first rebuilds the calendar cache when any
     * event, task or contact changed or is pending, then refreshes reminders and starts the widget
     * service if needed. Locks are always released, and the next client sync is scheduled, told
     * whether this run changed anything, before finish.
     */
    private void exitSync(boolean updateNotify) {
        Logger.log("exitSync");
        AppUtils.isFirstRun = false;
        if (updateNotify) {
            if (hasEventChanges() || hasTaskChanges() || hasContactChanges()) {
                CalendarCache.rebuildCacheWithProgress(this, uiHandler, true);
            }
            updateNotifications();
            AppUtils.startWidgetServiceIfNeeded(this);
        }
        releaseLocks();
        AppUtils.delayStartClientSyncV2(database, null, syncStats.hasChanges());
        finish();
    }

    // Acknowledgement token written back after each chunk received
    final String nextTag() {
        // The counter rises before the tag is built, so the first call returns Hello[1]. With
        // messageCounter at 41, the next tag is Hello[42].
        messageCounter++;
        return "Hello[" + messageCounter + "]";
    }

    /**
     * Replaces both locks with fresh ones. Any held wake lock is released and a new one is created
     * and acquired, then the WiFi lock is released and recreated the same way. Each step has its
     * own try, so a failure in one still lets the others run.
     */
    private void acquireLock(boolean full) {
        Logger.log((new StringBuilder("AcquireLock fullLock:")).append(full).toString());
        if(full) {
            // fullLockHeld is set even when full mode falls back to the partial lock or acquiring
            // fails, so autoSync will not try again.
            fullLockHeld = true;
        }
        try {
            if(deviceWakeLock != null) {
                Logger.log("AcquireLock Releasing last lock");
                deviceWakeLock.release();
            }
            deviceWakeLock = null;
        } catch(Exception e) {
            Logger.log((new StringBuilder("AcquireLock Release Error:")).append(e.getMessage()).toString());
        }
        try {
            Logger.log("AcquireLock Getting Device Lock");
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if(full) {
                if(fullWakeAllowed) {
                    // 0x30000006 is SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP and
                    // ON_AFTER_RELEASE, so the screen is woken and stays dimly lit for the
                    // interactive sync.
                    deviceWakeLock = powerManager.newWakeLock(0x30000006, "Sync Lock");
                } else {
                    // 0x20000001 is PARTIAL_WAKE_LOCK with ON_AFTER_RELEASE. The CPU keeps running
                    // while the screen may turn off.
                    deviceWakeLock = powerManager.newWakeLock(0x20000001, "Sync Lock");
                }
            } else {
                 deviceWakeLock = powerManager.newWakeLock(0x20000001, "Sync Lock");
            }
            AppUtils.acquireWakeLock(deviceWakeLock);
        } catch (Exception e) {
            Logger.log((new StringBuilder("AcquireLock Get Error:")).append(e.getMessage()).toString());
        }

        try {
            Logger.log("AcquireLock Releasing last Wifi lock");
            AppUtils.releaseWifiLock(wifiLock);
            wifiLock = null;
        } catch (Exception e) {
            Logger.log((new StringBuilder("AcquireLock Release Error:")).append(e.getMessage()).toString());
        }
        try {
            Logger.log("Acquuire Wifi Lock");
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            // The one-argument createWifiLock uses the default full WiFi mode. The tag is only a
            // label.
            wifiLock = wifiManager.createWifiLock("my_lock");
            AppUtils.acquireWifiLock(wifiLock);
        } catch (Exception e) {
            Logger.log((new StringBuilder("AcquireLock Get Wifi Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Reads a counted series of chunks. First comes a count, or [ABORT], which is returned as is.
     * Then come count chunks, each acknowledged with nextTag and joined after dropping its first
     * character. A trailing chunk is consumed, CRLF becomes LF, and the reply tells the sender
     * whether this side aborted. Any exception, including a non-numeric count, returns the empty
     * string.
     */
    String readXmlList(BufferedReader reader, DataOutputStream writer) {
        if (bluetoothSync) {
            return bluetoothHelper.readXmlMessage(logLevel);
        }
        String result = "";

        try
        {
            String sCount = readSocketChunk();
            if(sCount.compareTo("[ABORT]") == 0) {
                return sCount;
            }
            Logger.log((new StringBuilder("ReadXML sCount:")).append(sCount).toString());

            int count = Integer.parseInt(sCount);
            writeString(nextTag());

            for (int i = 0; i < count; i++) {
                Logger.log((new StringBuilder("Reading i:")).append(i).toString());
                String chunk = readSocketChunk();
                Logger.log((new StringBuilder("Reading("))
                        .append(chunk.length()).append("):[")
                        .append(chunk).append("]").toString());
                writeString(nextTag());
                if(chunk.length() > 1) {
                    // Each chunk starts with one marker character that is stripped, and a chunk of
                    // length 0 or 1 adds nothing. Example: chunks "#<a>" and "#</a>" join to
                    // "<a></a>".
                    result += chunk.substring(1);
                }
            }

            // One more chunk is read and thrown away before the final reply, which keeps the
            // exchange in step with the sender.
            String dummy = readSocketChunk();
            result = result.replaceAll("\r\n", "\n");
            Logger.log((new StringBuilder("Read All:[")).append(result).append("]").toString());
            // Because aborted is checked here, setting it during a transfer makes this side answer
            // [ABORT] instead of READXML DONE.
            writeString(aborted ? "[ABORT]" : "READXML DONE");
            if (logLevel >= 7) {
                Logger.log((new StringBuilder("ReadXML End:")).append(readSocketChunk()).toString());
            }
        } catch (Exception exception) {
            Logger.log((new StringBuilder("ReadXML Error: ")).append(exception.getMessage().toString()).toString());
            return "";
        }
        return result;
    }

    /**
     * Loads sync_password and decrypts it keyed on the items folder name, the same key
     * saveSettings uses to encrypt. A null result becomes the empty string.
     */
    private String getSavedPassword()
    {
        String savedPassword = database.getEncryptedSetting("sync_password", "");
        savedPassword = database.decrypt(savedPassword, AppUtils.getVcoItemsFolderName());
        if(savedPassword == null) {
            savedPassword = "";
        }
        return savedPassword;
    }

    /**
     * Hides the address, password and option fields but keeps both button rows visible. The
     * folder-only box is also unchecked and folderOnly cleared, so a hidden option can't stay in
     * effect. A missing view throws and leaves the remaining views as they were.
     */
    final void hideInputFields() {
        try {
            passwordRow.setVisibility(View.GONE);
            addressRow.setVisibility(View.GONE);
            addressEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            firstSyncCenterCheck.setVisibility(View.GONE);
            if(folderOnlyCheck != null) {
                folderOnlyCheck.setVisibility(View.GONE);
                folderOnlyCheck.setChecked(false);
                folderOnly = false;
            }
            syncButtonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Shows the fields for the current transport. USB-only keeps just the password and hides the
     * address and the sync buttons. WiFi shows everything, including the first-SyncCenter box.
     * Bluetooth shows everything except that box. The folder-only box appears only when
     * isEntOrUsbLicensed holds.
     */
    final void setUiOptions() {
        try {
            Logger.log((new StringBuilder("SetUIOptions usbMode:")).append(usbOnly).toString());
            if (usbOnly) {
                passwordRow.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.GONE);
                addressEdit.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.VISIBLE);
                firstSyncCenterCheck.setVisibility(View.GONE);
                syncButtonsLayout.setVisibility(View.GONE);
            } else {
                passwordRow.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.VISIBLE);
                addressEdit.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                syncButtonsLayout.setVisibility(View.VISIBLE);
                if (bluetoothSync) {
                    firstSyncCenterCheck.setVisibility(View.GONE);
                } else {
                    firstSyncCenterCheck.setVisibility(View.VISIBLE);
                }
            }
            buttonsLayout.setVisibility(View.VISIBLE);
            if (NetworkUtils.isEntOrUsbLicensed(database)) {
                folderOnlyCheck.setVisibility(View.VISIBLE);
                return;
            }
            folderOnlyCheck.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.log((new StringBuilder("SetUIOptions Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Reads the overwrite checkbox. When it is checked, the date and time tags are joined into a
     * local yyyyMMddHHmm string and converted to UTC for syncDateTime. Any failure, such as a
     * missing view, turns overwriteSync off.
     */
    final void checkOverwriteSync() {
        try {
            if (((CheckBox) findViewById(R.id.chk_overwrite_sync)).isChecked()) {
                overwriteSync = true;
            } else {
                overwriteSync = false;
            }
            Logger.log((new StringBuilder("checkOverwriteSync:")).append(overwriteSync).toString());
            if (overwriteSync) {
                // initDateTime sets both tags. A null tag would become the text "null" in this
                // concatenation instead of throwing, and the failure would only show up in the UTC
                // conversion.
                syncDateTime = (String) startDateView.getTag() + (String) startTimeView.getTag();
                Logger.log((new StringBuilder("strSyncDateTime:")).append(syncDateTime).toString());
                syncDateTime = AppUtils.toUtcDateTime(syncDateTime);
                Logger.log((new StringBuilder("strSyncDateTime (UTC):")).append(syncDateTime).toString());
            }
        } catch (Exception e) {
            Logger.log((new StringBuilder("checkOverwriteSync Error:")).append(e.getMessage()).toString());
            overwriteSync = false;
        }
    }

    /**
     * Builds the result for a launcher's create-shortcut request: an intent that reopens this
     * activity with CALL_FROM_SHORTCUT set, plus the sync name and icon.
     */
    private void createShortcut() {
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setClassName(this, getClass().getName());
        shortcutIntent.putExtra("CALL_FROM_SHORTCUT", true);
        // NEW_TASK lets the launcher start the activity from outside a task. CLEAR_TOP removes
        // activities above an existing instance instead of stacking a second one.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        resultIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.sync_name));
        resultIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this, R.drawable.sync));
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * Failures in the reminder rescheduling are only logged.
     */
    final void updateNotifications() {
        try {
            Logger.log("UpdateNotifications");
            AppUtils.isFirstRun = false;
            AppUtils.updateReminderSchedule(this, -1);
        } catch (Exception e) {
            Logger.log((new StringBuilder("Check Contact Reminder Schedule Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Returns true when it can connect to ip within 15 seconds and send VCO-DUMMY. No reply is
     * read. Any failure closes whatever was opened and returns false.
     */
    boolean checkConnection(String ip)
    {
        Socket socket;
        DataOutputStream writer;

        socket = null;
        writer = null;
        BufferedReader reader = null;

        try
        {

            Logger.log((new StringBuilder("checkConnection:")).append(ip).append(":").append(syncPort).toString());
            socket = new Socket();
            reader = null;
            socket.bind(null);
            Logger.log("checkConnection Socket binded");
            socket.setSoTimeout(15000);
            Logger.log("checkConnection Socket connecting");
            socket.connect(new InetSocketAddress(ip, syncPort), 15000);
            Logger.log("checkConnection connected");
            writer = new DataOutputStream(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            Logger.log("checkConnection sending data");
            writeSocket(writer, "VCO-DUMMY");
            Logger.log("checkConnection sent");
            writer.close();
            reader.close();

            socket.close();
            Logger.log("checkConnection Socket closed");
            return true;
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("checkConnection Error:")).append(exception.getMessage()).toString());
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
                if (writer != null)
                {
                    writer.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (Exception e)
            {
                return false;
            }
            return false;
        }
    }

    /**
     * Both exitSync and onDestroy call this. The fields keep their references after release.
     */
    final void releaseLocks()
    {
        Logger.log("Release Wifi Lock if exists");
        AppUtils.releaseWifiLock(wifiLock);
        Logger.log("Release Device Lock is exists");
        AppUtils.releaseWakeLock(deviceWakeLock);
    }

    /**
     * Creates bluetoothHelper once, bound to uiHandler, and reuses it afterwards, returning true.
     * A constructor failure puts its message in lastError and returns false.
     */
    private boolean setupBluetooth() {
        lastError = "";
        try
        {
            if (bluetoothHelper == null) {
                bluetoothHelper = new BluetoothChatService(this, uiHandler);
            }
            return true;
        }
        catch (Exception exception)
        {
            lastError = exception.getMessage();
            Logger.log((new StringBuilder("setupBT Error:")).append(exception.getMessage()).toString());
            return false;
        }
    }

    /**
     * Returns true only when the helper reports Bluetooth present and enabled. If it is present
     * but off, an interactive run asks the user to turn it on with request code 11, while an
     * automatic run just fails. Missing hardware toasts and fails. lastError records the cause for
     * autoSync. bluetoothHelper must not be null.
     */
    private boolean checkBluetoothReady() {
        lastError = "";
        if(bluetoothHelper.isAvailable()) {
            if(bluetoothHelper.isEnabled()) {
                return true;
            }
            lastError = "Bluetooth is not enabled";
            Logger.log("Bluetooth is not enabled");
            if(autoSync) {
                return false;
            } else {
                Intent enableIntent = bluetoothHelper.getEnableIntent();
                startActivityForResult(enableIntent, 11);
                return false;
            }
        }

        Logger.log("Bluetooth is not available");
        lastError = "Bluetooth is not available";
        Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Picks the next host from the autosync table and starts a transport for it. A host that
     * starts WiFi or Bluetooth returns at once. A Bluetooth host that can't start is saved with
     * status F and flag 1, and autoSync is called again to re-query. When nothing is left or five
     * hosts have been tried, exitSync(true) ends the activity.
     */
    final void autoSync() {

        boolean isReady = false;

        try
        {
            String where = "";
            Logger.log("AutoSync");
            Logger.log((new StringBuilder("autoSyncHostname:")).append(hostname).toString());
            Logger.log((new StringBuilder("isAdhocSync:")).append(adhocSync).toString());
            Logger.log((new StringBuilder("isAdhocSync:")).append(adhocSync).toString());
            // Automatic runs take every enabled host whose syncflag is not 1. Other runs take only
            // the row for hostname; for example, PC1 gives syncflag<>1 and hostname ='PC1'.
            // Failures set flag to 1, which keeps a tried host out of the re-query.
            if (autoSync)
            {
                where = (new StringBuilder("syncflag")).append("<>1 and ").append("enabled").append(" ='True'").toString();
            }
            else
            {
                where = (new StringBuilder("syncflag<>1 and hostname ='")).append(hostname).append("'").toString();
            }
            database.select("autosync", null, where);

            int hostCount = database.countHosts();

            Logger.log((new StringBuilder("Host count:")).append(hostCount).toString());
            // With no candidates, only an automatic run exits. An ad hoc run returns and leaves
            // the screen open.
            if (hostCount == 0)
            {
                Logger.log("No more host to Sync, exit");
                AppUtils.isFirstRun = false;
                if (autoSync) {
                    exitSync(true);
                }
                return;
            }

            database.beginRead();

            // syncLoopCount is not reset between recursive calls, so they all share one five-host
            // budget.
            while (!database.isAfterLast() && syncLoopCount < 5)
            {
                hostAttempts = 0;
                syncLoopCount++;
                syncRecord.reset();
                syncRecord.summary = "";
                syncRecord.start = "";
                database.fetchHostRecord(syncRecord);
                // Mode "B" selects Bluetooth. Any other value, including an empty one, means WiFi.
                if((!AppUtils.isNullOrEmpty(syncRecord.mode)) && syncRecord.mode.compareTo("B") == 0) {
                    bluetoothSync = true;
                } else {
                    bluetoothSync = false;
                }
                if(bluetoothSync) {
                    bluetoothRadio.setChecked(true);
                    wifiRadio.setChecked(false);
                } else {
                    bluetoothRadio.setChecked(false);
                    wifiRadio.setChecked(true);
                }
                // start is stamped just before the attempt. The failure paths here and in
                // selectAddress fill in end, status and summary.
                syncRecord.start = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                lastSyncHostname = syncRecord.hostname;
                addressEdit.setText(syncRecord.address);
                passwordEdit.setText(syncRecord.password);
                try
                {
                    Logger.log((new StringBuilder("RowID:")).append(syncRecord.rowId).toString());
                    Logger.log((new StringBuilder("Sync Hostname:")).append(lastSyncHostname).toString());
                    Logger.log((new StringBuilder("Sync Address:")).append(addressEdit.getText().toString()).toString());
                    Logger.log((new StringBuilder("Start Mode:")).append(syncRecord.mode).toString());
                    Logger.log((new StringBuilder("Start syncBT:")).append(bluetoothSync).toString());
                    if(bluetoothSync) {
                        if(bluetoothLicensed) {
                            isReady = setupBluetooth();
                            if(isReady) {
                                isReady = checkBluetoothReady();
                                if(isReady) {
                                    // Only the first host started takes the screen-keeping lock,
                                    // because acquireLock sets fullLockHeld.
                                    if(!fullLockHeld) {
                                        acquireLock(true);
                                    }
                                    startBluetoothSync();
                                    return;
                                }
                            }
                        } else {
                            Logger.log("Bluetooth not licenseed, skip.");
                            lastError = "Bluetooth not licenseed, skip.";
                            isReady = false;
                        }
                        // Covers both an unlicensed host and a failed setup or readiness check.
                        // Flag 1 keeps this host out of the recursive call's query.
                        if(!isReady) {
                            syncRecord.status = "F";
                            syncRecord.summary = lastError;
                            syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                            syncRecord.flag = 1;
                            database.saveHostRecord(syncRecord);
                            autoSync();
                            return;
                        }
                    } else {
                        // When WiFi is down the host is skipped without a failure record, and the
                        // cursor moves on below.
                        if(isWifiConnected(false)) {
                            if(isSameSubnet(syncRecord.address)) {
                                if(!fullLockHeld)
                                {
                                    acquireLock(true);
                                }
                                AsyncTask<Void, Void, Boolean> task;
                                // The WiFi path hands off to HostnameLookupTask and returns at
                                // once without moving the cursor.
                                task = new HostnameLookupTask(this);
                                // Honeycomb and later go through ViewUtils.executeTask, while
                                // earlier releases call execute directly.
                                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                {
                                    ViewUtils.executeTask(task);
                                } else {
                                    task.execute((Void[])null);
                                }
                                return;
                            } else {
                                Logger.log("Skip sync as IP not in same Subnet.");
                            }
                        } else {
                            Logger.log("Skip sync as WiFi is off.");
                        }
                    }
                }
                catch (Exception exception)
                {
                    Logger.log((new StringBuilder("AutoSync Error:")).append(exception.getMessage()).toString());
                }
                // Reached after a skipped WiFi host or a caught exception. The cursor moves on,
                // and the five-host cap is checked again.
                database.moveNext();
                if(syncLoopCount >= 5) {
                    Logger.log("Sync reaches max loop count, exit");
                    exitSync(true);
                    return;
                }
            }
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("AutoSync Error:")).append(exception.getMessage()).toString());
        }
        // Reached when the cursor runs out with no host started, or when the query itself throws.
        Logger.log("AutoSync cannot find any host to sync, exit");
        exitSync(true);
    }

    private boolean isSameSubnet(String address) {
        return true;
    }

    /**
     * Compares two host names ignoring case and surrounding whitespace. A null or empty value on
     * either side gives false. Example: " PC1" and "pc1 " match.
     */
    final boolean isSameHost(String hostname, String compareHostname) {
        try
        {
            Logger.log((new StringBuilder("isSameHost:")).append(hostname).append(" ").append(compareHostname).toString());
            if(AppUtils.isNullOrEmpty(hostname)) {
                return false;
            }
            if(AppUtils.isNullOrEmpty(compareHostname)) {
                return false;
            }
            String strHost1 = hostname.trim();
            String strHost2 = compareHostname.trim();
            if(strHost1.compareToIgnoreCase(strHost2) == 0) {
                return true;
            }
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("isSameHost Error:")).append(exception.getMessage()).toString());
        }
        return false;
    }

    /**
     * Same single-read logic as readSocketChunk, but always over a socket reader supplied by the
     * caller, and it logs failures. getHostnameFromIp uses it.
     */
    private String readSocket(BufferedReader reader) {
        String chunk;
        chunk = "";
        try
        {
            char buf[] = new char[4096];
            int read = reader.read(buf, 0, 4096);
            if(read > 0) {
                return new String(buf).substring(0, read);
            }
        }
        catch (Exception exception)
        {
            Logger.log((new StringBuilder("ReadSocket Error:")).append(exception.getMessage()).toString());
            return "";
        }
        return chunk;
    }

    /**
     * Writes data as UTF-8 and logs any failure instead of throwing, so the probe callers go on to
     * their next step.
     */
    private void writeSocket(DataOutputStream writer, String data) {

        try {
            writer.write(data.getBytes("UTF-8"));
        } catch(Exception e) {
            Logger.log((new StringBuilder("WriteSocket Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Fills pickYear, pickMonth and pickDay from a yyyyMMdd tag, or from today when the tag is
     * null, empty or unparseable. The month digits are shifted to zero-based, so 12 becomes 11 for
     * December. Date.getYear counts from 1900, hence the added offset.
     */
    private void parseDate(String dateString) {
        try {

            if(dateString != null && dateString != "") {
                pickYear = Integer.parseInt(dateString.substring(0, 4));
                pickMonth = Integer.parseInt(dateString.substring(4, 6)) - 1;
                pickDay = Integer.parseInt(dateString.substring(6, 8));
            } else {
                Date date = new Date();
                pickYear = 1900 + date.getYear();
                pickMonth = date.getMonth();
                pickDay = date.getDate();
            }
        } catch(Exception e) {
            Date date = new Date();
            pickYear = 1900 + date.getYear();
            pickMonth = date.getMonth();
            pickDay = date.getDate();
        }
    }

    /**
     * Reads hour and minute from an HHmm tag, so "0830" gives 8 and 30. A null, empty or
     * unparseable tag falls back to 8:00.
     */
    private void parseTime(String timeString) {
        try {

            if(timeString != null && timeString != "") {
                pickHour = Integer.parseInt(timeString.substring(0, 2));
                pickMinute = Integer.parseInt(timeString.substring(2, 4));
            } else {
                pickHour = 8;
                pickMinute = 0;
            }
        } catch(Exception e) {
            pickHour = 8;
            pickMinute = 0;
        }
    }

    /**
     * Acts on the host search result held in hostNamesRaw and hostIpsRaw. Automatic and ad hoc
     * runs look for lastSyncHostname and start the sync on its IP. An automatic miss records
     * status E and moves to the next host. Interactive WiFi runs get a picker instead. An empty
     * search may show a help alert and, under the auto sync license, records status F.
     */
    final void selectAddress() {
        try
        {
            Logger.log("SelectAddress");
            if (hostNamesRaw.length() > 0)
            {
                // The two lists are index-aligned: hostIps[i] is the address of hostNames[i].
                hostNames = hostNamesRaw.split("\t");
                hostIps = hostIpsRaw.split("\t");
                boolean isMatched = false;
                if (autoSync || adhocSync)
                {

                    if (!AppUtils.isNullOrEmpty(lastSyncHostname)) {
                        Logger.log((new StringBuilder("strHost Count:")).append(hostNames.length).toString());
                        try {

                            for (int i = 0; i < hostNames.length; i++) {
                                try {
                                    if(hostNames[i] != null) {
                                        // Names are trimmed and upper-cased in place. The
                                        // comparison below ignores case anyway. An exception on
                                        // one entry skips only that entry.
                                        hostNames[i] = hostNames[i].trim();
                                        hostNames[i] = hostNames[i].toUpperCase();
                                    }
                                    Logger.log((new StringBuilder("strHost (")).append(i).append("):").append(hostNames[i]).toString());
                                    if (hostNames[i].compareToIgnoreCase(lastSyncHostname) != 0) {
                                        continue;
                                    }
                                    isMatched = true;
                                    Logger.log("AutoSync Address Matched Last Sync");
                                    Logger.log((new StringBuilder("SelectAddress Hostname:")).append(hostNames[i]).toString());
                                    Logger.log((new StringBuilder("SelectAddress IP:")).append(hostIps[i]).toString());
                                    addressEdit.setText(hostIps[i]);
                                    try {
                                        // startSync runs for the first match and the loop stops
                                        // there, so when a name appears twice the first IP wins.
                                        startSync();
                                        break;
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e1) {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // This branch applies unless isLedOn, autoSyncLicensed and autoSync all hold.
                    // A match returns, an ad hoc miss shows an alert, and any other miss falls
                    // through to the picker check below.
                    if (!AppUtils.isLedOn || !AppUtils.autoSyncLicensed || !autoSync) {
                        if (isMatched) {
                            return;
                        }
                        if (adhocSync) {
                            showAlert("VCOrganizer", (new StringBuilder("Cannot find SyncCenter (")).append(lastSyncHostname).append(")").toString());
                            return;
                        }

                    } else {

                        // An automatic run with no known target name can't match anything, so the
                        // host is written off with status E and the next one is tried.
                        if (AppUtils.isNullOrEmpty(lastSyncHostname) && autoSync) {
                            Logger.log("Last Sync Hostname is not defined, try other host");
                            syncRecord.end = syncRecord.start;
                            syncRecord.status = "E";
                            syncRecord.summary = "Empty Hostname";
                            syncRecord.flag = 1;
                            database.saveHostRecord(syncRecord);
                            autoSync();
                            return;
                        }

                        if (!isMatched) {
                            Logger.log((new StringBuilder("No host match:")).append(lastSyncHostname)
                                    .toString());
                            syncRecord.end = syncRecord.start;
                            syncRecord.status = "E";
                            syncRecord.summary = (new StringBuilder("No host match:")).append(lastSyncHostname).toString();
                            syncRecord.flag = 1;
                            database.saveHostRecord(syncRecord);
                            autoSync();
                            return;
                        }
                        return;
                    }
                }
                // onCreate sets isFirstRun for automatic runs, which keeps this picker out of
                // them. USB and Bluetooth modes never see it either.
                if (!AppUtils.isFirstRun && !usbOnly && !bluetoothSync)
                {
                    String ips[] = new String[hostIps.length];
                    for (int i = 0; i < hostIps.length; i++)
                    {
                        // Each entry reads name(ip), so host PC1 at address A is listed as PC1(A).
                        ips[i] = (new StringBuilder(String.valueOf(hostNames[i]))).append("(")
                        .append(hostIps[i]).append(")").toString();
                    }

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.pick_a_machine);
                    builder.setItems(ips, new AddressSelectListener(this));
                    android.app.AlertDialog dialog = builder.create();

                    // The dialog is not shown once the activity is finishing, so no window opens
                    // on an activity that is going away.
                    if (!isFinishing()) {
                        dialog.show();
                        return;
                    }
                }
            }
            else
            {
                if (!AppUtils.isFirstRun && !usbOnly && !bluetoothSync) {
                    showAlertWithHelp("VCOrganizer", "Cannot find SyncCenter.");
                }
                // Under the auto sync license, the empty search is also recorded with status F and
                // flag 1. Only an automatic run then moves on to the next host.
                if (AppUtils.autoSyncLicensed) {
                    syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                    syncRecord.end = syncRecord.start;
                    syncRecord.status = "F";
                    syncRecord.summary = "Cannot find SyncCenter";
                    syncRecord.flag = 1;
                    database.saveHostRecord(syncRecord);
                    if (autoSync) {
                        autoSync();
                        return;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            showAlert("Search Addresses", exception.getMessage());
        }
    }

    /**
     * Checks the WiFi entry from ConnectivityManager. When showMessage is set, it toasts a
     * reminder if WiFi is not connected.
     */
    public boolean isWifiConnected(boolean showMessage) {
        ConnectivityManager connectivityManager = null;
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return true;
        }

        if(showMessage) {
            String message = "Please make sure WiFi is enabled";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Builds the completion text shown in the log view and written to the log, one block per item
     * type. Note and task conflict lines appear only when isEntOrUsbLicensed holds, while event
     * and contact conflict lines always appear. File lines appear only when non-zero. The create,
     * update and delete counts, but not conflicts, are copied into syncRecord.
     */
    final void showSyncSummary()
    {
        Date date = new Date();
        String syncSummary = "";
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        String message = "Synchronization Completed";
        String lineSeparator = "\n";
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append(message).append(lineSeparator).toString();
        if(!AppUtils.isNullOrEmpty(lastSyncHostname)) {
            syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Hostname:").append(lastSyncHostname).append("\n").toString();
        }
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Items Modified in Mobile").append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Notes Created: ").append(syncStats.notesAdded).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Notes Updated: ").append(syncStats.notesUpdated).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Notes Deleted: ").append(syncStats.notesDeleted).append("\n").toString();
        // The license is checked again at summary time, so the note conflict line follows the
        // current license state.
        if(NetworkUtils.isEntOrUsbLicensed(database)) {
            syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Notes With Conflict: ").append(syncStats.notesConflict).append("\n").toString();
        }
        syncRecord.noteCreates = syncStats.notesAdded;
        syncRecord.noteUpdates = syncStats.notesUpdated;
        syncRecord.noteDeletes = syncStats.notesDeleted;
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Tasks Created: ").append(syncStats.tasksAdded).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Tasks Updated: ").append(syncStats.tasksUpdated).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Tasks Deleted: ").append(syncStats.tasksDeleted).append("\n").toString();
        if(NetworkUtils.isEntOrUsbLicensed(database)) {
            syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Tasks With Conflict: ").append(syncStats.tasksConflict).append("\n").toString();
        }
        syncRecord.taskCreates = syncStats.tasksAdded;
        syncRecord.taskUpdates = syncStats.tasksUpdated;
        syncRecord.taskDeletes = syncStats.tasksDeleted;
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Events Created: ").append(syncStats.eventsAdded).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Events Updated: ").append(syncStats.eventsUpdated).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Events Deleted: ").append(syncStats.eventsDeleted).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Events With Conflict: ").append(syncStats.eventsConflict).append("\n").toString();
        syncRecord.eventCreates = syncStats.eventsAdded;
        syncRecord.eventUpdates = syncStats.eventsUpdated;
        syncRecord.eventDeletes = syncStats.eventsDeleted;
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Contacts Created: ").append(syncStats.contactsAdded).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Contacts Updated: ").append(syncStats.contactsUpdated).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Contacts Deleted: ").append(syncStats.contactsDeleted).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Contacts With Conflict: ").append(syncStats.contactsConflict).append("\n").toString();
        syncRecord.contactCreates = syncStats.contactsAdded;
        syncRecord.contactUpdates = syncStats.contactsUpdated;
        syncRecord.contactDeletes = syncStats.contactsDeleted;
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Categories Created: ").append(syncStats.categoriesAdded).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Categories Updated: ").append(syncStats.categoriesUpdated).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("Categories Deleted: ").append(syncStats.categoriesDeleted).append("\n").toString();
        syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("\n").toString();
        if (syncStats.filesReceived > 0)
        {
            syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("File(s) Received: ").append(syncStats.filesReceived).append("\n").toString();
        }
        if (syncStats.eventsSkipped > 0)
        {
            syncSummary = (new StringBuilder(String.valueOf(syncSummary))).append("File(s) Sent: ").append(syncStats.eventsSkipped).append("\n").toString();
        }
        syncRecord.categoryCreates = syncStats.categoriesAdded;
        syncRecord.categoryUpdates = syncStats.categoriesUpdated;
        syncRecord.categoryDeletes = syncStats.categoriesDeleted;
        logView.setText(syncSummary);
        logView.setVisibility(View.VISIBLE);
        Logger.log(syncSummary);
    }

    /**
     * True when this run added, updated or deleted any task, or when tasksPending is set. Example:
     * 0 added, 2 updated and 0 deleted gives true. exitSync uses it to decide whether to rebuild
     * the cache.
     */
    final boolean hasTaskChanges() {
        boolean hasChanges =  false;
        if ((syncStats.tasksAdded + syncStats.tasksDeleted)
                + syncStats.tasksUpdated > 0 || tasksPending)
            hasChanges = true;
        return hasChanges;
    }

    /**
     * Same rule for contacts: any add, update or delete, or contactsPending, counts as a change.
     */
    final boolean hasContactChanges() {
        boolean hasChanges = false;
        if ((syncStats.contactsAdded + syncStats.contactsDeleted)
                + syncStats.contactsUpdated > 0 || contactsPending)
            hasChanges = true;
        return hasChanges;
    }

    /**
     * Same rule for events: any add, update or delete, or eventsPending, counts as a change.
     */
    final boolean hasEventChanges() {

        boolean hasChanges  = false;
        if ((syncStats.eventsAdded + syncStats.eventsDeleted)
                + syncStats.eventsUpdated > 0 || eventsPending)
            hasChanges = true;
        return hasChanges;
    }

    /**
     * Zeroes every counter showSyncSummary reports, so each startSync begins at zero. A counter
     * added to SyncSummary also needs clearing here, or it will carry over between runs.
     */
    private void resetSyncStats()
    {
        syncStats.notesUpdated = 0;
        syncStats.notesAdded = 0;
        syncStats.notesDeleted = 0;
        syncStats.notesConflict = 0;
        syncStats.tasksUpdated = 0;
        syncStats.tasksAdded = 0;
        syncStats.tasksDeleted = 0;
        syncStats.tasksConflict = 0;
        syncStats.eventsUpdated = 0;
        syncStats.eventsAdded = 0;
        syncStats.eventsDeleted = 0;
        syncStats.eventsConflict = 0;
        syncStats.contactsUpdated = 0;
        syncStats.contactsAdded = 0;
        syncStats.contactsDeleted = 0;
        syncStats.contactsConflict = 0;
        syncStats.categoriesUpdated = 0;
        syncStats.categoriesAdded = 0;
        syncStats.categoriesDeleted = 0;
        syncStats.filesReceived = 0;
        syncStats.eventsSkipped = 0;
    }

    /**
     * As a side effect it also loads lastSyncHostname from sync_hostname. For automatic and ad hoc
     * runs, onCreate later replaces that name with the HOSTNAME extra. A null address becomes the
     * empty string.
     */
    private String getSavedAddress()
    {
        lastSyncHostname = database.getSetting("sync_hostname", "", "");
        String savedAddress = database.getSetting("sync_address", "", "");
        Logger.log((new StringBuilder("getAddress lastsync hostname:"))
                .append(lastSyncHostname).toString());
        Logger.log((new StringBuilder("getAddress lastsync IP:")).append(
                savedAddress).toString());

        if(savedAddress == null) {
            savedAddress = "";
        }
        return savedAddress;
    }

    /**
     * Saves the address, target host name and encrypted password only for interactive runs.
     * Automatic and ad hoc runs leave the stored values untouched.
     */
    final void saveSettings() {
        if (!autoSync)
        {
            if(adhocSync) {
                return;
            }
            database.setSetting("sync_address", "", addressEdit.getText()
                    .toString());
            database.setSetting("sync_hostname", "", lastSyncHostname);
            String encryptedPassword = database.encrypt(passwordEdit.getText()
                    .toString(), AppUtils.getVcoItemsFolderName());
            database.setSetting("sync_password", "", encryptedPassword);
        }
    }

    /**
     * alertText becomes the dialog title and alertTitle the message. In automatic runs nothing is
     * shown and both are only logged. No dialog opens once the activity is finishing.
     */
    protected void showAlert(String alertText, String alertTitle) {
        if(autoSync) {
            Logger.log((new StringBuilder("AlertBox Title:")).append(alertText).toString());
            Logger.log((new StringBuilder("AlertBox Message:")).append(alertTitle).toString());
            return;
        }
        if(!isFinishing()) {
            (new AlertDialog.Builder(this)).setMessage(alertTitle).setTitle(alertText).setCancelable(true).setNeutralButton(R.string.close, new NoOpDialogListener(this)).show();
        }
        return;
    }

    /**
     * Same as showAlert, with a Help button added and handled by RunActionClickListener.
     */
    protected void showAlertWithHelp(String alertText, String alertTitle) {
        if(autoSync) {
            Logger.log((new StringBuilder("AlertBox Title:")).append(alertText).toString());
            Logger.log((new StringBuilder("AlertBox Message:")).append(alertTitle).toString());
            return;
        }
        if(!isFinishing()) {
            (new AlertDialog.Builder(this)).setMessage(alertTitle).setTitle(alertText).setCancelable(true).setNeutralButton(R.string.close, new SyncHelpAlertEmptyDialogListener(this)).setPositiveButton(R.string.help, new RunActionClickListener(this)).show();
        }
        return;
    }

    /**
     * The message view exists only after show(), so the text size of 15sp is applied to the dialog
     * that show returned.
     */
    final void showCannotFindSyncCenter() {
        android.app.AlertDialog alertDialog = (new AlertDialog.Builder(this)).setMessage(R.string.help_cannot_find_synccenter).setTitle(R.string.help).setCancelable(true).setNeutralButton(R.string.close, new SyncCenterHelpNoOpDialogListener(this)).show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(15F);
    }

    /**
     * Result code 3 from any child, or a non-OK result for request 109, passes 3 up to the caller
     * and ends the sync; the switch still runs afterwards. Request 10 takes the picked Bluetooth
     * device's address and name. Request 11 reports whether the user turned Bluetooth on and
     * creates the helper if so.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String address;
        // && binds tighter than ||, so this reads resultCode == 3 || (requestCode == 109 &&
        // resultCode != RESULT_OK).
        if(resultCode == 3 || requestCode == 109 && resultCode != RESULT_OK) {
            setResult(3, new Intent());
            exitSync(false);
        }
        switch(requestCode) {
        case 10:
            if(resultCode != RESULT_OK) {
                return;
            }
            // An OK picker result must carry extras, because a null data or bundle would throw
            // here.
            address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            addressEdit.setText(address);
            lastSyncHostname = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
            try {
                Toast.makeText(this, data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                return;
            }
            return;
        case 11:
            if(resultCode != RESULT_OK) {
                Toast.makeText(this, "Bluetooth was not enabled.", Toast.LENGTH_SHORT).show();
                exitSync(false);
                return;
            }
            setupBluetooth();
            return;
        default:
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked only up to Honeycomb MR1, API 12.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Screen on and off broadcasts go to ScreenReceiver. onResume checks
        // ScreenReceiver.wasScreenOff before opening the login.
        IntentFilter filter = new IntentFilter(
                "android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        AppUtils.isUpdateAvailable = true;
        // Listens for the usbmsg action with the restart content URI. onDestroy unregisters it
        // along with the screen receiver.
        restartReceiver = new UsbSyncReceiver(this);
        registerReceiver(restartReceiver,
                IntentFilter.create("usbmsg", "content://vcosync_restart"));
        database = new TaskDatabase(this);
        database.open();
        AppUtils.initCommon(this, database);
        String currentAction = getIntent().getAction();
        // A launcher's create-shortcut request only needs the result intent, so the activity
        // finishes right after building it.
        if ("android.intent.action.CREATE_SHORTCUT".equals(currentAction)) {
            createShortcut();
            finish();
            return;
        }
        setContentView(R.layout.note_sync);
        setTitle(R.string.sync_note);
        // When checkLicense returns true, the activity finishes before any sync state is set up.
        if (AppUtils.checkLicense(this, database)) {
            finish();
            return;
        }

        Intent intent = getIntent();
        Bundle myExtras = intent.getExtras();
        // Each extra is read in its own try, so one bad value falls back to its default without
        // losing the others. An absent boolean extra reads as false.
        if (myExtras != null) {
            try {
                autoSync = myExtras.getBoolean("AUTO_SYNC");
            } catch (Exception localException) {
                autoSync = false;
            }
            try {
                adhocAddHost = myExtras.getBoolean("ADHOC_ADD_HOST");
            } catch (Exception localException) {
                adhocAddHost = false;
            }
            try {
                adhocSync = myExtras.getBoolean("ADHOC_SYNC");
            } catch (Exception localException) {
                adhocSync = false;
            }
            try {
                usbMode = myExtras.getBoolean("USB");
            } catch (Exception localException) {
                usbMode = false;
            }
            try {
                hostname = myExtras.getString("HOSTNAME");
            } catch (Exception localException) {
                hostname = "";
            }
            if (!AppUtils.isNullOrEmpty(hostname)) {
                String title = (getString(R.string.sync_note) + " - ")
                        + hostname;
                setTitle(title);
                syncRecord.hostname = hostname;
            }
            try {
                calledFromShortcut = myExtras
                        .getBoolean("CALL_FROM_SHORTCUT");
            } catch (Exception localException) {
                calledFromShortcut = false;
            }
        }
        // Automatic runs take only the partial CPU lock and leave fullLockHeld false, so autoSync
        // moves to the screen-keeping lock when its first host starts.
        if (autoSync) {
            acquireLock(false);
        } else {
            acquireLock(true);
        }
        if(autoSync) {
            Logger.log("AutoSync, moveTAskToBack");
            // moveTaskToBack(true) sends the whole task behind other apps, whichever activity is
            // its root.
            moveTaskToBack(true);
        }
        accountInfoView = (TextView) findViewById(R.id.sync_account_info);
        try
        {
            if (!NetworkUtils.isSyncSucceeded(database)) {
                // 0xffff0000 is red for a failed last sync. -12303292 is Color.DKGRAY
                // (0xFF444444), used for text on the auto-mode background.
                accountInfoView.setTextColor(0xffff0000);
            }
            else if (AppUtils.isSyncModeAuto()) {
                accountInfoView.setTextColor(-12303292);
            } else {
                accountInfoView.setTextColor(Color.WHITE);
            }
        } catch (Exception exception)
        {
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.main_ll);
        if (AppUtils.isSyncModeAuto()) {
            layout.setBackgroundResource(R.drawable.mybackground);
        } else {
            layout.setBackgroundColor(Color.BLACK);
        }
        if (AppUtils.isTabletScreen(this)) {
            LinearLayout frameLayout = (LinearLayout) findViewById(R.id.layout_main);
            AppUtils.setMainFrameSize(this, frameLayout);
        }
        overwriteLayout = (LinearLayout) findViewById(R.id.ll_overwrite_sync);
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        startDateView.setBackgroundResource(R.drawable.buttonimg);
        startDateView.setOnClickListener(new SyncStartDateClickListener(this));
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        startTimeView.setBackgroundResource(R.drawable.buttonimg);
        startTimeView.setOnClickListener(new NoteSyncStartTimeClickListener(this));
        initDateTime();
        syncMessage1View = (TextView) findViewById(R.id.sync_message1);
        syncMessage2View = (TextView) findViewById(R.id.sync_message2);
        syncMessage3View = (TextView) findViewById(R.id.sync_message3);
        syncMessage4View = (TextView) findViewById(R.id.sync_message4);
        syncMessageUsbView = (TextView) findViewById(R.id.sync_message_usb);
        addressEdit = (EditText) findViewById(R.id.sync_address);
        passwordEdit = (EditText) findViewById(R.id.sync_password);
        logView = (TextView) findViewById(R.id.sync_log);
        logView.setVisibility(View.GONE);
        if (AppUtils.isSyncModeAuto()) {
            logView.setTextColor(-12303292);
        } else {
            logView.setTextColor(Color.WHITE);
        }
        logView.setBackgroundColor(Color.TRANSPARENT);
        addressEdit.setText(getSavedAddress());
        passwordEdit.setText(getSavedPassword());

        syncOkButton = (Button) findViewById(R.id.sync_ok);
        Button cancelButton = (Button) findViewById(R.id.sync_cancel);
        syncOkButton.setOnClickListener(new SyncButtonListener(this));
        cancelButton.setOnClickListener(new NoteSyncFinishClickListener(this));
        firstSyncCenterCheck = (CheckBox) findViewById(R.id.chk_first_synccenter);
        try {
            String firstSyncCenterValue = database.getSetting("first_synccenter", "", "False");
            boolean firstSyncCenterEnabled = AppUtils.parseBoolean(firstSyncCenterValue);
            if (firstSyncCenterEnabled) {
                firstSyncCenterCheck.setChecked(true);
            } else {
                firstSyncCenterCheck.setChecked(false);
            }
        } catch (Exception localException4) {
        }
        firstSyncCenterCheck
                .setOnClickListener(new FirstSyncCheckListener(this));

        CheckBox googleTaskCheck = (CheckBox) findViewById(R.id.chk_sync_google);
        try {
            if (NetworkUtils.isSyncGoogleTask(database)) {
                googleTaskCheck.setVisibility(View.VISIBLE);
            } else {
                googleTaskCheck.setVisibility(View.GONE);
            }
        } catch (Exception localException5) {
        }
        if (NetworkUtils.isSyncGoogleTask(database)) {
            googleTaskCheck.setChecked(NetworkUtils.isSyncGoogleWhenSyncOutlook(database));
            googleTaskCheck
                    .setOnClickListener(new GoogleTaskSyncCheckListener(this));
        }
        folderOnlyCheck = (CheckBox) findViewById(R.id.chk_folder_only);
        try {
            if (NetworkUtils.isEntOrUsbLicensed(database)) {
                folderOnlyCheck.setVisibility(View.VISIBLE);
            } else {
                folderOnlyCheck.setVisibility(View.GONE);
            }
        } catch (Exception localException6) {
        }
        folderOnlyCheck
            .setOnClickListener(new NoteSyncFolderOnlyCheckListener(this));
        syncButtonsLayout = (LinearLayout) findViewById(R.id.sync_ll_sync_buttons);
        buttonsLayout = (LinearLayout) findViewById(R.id.sync_ll_buttons);
        addressRow = (TableRow) findViewById(R.id.sync_tr_address);
        passwordRow = (TableRow) findViewById(R.id.sync_tr_password);
        usbRadio = (RadioButton) findViewById(R.id.optUSB);
        wifiRadio = (RadioButton) findViewById(R.id.optWF);
        bluetoothRadio = (RadioButton) findViewById(R.id.optBT);
        usbRadio.setOnClickListener(new ManualRadioListener(this));
        wifiRadio.setOnClickListener(new WifiRadioListener(this));
        bluetoothRadio
                .setOnClickListener(new BluetoothToggleListener(this));
        // Bluetooth is only the starting default. The USB extra, the license state and the
        // sync_bluetooth setting below override it.
        bluetoothSync = true;
        bluetoothRadio.setChecked(true);
        usbLicensed = NetworkUtils.isUsbLicensed(this,
                database);
        // Bluetooth is licensed outright when the app is licensed and the cache1 setting is
        // non-empty. Otherwise the installed extension package is checked.
        if ((AppUtils.isLicensed(database))
                && (!AppUtils.isNullOrEmpty(database.getSetting("cache1", "", null)))) {
            bluetoothLicensed = true;
        }
        if (!bluetoothLicensed) {
            Intent mainIntent = new Intent();
            mainIntent.setClassName("com.talvevo.vco.btext",
                    "com.talvevo.vco.btext.License");
            PackageManager pm = getPackageManager();
            List apps = null;
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept the
            // default category count.
            apps = pm.queryIntentActivities(mainIntent, 65536);
            Logger.log((new StringBuilder("BT List Size:")).append(apps.size()).toString());
            try {
                if (apps.size() > 0) {
                    ResolveInfo ri = (ResolveInfo) apps.get(0);
                    PackageInfo packageInfo = null;
                    try {
                        // 4096 is PackageManager.GET_PERMISSIONS.
                        packageInfo = getPackageManager().getPackageInfo(
                                ri.activityInfo.packageName,
                                4096);
                    } catch (Exception exception) {
                        Logger.log((new StringBuilder(
                                "GetPackageInfo:"))
                                .append(exception.getMessage()).toString());
                    }
                    // The extension counts only when it shares the expected user id and the
                    // license level is 1. If getPackageInfo failed, packageInfo is null, the
                    // dereference throws, and the outer catch clears bluetoothLicensed.
                    if (packageInfo.sharedUserId.compareTo("com.talvevo") == 0) {
                        if (database.getLicenseLevel() == 1) {
                            bluetoothLicensed = true;
                        } else {
                            bluetoothLicensed = false;
                        }
                    }
                }
            } catch (Exception exception) {
                Logger.log((new StringBuilder(
                        "Bluetooth Check Package Info Error:")).append(
                        exception.getMessage()).toString());
                bluetoothLicensed = false;
            }
        }
        AppUtils.checkAutoSyncLicense(this, database);
        if (usbMode) {
            usbOnly = true;
        }
        // A USB request without a USB license falls back to WiFi.
        if ((usbOnly) && (!usbLicensed)) {
            usbOnly = false;
            bluetoothSync = false;
            wifiRadio.setChecked(true);
        }
        // Interactive USB runs select the USB radio. Every other run takes Bluetooth or WiFi from
        // the sync_bluetooth setting, even an automatic run launched with USB.
        if ((usbOnly) && (!autoSync)) {
            bluetoothRadio.setChecked(false);
            wifiRadio.setChecked(false);
            usbRadio.setChecked(true);
            bluetoothSync = false;
        } else {
            usbRadio.setChecked(false);
            String syncBt = database.getSetting("sync_bluetooth", "", "False");
            if (AppUtils.parseBoolean(syncBt)) {
                bluetoothSync = true;
                wifiRadio.setChecked(false);
                bluetoothRadio.setChecked(true);
            } else {
                bluetoothSync = false;
                wifiRadio.setChecked(true);
                bluetoothRadio.setChecked(false);
            }
        }
        // Adding a host hides the USB option and turns a USB-only launch into WiFi.
        if (adhocAddHost) {
            ((LinearLayout) findViewById(R.id.ll_usb))
                    .setVisibility(View.GONE);
            if (usbOnly) {
                bluetoothSync = false;
                usbOnly = false;
                wifiRadio.setChecked(true);
                bluetoothRadio.setChecked(false);
            }
        }
        // isFirstRun marks this as an automatic run for selectAddress and onResume. exitSync and
        // onDestroy clear it.
        if (autoSync) {
            AppUtils.isFirstRun = true;
            AppUtils.appVersion = AppUtils
                    .getCurrentDateTimeString();
        }
        syncRecord.start = AppUtils.formatDateTimeWithSeconds(Calendar
                .getInstance());
        // Interactive runs either start the USB sync at once or prepare Bluetooth. Automatic and
        // ad hoc runs clear the host flags and enter autoSync with the loop count at zero.
        if (!autoSync && !adhocSync) {
            try {
                // Both arms of the following ternary reduce to bluetoothSync, since (x || bt) &&
                // bt equals bt. So the Bluetooth helper is created whenever Bluetooth mode is
                // selected, with or without a shortcut or a saved address.
                if(usbOnly) {
                    startSync();
                } else if (!calledFromShortcut?(!AppUtils.isNullOrEmpty(addressEdit.getText().toString()) || bluetoothSync) && bluetoothSync:bluetoothSync) {
                    setupBluetooth();
                }
            } catch (Exception e) {
                Logger.log((new StringBuilder("OnCreate Error:")).append(e.getMessage()).toString());
            }
        } else {
            Logger.log("Start from AutoSync Service.");
            // The HOSTNAME extra replaces the stored target name that selectAddress matches
            // against.
            lastSyncHostname = hostname;
            // resetSyncFlags must run before autoSync, because autoSync's query skips rows whose
            // syncflag is 1.
            database.resetSyncFlags();
            syncLoopCount = 0;
            if(Logger.isEnabled()) {
                database.markSyncing("autosync");
            }
            autoSync();
        }
        try {
            TextView addressLabelView = (TextView) findViewById(R.id.sync_address_label);
            // Moving touch focus to the label leaves the edit fields unfocused when the screen
            // opens.
            addressLabelView.setFocusableInTouchMode(true);
            addressLabelView.requestFocusFromTouch();
        } catch (Exception localException8) {
        }
        // Shortcut launches go straight to the password login through startBackgroundSync, which
        // does nothing in automatic runs.
        if (calledFromShortcut) {
            startBackgroundSync();
        }
        // setUiOptions runs after the transport flags are settled, so the visible fields match the
        // chosen mode.
        setUiOptions();
        // When adding a host, the buddy radios are left out.
        if(!adhocAddHost) {
            setupVcChat();
        }
        setActivityHeader();
        AppUtils.restartCheckService(this, database);
        PermissionUtils.hasBluetoothPermissions(this);
    }

    /**
     * Builds the date picker for id 1 and the time picker for id 3 from the current view tags. Any
     * other id, or a failure, returns null. Android caches the dialog, and onPrepareDialog
     * refreshes it each time it is shown again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        dialogId = id;
        try
        {
            if (id == 1) {
                parseDate((String)startDateView.getTag());
                return new DatePickerDialog(this, dateSetListener, pickYear, pickMonth, pickDay);
            }
            if (id == 3) {
                parseTime((String)startTimeView.getTag());
                // The time picker follows the system's 24-hour setting.
                return new TimePickerDialog(this, timeSetListener, pickHour, pickMinute, DateFormat.is24HourFormat(this));
            }
        } catch(Exception e1) {
            return null;
        }
        return null;
    }

    final void showDatePicker() {
        showDialog(1);
    }

    final void showTimePicker() {
        showDialog(3);
    }

    /**
     * Adds a header bar sized from the display's width and height. A failure wiring the back
     * button is only logged.
     */
    private void setActivityHeader() {
        activityHeader = new ActionBar();
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
        Display display = getWindowManager().getDefaultDisplay();
        View headerView = activityHeader.createHeaderView(this, R.drawable.sync, getString(R.string.sync_note), display.getWidth(), display.getHeight(), false);
        headerLayout.addView(headerView);
        try {
            activityHeader.getBackButton().setOnClickListener(new HeaderBackClickListener(this));
        } catch (Exception e) {
           Logger.log((new StringBuilder("setActivityHeader SetBack Error:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Clears the global flags, closes the database, unregisters both receivers, stops Bluetooth,
     * closes the server socket and releases the locks, in that order. All of it is in one try, so
     * an exception at any step skips the remaining ones.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.log("NoteSync onDestroy");
        try {
            AppUtils.isUpdateAvailable = false;
            AppUtils.isFirstRun = false;

            if (database != null) {
                database.close();
                database = null;
            }

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }

            if (restartReceiver != null) {
                unregisterReceiver(restartReceiver);
            }

            if (bluetoothHelper != null) {
                bluetoothHelper.stop();
            }
            closeServerSocket();
            releaseLocks();
        } catch (Exception exception) {
            Logger.log((new StringBuilder("NoteSync onDestroy Error:")).append(exception.getMessage()).toString());
        }
    }

    /**
     * Re-reads the tags each time a cached picker is shown, so it opens at the current choice and
     * not at the value from its first display.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        dialogId = id;
        try {
            if (id == 1) {
                parseDate((String)startDateView.getTag());
                DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
                datePickerDialog.updateDate(pickYear, pickMonth, pickDay);
            }
            if (id == 3) {
                parseTime((String)startTimeView.getTag());
                TimePickerDialog timePickerDialog = (TimePickerDialog) dialog;
                timePickerDialog.updateTime(pickHour, pickMinute);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Opens the password login only for runs that are not automatic.
     */
    private void startBackgroundSync() {
        if(autoSync) {
            return;
        }
        AppUtils.startPasswordLogin(this, database);
    }

    /**
     * Skips the login when ScreenReceiver.wasScreenOff reports true or an automatic run has set
     * isFirstRun. Otherwise every resume opens it again.
     */
    @Override
    protected void onResume() {
        if(!ScreenReceiver.wasScreenOff()) {
            if(!AppUtils.isFirstRun) {
                startBackgroundSync();
            }
        }
        super.onResume();
    }

    @Override
    public void onStart()
    {
      super.onStart();
      return;
    }

    @Override
    public void onStop()
    {
      super.onStop();
      return;
    }
}
