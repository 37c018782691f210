/*
 * Binds chat message rows for a list view from messages loaded through TaskDatabase. requery loads
 * a fresh list into messages, publishMessages swaps it into sharedMessages and notifies the view,
 * and getView then fills each recycled row: date separator, voice player controls, image or file
 * previews, action buttons, status icon, sent time and an optional sender avatar panel. Click and
 * long-press listener classes receive this adapter and call back into its package methods to open
 * editors, show dialogs or toggle voice playback. Voice state lives in voicePlayStates and one
 * shared MediaPlayer, which close releases together with the database. The static updateProgress
 * methods animate rows that are already bound, reading the tags that getView stored.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachmentUtils;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.ListItem;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.PopupMenu;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskItem;
import com.talvevo.vcorganizer.VCContactdetail;
import com.talvevo.vcorganizer.VCEventpad;
import com.talvevo.vcorganizer.VCNotedetail;
import com.talvevo.vcorganizer.VCTaskdetail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares these; each constructor overwrites them with the
	 * current display metrics.
	 */
	static int screenWidthPixels;
	static int screenHeightPixels;
	/**
	 * Sixty percent of the shorter screen side. For a 1080x1920 display: min(1080, 1920) = 1080,
	 * and 1080 * 0.6 = 648. Used for voice bubbles and image previews.
	 */
	static int bubbleWidth;
	/**
	 * Each adapter instance reads its own published list. getView and getCount read this list,
	 * not the instance's messages field, so rows change only after publishMessages swaps it in.
	 */
	private ArrayList<MessageEntity> sharedMessages = new ArrayList<MessageEntity>();

	Context context;
	String ownerId;
	TaskDatabase db;
	/**
	 * Filled by requery. getView does not read it until publishMessages assigns it to
	 * sharedMessages.
	 */
	ArrayList<MessageEntity> messages;
	SimpleDateFormat dateFormat;
	SimpleDateFormat dateTimeFormat;
	SimpleDateFormat timeFormat;
	/**
	 * Holds the date pattern that the constructor passes to dateFormat, which labels date
	 * separators.
	 */
	String fallbackName;
	LinearLayout.LayoutParams incomingParams;
	LinearLayout.LayoutParams outgoingParams;

	LinearLayout.LayoutParams narrowVoiceParams;
	RelativeLayout.LayoutParams voiceParams;

	/**
	 * Overwritten with bubbleWidth each time displayFile shows an image preview.
	 */
	int imageSize = 1024;
	/**
	 * The sent or created time of the row bound most recently, set while getView formats the
	 * sent-at text.
	 */
	Calendar messageDate;
	String groupId;
	SmileyParser avatarCache;

	/**
	 * These defaults are replaced in the constructor from the display metrics.
	 */
	int screenWidth = 1000;
	int minTextWidth = 300;
	int maxTextWidth = 1000;
	/**
	 * Scratch rectangle reused across rows to hold the size for bitmap loading.
	 */
	Rect imageRect = new Rect();
	/**
	 * Set from the constructor's groupName argument. isBroadcastChat, isRegularChat and
	 * isShowingSender all depend on it.
	 */
	String chatId = null;
	int chatType = 0;
	/**
	 * Play state keyed by message rowId. Entries survive requery, so a row keeps its seek position
	 * and cached duration across reloads.
	 */
	TreeMap<Long, PlayStatus> voicePlayStates = new TreeMap<Long, PlayStatus>();
	MediaPlayer player;
	/**
	 * -1 means nothing is playing. Otherwise it holds the rowId whose button shows the stop icon.
	 */
	long playingRowId = -1;
	public int selectedPosition = -1;
	/**
	 * Reference day for isToday. It is refreshed only by requery.
	 */
	Calendar today = Calendar.getInstance();
	int defaultSize = 100;
	/**
	 * Created on the thread that constructs the adapter. progressRunnable is posted to it while
	 * voice plays.
	 */
	Handler handler = new Handler();

	/**
	 * Posted by togglePlayVoice when playback starts, and removed when playback is replaced or
	 * close runs.
	 */
	private Runnable progressRunnable = new PlayProgressUpdater(this);

	/**
	 * Opens the database right away, so close must be called to release it.
	 */
	public MessageAdapter(Context ctx, String userId, String groupId,
			String groupName, int itemType) {

		db = new TaskDatabase(ctx);
		db.open();
		chatType = itemType;
		context = ctx;
		ownerId = userId;
		this.chatId = groupName;
		DisplayMetrics disp = ctx.getResources().getDisplayMetrics();
		screenWidth = disp.widthPixels;

		// The same pattern string is used only for the date separator format.
		fallbackName = "EEE, d MMM yyyy";

		dateFormat = new SimpleDateFormat(fallbackName);
		dateTimeFormat = new SimpleDateFormat(AppUtils.timeFormat + ", "
				+ AppUtils.dayMonthFormat);
		timeFormat = new SimpleDateFormat(AppUtils.timeFormat);

		BitmapWorkerTask.init(ctx);

		this.groupId = groupId;
		avatarCache = new SmileyParser(ctx);

		incomingParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		outgoingParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// isShowingSender reads groupId and chatId, so both must be assigned before this point.
		// Example on a portrait 1080-wide screen: with sender shown, maxTextWidth is 756 and
		// minTextWidth 540; without, maxTextWidth is 972 and minTextWidth 540.
		if (isShowingSender()) {
			incomingParams.setMargins(10, 10, 0, 10);
			outgoingParams.setMargins(10, 10, 0, 10);
			if (disp.widthPixels <= disp.heightPixels) {
				maxTextWidth = (int) (disp.widthPixels * 0.7);
				minTextWidth = (int) (disp.widthPixels * 0.5);
			} else {
				maxTextWidth = (int) (disp.widthPixels * 0.8);
				minTextWidth = (int) (disp.widthPixels * 0.3);
			}

		} else {
			incomingParams.setMargins(10, 10, 10, 10);
			outgoingParams.setMargins(10, 10, 10, 10);
			if (disp.widthPixels <= disp.heightPixels) {
				maxTextWidth = (int) (disp.widthPixels * 0.9);
				minTextWidth = (int) (disp.widthPixels * 0.5);
			} else {
				maxTextWidth = (int) (disp.widthPixels * 0.9);
				minTextWidth = (int) (disp.widthPixels * 0.3);
			}
		}

		// Recomputes the static sizes on every construction, so the most recently created adapter
		// decides them for all instances.
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidthPixels = metrics.widthPixels;
		screenHeightPixels = metrics.heightPixels;
		bubbleWidth = screenWidthPixels;
		if (screenWidthPixels > screenHeightPixels)
			bubbleWidth = screenHeightPixels;
		bubbleWidth = (int) (bubbleWidth * 0.6);
		// Voice bubbles get a fixed width of bubbleWidth. The LinearLayout and RelativeLayout
		// variants match the two row layouts chosen in getView.
		narrowVoiceParams = new LinearLayout.LayoutParams(bubbleWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceParams = new RelativeLayout.LayoutParams(bubbleWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Rows are recycled. isShowingSender is fixed for each instance, so a convertView always has
	 * the layout that this instance inflates. Every optional view is reset below before it is
	 * shown again.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout parentLayout = (LinearLayout) convertView;
		if (parentLayout == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isShowingSender())
				parentLayout = (LinearLayout) inflater.inflate(
						R.layout.chat_msg_row_all, null);
			else
				parentLayout = (LinearLayout) inflater.inflate(
						R.layout.chat_msg_row, null);
		}
		try {
			String prevCreateDate = null;
			boolean showDateSeparator = false;
			// The first row always gets a date separator. Later rows compare their date with the
			// previous message.
			if (position == 0) {
				showDateSeparator = true;
			} else {
				try {
					MessageEntity lastMessage = sharedMessages
							.get(position - 1);
					prevCreateDate = MessageHelper
							.ConvertTimeFromUTC(lastMessage.createAt);
				} catch (Exception ex) {
					Logger.log("getView check last record Error:"
							+ ex.getMessage());
				}
			}
			// A position outside sharedMessages throws here, and the outer catch returns the row
			// unchanged.
			MessageEntity me = sharedMessages.get(position);

			final LinearLayout playLayout = (LinearLayout) parentLayout
					.findViewById(R.id.ll_click_play);
			LinearLayout layoutContainer = (LinearLayout) parentLayout
					.findViewById(R.id.ll_chat_container);
			LinearLayout bubbleContainer = (LinearLayout) parentLayout
					.findViewById(R.id.ll_chat_message);
			TextView message = (TextView) parentLayout
					.findViewById(R.id.tv_chat_message);
			TextView sentAt = (TextView) parentLayout
					.findViewById(R.id.tv_chat_sent_at);
			TextView dateText = (TextView) parentLayout
					.findViewById(R.id.tv_date);
			TextView description = (TextView) parentLayout
					.findViewById(R.id.tv_info);

			LinearLayout voiceContainer = (LinearLayout) parentLayout
					.findViewById(R.id.ll_play_voice);
			// Hidden first, because a recycled row may still show a previous voice message.
			voiceContainer.setVisibility(View.GONE);
			if (!isShowingSender())
				voiceContainer.setLayoutParams(narrowVoiceParams);
			else
				voiceContainer.setLayoutParams(voiceParams);
			if (SyncSessionManager.isVoiceFile(me.strFile)) {
				voiceContainer.setVisibility(View.VISIBLE);
			}

			ImageView messageImage = (ImageView) parentLayout
					.findViewById(R.id.msg_image);
			final ImageView status = (ImageView) parentLayout
					.findViewById(R.id.msg_status_image);
			final ImageView timeIcon = (ImageView) parentLayout
					.findViewById(R.id.msg_type_image);
			final ImageView imgPlay = (ImageView) parentLayout
					.findViewById(R.id.play_image);
			imgPlay.setVisibility(View.GONE);
			Button btnCancel = (Button) parentLayout
					.findViewById(R.id.btnCancel);
			btnCancel.setVisibility(View.GONE);
			Button btnAccept = (Button) parentLayout
					.findViewById(R.id.btnAccept);
			btnAccept.setVisibility(View.GONE);
			timeIcon.setVisibility(View.GONE);
			messageImage.setVisibility(View.GONE);
			// Reset marker on the recycled image. displayFile replaces it with the file path.
			messageImage.setTag("NEW");
			description.setVisibility(View.GONE);
			message.setMinimumWidth(minTextWidth);
			message.setMaxWidth(maxTextWidth);
			// Strike-through is set on the shared paint for action 8 or 11 and cleared otherwise,
			// so recycled rows don't keep it.
			if (me.messageAction == 8
					|| me.messageAction == 11)
				message.getPaint().setStrikeThruText(true);
			else
				message.getPaint().setStrikeThruText(false);

			// Store status in local variable
			int iStatus = me.status;
			// Converted createAt is used both for the date separator comparison and as the
			// fallback time when sentAt is empty.
			String createDate = MessageHelper
					.ConvertTimeFromUTC(me.createAt);
			
			String sentDate = null;
			// A failed sentAt conversion leaves sentDate null, so createDate is used for the time
			// label.
			try {
				if (!AppUtils.isNullOrEmpty(me.sentAt))
					sentDate = MessageHelper.ConvertTimeFromUTC(me.sentAt);
			} catch (Exception ex) {

			}
			String fromUser = me.fromUser;
			String toUser = me.toUser;
			String strMessage = me.message;
			String creator = me.creator;
			long itemRowId = me.rowId;
			int itemType = me.itemType;
			String itemGuid = me.guid;
			try {
				Logger.log("Converting Title of Tasks or Events");
				// For action 0 or 1, task (3) and event (2) items replace the raw text with text
				// built from messageXml. If parsing fails, the original message text stays.
				if (me.messageAction == 1
						|| me.messageAction == 0) {
					if (me.itemType == 3) {
						// task
						TaskItem item = new TaskItem();
						item.loadXml(me.messageXml);
						strMessage = item.toDisplayText(context);
					} else if (me.itemType == 2) {
						// event
						EventData event = new EventData();
						event.loadXml(context, me.messageXml, false);
						event.refresh();
						strMessage = event.toDisplayText(
								context, null, false);
					}

				}

			} catch (Exception ex) {
				Logger.log("Load Title Error:" + ex.getMessage());

			}

			// Null-safe, so a message with no fromUser is treated as incoming.
			boolean fromMyself = AppUtils.isEqualNullSafe(fromUser, ownerId);

			messageImage.setOnClickListener(new MessageItemClickListener(this,
					me, itemType));

			try {
				if (SyncSessionManager.isVoiceFile(me.strFile)
						|| itemType == 9) {
					Logger.log("Set Player Layout:" + me.strFile);
					Logger.log("Set Player iStatus:" + iStatus);
					PlayStatus info;
					ImageView imgPlayStop = (ImageView) parentLayout
							.findViewById(R.id.img_play_stop);
					ImageView imgMices = (ImageView) parentLayout
							.findViewById(R.id.img_mice);
					TextView tvTime = (TextView) parentLayout
							.findViewById(R.id.tv_voice_time);
					SeekBar sb = (SeekBar) parentLayout.findViewById(R.id.sb_voice);

					// Cached state is reused. Duration is recomputed on every bind for own
					// messages, or when it is still 0 and the status is neither 5 nor 0.
					if (voicePlayStates.containsKey(me.rowId)) {
						info = voicePlayStates.get(me.rowId);
						if (fromMyself || (info.duration == 0 && iStatus != 5 && iStatus != 0 ))
							info.duration = MessageHelper.getVoiceDuration(context, me.strFile);
					} else {
						// First bind for this rowId. Playback is enabled only when the file
						// exists, and duration is read only when the file exists and the message
						// is own or has a status other than 5 and 0.
						info = new PlayStatus();
						info.enabled = new File(me.strFile).exists();
						info.path = me.strFile;
						if (info.enabled && (fromMyself || (iStatus != 5 && iStatus != 0))) {
							info.duration = MessageHelper.getVoiceDuration(context, me.strFile);
						} else
							info.duration = 0;
						voicePlayStates.put(me.rowId, info);
					}
					// A negative duration from getVoiceDuration disables playback and shows 0.
					if (info.duration < 0) {
						info.enabled = false;
						info.duration = 0;
					}
					// Keeps the saved seek position within the seek bar range after a duration
					// change.
					if (info.position > info.duration)
						info.position = info.duration;
					sb.setMax(info.duration);
					sb.setProgress(info.position);
					// Example: duration 125000 ms gives 125 s, then 2 minutes and 5 seconds, shown
					// as "02:05".
					int seconds = info.duration / 1000;
					int minutes = seconds / 60;
					seconds = seconds % 60;
					tvTime.setText("" + String.format("%02d", minutes) + ":"
							+ String.format("%02d", seconds));
					// Stores this row's button so togglePlayVoice can reset its icon when another
					// row starts playing.
					info.playIcon = imgPlayStop;
					if (playingRowId != me.rowId)
						imgPlayStop.setImageResource(R.drawable.play);
					else
						imgPlayStop.setImageResource(R.drawable.stopplay);

					// A missing file with a status other than 5 and 0 shows disabled icons and
					// locks the seek bar.
					if (!info.enabled && iStatus != 5 && iStatus != 0) {
						sb.setEnabled(false);
						imgMices.setImageResource(R.drawable.vc_record_nofile);
						imgPlayStop.setImageResource(R.drawable.play_disable);
					} else {
						if (fromMyself || iStatus == 14
								|| iStatus == 4
								|| iStatus == 1
								|| iStatus == 0
								|| iStatus == 6) {
							imgMices.setImageResource(R.drawable.vc_record_enable);
						} else {
							imgMices.setImageResource(R.drawable.vc_record_new);
						}
						sb.setEnabled(true);
						// Statuses 5 and 0 show the disabled play icon while the seek bar stays
						// enabled.
						if (iStatus == 5
								|| iStatus == 0)
							imgPlayStop.setImageResource(R.drawable.play_disable);
						else
							imgPlayStop.setImageResource(R.drawable.play);
					}
					info.seekBar = sb;
					sb.setOnSeekBarChangeListener(new PlaybackSeekListener(this,
							me));
					playLayout.setOnClickListener(new PlayButtonClickListener(this,
							me));
				}
			} catch (Exception ex) {
				Logger.log("Set Play Error:" + ex.getMessage());
			}

			// A sync result text is shown only for a negative shareMode, status -1 and syncType 1
			// or 2.
			if (me.shareMode < 0 && me.status == -1
					&& (me.syncType == 2 || me.syncType == 1)) {
				description.setVisibility(View.VISIBLE);
				description.setText(MessageHelper
						.getSyncResultMessage(context, me.shareMode));
			}
			// Runs after the sync result block, so messageInfo replaces that text when both apply.
			// Status 2 suppresses messageInfo unless the status is 13.
			if (me.status == 13
					|| (me.status != 2 && !AppUtils
							.isNullOrEmpty(me.messageInfo))) {
				description.setVisibility(View.VISIBLE);
				description.setText(me.messageInfo);
			}

			bubbleContainer.setOnLongClickListener(new MessageLongPressListener(
					this, me));
			messageImage
					.setOnLongClickListener(new ItemLongPressListener(this, me));
			bubbleContainer
					.setOnClickListener(new ChatMessageClickListener(this, me,
							itemType, itemGuid, itemRowId, fromMyself));
			// The first eight characters of the converted timestamps are compared. A difference
			// starts a new separator, and strings that are too short throw and leave no separator.
			if (showDateSeparator == false && prevCreateDate != null) {
				try {
					if (createDate.substring(0, 8).compareTo(
							prevCreateDate.substring(0, 8)) != 0)
						showDateSeparator = true;
				} catch (Exception ex) {
					Logger.log("getView get lastDate Error:" + ex.getMessage());
				}
			}

			if (showDateSeparator) {
				try {
					dateText.setVisibility(View.VISIBLE);
					Calendar msgTime = MessageHelper.parseTimestamp(createDate);
					// A fresh calendar is used here, unlike isToday, which uses the today field.
					Calendar today = Calendar.getInstance();
					if (msgTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)
							&& msgTime.get(Calendar.DAY_OF_MONTH) == today
									.get(Calendar.DAY_OF_MONTH)
							&& msgTime.get(Calendar.MONTH) == today
									.get(Calendar.MONTH))
						dateText.setText(R.string.today);
					else
						dateText.setText(dateFormat.format(msgTime.getTime()));
				} catch (Exception ex) {
					Logger.log("Show Date Error:" + ex.getMessage());
				}

			} else
				dateText.setVisibility(View.GONE);

			// The tag carries the rowId in time and fromMyself in active, for getMessageRowId and
			// the static updateProgress.
			ScrollState scrollState = new ScrollState(this);
			scrollState.time = me.rowId;
			scrollState.active = (fromMyself);
			parentLayout.setTag(scrollState);

			// Status 4 or 5 shows a cancel button. Status 8 shows reject and accept. Any other
			// status hides cancel, and accept was already hidden above.
			if (iStatus == 5
					|| iStatus == 4) {
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText(R.string.cancel);
				btnCancel
						.setOnClickListener(new MessageCancelTransferClickListener(
								this, itemRowId));
			} else if (iStatus == 8) {
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText(R.string.reject);
				btnCancel.setOnClickListener(new ClearFlagListener(this,
						itemRowId));
				btnAccept.setVisibility(View.VISIBLE);
				btnAccept
						.setOnClickListener(new SetFlagListener(this, itemRowId));
			} else
				btnCancel.setVisibility(View.GONE);
			// Item types with a type icon. Actions 1021 and 1020 take precedence over the item
			// type when choosing the icon.
			if (itemType == 1
					|| itemType == 2
					|| itemType == 3
					|| itemType == 4
					|| itemType == 7
					|| itemType == 6
					|| itemType == 10) {
				timeIcon.setVisibility(View.VISIBLE);
				if (me.messageAction == 1021)
					timeIcon.setImageResource(R.drawable.file_in24);
				else if (me.messageAction == 1020)
					timeIcon.setImageResource(R.drawable.file_out24);
				else if (itemType == 1)
					timeIcon.setImageResource(R.drawable.note24);
				else if (itemType == 3) {
					boolean markAsDeleted = false;
					try {
						// A task counts as done when its XML status tag equals "olTaskComplete".
						// Parse errors keep the normal task icon.
						String taskStatus = AppUtils.extractVcTagValue(me.messageXml, "status");
						markAsDeleted = AppUtils
								.isEqualNullSafe(
										"olTaskComplete",
										taskStatus);
					} catch (Exception ex) {

					}

					if (markAsDeleted) {
						timeIcon.setImageResource(R.drawable.taskdone24);
					} else {
						timeIcon.setImageResource(R.drawable.task24);
					}
				} else if (itemType == 2)
					timeIcon.setImageResource(R.drawable.cal24);
				else if (itemType == 4)
					timeIcon.setImageResource(R.drawable.contacts24);
				else if (itemType == 7)
					timeIcon.setImageResource(R.drawable.category24);
				else if (itemType == 6)
					timeIcon.setImageResource(R.drawable.comment);
				else if (itemType == 10)
					timeIcon.setImageResource(R.drawable.boardcast24);

				if (itemType == 6
						|| itemType == 10) {
					boolean loadImage = MessageHelper.isImageFile(me.strFile);
					if (loadImage) {
						displayFile(messageImage, imgPlay, message,
								me.strFile, strMessage, me.rowId);
					}

				}
				// Overrides the visibility set above: regular and broadcast chats never show the
				// type icon.
				if (isRegularChat() || isBroadcastChat())
					timeIcon.setVisibility(View.GONE);
				else
					timeIcon.setVisibility(View.VISIBLE);

				message.setVisibility(View.VISIBLE);
				if (itemType == 6
						|| itemType == 10) {
					// The text "[FILE]" marks a message that is only a file, so the text view is
					// hidden.
					if (!AppUtils.isEqualNullSafe(me.message,
							"[FILE]")) {
						CharSequence messageText = MessageHelper
								.addIcons(context, strMessage);
						message.setText(new SpannableString(messageText));
						AppUtils.addLinks(message, true);
					} else
						message.setVisibility(View.GONE);
				} else {
					message.setText(strMessage);
					AppUtils.addLinks(message, true);
				}
				if (me.attachEntity != null) {
					try {
						// Action 1020 previews the attachment from its own file. Action 1021 looks
						// for the image under the item folder. In both cases a preview replaces
						// the text only when the file exists.
						if (me.messageAction == 1020) {
							if (MessageHelper
									.isImageFile(me.attachEntity.fileAttach.getName())) {
								if (me.attachEntity.fileAttach.exists() == true) {
									displayFile(messageImage, imgPlay, message,
											me.attachEntity.fileAttach.getAbsolutePath(),
											strMessage, me.rowId);
									message.setVisibility(View.GONE);
								}
							}
						}
						if (me.messageAction == 1021) {
							Logger.log("MessageAdapter me.aEntity.filename:"
									+ me.attachEntity.name);
							if (MessageHelper
									.isImageFile(me.attachEntity.name)) {
								String destLocation = AttachmentUtils
										.getItemFolder(context, me.itemType,
												me.itemRowId,
												me.attachEntity.androidKey, false)
										+ "/" + me.attachEntity.name;
								Logger.log("MessageAdapter destLocation:"
										+ destLocation);
								File imageFile = new File(destLocation);
								if (imageFile.exists() == true) {
									Logger.log("MessageAdapter file exist.");
									displayFile(messageImage, imgPlay, message,
											imageFile.getAbsolutePath(),
											strMessage, me.rowId);
									message.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception ex) {
						Logger.log("Display Attach File Image Error:"
								+ ex.getMessage());
					}
				}

			} else if (itemType == 5 || itemType == 9) {
				if (SyncSessionManager.isVoiceFile(me.strFile) || itemType == 9) {
					voiceContainer.setVisibility(View.VISIBLE);
					messageImage.setVisibility(View.GONE);
					if (!AppUtils.isNullOrEmpty(me.message)
							&& !AppUtils.isEqualNullSafe(me.message, "[FILE]")) {
						message.setVisibility(View.VISIBLE);
						CharSequence messageText = MessageHelper
								.addIcons(context, strMessage);
						message.setText(new SpannableString(messageText));
						AppUtils.addLinks(message, true);
					} else
						message.setVisibility(View.GONE);
					imgPlay.setVisibility(View.GONE);
				} else if (fromMyself || iStatus == 3) {
					displayFile(messageImage, imgPlay, message,
							me.strFile, strMessage, me.rowId);
				} else {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rlp.setMargins(10, 10, 10, 10);
					messageImage.setLayoutParams(rlp);
					messageImage.setVisibility(View.VISIBLE);
					if (iStatus == -1)
						messageImage.setImageResource(R.drawable.file);
					else
						messageImage.setImageResource(R.drawable.file_pending);
					message.setVisibility(View.VISIBLE);
					message.setText(strMessage);
					AppUtils.addLinks(message, true);
				}
			} else {
				// All other item types preview image files and show text unless the message is
				// "[FILE]".
				if (MessageHelper.isImageFile(me.strFile))
					displayFile(messageImage, imgPlay, message,
							me.strFile, strMessage, me.rowId);
				if (AppUtils.isEqualNullSafe(me.message, "[FILE]"))
					message.setVisibility(View.GONE);
				else {
					message.setVisibility(View.VISIBLE);
					CharSequence messageText = MessageHelper
							.addIcons(context, strMessage);
					message.setText(new SpannableString(messageText));
					AppUtils.addLinks(message, true);
				}
			}

			// Transparent status icon and a blank time by default, so recycled rows don't keep
			// stale values.
			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.msg_status_tran);
			sentAt.setText(" ");
			if (!isRegularChat()) {

				status.setImageResource(BuddyViews.getMessageStatusIcon(iStatus));

			} else
				status.setVisibility(View.GONE);

			// Only these statuses show a time or transfer step. Other statuses keep the blank set
			// above.
			if (iStatus == -1
					|| iStatus == 3
					|| iStatus == 14
					|| iStatus == 1
					|| iStatus == 2
					|| iStatus == 6
					|| iStatus == 7
					|| iStatus == 12
					|| iStatus == 13
					|| iStatus == 15
					|| iStatus == 0
					|| iStatus == 16
					|| iStatus == 17) {
				try{
				// A pending outgoing attachment (action 1020, status not 2) gets no time. The next
				// block shows its step count instead.
				if(me.messageAction == 1020 && me.status != 2){
					//do nothing
				}else{
					Calendar calMessage;
					if (sentDate == null)
						calMessage = MessageHelper
								.parseTimestamp(createDate);
					else
						calMessage = MessageHelper
								.parseTimestamp(sentDate);
					messageDate = calMessage;
					// isToday compares against the today field. For a message from today this
					// shows the time followed by ", " and the today label; otherwise
					// dateTimeFormat is used.
					sentAt.setText(isToday(messageDate) ? timeFormat
							.format(messageDate.getTime())
							+ ", "
							+ context.getString(R.string.today) : dateTimeFormat
							.format(messageDate.getTime()));
				}
				}catch(Exception ex){
					Logger.log("calMessage Error:"+ ex.getMessage());
				}
				try{
					if(me.messageAction == 1020 && me.status != 2) {
						// Shows the attachment's step progress, for example "(3/10)". A missing
						// attachEntity throws and is ignored.
						sentAt.setText("(" + me.attachEntity.nextSyncIndex+"/"+me.attachEntity.getFileStepsSize() + ")");
					}
				}catch(Exception ex){
					
				}
			}

			// The avatar panel requires isShowingSender. In a regular chat it is shown only for
			// status 3 or 14.
			boolean appContact = (isShowingSender());
			if (appContact && isRegularChat()) {
				appContact = me.status == 3
						|| me.status == 14;
			}

			if (fromMyself) {
				bubbleContainer.setGravity(Gravity.RIGHT);
				message.setGravity(Gravity.LEFT);
				bubbleContainer
						.setBackgroundResource(R.layout.chat_msg_outgoing);
				bubbleContainer.setLayoutParams(outgoingParams);
				// The whole container is aligned only when a groupId is set. Otherwise only the
				// bubble's own gravity changes.
				if (groupId != null) {
					layoutContainer.setGravity(Gravity.RIGHT);
				}
			} else {
				bubbleContainer.setGravity(Gravity.LEFT);
				message.setGravity(Gravity.LEFT);
				bubbleContainer
						.setBackgroundResource(R.layout.chat_msg_incomming);
				bubbleContainer.setLayoutParams(incomingParams);
				if (groupId != null) {
					layoutContainer.setGravity(Gravity.LEFT);
				}
			}

			try {
				RelativeLayout imageLayout = (RelativeLayout) parentLayout
						.findViewById(R.id.rl_left);

				// Only the hide branch checks for a null layout. In the show branch a missing
				// rl_left throws, and the catch below logs the error.
				if (!appContact) {
					if (imageLayout != null) {
						imageLayout.setVisibility(View.GONE);
					}
				} else {
					ImageView buddyImage = (ImageView) parentLayout
							.findViewById(R.id.buddyImageLeft);
					TextView buddyName = (TextView) parentLayout
							.findViewById(R.id.buddyName);
					ImageView buddyState = (ImageView) parentLayout
							.findViewById(R.id.buddyStateLeft);
					TextView tvSpace = (TextView) parentLayout
							.findViewById(R.id.tvSpacer);
					String userInfo;
					// Own messages show the recipient. Incoming messages show creator when it is
					// set, otherwise the sender.
					if (fromMyself) {
						tvSpace.setVisibility(View.VISIBLE);
						userInfo = toUser;
					} else {
						userInfo = fromUser;
						if (!AppUtils.isNullOrEmpty(creator))
							userInfo = creator;
						tvSpace.setVisibility(View.GONE);
					}

					try {
						Buddy buddy = MessageHelper
								.getBuddy(userInfo);
						String contactName;
						// Background follows the buddy's client level: 1 online, 2 highlight,
						// anything else or an unknown buddy offline.
						int bgColor = MessageHelper.offlineColor;
						if (buddy == null) {
							contactName = userInfo;
							buddyState.setVisibility(View.GONE);
						} else {
							contactName = buddy.getDisplayName();
							buddyState.setVisibility(View.VISIBLE);
							buddyState
									.setImageResource(BuddyViews
											.getAvailabilityIcon(buddy.getState()));

							boolean useOutlook = buddy.syncOutlook;
							bgColor = MessageHelper.offlineColor;
							if (buddy.getVcClientLevel() == 1)
								bgColor = MessageHelper.onlineColor;
							if (buddy.getVcClientLevel() == 2)
								bgColor = MessageHelper.highlightColor;
						}
						buddyName.setBackgroundColor(bgColor);
						buddyName.setText(contactName);
					} catch (Exception ex) {
						Logger.log("Get BuddyError: " + ex.getMessage());
					}

					// Place image Layout here
					String imgPath = MessageHelper
							.getProfileImagePath(
									context, userInfo);

					File image = new File(imgPath);
					// -1 is MATCH_PARENT, so the avatar fills its panel and loadBitmap receives -1
					// for both dimensions.
					int width = -1;
					int height = -1;
					buddyImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
					// syncType 2 always shows the fixed outlook64 image, even when a profile image
					// exists.
					if (me.syncType == 2)
						buddyImage.setImageResource(R.drawable.outlook64);
					else if (image.exists()) {
						imageRect.set(0, 0, width, height);
						BitmapWorkerTask.loadBitmap(imgPath,
								-1, imageRect.width(),
								imageRect.height(),
								buddyImage);
					} else
						buddyImage
								.setImageResource(R.drawable.buddy_default);

					imageLayout
							.setOnClickListener(new ItemClickListener(this,
									userInfo));
					imageLayout.setVisibility(View.VISIBLE);

				}

			} catch (Exception ex) {
				Logger.log("Show Buddy Info Error:" + ex.getMessage());
			}

		} catch (Exception ex) {
			// Any failure leaves the row partly bound but still returns it, so the list never
			// receives a null view.
			Logger.log("MessageAdapter getView Error:" + ex.getMessage());
		}
		return parentLayout;
	}

	/**
	 * Returns the rowId that getView stored in the row tag, or -1 when the tag is missing or of
	 * another type.
	 */
	public static long getMessageRowId(LinearLayout parentLayout) {
		long lastRowId = -1;
		try {

			ScrollState savedState = (ScrollState) parentLayout.getTag();
			lastRowId = savedState.time;
		} catch (Exception ex) {
			Logger.log("getMessageRowID Error:" + ex.getMessage());
		}
		return lastRowId;
	}

	/**
	 * Opens the stored item in its edit screen: 3 task, 2 event, 1 note, 4 contact. A row id of 0
	 * or less, or any other type, does nothing.
	 */
	void openItemEditor(int itemType, String itemGuid) {
		long itemRowId = db.getItemRowId(itemType, itemGuid);
		if (itemRowId <= 0)
			return;
		if (itemType == 3) {
			Intent intent = new Intent(context, VCTaskdetail.class);
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("HideDelete", true);
			intent.putExtra("ROWID", Long.toString(itemRowId));
			context.startActivity(intent);
		}
		if (itemType == 2) {
			Intent intent = new Intent(context, VCEventpad.class);
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("SKIP_SELECT", true);
			intent.putExtra("HideDelete", true);
			intent.putExtra("ROWID", Long.toString(itemRowId));
			context.startActivity(intent);
		}
		if (itemType == 1) {
			Intent intent = new Intent(context, VCNotedetail.class);
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("ROWID", Long.toString(itemRowId));
			context.startActivity(intent);
		}
		if (itemType == 4) {
			Intent intent = new Intent(context, VCContactdetail.class);
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("ROWID", Long.toString(itemRowId));
			context.startActivity(intent);
		}

	}

	void confirmCancelTransfer(long messageRowId) {
		try {
			// One listener handles both buttons and receives the message row to cancel.
			CancelTransferListener listener = new CancelTransferListener(this,
					messageRowId);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.cancell_transfer)
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, listener).show();
		} catch (Exception ex) {
			Logger.log("ConfirmDelete Error: " + ex.getMessage());
		}

	}

	/**
	 * Passes the message row id as a long "msg_rowid" without checking the database. Types other
	 * than 1 to 4 do nothing.
	 */
	void openDetailByRowId(long rowId, int itemType) {
		if (itemType == 3) {
			Intent intent = new Intent(context, VCTaskdetail.class);
			intent.putExtra("msg_rowid", rowId);
			context.startActivity(intent);
		}
		if (itemType == 2) {
			Intent intent = new Intent(context, VCEventpad.class);
			intent.putExtra("msg_rowid", rowId);
			context.startActivity(intent);
		}
		if (itemType == 1) {
			Intent intent = new Intent(context, VCNotedetail.class);
			intent.putExtra("msg_rowid", rowId);
			context.startActivity(intent);
		}
		if (itemType == 4) {
			Intent intent = new Intent(context, VCContactdetail.class);
			intent.putExtra("msg_rowid", rowId);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns only for a negative row id, so unlike openItemEditor a row id of 0 still shows the
	 * dialog.
	 */
	final void showDeletedByOwnerDialog(long messageRowId, int itemType,
			String itemGuid, String message) {
		long itemRowId = db.getItemRowId(itemType, itemGuid);
		if (itemRowId < 0)
			return;
		ConfirmDeleteItemListener listener = new ConfirmDeleteItemListener(this,
				itemType, itemRowId, messageRowId, message);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.item_deleted_by_owner)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/**
	 * Confirmation for deleting one message. The listener receives both the row id and the entity.
	 */
	void confirmDeleteMessage(long messageRowId,
			MessageEntity messageEntity) {
		DeleteRowConfirmListener listener = new DeleteRowConfirmListener(this,
				messageRowId, messageEntity);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.menu_delete);
		builder.setMessage(R.string.confirm_message_delete)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/**
	 * A guid of type 10 opens the chat by message guid. Any other guid must match an existing
	 * item, whose row id and type are passed instead. The context parameter is used here, not the
	 * field.
	 */
	void openCommentItem(Context context, MessageEntity entity) {
		try {
			Logger.log("OpenCommentItem");
			Intent intent = null;
			if (MessageHelper.getItemTypeByGUID(entity.guid) == 10) {
				intent = new Intent(context, ChatMessages.class);
				intent.putExtra("message_guid", entity.guid);
			} else {
				long groupRowId = db.findItemRowId(entity.guid);
				if (groupRowId <= 0) {
					Logger.log("Item doesn't exist, exit");
					return;
				}
				intent = new Intent(context, ChatMessages.class);
				int itemType = MessageHelper.getItemTypeByGUID(entity.guid);
				// Load Item RowID by GUID
				intent.putExtra("comment_item_rowid",
						db.getItemRowId(itemType,
								entity.guid));
				intent.putExtra("comment_item_type", itemType);
			}
			context.startActivity(intent);

		} catch (Exception ex) {
			Logger.log("OpenCommentItem Error:" + ex.getMessage());
		}
	}

	/**
	 * Menu action ids: 1 delete, 5 delete all (only with a groupId), 3 share, 4 copy (not for type
	 * 5), 6 open (types 1 to 4, only when the item row still exists).
	 */
	final void showItemMenu(View anchor, long messageRowId, int itemType,
			String itemGuid, MessageEntity message) {
		try {
			Logger.log("ShowMenu item_type:" + itemType);
			PopupMenu popup = new PopupMenu(context, 0);
			popup.addActionItem(new ListItem(
					1,
					context.getString(R.string.menu_delete), context
							.getResources().getDrawable(R.drawable.delete48)));

			if (!AppUtils
					.isNullOrEmpty(groupId))
				popup.addActionItem(new ListItem(
						5,
						context.getString(R.string.menu_deleteall),
						context.getResources().getDrawable(
								R.drawable.deleteall48)));

			// Button share menu
			popup.addActionItem(new ListItem(
					3, context.getString(R.string.share),
					context.getResources().getDrawable(R.drawable.share48)));

			if (itemType != 5)
				popup.addActionItem(new ListItem(
						4,
						context.getString(R.string.copy), context
								.getResources().getDrawable(R.drawable.copy48)));

			if (itemType == 4
					|| itemType == 2
					|| itemType == 3
					|| itemType == 1) {
				long itemRowId = db.getItemRowId(itemType, message.guid);
				if (itemRowId > 0)
					// Only open if the item still exists
					popup.addActionItem(new ListItem(
							6, context
									.getString(R.string.open), context
									.getResources().getDrawable(
											R.drawable.open48)));

			}

			popup.showAtAnchor(anchor);
			popup.setAnimStyle(4);
			// The click callback is attached after showAtAnchor and receives all data needed to
			// run the chosen action.
			popup.setOnActionItemClickListener(new MessageMenuCallback(this,
					messageRowId, message, itemType, itemGuid));
		} catch (Exception ex) {
			Logger.log("ShowMenu Error:" + ex.getMessage());
		}

	}

	/**
	 * Static, so it can update a row found by its rowId without the adapter. active from the row
	 * tag picks the upload or download animation.
	 */
	public static void updateProgress(LinearLayout parentLayout, long current,
			long total) {
		try {
			Logger.log("updateProgress progress:" + current);
			Logger.log("updateProgress total:" + total);
			boolean fromOwner = false;
			try {
				ScrollState savedState = (ScrollState) parentLayout.getTag();
				fromOwner = savedState.active;
			} catch (Exception ex) {
				Logger.log("getMessageRowID Error:" + ex.getMessage());
			}

			TextView sentAt = (TextView) parentLayout
					.findViewById(R.id.tv_chat_sent_at);
			ImageView status = (ImageView) parentLayout
					.findViewById(R.id.msg_status_image);
			status.setVisibility(View.VISIBLE);

			try {
				// Change filestatus display to animation progress bar
				if (total > 0) {
					int imageIndex = 0;

					if (status.getTag() != null)
						imageIndex = (Integer) status.getTag();
					if (imageIndex > 2)
						imageIndex = 0;
					if (fromOwner) {
						if (imageIndex == 0)
							status.setImageResource(R.drawable.file_up1);
						else if (imageIndex == 1)
							status.setImageResource(R.drawable.file_up2);
						else if (imageIndex == 2)
							status.setImageResource(R.drawable.file_up3);

					} else {
						if (imageIndex == 0)
							status.setImageResource(R.drawable.file_down1);
						else if (imageIndex == 1)
							status.setImageResource(R.drawable.file_down2);
						else if (imageIndex == 2)
							status.setImageResource(R.drawable.file_down3);

					}
					imageIndex = imageIndex + 1;
					if (imageIndex > 2)
						imageIndex = 0;
					status.setTag(imageIndex);

				} else {// change to progress bar
					// Without a known total, two hourglass frames alternate through the same tag.
					// An index above 1 restarts at 0.
					int imageIndex = 0;

					if (status.getTag() != null)
						imageIndex = (Integer) status.getTag();
					if (imageIndex > 1)
						imageIndex = 0;
					if (imageIndex == 0)
						status.setImageResource(R.drawable.hourglass1);
					else if (imageIndex == 1)
						status.setImageResource(R.drawable.hourglass2);
					imageIndex = imageIndex + 1;
					if (imageIndex > 1)
						imageIndex = 0;
					status.setTag(imageIndex);
				}
			} catch (Exception ex2) {

			}
			// Units follow the total: above 1 MiB uses M, up to 1024 uses B, otherwise K, all with
			// integer division. Example: current 2097152 and total 5242880 give "2M / 5M (40%) ".
			String tpsStr = " 0/0 (0%) ";
			if (total > 0) {
				if (total > 1024 * 1024)
					tpsStr = current / (1024 * 1024) + "M / "
							+ total / (1024 * 1024) + "M";
				else if (total <= 1024)
					tpsStr = current + "B" + " / " + total + "B";
				else
					tpsStr = current / 1024 + "K / " + total / 1024 + "K";
				// The product uses long arithmetic before dividing by total, which is positive
				// here.
				tpsStr += " (" + (int) (current * 100 / total) + "%) ";
			}

			sentAt.setText(tpsStr);
		} catch (Exception ex) {
			Logger.log("updateProgress Error:" + ex.getMessage());
		}
	}

	/**
	 * Hands the file to any activity that handles ACTION_VIEW with type video/mp4. NO_HISTORY
	 * keeps that activity off the back stack.
	 */
	void playVideo(String filePath) {
		File videoFile = new File(filePath);
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);

		videoIntent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");
		videoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(videoIntent);

	}

	/**
	 * Four cases: a missing file shows an error icon with text and returns false; a voice file
	 * shows a voice icon; a non-image, non-media file shows a file or PDF icon with text; images
	 * and media get a square bubbleWidth preview. Only the missing-file case returns false.
	 */
	private boolean displayFile(ImageView image, ImageView play, TextView text,
			String strFile, String strMessage, long messageRowId) {
		try {
			File file = new File(strFile);
			text.setVisibility(View.VISIBLE);
			// Replaces the "NEW" marker that getView set, so the image tag holds the file path.
			image.setTag(strFile);
			if (!file.exists()) {

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlp.setMargins(10, 10, 10, 10);
				image.setLayoutParams(rlp);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.error);
				text.setVisibility(View.VISIBLE);
				text.setText(strMessage);
				AppUtils.addLinks(text, true);
				return false;
			} else if (SyncSessionManager.isVoiceFile(strFile)) {

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlp.setMargins(10, 20, 10, 10);
				image.setLayoutParams(rlp);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.voice_message);
				text.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the space of the play overlay.
				play.setVisibility(View.INVISIBLE);
				return true;
			} else if (!MessageHelper.isImageFile(strFile) && !MessageHelper.isMediaFile(strFile)) {

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlp.setMargins(10, 10, 10, 10);
				image.setLayoutParams(rlp);
				image.setVisibility(View.VISIBLE);
				if (MessageHelper.isPdfFile(strFile))
					image.setImageResource(R.drawable.file_pdf);
				else
					image.setImageResource(R.drawable.file);
				text.setVisibility(View.VISIBLE);
				text.setText(strMessage);
				AppUtils.addLinks(text, true);
				return true;
			} else {
				image.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
				// The preview is a bubbleWidth square; loadBitmap gets the same size as its
				// target.
				imageRect.set(0, 0, bubbleWidth, bubbleWidth);
				imageSize = bubbleWidth;
				image.setLayoutParams(new RelativeLayout.LayoutParams(imageRect
						.width(), imageRect.height()));
				BitmapWorkerTask.loadBitmap(strFile, imageSize,
						imageRect.width(), imageRect.height(), image);
				text.setVisibility(View.GONE);
				text.setText(strMessage);
				AppUtils.addLinks(text, true);
				// Media files get a play overlay on the preview. Plain images hide it.
				if (MessageHelper.isMediaFile(strFile))
					play.setVisibility(View.VISIBLE);
				else
					play.setVisibility(View.GONE);
				return true;
			}

		} catch (Exception ex) {
			Logger.log("DisplayFile Error:" + ex.getMessage());
		}
		return true;

	}

	/**
	 * Compares day, month and year with the today field, which requery refreshes. Any failure
	 * counts as not today.
	 */
	private boolean isToday(Calendar cal) {
		try {
			if (cal.get(Calendar.DAY_OF_MONTH) == today
					.get(Calendar.DAY_OF_MONTH)
					&& cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				return true;
			}

		} catch (Exception ex) {

		}
		return false;
	}

	void confirmDeleteAll(long rowId) {
		// The listener handles both buttons and only receives the adapter.
		DeleteMessageListener listener = new DeleteMessageListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.menu_delete);
		builder.setMessage(R.string.menu_deleteall)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/**
	 * Alternates two confirm frames through the same Integer tag that updateProgress uses, so its
	 * index carries over between the animations.
	 */
	public static void updateProgressWaitingConfirm(LinearLayout parentLayout) {
		try {
			Logger.log("updateProgressWaitingConfirm");
			ImageView status = (ImageView) parentLayout
					.findViewById(R.id.msg_status_image);
			status.setVisibility(View.VISIBLE);
			try {
				int imageIndex = 0;
				if (status.getTag() != null)
					imageIndex = (Integer) status.getTag();
				if (imageIndex > 1)
					imageIndex = 0;
				if (imageIndex == 0)
					status.setImageResource(R.drawable.confirm);
				else if (imageIndex == 1)
					status.setImageResource(R.drawable.confirm1);

				imageIndex = imageIndex + 1;
				if (imageIndex > 1)
					imageIndex = 0;
				status.setTag(imageIndex);

			} catch (Exception ex2) {

			}
		} catch (Exception ex) {
			Logger.log("updateProgressWaitingConfirm Error:" + ex.getMessage());
		}
	}

	/**
	 * Same two-frame toggle as updateProgressWaitingConfirm, with encrypt icons.
	 */
	public static void updateProgressEncryptDecrypt(LinearLayout parentLayout) {
		try {
			Logger.log("updateProgressEncryptDecrypt");
			ImageView status = (ImageView) parentLayout
					.findViewById(R.id.msg_status_image);
			status.setVisibility(View.VISIBLE);
			try {
				int imageIndex = 0;
				if (status.getTag() != null)
					imageIndex = (Integer) status.getTag();
				if (imageIndex > 1)
					imageIndex = 0;
				if (imageIndex == 0)
					status.setImageResource(R.drawable.encrypt1);
				else if (imageIndex == 1)
					status.setImageResource(R.drawable.encrypt2);

				imageIndex = imageIndex + 1;
				if (imageIndex > 1)
					imageIndex = 0;
				status.setTag(imageIndex);

			} catch (Exception ex2) {

			}
		} catch (Exception ex) {
			Logger.log("updateProgressEncryptDecrypt Error:" + ex.getMessage());
		}
	}

	/**
	 * Opens the file in any activity that handles application/pdf, without keeping it in history.
	 */
	void openPdf(String path) {
		File pdfFile = new File(path);
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(i);
	}

	/**
	 * Acts as a toggle: any current player is stopped and all play icons are reset first. Tapping
	 * the playing row stops it; any other enabled row starts at its saved position. A rowId with
	 * no cached state throws and is logged.
	 */
	void togglePlayVoice(long messageRowId) {
		try {
			PlayStatus info = voicePlayStates.get(messageRowId);
			if (!info.enabled)
				return;
			if (player != null) {
				player.stop();
				player.release();
				// Progress updates stop along with the old player, so they never read a released
				// player.
				handler.removeCallbacks(progressRunnable);
				player = null;
			}
			Logger.log("onPlay strFile:" + info.path);
			Logger.log("onPlay duration_msec:" + info.duration);
			Logger.log("onPlay offset_msec:" + info.position);
			try {
				for (PlayStatus ps : voicePlayStates.values()) {
					if (ps.playIcon == null)
						continue;
					if (ps.enabled) // Reset Play Button
						ps.playIcon.setImageResource(R.drawable.play);
					else
						ps.playIcon.setImageResource(R.drawable.play_disable);
				}
			} catch (Exception ex) {
			}
			// Same row: playback already stopped above, so clearing playingRowId finishes the
			// stop.
			if (playingRowId == messageRowId) {
				playingRowId = -1;
				return;
			} else
				playingRowId = messageRowId;
			player = new MediaPlayer();
			player.setDataSource(info.path);
			// prepare runs synchronously on the calling thread before seeking to the saved
			// position.
			player.prepare();
			player.seekTo(info.position);
			player.start();
			if (info.playIcon != null)
				info.playIcon.setImageResource(R.drawable.stopplay);
			// A delay of 0 starts progress updates at once.
			handler.postDelayed(progressRunnable, 0);

		} catch (Exception ex) {
			Logger.log("onPlay Error:" + ex.getMessage());
		}
	}

	void showPicture(String path) {
		Intent intent = new Intent(context, ShowPicture.class);
		intent.putExtra("PICTURE", path);
		context.startActivity(intent);
	}

	/**
	 * Known buddies open a chat. Unknown users get an add-friend prompt only while connected;
	 * offline nothing happens.
	 */
	final void startChat(String uid) {
		try {
			Buddy buddy = MessageHelper.getBuddy(uid);
			if (buddy != null) {
				Intent intent = new Intent(context, ChatMessages.class);
				intent.putExtra("USERID", uid);
				context.startActivity(intent);
			} else {
				if (MessageHelper.isConnected(context))
					confirmAddFriend(uid);

			}

		} catch (Exception ex) {
			Logger.log("startChat Error:" + ex.getMessage());
		}
	}

	private void confirmAddFriend(String uid) {
		InvitationConfirmListener listener = new InvitationConfirmListener(
				MessageAdapter.this, uid);

		// The prompt text is the user_not_in_friend_list string formatted with the user id.
		String message = String.format(
				context.getString(R.string.user_not_in_friend_list), uid);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();

	}

	/**
	 * True only when chatId is non-empty and its item type is 10.
	 */
	final boolean isBroadcastChat() {
		boolean blnTest = !AppUtils.isNullOrEmpty(chatId);
		if (!blnTest)
			return false;
		return (MessageHelper.getItemTypeByGUID(chatId) == 10);
	}

	/**
	 * True when there is no groupId or when a chatId is set. This chooses the row layout, margins
	 * and text widths.
	 */
	private boolean isShowingSender() {
		return (groupId == null || chatId != null);
	}

	/**
	 * True when chatId is non-empty and its item type is not 10. With an empty chatId, both this
	 * and isBroadcastChat are false.
	 */
	boolean isRegularChat() {
		boolean blnTest = !AppUtils.isNullOrEmpty(chatId);
		if (blnTest)
			return MessageHelper.getItemTypeByGUID(chatId) != 10;
		return false;
	}

	final void applyPendingMessages() {
		publishMessages();
	}

	@Override
	public int getCount() {
		// Falls back to 0 if reading the list fails, for example when publishMessages ran before
		// any requery.
		int count = 0;
		try {
			count = sharedMessages.size();
		} catch (Exception ex) {

		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		// Returns no item and id 0 for every position. Rows are identified through getMessageRowId
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a new list each time, so the list shown by getView is never changed during loading.
	 * It does not notify the view; publishMessages must follow. Also refreshes the today
	 * reference.
	 */
	public void requery() {
		Logger.log("MessageAdapter Requery");
		today = Calendar.getInstance();
		messages = new ArrayList<MessageEntity>();
		db.loadMessages(ownerId, groupId, chatId,
				chatType, messages);
	}

	/**
	 * Makes the list built by the last requery visible to this adapter instance. If this runs
	 * before any requery, messages is still null, so getCount returns 0 until a later requery and
	 * publish.
	 */
	public void publishMessages() {
		sharedMessages = messages;
		notifyDataSetChanged();
	}

	public void close() {
		// Progress callbacks are removed before the player is released.
		handler.removeCallbacks(progressRunnable);
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
		} catch (Exception ex) {

		}
		// Cleared even if stop or release failed, so a later toggle creates a new player.
		player = null;
		playingRowId = -1;
		try {
			// Close DB Connection and listener
			if (db != null) {
				// Listeners are unregistered before the database is closed. Failures here are
				// ignored.
				db.unregisterListeners();
				db.close();
			}
		} catch (Exception ex) {

		}
	}
}
