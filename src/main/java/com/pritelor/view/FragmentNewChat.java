/*
 * Shows a one-to-one chat with the user held in UserManager.onChattingUser. onCreateView builds
 * the view once and keeps it in mView. initData waits until that user's data is loaded, then
 * getMessages pages history in from the server, creating the chat channel first if needed, and
 * initService listens for real-time messages and starts a periodic self-destruction check.
 * Messages are kept twice: raw in _messageList, and as date-header plus message rows in
 * mSortedList, which the adapter shows. An outgoing message is published in real time, shown at
 * once and then saved; any image is uploaded after the save. Photo, sticker and editor screens
 * return through onActivityResult.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.pritelor.adapter.AdapterNewChatting;
import com.pritelor.adapter.AdapterPagerStickerPackages;
import com.pritelor.chat.PubNubManager;
import com.pritelor.helper.ScalingUtilities;
import com.pritelor.model.ChatMessage;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.PushHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFChannel;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.TextUtils;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.pritelor.view.customview.DotsProgressBar;
import com.makemoji.mojilib.HyperMojiListener;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.MojiInputLayout;
import com.makemoji.mojilib.model.MojiModel;
import com.makemoji.mojilib.wall.MojiWallActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.telrivia.database.DBSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fragment to Display Chat Detail
 */
