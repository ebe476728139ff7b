package app.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One-to-one (chat type "3") and room (chat type "4") chat. The chat type, room and peer come
 * from the extras chat_type, chat_group and chat_mem, or from ServiceProxy.userId, statusFlag and
 * simCode when a caller passes no extras. The page refreshes on actionChat.
 */
public class sjw_chat_new extends Activity
{

	Context context;
	Bundle extras;
	MessageDbHelper dataService;
	DialogManager dialogHelper;
	ChatMessageAdapter chatAdapter;
	private ListView chatList;

	// "3" one-to-one, "4" room
	String chatKind;
	String selfId;
	// the peer in a one-to-one chat, the room in a room chat
	String memberId;
	// the room that the refuse button leaves
	String friendId;
	// own avatar (p33); shorter than 6 means none is set
	String peerId;
	String messageId;
	String typedText;
	// "0" allows sending; any other value is the text shown instead
	String restrictNote;
	int userFlags;
	// sender name, age, industry and photo sent with each message
	ArrayList<String> extList;
	CharSequence pendingHint = "";

	// click times of ChatClickListener
	long clickTime = 1l;
	long lastClickTime = 1l;

	View selectButton;
	View groupTab;
	View privateTab;
	View memberTab;
	View cityTab;
	View manageTab;
	View moreTab;
	View chatTipBar;
	View selfAvatar;
	View peerAvatar;
	TextView switchDisplayButton;
	boolean showAvatar;
	View addFriendButton;
	View receiveButton;
	EditText inputEdit;
	View sendButton;
	View voiceButton;
	View chooseButton;
	View inputTextButton;
	View inputVoiceButton;
	View inputEmojiButton;
	View moreSelectBar;
	boolean moreBarShown;
	View inputPhotoButton;

	ProgressDialog progressDialog;
	MediaRecorder recorder;
	boolean recording;
	int recordedMillis;
	private MediaPlayer player;

	public Handler handler = new ChatHandler(this);

	private BroadcastReceiver receiver = new ChatReceiver(this);

