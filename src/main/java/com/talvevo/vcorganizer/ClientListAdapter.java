/*
 * Backs a list of client sync settings. setClients copies a sorted map's values into an ordered
 * list, getView draws each row, and checkOnlineStatus probes the listed clients over the network.
 * Rows show sync and settings controls only after enableSync, and those controls hand the row's
 * client, read back from the view tag, to the registered ClientActionCallback. checkOnlineStatus
 * sleeps for seconds and posts action 8 to the activity's UI handler, whose case 8 redraws the
 * paired list, so it runs on a worker thread such as CheckStatusThread.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ClientListAdapter extends BaseAdapter {
	final VCDirectConnect connect;
	/**
	 * Receives taps from the sync and settings buttons; while it is null the button listeners drop
	 * taps.
	 */
	ClientActionCallback listener = null;
	/**
	 * Rows in the key order of the map last passed to setClients; adapter positions index into
	 * this list.
	 */
	ArrayList<SyncSettings> clients = new ArrayList<SyncSettings>();
	private final Context context;
	/**
	 * Nothing here sets it back to false, so once enabled, rows keep showing the status icon and
	 * the sync and settings controls.
	 */
	private boolean syncEnabled = false;

	public ClientListAdapter(VCDirectConnect connect, Context context) {
		this.connect = connect;
		this.context = context;
	}

	/**
	 * Returns null for a position at or past the end instead of throwing; a negative position
	 * still throws from the list.
	 */
	public SyncSettings getClient(int position) {
		if (position < clients.size()) {
			return clients.get(position);
		} else {
			return null;
		}
	}

	public void enableSync() {
		this.syncEnabled = true;
	}

	public void setListener(ClientActionCallback listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the whole list, so the TreeMap's key order becomes row order: keys "a" then "b"
	 * give rows 0 and 1. If copying fails partway, the rows already added stay, and the view is
	 * still notified.
	 */
	public void setClients(final TreeMap<String, SyncSettings> clients) {
		this.clients.clear();

		try {
			for (Map.Entry<String, SyncSettings> client : clients.entrySet()) {
				this.clients.add(client.getValue());
			}
		} catch (Exception e) {
			Logger.log("SetClients Error:" + e.getMessage());
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Works in two passes. The first sends a discover request over UDP to every client with a user
	 * name. The second does a server-ip lookup for each client not marked with errors. Each pass
	 * is followed by a two-second wait and a redraw message.
	 */
	public void checkOnlineStatus() {
		DatagramSocket s = null;
		try {
			Logger.log("CheckOnlineStatus V2V_SYNC_DISCOVER_REQUEST");
			s = new DatagramSocket();
			String myUniqueId = NetworkUtils.getDeviceUniqueId(connect.deviceDatabase);
			for (int i = 0; i < clients.size(); i++) {
				// Error flags are reset here, and the second pass reads them after the wait, so
				// only a flag set again in between makes that pass skip a client.
				clients.get(i).hasErrors = false;
				// Clients without a user name get no request, but their error flag was still
				// cleared above.
				if (clients.get(i).userName != null) {
					V2vSyncHelper.sendV2VMessage(connect.context,
							myUniqueId, "V2V_SYNC_DISCOVER_REQUEST",
							null, clients.get(i).userName, s,
							V2vConfig.discoverPort);
					Logger.log("CheckOnlineStatus sent:"
							+ clients.get(i).password);
				}
			}
			// Closed before sleeping; the catch closes it too, which does nothing if it is already
			// closed.
			s.close();

			Thread.sleep(2000);

			// Views are not touched from this thread; action 8 goes to the UI handler, which calls
			// notifyDataSetChanged on the paired adapter.
			Message m = connect.uiHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("action", 8);
			m.setData(b);
			connect.uiHandler.sendMessage(m);
		} catch (Exception e) {
			if (s != null) {
				s.close();
			}
			Logger.log("CheckOnlineStatus V2V_SYNC_DISCOVER_REQUEST Error:"
					+ e.getMessage());
		}

		// Has its own try, so it still runs when the first pass fails.
		try {
			boolean refresh = false;
			for (int i = 0; i < clients.size(); i++) {
				if (!clients.get(i).hasErrors) {
					V2vSyncHelper.discoverClientsFromServerIp(connect.context,
							clients.get(i).serverUrl);
					// A single client without errors sets refresh and triggers the wait and
					// redraw; an empty list, or one where every client has errors, skips both.
					refresh = true;
				}
			}

			if (refresh) {
				Thread.sleep(2000);

				Message m = connect.uiHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("action", 8);
				m.setData(b);
				connect.uiHandler.sendMessage(m);
			}
		} catch (Exception e) {
			Logger.log("CheckOnlineStatus DiscoverClientFromServerIP Error:"
					+ e.getMessage());
		}
	}

	public int getCount() {
		return clients.size();
	}

	public Object getItem(int index) {
		return getClient(index);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView may be a recycled row, so each visible part below is set for this client rather
	 * than left at its layout default.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.v2v_device_item, parent,
					false);
		}

		try {
			TextView warningText = (TextView) convertView
					.findViewById(R.id.txt_warning);
			// Rows that do not auto-sync show a warning filled in with the sync interval in
			// seconds.
			if (clients.get(position).autoSync) {
				warningText.setVisibility(View.GONE);
			} else {
				warningText.setVisibility(View.VISIBLE);
				warningText.setText(String.format(
						connect.getString(R.string.time_not_in_sync),
						V2vSyncHelper.syncIntervalSeconds));
			}
			TextView nameTitle = (TextView) convertView
					.findViewById(R.id.txt_name);
			nameTitle.setText(clients.get(position).password);

			TextView pairView = (TextView) convertView
					.findViewById(R.id.txt_paring);
			// Cleared first because a recycled row may still show the previous client's message.
			pairView.setText("");
			if (clients.get(position).fullSync) {
				pairView.setVisibility(View.VISIBLE);
			} else {
				pairView.setVisibility(View.GONE);
			}
			if (syncEnabled) {
				// The client message replaces the pairing label only while waiting (2) or syncing (3), and only
				// when non-empty.
				if (clients.get(position).status == 3
						|| clients.get(position).status == 2) {
					if (!AppUtils.isNullOrEmpty(clients.get(position).message)) {
						pairView.setText(clients.get(position).message);
						pairView.setVisibility(View.VISIBLE);
					}
				}
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_status);
			if (clients.get(position).hasErrors) {
				imageView.setImageResource(R.drawable.buddy_available);
			} else {
				imageView.setImageResource(R.drawable.buddy_not_available);
			}
			LinearLayout settingsLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_settings);
			LinearLayout syncLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_sync);
			if (syncEnabled) {
				imageView.setVisibility(View.VISIBLE);
				// The tags hold the client so the click listeners can read it back from the tapped
				// view without knowing the position.
				convertView.setTag(clients.get(position));
				syncLayout.setVisibility(View.VISIBLE);
				syncLayout.setTag(clients.get(position));
				// New listeners are attached on each bind; each one only reads the view's tag and
				// the adapter's current listener.
				syncLayout.setOnClickListener(new SyncButtonClickListener(
						this));
				settingsLayout.setVisibility(View.VISIBLE);
				settingsLayout.setTag(clients.get(position));
				settingsLayout
						.setOnClickListener(new SettingsButtonClickListener(
								this));
			} else {
				// Tags and listeners are not set here; the controls are hidden instead.
				syncLayout.setVisibility(View.GONE);
				settingsLayout.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A failure partway leaves the row partly updated, but it is still returned.
			Logger.log("AvailableDeviceAdapter getView Error:"
					+ e.getMessage());
		}

		return convertView;
	}
}