public class FragmentNewChat extends BaseFragment implements
        View.OnClickListener {

    public static final String MY_TAG = "FragmentNewChat";
    public static final int IMAGE_PICKER_SELECT = 98765;
    /**
     * Captured photos always go to one fixed file under the external storage root, so each new
     * capture reuses and overwrites capture.png.
     */
    public static final String PATH_PICTURE_CAPTURE = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static final String FILE_PICTURE_CAPTURE = PATH_PICTURE_CAPTURE
            + "/capture.png";
    /**
     * Raw message objects, sorted in place by sent time on every sortMessageList call. Duplicate
     * checks, seen and image updates and self-destruction all search this list.
     */
    List<PFMessage> _messageList;
    /**
     * Display rows derived from _messageList. The adapter is built on this same list instance, so
     * it is cleared and refilled, never replaced; a new list would leave the adapter showing stale
     * rows.
     */
    List<ChatMessage> mSortedList;

    /**
     * Null until the createChatChannel callback in getMessages sets it. getMessages treats null as
     * "create the channel first", and updateChannelRead and the latest-message updates read it.
     */
    PFChannel mChatChannel;
    ListView mListViewMessages;
    AdapterNewChatting mAdapterChatting;

    RelativeLayout mLoadMoreView;
    LinearLayout composeLayout;
    Bitmap bitmap;

    /**
     * Next server page of history to request, starting at 1. It only increments when a page
     * returns at least one message, so an empty page is asked for again on the next pull at the
     * top.
     */
    int mCurrentMessagePage = 1;
    /**
     * True while a getMessages chain is running. Each asynchronous step resets it just before
     * calling getMessages again, so the guard lets that call through.
     */
    boolean mOnFetching;
    PopupWindow popup;
    long countDown = 10 * 1000;
    /**
     * POSITION_TOP marks older history prepended after a fetch and keeps the reading position.
     * POSITION_BOTTOM marks a new message and scrolls to the end.
     */
    int POSITION_TOP = 0;
    int POSITION_BOTTOM = 1;
    /**
     * Used for unused text and URL fields of control messages such as seen and image updates.
     */
    String EMPTY_STRING = "";

    MediaPlayer mPlayer;
    /**
     * Bitmap decoded from the editor result. The previous one is recycled before the next decode
     * in onActivityResult.
     */
    Bitmap selectedImage;
    DotsProgressBar pb;
    Uri imageUri;
    AdapterPagerStickerPackages mAdapterSticker;

    /**
     * Local broadcasts carry a base64-encoded JSON message under "message". sendRealTimeMessage
     * publishes the same encoding, so decoding here mirrors it. Own messages are skipped. Nothing
     * is shown until mAdapterChatting exists, which happens when the first history page has
     * loaded.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = Utility.decodeBase64(intent
                    .getStringExtra("message"));
            PFMessage pfMessage = PubNubManager.parseJsonMessage(message);
            Log.d("Received", message);
            if (pfMessage != null && !pfMessage.isMyMessage()
                    && mAdapterChatting != null) {
                // Only messages from the user currently being chatted with are shown. This
                // dereferences onChattingUser, so the receiver must be unregistered before that
                // field is cleared.
                if (UserManager.onChattingUser.getObjectId().equals(pfMessage.getSenderId())) {
                    displayNewMessage(pfMessage);
                    // Showing an incoming message also marks the channel as read by the recipient,
                    // after a short delay.
                    updateChannelRead();
                }

            }
        }
    };

    /**
     * Returns null when there is no container. Otherwise the first call inflates and wires the
     * view, and later calls reuse the cached mView. Reusing it keeps the list, adapter and message
     * state of this chat across view re-creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        if (mView != null) {
            // A view can have only one parent, and Android throws if a view that is still attached
            // is added again. So the cached view is first detached from its old parent.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            if (mAdapterSticker != null) {
                mAdapterSticker.notifyDataSetChanged();
            }
        } else {
            mView = inflater.inflate(R.layout.activity_new_chat, container,
                    false);
            mListViewMessages = (ListView) mView.findViewById(R.id.lv_chat);
            mLoadMoreView = (RelativeLayout) mView.findViewById(R.id.rlLoadMore);
            composeLayout = (LinearLayout) mView
                    .findViewById(R.id.lnFunction);

            initViewHeader();
            // onScroll only records positions. The load-more check runs on scroll state changes,
            // so it fires when scrolling settles, not on every pixel.
            mListViewMessages
                    .setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {
                            currentScrollState = scrollState;
                            onScrollCompleted();
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            currentFirstVisibleItem = firstVisibleItem;
                            currentVisibleItemCount = visibleItemCount;
                        }
                    });
            setLeftButtonImage(R.drawable.btn_nav_back);

            initData();
            initAviaryService();

            pb = (DotsProgressBar) mView.findViewById(R.id.progressbarLoading);
            pb.start();

            // Resizes the window for the keyboard so the compose bar stays above it. onResume runs
            // after this and replaces the mode with an always-hidden keyboard.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            mojiInputLayout = (MojiInputLayout) mView.findViewById(R.id.mojiInput);
            // The compose layout hands over its content as HTML. sendEmojiMessage decides between
            // a rich HTML message and plain text.
            mojiInputLayout.setSendLayoutClickListener(new MojiInputLayout.SendClickListener() {
                @Override
                public boolean onClick(String html, Spanned mSpanText) {
                    sendEmojiMessage(html);
                    return true;
                }
            });

            // The camera button and the sticker button both open the same source chooser.
            mojiInputLayout.setCameraButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCameraButtonClick();
                }
            });
            // Hyper-moji link clicks are received but do nothing.
            mojiInputLayout.setHyperMojiClickListener(new HyperMojiListener() {
                @Override
                public void onClick(String url) {

                }
            });
        }

        return mView;
    }

    /**
     * Turns the send, picture and sticker buttons off when a fetch starts. They are turned back on
     * once a chat channel exists, before the history page arrives.
     */
    private void enableTouchOnComposeView(boolean isEnable) {
        mView.findViewById(R.id.btnSendMessage).setEnabled(isEnable);
        mView.findViewById(R.id.btnPicture).setEnabled(isEnable);
        mView.findViewById(R.id.btnSticker).setEnabled(isEnable);
    }

    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentScrollState;

    /**
     * Loads older history only when the list is idle, shows position 0, and the first child's top
     * edge is exactly at pixel 0, that is, fully scrolled to the top. Overlapping fetches are
     * blocked by the guard in getMessages.
     */
    private void onScrollCompleted() {
        if (mListViewMessages.getChildAt(0) != null) {
            if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && mListViewMessages.getFirstVisiblePosition() == 0
                    && mListViewMessages.getChildAt(0).getTop() == 0) {
                getMessages();
            }
        }
    }

    /**
     * Starts the image editor SDK's initialisation service, then reads its API key on a background
     * thread.
     */
    private void initAviaryService() {
        Intent initIntent = AviaryIntent.createCdsInitIntent(getActivity(), getString(R.string.aviary_api_key), getString(R.string.aviary_api_key));
        getActivity().startService(initIntent);
        new ApiKeyReader().execute();
    }

    /**
     * Merges a batch into _messageList, rebuilds the rows, creates the adapter on first use and
     * adjusts scrolling. An empty batch on first load still creates the adapter and an empty list.
     */
    public void addMessagesToList(List<PFMessage> listMessages, int position) {
        int oldMessageItems = 0;
        int newMessageItems;
        int newTopVisibleItem;
        // The first visible position is captured before the data changes, because later reads
        // would reflect the new rows.
        int currentPosition = mListViewMessages.getFirstVisiblePosition();
        if (mSortedList == null) {
            oldMessageItems = 0;
        } else {
            oldMessageItems = mSortedList.size();
        }
        if (_messageList == null) {
            _messageList = new ArrayList<PFMessage>();
        }

        // Where the batch is inserted does not matter for display, because sortMessageList
        // reorders the whole list by sent time straight after.
        if (position == POSITION_BOTTOM && _messageList.size() > 0) {
            _messageList.addAll(_messageList.size() - 1, listMessages);
        } else {
            _messageList.addAll(0, listMessages);
        }

        // The row count after sorting includes any new date headers, so it can grow by more than
        // the number of messages added.
        sortMessageList();
        newMessageItems = mSortedList.size();
        if (position == POSITION_BOTTOM) {
            newTopVisibleItem = mSortedList.size();
        } else {
            newTopVisibleItem = mSortedList.size() - currentPosition;
        }

        // create adapter at the first place
        if (mAdapterChatting == null) {
            mAdapterChatting = new AdapterNewChatting(FragmentNewChat.this,
                    mSortedList);
            mListViewMessages.setAdapter(mAdapterChatting);
        }


        // Example: rows 0 to 19 shown with first visible position 3, and 10 older messages
        // prepended that add 12 rows (two new headers). The index becomes 3 + 12 = 15, which is
        // the row that was at 3. Its saved top offset is restored, so the view does not jump.
        if (position == POSITION_TOP) {
            // keep the previously visible item in place after prepending
            int index = mListViewMessages.getFirstVisiblePosition()
                    + (newMessageItems - oldMessageItems);
            // The first child's top offset is read before notifyDataSetChanged, because the
            // refresh rebinds the child views.
            View v = mListViewMessages.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            mAdapterChatting.notifyDataSetChanged();
            mListViewMessages.setSelectionFromTop(index, top);

        } else {
            // The last row index is newMessageItems - 1, and the scroll is delayed so the
            // refreshed rows are laid out first.
            mAdapterChatting.notifyDataSetChanged();
            scrollToPosition(newMessageItems - 1);
        }
    }

    /**
     * Sorts _messageList oldest first, so the newest message ends up as the last row, then
     * rebuilds mSortedList. Each header row carries the formatted date, and each message row
     * carries the header it falls under. Example: messages on dates A, A, B give five rows: header
     * A, A1, A2, header B, B1.
     */
    private void sortMessageList() {
        if (mSortedList == null) {
            mSortedList = new ArrayList<>();
        }
        // The list is cleared in place so the adapter, which holds this same list instance, sees
        // the rebuilt rows.
        mSortedList.clear();
        Comparator<PFMessage> comperator = new Comparator<PFMessage>() {

            @Override
            public int compare(PFMessage object1, PFMessage object2) {
                return object1.getSentAt().compareTo(object2.getSentAt());
            }
        };
        Collections.sort(_messageList, comperator);
        // Element 0 seeds the first date header, so an empty list (its last messages have
        // self-destructed) leaves no rows. Sorting also reorders _messageList in place.
        if (_messageList.isEmpty()) {
            return;
        }
        String header = Utility.getDateString(_messageList.get(0).getSentAt(),
                Constants.messageDateFormat);
        ChatMessage chatMessage = new ChatMessage(header, true, null);
        mSortedList.add(chatMessage);
        for (PFMessage message : _messageList) {
            String currentHeader = Utility.getDateString(message.getSentAt(),
                    Constants.messageDateFormat);
            // Each message is compared only with the current header. A new header row is emitted
            // every time the formatted date differs from the one before, and sorting keeps equal
            // dates next to each other.
            if (currentHeader.equals(header)) {
                ChatMessage messageRow = new ChatMessage(header, false,
                        message);
                mSortedList.add(messageRow);
            } else {
                header = currentHeader;
                ChatMessage headerRow = new ChatMessage(header, true, null);
                mSortedList.add(headerRow);
                ChatMessage messageRow = new ChatMessage(header, false,
                        message);
                mSortedList.add(messageRow);
            }
        }
    }

    /**
     * If the chatting user's data is not loaded, it is fetched and this method calls itself again
     * on success. A failed fetch stops here with no title, history or real-time listening. With
     * data present it sets the title, loads the first page and starts the real-time service.
     */
    void initData() {
        if (!UserManager.onChattingUser.isDataAvailable()) {
            UserManager.onChattingUser
                    .fetchIfNeededInBackground(new GetCallback<ParseUser>() {

                        @Override
                        public void done(ParseUser object, ParseException e) {
                            if (e == null) {
                                initData();
                            }
                        }
                    });
        } else {
            setTitle(UserManager.onChattingUser.getDisplayName());
            getMessages();
            initService();
        }
    }

    /**
     * setSelection runs 200 ms later, so the ListView can lay out the rows added by the preceding
     * notifyDataSetChanged before it jumps.
     */
    private void scrollToPosition(final int position) {
        Log.d("Scroll list view", "Position " + position);
        mListViewMessages.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListViewMessages.setSelection(position);
            }
        }, 200);
    }

    /**
     * The real-time channel name is the base64 of the chatting user's object id.
     * sendRealTimeMessage publishes to the same onChattingChannel value.
     */
    private void initService() {
        onChattingChannel = Utility
                .encodeBase64(UserManager.onChattingUser.getObjectId());
        PubNubManager.getInstance().subcribeChannel(onChattingChannel, null);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver,
                new IntentFilter(Constants.ReceiveMessageEvent));
        // Checking starts only after the service is running, since it is started from initData
        // once the user data is available.
        checkingSelfDesctructionMessage();
    }

    /**
     * Used for both received and locally sent messages. Control messages from the other side
     * change existing messages and never add a row. Ordinary messages are added at the bottom
     * unless a message with the same id is already present.
     */
    private void displayNewMessage(PFMessage message) {
        if (_messageList == null) {
            _messageList = new ArrayList<>();
        }

        if (!message.isMyMessage()) {
            if (message.getType().equals(Constants.messageTypeUpdateImage)) {
                updateImage(message);
                return;
            } else if (message.getType().equals(Constants.messageTypeUpdateSeen)) {
                updateSeen(message.getMessageId(), false);
                return;
            }
        }
        if (!isDuplicatedMessage(message)) {
            // The arrival time here is local, so a new message always sorts after the ones already
            // shown, whatever the sender's clock says. For own messages the save callback later
            // replaces it with the server creation time.
            message.setSentAt(new Date());
            addMessagesToList(Arrays.asList(message), POSITION_BOTTOM);
        }

    }

    /**
     * Finds the message with the same client id, copies in the photo and thumb URLs that arrived
     * after the upload, refreshes the list and stops at the first match.
     */
    private void updateImage(PFMessage pfMessage) {
        for (PFMessage message : _messageList) {
            if (message.getMessageId() != null
                    && pfMessage.getMessageId() != null) {
                if (message.getMessageId().equals(pfMessage.getMessageId())) {
                    message.setPhoto(pfMessage.getPhoto());
                    message.setThumb(pfMessage.getThumb());
                    mAdapterChatting.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * Marks the message with this id as seen at the local time. isTouch true means the action
     * happened on this device, so an update-seen control message with that id is sent to the other
     * side. Remote notices pass false, which keeps the notice from being sent straight back.
     */
    public void updateSeen(String messageId, boolean isTouch) {
        for (PFMessage message : _messageList) {
            if (message.getMessageId().equals(messageId)) {
                message.setSeen();
                message.setSeenAt(new Date());
                if (isTouch) {
                    PFMessage messageToSend = ServiceManager.createMessage(
                            EMPTY_STRING, messageId, UserManager.currentUser,
                            UserManager.onChattingUser,
                            Constants.messageTypeUpdateSeen, EMPTY_STRING,
                            EMPTY_STRING, EMPTY_STRING, false);
                    sendRealTimeMessage(messageToSend,
                            Constants.messageTypeUpdateSeen);
                }
                break;
            }
        }
    }

    /**
     * Linear scan by client message id. A message without an id never counts as a duplicate.
     */
    private boolean isDuplicatedMessage(PFMessage pfMessage) {
        if (pfMessage.getMessageId() != null) {
            for (PFMessage message : _messageList) {
                if (message.getMessageId() != null
                        && message.getMessageId().equals(
                        pfMessage.getMessageId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After 2 seconds, flags the channel as read by the recipient and saves it in the background.
     * mChatChannel must be set by the time the delayed task runs.
     */
    void updateChannelRead() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatChannel.setRecipientRead(true);
                mChatChannel.saveInBackground();
            }
        }, 2 * 1000);
    }

    /**
     * Handles three kinds of message. A non-null bitmap is an image, isHTML marks rich emoji
     * markup, and otherwise it is text, which is rendered to an image when the text-to-image
     * setting is on. The message is built with a random client id, published in real time, shown
     * locally and then saved. After a successful save its time is set to the server creation time,
     * and image-type messages get their bitmaps uploaded.
     */
    private void sendMessage(String messageContent, Bitmap image,
                             boolean isHTML) {
        boolean isImage;

        if (image != null) {// send a image or text to image
            isImage = true;
        } else {
            isImage = false;
        }

        // The non-short-circuit & evaluates all three parts. The result is true only for plain
        // text with the setting on, with no bitmap and no HTML.
        boolean isTextToImage = AppCommon
                .getBoolean(Constants.keyTextToImage) & !isImage & !isHTML;

        Bitmap thumbImage = null;
        Bitmap tempImage = image;
        if (isImage) {
            // The image message's text becomes a fixed placeholder, and the picture itself follows
            // in the upload.
            messageContent = Constants.SEND_A_PHOTO;

        }
        // The text is drawn into a bitmap from the hidden text-to-image layout, and from then on
        // it is handled as an image message.
        if (isTextToImage && !isImage) {
            getFullImageFromText(messageContent, false);
            tempImage = getFullImageFromText(messageContent, false);
            isImage = true;
        }
        // For generate thumb
        String thumbSize = "";
        // A thumb is made only when the image is wider than kMessageThumbWidth, keeping its aspect
        // ratio. For example, with a thumb width of 200, an 800x600 image gives ratio 0.25, a
        // 200x150 thumb and the size string "200x150".
        if (tempImage != null) {
            if (tempImage.getWidth() > Constants.kMessageThumbWidth) {
                float ratio = (float) Constants.kMessageThumbWidth
                        / tempImage.getWidth();
                // Text images get a separate render with the icon hidden. It is cropped to the
                // thumb width and the text view's height plus 10, and the size string adds another
                // 10 to the cropped height.
                if (isTextToImage) {
                    // get text view `s height
                    thumbImage = getFullImageFromText(messageContent, true);
                    thumbImage = ScalingUtilities.createScaledBitmap(
                            thumbImage,
                            Constants.kMessageThumbWidth,
                            getTextHeight(messageContent) + 10,
                            ScalingUtilities.ScalingLogic.CROP);
                    thumbSize = Constants.kMessageThumbWidth + "x"
                            + (thumbImage.getHeight() + 10);
                } else {
                    thumbImage = ScalingUtilities.createScaledBitmap(tempImage,
                            Constants.kMessageThumbWidth,
                            (int) (tempImage.getHeight() * ratio),
                            ScalingUtilities.ScalingLogic.FIT);
                    thumbSize = Constants.kMessageThumbWidth + "x"
                            + (int) (tempImage.getHeight() * ratio);
                }

            } else {
                thumbSize = tempImage.getWidth() + "x" + tempImage.getHeight();
            }
        }
        final Bitmap sendImage = tempImage;
        final Bitmap tempThumb = thumbImage;

        String messageType = isImage ? Constants.messageTypeImage
                : Constants.messageTypeText;
        if (isHTML) {
            messageType = Constants.messageTypeHTML;
        }
        final String type = messageType;

        // The 30-character client id exists before the server object id. Duplicate checks and the
        // seen and image-update control messages refer to it.
        final String messageId = Utility.getRandomString(30);
        final PFMessage messageToSend = ServiceManager.createMessage(
                messageContent, messageId, UserManager.currentUser,
                UserManager.onChattingUser, type, "", "", thumbSize, isHTML);
        // The text-to-image flag is only written for messages that did not start as a bitmap.
        if (image == null) {
            messageToSend.setTextToImage(isTextToImage);
        }

        // Messages that still need an upload are marked as sending. Stickers and plain text are
        // complete as they are.
        if (image != null || isTextToImage) {
            messageToSend.setOnSending(true);
        } else {
            messageToSend.setOnSending(false);
        }

        // Publishing before the save lets the other side see the message at once. An image's URLs
        // reach it later through an update-image control message.
        sendRealTimeMessage(messageToSend, null);
        displayNewMessage(messageToSend);
        // If the save fails, nothing further happens. The row stays shown, and for image messages
        // no upload starts.
        messageToSend.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException ex) {
                if (ex == null) {
                    messageToSend.setSentAt(messageToSend.getCreatedAt());
                    if (type.equals(Constants.messageTypeImage)) {
                        uploadImage(sendImage, tempThumb, messageToSend);
                    } else {
                        messageToSend.saveInBackground();
                    }
                }
            }
        });
        // The channel's latest-message text shows a fixed label for HTML instead of the raw
        // markup.
        if (isHTML) {
            ServiceManager.updateLatestMessage("Sent an Emoji", mChatChannel, null);
        } else {
            ServiceManager.updateLatestMessage(messageToSend.getContent(), mChatChannel, null);
        }
    }

    /**
     * Markup with an http image source holds a custom emoji. It is sent as HTML, with its inline
     * size changed from 20px to 40px. Anything else is turned into plain text and sent as an
     * ordinary text message, which can still become a text image.
     */
    public void sendEmojiMessage(String emoji) {
        if (emoji.contains("src=\"http")) {
            Log.d("emoji", emoji);

            String returnEmoji = emoji.replace("width:20px;height:20px", "width:40px;height:40px");
            sendMessage(returnEmoji, null, true);
        } else {
            String plainText = Moji.htmlToPlainText(emoji);
            Log.d("emoji plainText", plainText);
            sendMessage(plainText, null, false);
        }
    }


    /**
     * A null sticker is ignored. Stickers carry URLs that are already hosted, so the message is
     * complete on creation and no upload or update message follows. Missing image URLs become
     * empty strings.
     */
    public void sendSticker(DBSticker sticker) {
        if (sticker != null) {
            String messageContent = Constants.SEND_A_STICKER;

            String thumbSize = "";
            final String type = Constants.messageTypeSticker;
            String thumbImage = sticker.getThumbImage() != null ? sticker.getThumbImage() : "";
            String photoUrl = sticker.getBigImage() != null ? sticker.getBigImage() : "";
            thumbImage = TextUtils.isEmpty(thumbImage) ? EMPTY_STRING : thumbImage;
            photoUrl = TextUtils.isEmpty(photoUrl) ? EMPTY_STRING : photoUrl;
            final String messageId = Utility.getRandomString(30);
            final PFMessage messageToSend = ServiceManager.createMessage(
                    messageContent, messageId, UserManager.currentUser,
                    UserManager.onChattingUser, type, photoUrl,
                    thumbImage, thumbSize, false);

            messageToSend.setOnSending(false);

            sendRealTimeMessage(messageToSend, null);
            displayNewMessage(messageToSend);
            messageToSend.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException ex) {
                    if (ex == null) {
                        messageToSend.setSentAt(messageToSend.getCreatedAt());
                        messageToSend.saveInBackground();
                    }
                }
            });
            ServiceManager.updateLatestMessage(
                    messageContent, mChatChannel, null);
        }
    }

    /**
     * A control message holding only the client id and the new URLs. It goes out in real time and
     * is not saved, and the receiving side's updateImage applies it.
     */
    private void sendUpdateImageMessage(String messageId, String photoURL,
                                        String thumURL) {
        PFMessage messageToSend = ServiceManager.createMessage(EMPTY_STRING,
                messageId, UserManager.currentUser,
                UserManager.onChattingUser, Constants.messageTypeUpdateImage,
                photoURL, thumURL, EMPTY_STRING, false);
        sendRealTimeMessage(messageToSend, Constants.messageTypeUpdateImage);
    }

    /**
     * The JSON is base64-encoded before publishing, matching the decoding in mMessageReceiver.
     * Update-image and update-seen control messages skip the sound and the push notification, and
     * every other type gets both.
     */
    private void sendRealTimeMessage(PFMessage message, String messageType) {
        String dataJson = PubNubManager.generateJsonMessage(message,
                messageType);
        PubNubManager.getInstance().sendMessage(onChattingChannel,
                Utility.encodeBase64(dataJson));
        if (!message.getType().equals(Constants.messageTypeUpdateImage)
                && !message.getType().equals(Constants.messageTypeUpdateSeen)) {
            playSoundSent();

            PushHandler.sendPush(Strings.pushTypeMessage,
                    message.getContent(), message.getType(),
                    UserManager.onChattingUser, "");
        }
    }

    /**
     * Plays the bundled send sound on a freshly built player each time. The previous player is
     * released first. Any error is only printed, so a failed sound never blocks sending.
     */
    private void playSoundSent() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd(
                    "audio/sound-SEND.wav");
            mPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mPlayer.prepare();
            mPlayer.setVolume(1f, 1f);
            mPlayer.setLooping(false);
            mPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the full image, then the thumb if there is one, at quality 100. Then it stores the
     * URLs on the message, publishes an update-image message, saves and refreshes the list. A null
     * photo URL from the first upload ends the chain with nothing changed.
     */
    private void uploadImage(final Bitmap image, final Bitmap thumbImage,
                             final PFMessage forMessage) {
        ServiceManager.uploadImage(image, 100, new ParseHandler() {

            @Override
            public void done(final Object photoURL, ParseException ex) {
                if (photoURL != null) {
                    if (thumbImage != null) {
                        ServiceManager.uploadImage(thumbImage, 100,
                                new ParseHandler() {

                                    @Override
                                    public void done(Object thumURL,
                                                     ParseException ex) {
                                        forMessage.setPhoto((String) photoURL);
                                        forMessage.setThumb((String) thumURL);
                                        sendUpdateImageMessage(
                                                forMessage.getMessageId(),
                                                (String) photoURL,
                                                (String) thumURL);
                                        forMessage
                                                .saveInBackground(new SaveCallback() {

                                                    @Override
                                                    public void done(
                                                            ParseException ex) {
                                                        mAdapterChatting
                                                                .notifyDataSetChanged();
                                                    }
                                                });
                                        selectedImage = null;
                                    }
                                });
                    } else {
                        forMessage.setPhoto((String) photoURL);
                        forMessage.setThumb((String) photoURL);
                        sendUpdateImageMessage(forMessage.getMessageId(),
                                (String) photoURL, (String) photoURL);
                        forMessage.saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException ex) {
                                mAdapterChatting.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Three steps, each possibly asynchronous: make sure the chatting user's data is loaded, make
     * sure the chat channel exists, then fetch the current page. The first two steps call this
     * method again when done, after clearing mOnFetching so the guard does not block that call.
     */
    private void getMessages() {
        // Re-entrance guard. Only one fetch runs at a time, because each scroll to the top can
        // call this again.
        if (!mOnFetching) {
            enableTouchOnComposeView(false);
            showHideLoadMoreView(true);
            mOnFetching = true;
        } else {
            return;
        }
        if (!UserManager.onChattingUser.isDataAvailable()) {
            UserManager.onChattingUser
                    .fetchIfNeededInBackground(new GetCallback<PFUser>() {

                        @Override
                        public void done(PFUser object, ParseException e) {
                            mOnFetching = false;
                            getMessages();
                        }
                    });
        } else {
            // At this point the user data is available, so only the channel may still be missing.
            Log.d("Chatting", "Get message page " + mCurrentMessagePage);
            if (mChatChannel == null) {
                ServiceManager.createChatChannel(
                        UserManager.onChattingUser, new ParseHandler() {

                            @Override
                            public void done(Object response,
                                             ParseException ex) {
                                mOnFetching = false;
                                // Responses that arrive after the fragment's UI is gone are
                                // dropped. In that case mOnFetching is left as set.
                                if (isFragmentUIActive()) {
                                    if (ex != null) {
                                        ToastUtils
                                                .showToastLong(getActivity(),
                                                        "Cannot get the chatting history.Please try again later.");
                                        // Failing to get the channel shows a toast and leaves the
                                        // chat through the same path as the back button.
                                        leftHeaderButtonClick();
                                    } else {
                                        mChatChannel = (PFChannel) response;
                                        updateChannelRead();
                                        getMessages();
                                    }
                                }
                            }
                        });
            } else {
                enableTouchOnComposeView(true);
                // Pages are numbered from 1, and each returned batch is older history, so it is
                // prepended at the top.
                ServiceManager.getMessages(
                        UserManager.currentUser,
                        UserManager.onChattingUser, mCurrentMessagePage,
                        new ParseHandler() {
                            @Override
                            public void done(Object response,
                                             ParseException ex) {
                                if (isFragmentUIActive()) {
                                    List<PFMessage> result = (List<PFMessage>) response;
                                    if (result != null && result.size() > 0) {
                                        addMessagesToList(result, POSITION_TOP);
                                        // The progress dots stop on the first non-empty page. An
                                        // empty first page leaves them running.
                                        pb.stop();
                                        pb.setVisibility(View.GONE);
                                        mCurrentMessagePage++;
                                    } else if (mAdapterChatting == null) {
                                        // An empty first page has loaded too: the list is shown
                                        // empty, so that incoming messages are shown.
                                        addMessagesToList(new ArrayList<PFMessage>(), POSITION_TOP);
                                    }
                                    mOnFetching = false;
                                    showHideLoadMoreView(false);
                                }

                            }
                        });
            }
        }
    }

    /**
     * Rebuilds the rows after messages are removed, then scrolls towards the end of the list.
     */
    private void reloadMessageList() {
        sortMessageList();
        mAdapterChatting.notifyDataSetChanged();
        scrollToPosition(mSortedList.size());
    }

    /**
     * Collects messages that are marked for self-destruction and have expired. Any exception,
     * including _messageList not yet existing, ends the scan and returns what was collected so
     * far, which may be an empty list.
     */
    private List<PFMessage> getSelfDestructionMessages() {
        List<PFMessage> result = new ArrayList<>();
        try {
            for (PFMessage message : _messageList) {
                if (message.selfDestruction()) {
                    if (message.isExpired()) {
                        result.add(message);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * Deletes expired messages on the server, removes them locally and rebuilds the list. A
     * message without a server object id has not been saved, so it is deleted by its client id
     * through ServiceManager. A saved one deletes itself directly. Errors are swallowed, and the
     * next run tries again.
     */
    void processSelfDestructionMessages() {
        // Get expired - self destruction message
        List<PFMessage> selfDestructionMessages = getSelfDestructionMessages();

        try {
            // Process delete at server
            for (PFMessage pMessage : selfDestructionMessages) {
                Log.e("Self Destruction", "Delete " + pMessage.getContent());
                if (pMessage.getObjectId() == null) {
                    ServiceManager.deleteMessage(pMessage.getMessageId(),
                            new ParseHandler() {
                            });
                } else {
                    pMessage.deleteInBackground();
                }
            }
            // Rebuilding only when something expired avoids a refresh and scroll on every tick.
            if (selfDestructionMessages.size() > 0) {
                _messageList.removeAll(selfDestructionMessages);
                reloadMessageList();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Created by checkingSelfDesctructionMessage and shut down in onDestroy.
     */
    ScheduledExecutorService scheduleTaskExecutor;

    /**
     * The first run is immediate, then it repeats every defaultSelfDestructionCheckingInterval
     * seconds on one background thread. Each run moves to the UI thread, because it changes the
     * message list and the adapter.
     */
    private void checkingSelfDesctructionMessage() {
        scheduleTaskExecutor = Executors
                .newSingleThreadScheduledExecutor();
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        processSelfDestructionMessages();
                    }
                });
            }
        }, 0, Constants.defaultSelfDestructionCheckingInterval,
                TimeUnit.SECONDS);
    }

    /**
     * The load-more indicator is shown when a fetch starts and hidden only after a page response
     * is handled.
     */
    private void showHideLoadMoreView(boolean isShow) {
        if (isShow) {
            mLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void leftHeaderButtonClick() {
        // Also called when creating the chat channel fails during getMessages.
        pushBackToPrevious();
        // The chatting user is cleared after navigating back. Code that reads it must run only
        // while this chat is open, so the message receiver stops now, not at onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        UserManager.onChattingUser = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onResume runs after onCreateView, so this always-hidden mode replaces the visible-keyboard
     * mode set there whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Teardown mirrors initService and playSoundSent. It stops listening for broadcasts, stops
     * future self-destruction checks and frees the media player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
        // Left by the system back key too: the messages list refreshes again only with no
        // chatting user.
        UserManager.onChattingUser = null;
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdown();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Only the clear-all and sticker buttons are handled here, and the sticker button opens the
     * same chooser as the camera button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear_all:
                ((EditText) mView.findViewById(R.id.ed_message)).setText("");
                break;
            case R.id.btnSticker:
                handleCameraButtonClick();
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches on the tapped label. Stickers opens the sticker screen with request 19. Photo
     * Library picks from the gallery with request 12. New Photo opens the camera with request 11.
     * Both photo paths set keyOnTakingImage, which the matching result branch clears.
     */
    void handleCameraButtonClick() {
        final CharSequence[] items = {"New Photo", "Photo Library", "Stickers",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Stickers")) {
                    displayStickerView();
                } else if (items[item].equals("Photo Library")) {
                    AppCommon.storeBoolean(true, Constants.keyOnTakingImage);
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 12);
                } else if (items[item].equals("New Photo")) {
                    AppCommon.storeBoolean(true, Constants.keyOnTakingImage);
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture file is created ahead of time so the camera has an existing
                    // target. A failure to create it is only printed, and the camera is launched
                    // anyway.
                    File photo = new File(FILE_PICTURE_CAPTURE);
                    if (!photo.exists()) {
                        try {
                            photo.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    imageUri = Uri.fromFile(photo);
                    startActivityForResult(intent, 11);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The chosen sticker comes back as JSON under "selected_sticker" with request 19.
     */
    void displayStickerView() {
        Intent intent = new Intent(getActivity(), StickersActivity.class);
        startActivityForResult(intent, 19);
    }

    /**
     * Opens the emoji wall with request 2341, with its recent and unicode flags set to true.
     */
    void displayEmojiView() {
        Intent intent = new Intent(getActivity(), MojiWallActivity.class);
        intent.putExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWRECENT", true);
        intent.putExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWUNICODE", true);
        startActivityForResult(intent, 2341);
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. width times height is only
     * the buffer's starting capacity and the stream grows past it if needed, so a 100x50 bitmap
     * starts with 5000 bytes.
     */
    public byte[] convertBitmapToByteArray(Context context, Bitmap image) {
        long length = image.getWidth() * image.getHeight();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) length);
        image.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }

    /**
     * With a cursor, the file path is read from the first row's media DATA column. With no cursor,
     * the URI's own path is used.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getActivity().getContentResolver().query(contentURI,
                null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Only RESULT_OK results are handled. 14 sets the chat background, 11 and 12 send the captured
     * or picked photo to the editor, 1 sends the edited photo, 2341 parses the emoji wall's JSON
     * and 19 sends a sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            try {
                // The previous background bitmap is recycled before the new full-size decode, and
                // any failure leaves the background unchanged.
                System.gc();
                InputStream imgstream = getActivity().getContentResolver()
                        .openInputStream(data.getData());
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                bitmap = BitmapFactory.decodeStream(imgstream);
                imgstream.close();
                ImageView imgbackground = (ImageView) mView
                        .findViewById(R.id.imageViewBackgroundChat);
                imgbackground.setImageBitmap(bitmap);
            } catch (Exception e) {

            }

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            AppCommon.storeBoolean(false, Constants.keyOnTakingImage);
            Intent i = new Intent(getActivity(), FeatherActivity.class);
            // The fixed capture path is turned into a file URI for the editor, since the camera
            // wrote there.
            i.setData(Uri.parse("file:///" + FILE_PICTURE_CAPTURE));
            i.putExtra("white-label", true);
            i.putExtra("extra-api-key-secret", getString(R.string.aviary_api_key));
            // Both photo sources end in the editor with request 1, so one branch handles the final
            // image.
            startActivityForResult(i, 1);

        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            AppCommon.storeBoolean(false, Constants.keyOnTakingImage);
            Intent i = new Intent(getActivity(), FeatherActivity.class);
            i.setData(Uri.parse(data.getDataString()));
            i.putExtra("extra-api-key-secret", getString(R.string.aviary_api_key));
            startActivityForResult(i, 1);

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            InputStream stream = null;
            try {
                if (selectedImage != null) {
                    selectedImage.recycle();
                }

                stream = getActivity().getContentResolver().openInputStream(
                        data.getData());
                selectedImage = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the edited image cannot be opened, nothing is sent.
                return;
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // The content is null because sendMessage replaces it with the photo placeholder.
            sendMessage(null, selectedImage, false);

        } else if (requestCode == 2341 && resultCode == Activity.RESULT_OK) {
            try {
                String json = data.getStringExtra("com.makemoji.mojilib.EXTRA_JSON");
                MojiModel.fromJson(new JSONObject(json));
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

        }

        // Request 19 matches none of the earlier codes, so using a separate if still runs at most
        // one branch.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            String stickerString = data.getStringExtra("selected_sticker");
            if (stickerString != null) {
                DBSticker sticker = DBSticker.fromJson(stickerString);
                sendSticker(sticker);
            }
        }
    }

    /**
     * A full-screen transparent dialog with no dim. It offers a background change, which comes
     * back as request 14, and a close button.
     */
    private void showPopup(final Activity context) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_chat);
        Window window = dialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View buttonChangeBackground = dialog.findViewById(R.id.buttonChangeBackground);
        buttonChangeBackground
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // setAction replaces ACTION_PICK, so the picker is launched as an openable
                        // GET_CONTENT request for images.
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(intent, 14);
                    }
                });
        View imgageView_Close = dialog.findViewById(R.id.imgageView_Close);
        imgageView_Close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts the text into the hidden text-to-image layout and returns the text view's height.
     * getHeight reports the last completed layout pass, not a fresh measurement of the new text.
     */
    private int getTextHeight(String content) {
        View chatLayout = mView.findViewById(R.id.custom_text_to_image);
        TextView tv_chatContent = (TextView) chatLayout
                .findViewById(R.id.tv_text_content);
        chatLayout.findViewById(R.id.img_app_icon).setVisibility(View.GONE);
        tv_chatContent.setText(content);
        return tv_chatContent.getHeight();
    }

    /**
     * Draws the hidden text layout, with its icon removed, into a bitmap 20 pixels wider than the
     * text view and as tall as it, using exact measure specs. The layout listener only logs sizes
     * after the next pass.
     */
    private Bitmap getThumbImage(String content) {
        View chatLayout = mView.findViewById(R.id.custom_text_to_image);
        final TextView tv_chatContent = (TextView) chatLayout
                .findViewById(R.id.tv_text_content);
        chatLayout.findViewById(R.id.img_app_icon).setVisibility(View.GONE);
        Log.e("Textview first size", String.valueOf(tv_chatContent.getWidth())
                + "/" + String.valueOf(tv_chatContent.getHeight()));
        tv_chatContent.setText(content);
        Log.e("Textview second size", String.valueOf(tv_chatContent.getWidth())
                + "/" + String.valueOf(tv_chatContent.getHeight()));
        int width = tv_chatContent.getWidth() + 20;
        int height = tv_chatContent.getHeight();
        Log.e("View size", String.valueOf(width) + "/" + String.valueOf(height));
        ViewTreeObserver vto = tv_chatContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv_chatContent.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                Log.e("View size, new", String.valueOf(tv_chatContent
                        .getLineHeight())
                        + "/"
                        + String.valueOf(tv_chatContent.getHeight()));
            }
        });

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY);
        chatLayout.measure(measuredWidth, measuredHeight);
        chatLayout.layout(0, 0, chatLayout.getMeasuredWidth(),
                chatLayout.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        chatLayout.draw(c);
        return b;
    }

    /**
     * Renders the hidden text-to-image layout into a bitmap of that layout's current width and
     * height. The icon is visible for the full image and invisible for the thumb, so the thumb
     * keeps the same spacing. The layout must already have a non-zero size, since
     * Bitmap.createBitmap rejects zero dimensions.
     */
    private Bitmap getFullImageFromText(String content, boolean isGetThumb) {
        View chatLayout = mView.findViewById(R.id.custom_text_to_image);
        final TextView tv_chatContent = (TextView) chatLayout
                .findViewById(R.id.tv_text_content);
        if (isGetThumb) {
            chatLayout.findViewById(R.id.img_app_icon).setVisibility(
                    View.INVISIBLE);
        } else {
            chatLayout.findViewById(R.id.img_app_icon).setVisibility(
                    View.VISIBLE);
        }

        tv_chatContent.setText(content);

        int width = chatLayout.getWidth();
        int height = chatLayout.getHeight();
        Log.e("View size", String.valueOf(width) + "/" + String.valueOf(height));
        Log.e("TextView size", String.valueOf(tv_chatContent.getWidth()) + "/"
                + String.valueOf(tv_chatContent.getHeight()));
        // The width is capped at the layout's current width so long text wraps, and the height is
        // left unconstrained for measuring. The bitmap still uses the earlier width and height.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.UNSPECIFIED);
        tv_chatContent.measure(measuredWidth, measuredHeight);
        chatLayout.measure(measuredWidth, measuredHeight);
        chatLayout.layout(0, 0, chatLayout.getMeasuredWidth(),
                chatLayout.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        chatLayout.draw(c);
        Log.e("Measure size", String.valueOf(measuredWidth) + "/"
                + String.valueOf(measuredHeight));
        return b;
    }

    MojiInputLayout mojiInputLayout;

    /**
     * Reads the editor SDK's API key off the main thread, and only while the fragment's UI is
     * active. Otherwise it returns an empty string.
     */
    class ApiKeyReader extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            if (isFragmentUIActive()) {
                result = SDKUtils.getApiKey(getActivity());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