	private View.OnClickListener clickListener = new ChatClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_new);
		context = this;

		// Callers that pass extras may set other shared fields, so the extras win.
		extras = getIntent().getExtras();
		if (extras != null && extras.getString("chat_type") != null)
		{
			ServiceProxy.userId = extras.getString("chat_type");
			ServiceProxy.statusFlag = extras.getString("chat_group");
			ServiceProxy.simCode = extras.getString("chat_mem");
		}

		selectButton = findViewById(R.id.chat_back);
		groupTab = findViewById(R.id.chat_qunliao);
		privateTab = findViewById(R.id.chat_danliao);
		memberTab = findViewById(R.id.chat_mem);
		cityTab = findViewById(R.id.chat_city);
		manageTab = findViewById(R.id.chat_guanli);
		moreTab = findViewById(R.id.chat_more);
		chatTipBar = findViewById(R.id.chat_tip);
		selfAvatar = findViewById(R.id.chat_self);
		peerAvatar = findViewById(R.id.chat_peer);
		switchDisplayButton = (TextView) findViewById(R.id.chat_switch);
		addFriendButton = findViewById(R.id.chat_add);
		receiveButton = findViewById(R.id.chat_receive);
		chatList = (ListView) findViewById(R.id.chat_list);
		inputEdit = (EditText) findViewById(R.id.chat_edit);
		sendButton = findViewById(R.id.chat_send);
		voiceButton = findViewById(R.id.chat_voice);
		chooseButton = findViewById(R.id.chat_choose);
		inputTextButton = findViewById(R.id.chat_input_text);
		inputVoiceButton = findViewById(R.id.chat_input_voice);
		inputEmojiButton = findViewById(R.id.chat_input_emoji);
		moreSelectBar = findViewById(R.id.chat_more_bar);
		inputPhotoButton = findViewById(R.id.chat_photo);

		selectButton.setOnClickListener(clickListener);
		groupTab.setOnClickListener(clickListener);
		privateTab.setOnClickListener(clickListener);
		memberTab.setOnClickListener(clickListener);
		cityTab.setOnClickListener(clickListener);
		manageTab.setOnClickListener(clickListener);
		moreTab.setOnClickListener(clickListener);
		selfAvatar.setOnClickListener(clickListener);
		peerAvatar.setOnClickListener(clickListener);
		switchDisplayButton.setOnClickListener(clickListener);
		addFriendButton.setOnClickListener(clickListener);
		receiveButton.setOnClickListener(clickListener);
		inputEdit.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		chooseButton.setOnClickListener(clickListener);
		inputTextButton.setOnClickListener(clickListener);
		inputVoiceButton.setOnClickListener(clickListener);
		inputEmojiButton.setOnClickListener(clickListener);
		inputPhotoButton.setOnClickListener(clickListener);
		inputEdit.addTextChangedListener(new ChatTextWatcher(this));
		inputEdit.setOnFocusChangeListener(new ChatFocusListener(this));
		voiceButton.setOnTouchListener(new ChatTouchListener(this));

		moreSelectBar.setVisibility(View.GONE);
		moreBarShown = false;
		voiceButton.setVisibility(View.GONE);
		chatTipBar.setVisibility(View.VISIBLE);
		showAvatar = true;
		switchDisplayButton.setText("隐藏形象");

		dataService = MessageDbHelper.getInstance(this);
		dialogHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataService);
		selfId = dataService.getSetting(AppConstants.loginKey);

		chatAdapter = new ChatMessageAdapter(this, handler);
		chatAdapter.selfId = selfId;
		chatList.setAdapter(chatAdapter);

		initChat();
	}

	/**
	 * Sets the screen up for ServiceProxy.userId (chat type), statusFlag (room) and simCode (peer
	 * or room), loads the latest messages and asks for the sex when it is not set yet.
	 */
	final void initChat()
	{
		chatKind = ServiceProxy.userId;
		memberId = ServiceProxy.simCode;
		friendId = ServiceProxy.statusFlag;
		restrictNote = "0";

		String myName = "未知";
		String myAge = "未知";
		String myIndustry = "未知";
		String myPhoto = "0";
		peerId = "0";
		if (ServiceProxy.paramMap != null)
		{
			if (ServiceProxy.paramMap.containsKey("p3"))
			{
				myName = ServiceProxy.paramMap.get("p3");
			}
			if (ServiceProxy.paramMap.containsKey("p4"))
			{
				myAge = ServiceProxy.paramMap.get("p4");
			}
			if (ServiceProxy.paramMap.containsKey("p2"))
			{
				myIndustry = ServiceProxy.paramMap.get("p2");
			}
			String photoList = ServiceProxy.paramMap.get("p33");
			if (photoList != null)
			{
				peerId = photoList;
				String[] parts = photoList.split("\\|");
				if (parts.length == 3)
				{
					myPhoto = parts[2];
				}
			}
		}
		extList = new ArrayList<String>();
		extList.add(myName);
		extList.add(myAge);
		extList.add(myIndustry);
		extList.add(myPhoto);

		// The room tabs show only inside a room; city belongs to pubs, manage and more to
		// nightclubs.
		int roomTabs = ServiceProxy.statusFlag.equals("0") ? View.GONE : View.VISIBLE;
		groupTab.setVisibility(roomTabs);
		privateTab.setVisibility(roomTabs);
		memberTab.setVisibility(roomTabs);
		cityTab.setVisibility(ServiceProxy.configFlag.equals("12") ? roomTabs : View.GONE);
		manageTab.setVisibility(ServiceProxy.configFlag.equals("2") ? roomTabs : View.GONE);
		moreTab.setVisibility(ServiceProxy.configFlag.equals("2") ? roomTabs : View.GONE);
		if (chatKind.equals("3"))
		{
			addFriendButton.setVisibility(View.VISIBLE);
			peerAvatar.setVisibility(View.VISIBLE);
			receiveButton.setVisibility(View.GONE);
		}
		else
		{
			addFriendButton.setVisibility(View.GONE);
			peerAvatar.setVisibility(View.GONE);
			receiveButton.setVisibility(View.VISIBLE);
		}

		loadMessages(true);
		refreshUnread();

		// Bit 8 of the user flags marks the sex as set. The answer comes back as mode18.
		try
		{
			userFlags = Integer.valueOf(dataService.getSetting(AppConstants.upsetKey));
		}
		catch (Exception e)
		{
			userFlags = 0;
		}
		if ((userFlags & 8) == 0)
		{
			dialogHelper.showSingleChoiceDialog(AppConstants.mode18, ServiceProxy.configFlag, "请选择您的性别", "确定", "取消",
					new String[] { "男性", "女性" });
		}
	}

	/**
	 * The key the messages of this chat are stored under: selfId followed by the peer, or by the
	 * room in a room chat.
	 */
	private String conversationKey()
	{
		return chatKind.equals("3") ? selfId + memberId : selfId + ServiceProxy.statusFlag;
	}

	/**
	 * Reloads the latest page of messages. toEnd also scrolls to the last one.
	 */
	final void loadMessages(boolean toEnd)
	{
		ArrayList page = dataService.getMessageHistory(ServiceProxy.configFlag, conversationKey(), "0",
				chatKind.equals("3"));
		chatAdapter.items.clear();
		if (page != null)
		{
			chatAdapter.items.add(page);
		}
		chatAdapter.notifyDataSetChanged();
		if (toEnd && chatAdapter.getCount() > 0)
		{
			chatList.setSelection(chatAdapter.getCount() - 1);
		}
	}

	/**
	 * Marks the messages of this chat read, since they are on screen.
	 */
	final void refreshUnread()
	{
		dataService.markReadByXxfz(ServiceProxy.configFlag, conversationKey());
	}

	/**
	 * Sends the typed text (kind "1") and keeps a local copy; ChatReceiver marks it sent or failed
	 * on the requestCode1011 reply.
	 */
	final void sendChatMessage()
	{
		String text = inputEdit.getText().toString();
		if (text.length() == 0)
		{
			return;
		}
		messageId = Utils.newRequestId();
		ArrayList<String> content = new ArrayList<String>();
		content.add(text);
		String data = Utils.buildRequest(ServiceProxy.configFlag, ServiceProxy.statusFlag, selfId, "0", "0", memberId,
				"0", messageId, chatKind, "1", content, ServiceProxy.levelCode, extList);
		ServiceProxy.submitRecord(messageId, AppConstants.requestCode1011, AppConstants.actionChat, data);
		saveSent("1", text);
	}

	/**
	 * Sends a recorded voice (kind "2") or a picked picture (kind "3") with its file; the reply is
	 * requestCode1025.
	 */
	private void sendFile(String kind, String path)
	{
		ArrayList<String> content = new ArrayList<String>();
		content.add(new File(path).getName());
		String data = Utils.buildRequest(ServiceProxy.configFlag, ServiceProxy.statusFlag, selfId, "0", "0", memberId,
				"0", messageId, chatKind, kind, content, ServiceProxy.levelCode, extList);
		ServiceProxy.sendRecordExt(messageId, AppConstants.requestCode1025, AppConstants.actionChat, data, path);
		saveSent(kind, path);
	}

	/**
	 * Stores a sent message under messageId and redraws the list.
	 */
	private void saveSent(String kind, String text)
	{
		HashMap<String, String> msgTmp = new HashMap<String, String>();
		msgTmp.put("j", selfId);
		msgTmp.put("m", memberId);
		msgTmp.put("h", ServiceProxy.statusFlag);
		msgTmp.put("bh", messageId);
		msgTmp.put("p1", text);
		msgTmp.put("p2", messageId);
		msgTmp.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
		msgTmp.put("q1", extList.get(0));
		msgTmp.put("q2", extList.get(1));
		msgTmp.put("q3", extList.get(2));
		msgTmp.put("q4", extList.get(3));
		msgTmp.put("zt", "已发送");
		msgTmp.put("f", ServiceProxy.configFlag);
		msgTmp.put("ss", kind);
		msgTmp.put("kk", chatKind);
		dataService.saveMessage(msgTmp, "1", conversationKey(), "2", selfId);
		loadMessages(true);
	}

	final void startRecording()
	{
		messageId = Utils.newRequestId();
		recordedMillis = 0;
		try
		{
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(getFilesDir(), messageId + ".amr").getPath());
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			recorder = null;
			return;
		}
		recording = true;
		new VoiceLevelThread(this).start();
	}

	final void stopRecording()
	{
		recording = false;
		if (recorder != null)
		{
			try
			{
				recorder.stop();
			}
			catch (Exception e)
			{
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Sends the recording made under messageId, unless it lasted less than one level poll.
	 */
	final void finishVoiceInput()
	{
		File voiceFile = new File(getFilesDir(), messageId + ".amr");
		if (recordedMillis > 0 && voiceFile.exists())
		{
			sendFile("2", voiceFile.getPath());
		}
	}

	final void playAudio(String url)
	{
		if (player != null)
		{
			player.release();
		}
		player = MediaPlayer.create(this, Uri.parse(localFile(url)));
		if (player != null)
		{
			player.start();
		}
	}

	final void playVideo(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(localFile(url)), "video/*");
		startActivity(intent);
	}

	/**
	 * My own voice or picture is where it was made; a received one is its download, saved as
	 * imageDir + its server path with "/" turned to "_".
	 */
	private static String localFile(String path)
	{
		return new File(path).exists() ? path : ServiceProxy.imageDir + path.replaceAll("/", "_");
	}

	/**
	 * The picture picker started by the photo button writes its file to ServiceProxy.modeFlag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == AppConstants.kindEleven && requestCode == AppConstants.kindFour)
		{
			messageId = Utils.newRequestId();
			sendFile("3", ServiceProxy.modeFlag);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void exitChat()
	{
		if (!ServiceProxy.enabled)
		{
			setContentView(R.layout.mykkkk);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitChat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the chat in front takes the replies: a chat opened over another one asks the same
		// action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionChat);
		registerReceiver(receiver, filter);
		ServiceProxy.submit(AppConstants.actionChat);
		loadMessages(false);
		refreshUnread();
	}

	@Override
	public void onPause()
	{
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		stopRecording();
		if (player != null)
		{
			player.release();
		}
		super.onDestroy();
	}
}
