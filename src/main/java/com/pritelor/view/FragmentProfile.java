/*
 * Shows and edits the signed-in user's profile and app settings: display name, status, avatar,
 * password, passcode and several on/off switches. onCreateView inflates the layout once and keeps
 * it in mView, then calls displayUserProfile, which binds the views through updateUI, loads the
 * avatar and attaches the editor listeners. onResume calls updateUI again, so the switches and the
 * passcode label follow the stored values each time the screen returns. Most switches write local
 * booleans through AppCommon, while the allow-search switch and the profile edits go to the
 * current user record on the server. A new avatar travels from selectImage through
 * onActivityResult to updateImageView, which parks the bitmap in avatarBitmap for
 * updateUserProfile to upload and then clear.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class FragmentProfile extends BaseFragment
{
    /**
     * Tag used for the log line in onActivityResult.
     */
    final public static String MY_TAG = "FragmentProfile";

    // UI
    Bitmap avatarBitmap;
    /**
     * mImgAvatar is the large picture that shows the avatar, and mBtnChangeAvatar is the smaller
     * button that opens the image picker.
     */
    ImageView mImgAvatar;
    ImageButton mBtnChangeAvatar;
    EditText ed_displayName, ed_status;
    TextView tv_displayName, tv_status;
    Switch sw_allow_search;
    boolean isEditing;
    final int PIC_CROP = 2;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay
     * public and empty of required arguments.
     */
    public FragmentProfile()
    {
    }

    // Update UI
    void updateUI(View view)
    {
        // Avatar
        mImgAvatar = (ImageView) view.findViewById(R.id.img_bigImage);
        // updateUI looks up every view in the given layout, copies stored values into them and
        // attaches fresh listeners. It runs on first inflate and again on every resume, so text
        // typed but not saved is replaced by the user's stored name and status.
        mBtnChangeAvatar = (ImageButton) view.findViewById(R.id.img_user_avatar);
        // Every clickable view gets its own OnClick instance, and all of them share the switch on
        // view id below.
        mBtnChangeAvatar.setOnClickListener(new OnClick());

        tv_displayName = (TextView) view.findViewById(R.id.tv_display_name);
        tv_status = (TextView) view.findViewById(R.id.tv_status);

        ed_displayName = (EditText) view.findViewById(R.id.ed_display_name);
        ed_status = (EditText) view.findViewById(R.id.ed_status);

        // Get my display name
        ed_displayName.setText(UserManager.currentUser.getDisplayName());
        // The status field is only written when a status exists, so a null status leaves whatever
        // the field already shows.
        if (UserManager.currentUser.getStatus() != null) {
            ed_status.setText(UserManager.currentUser.getStatus());
        }

        // Screen title
        TextView tv_profile = (TextView) view.findViewById(R.id.tv_profile);

        TextView tv_settings = (TextView) view.findViewById(R.id.tv_settings);
        TextView tv_self_destruction = (TextView) view.findViewById(R.id.tv_self_destruction);
        TextView tv_message_encryption = (TextView) view.findViewById(R.id.tv_message_encryption);
        TextView tv_allow_search = (TextView) view.findViewById(R.id.tv_allow_search);

        Switch sw_self_destruction = (Switch) view.findViewById(R.id.sw_self_destruction);
        sw_allow_search = (Switch) view.findViewById(R.id.sw_allow_search);
        Switch sw_encrypt_message = (Switch) view.findViewById(R.id.sw_message_encryption);
        Switch sw_save_image = (Switch) view.findViewById(R.id.sw_save_image);

        Switch sw_message_preview = (Switch) view.findViewById(R.id.sw_message_preview);
        Switch sw_passcode = (Switch) view.findViewById(R.id.sw_passcode);
        Button btn_passcode = (Button) view.findViewById(R.id.btn_passcode);
        Button btn_lifetime = (Button) view.findViewById(R.id.btn_lifetime);

        btn_passcode.setOnClickListener(new OnClick());
        btn_lifetime.setOnClickListener(new OnClick());

        // The sticker market button is wired by id without keeping a field, since nothing else
        // touches it.
        view.findViewById(R.id.btn_sticker_market).setOnClickListener(new OnClick());

        // Passcode button label depends on whether a passcode is stored
        if (AppCommon.getString(Constants.keyPasscode) != null && !AppCommon.getString(Constants.keyPasscode).equals("")) {
            btn_passcode.setText(R.string.settings_change_passcode);
        }
        else {
            btn_passcode.setText(R.string.settings_set_passcode);
        }

        // Color text
        sw_encrypt_message.setTextColor(Color.WHITE);
        sw_self_destruction.setTextColor(Color.WHITE);
        sw_allow_search.setTextColor(Color.WHITE);
        sw_save_image.setTextColor(Color.WHITE);
        sw_passcode.setTextColor(Color.WHITE);
        sw_message_preview.setTextColor(Color.WHITE);

        // Self-destruction
        sw_self_destruction.setChecked(AppCommon.getBoolean(Constants.keySelfDestruction));
        // Each switch is set from storage before its listener is attached, so this call's listener
        // does not write the initial state back. The self-destruction choice lives only in local
        // storage and is rewritten on every toggle.
        sw_self_destruction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppCommon.storeBoolean(isChecked, Constants.keySelfDestruction);
            }
        });


        // Allow search
        sw_allow_search.setChecked(UserManager.currentUser.allowSearch());
        // Unlike the other switches, this flag is stored on the user record. Each toggle saves
        // that record to the server in the background, and no callback is passed.
        sw_allow_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserManager.currentUser.setAllowSearch(isChecked);
                UserManager.currentUser.saveInBackground();
            }
        });


        // Message encryption
        sw_encrypt_message.setChecked(AppCommon.getBoolean(Constants.keyTextToImage));
        // The message-encryption switch reads and writes the keyTextToImage preference.
        sw_encrypt_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppCommon.storeBoolean(isChecked, Constants.keyTextToImage);
            }
        });

        // Save image to media
        sw_save_image.setChecked(AppCommon.getBoolean(Constants.keyAutoSaveImage));
        sw_save_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppCommon.storeBoolean(isChecked, Constants.keyAutoSaveImage);
            }
        });

        // Message preview
        sw_message_preview.setChecked(AppCommon.getBoolean(Constants.keyMessagePreview));
        sw_message_preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppCommon.storeBoolean(isChecked, Constants.keyMessagePreview);
            }
        });

        // passcode
        sw_passcode.setChecked(AppCommon.getBoolean(Constants.keyOnOffPasscode));
        // Turning the switch off only stores false, and any stored passcode is kept.
        sw_passcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppCommon.storeBoolean(isChecked, Constants.keyOnOffPasscode);
                // With no passcode stored yet, null or empty as the button label treats it, the
                // passcode screen opens to set one.
                if (isChecked) {
                    String storedPasscode = AppCommon.getString(Constants.keyPasscode);
                    if (storedPasscode == null || storedPasscode.isEmpty()) {
                        openPasscodeView();
                    }
                }
            }
        });

        // Hide change password line if using social account
        PFUser user = (PFUser)PFUser.getCurrentUser();
        if (user.isSocialAccount()) {
            // mView is used here rather than the view parameter, and every shown caller passes
            // mView, so both name the same layout.
            mView.findViewById(R.id.lnChangePW).setVisibility(View.GONE);
        }
        // The listener is attached even when the row is hidden, and a GONE row cannot be clicked.
        mView.findViewById(R.id.lnChangePW).setOnClickListener(new OnClick());
    }

    private void handleTextChanged()
    {
        // The filter keeps a leading "@" on the display name. Returning "" rejects the change,
        // returning null accepts it, and any other string replaces the typed text.
        InputFilter filter = new InputFilter()
        {
            // The prefix that is restored or put in front of the first typed character.
            String originalText = "@";

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Any input containing a space is dropped whole, so pasting "a b" adds nothing.
                if (source.toString().contains(" ")) {
                    return "";
                }

                // Deleting the first character is replaced by "@". With "@bob", a delete over 0..1
                // puts "@" back and the text stays "@bob".
                if (start==end && dend == 1) //remove
                {
                    return originalText;
                }
                else if (end == 1) //insert
                {
                    // A single character inserted at position 0 gets the prefix only when the
                    // field is empty. Typing "b" into an empty field gives "@b", and at the start
                    // of "@bob" it is rejected.
                    if (dend == 0) //start
                    {
                        if (ed_displayName.getText().toString().isEmpty()) {
                            return originalText + source.toString();
                        }
                        else {
                            return "";
                        }
                    }
                    else if (dend == dest.toString().length() && dstart != dend) //move
                    {
                        // A selection that runs to the end of the text, replaced by one character,
                        // is rebuilt with the prefix. Selecting all of "@bob" and typing "x" gives
                        // "@x".
                        return originalText + source.toString();
                    }
                }
                // Accept the input unchanged
                return null;
            }
        };
        // setFilters replaces the field's whole filter array, including any length limit set in
        // the layout.
        ed_displayName.setFilters(new InputFilter[]{filter});
    }

    /**
     * Binds the views and then loads the avatar and attaches the Done handlers for both text
     * fields. It needs the layout to hold the pbLoading progress view.
     */
    void displayUserProfile(final View view)
    {
        updateUI(view);

        // In case image url is empty
        String imageUrl = UserManager.currentUser.getPictureUrl();
        // With an empty URL the view is switched to CENTER_CROP before the load. With a URL, the
        // layout's own scale type is kept.
        if (imageUrl.isEmpty()) {
            mImgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Load avatar image
        ImageManager.displayImage(imageUrl, mImgAvatar, new CompletionHandler()
        {
            // The progress view is hidden only here, so it stays visible until the loader reports
            // a bitmap.
            @Override
            public void downloadImageComplete(Bitmap bitmap)
            {
                super.downloadImageComplete(bitmap);
                mImgAvatar.setImageBitmap(bitmap);

                // Stop progress view
                view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            } // downloadImageComplete
        });

        // On Done, an empty name is reverted to the stored name and nothing is saved. Otherwise
        // the keyboard is hidden and the whole profile is sent. Returning false leaves the action
        // unconsumed, so the editor's default Done handling still runs.
        ed_displayName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (v.getText().toString().equals("")) {
                        v.setText(UserManager.currentUser.getDisplayName());
                    }
                    else {
                        Utility.showKeyboard(ed_displayName, false);

                        // Update display name
                        updateUserProfile();


                    }
                }
                return false;
            } // onEditorAction
        });

        // Both branches save. An empty status is first reverted to the stored status, which may be
        // null and then shows empty, and the profile is sent anyway.
        ed_status.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (v.getText().toString().equals("")) {
                        v.setText(UserManager.currentUser.getStatus());

                        // Update profile
                        updateUserProfile();
                    }
                    else {
                        Utility.showKeyboard(ed_displayName, false);



                        // Update status
                        updateUserProfile();
                    }
                }
                return false;
            } // onEditorAction
        });
    }

    /**
     * Sends the display name, status and any pending avatar together, so a change to any one of
     * them also resends the other two. The name is checked locally, then for uniqueness on the
     * server, and only then is the update issued. The blocking dialog shown here is hidden on
     * every later path: name taken, lookup error, or update finished.
     */
    private void updateUserProfile()
    {
        if (AppCommon.isValidUserName(ed_displayName.getText().toString()) == false) {
            // An invalid name stops here before the dialog is shown, and avatarBitmap stays set
            // until a later update clears it.
            ToastUtils.showToastLong(getActivity(), "User name is invalid");
        }
        else {
            // Send request
            Utility.showDialog(getActivity(), "Updating...", false);

            final PFUser currentUser = (PFUser) PFUser.getCurrentUser();
            final String oldUserName = currentUser.getUsername();

            ServiceManager.checkUserName(ed_displayName.getText().toString(), new ParseHandler()
            {
                @Override
                public void done(Object foundObject, ParseException e)
                {
                    PFUser user = (PFUser) foundObject;

                    // A match that is the current user's own record is allowed, so resubmitting an
                    // unchanged name passes. A null result means the name is free.
                    if (user != null && !user.getObjectId().equals(currentUser.getObjectId())) {
                        ToastUtils.showToastLong(getActivity(), "Username is already in use");
                        Utility.hideDialog();
                    }
                    else {
                        // The lookup error is checked only after the ownership test, so a match
                        // found for another user is reported ahead of any error.
                        if (e != null) {
                            Utility.hideDialog();
                            ToastUtils.showToastLong(getActivity(), e.getMessage());
                        }
                        else {
                            // avatarBitmap is null unless a picture was picked since the last
                            // completed update.
                            ServiceManager.updateUserProfile(avatarBitmap, ed_displayName.getText().toString(), ed_status.getText().toString(), new ParseHandler() {
                                @Override
                                public void done(Object object, ParseException e) {
                                    // On failure, both the username and the display name are set
                                    // from the username captured before the request.
                                    if (e != null) {
                                        // Restore the old user name
                                        currentUser.setUsername(oldUserName);
                                        currentUser.setDisplayName(oldUserName);

                                        ToastUtils.showToastLong(getActivity(), e.getMessage());
                                    }
                                    else {
                                        // Broadcast this event
                                        LocalBroadcastManager.getInstance(getActivity()).
                                                sendBroadcast(new Intent(Constants.EventRefreshUserProfile));
                                    }

                                    // Reset image
                                    avatarBitmap = null;

                                    // The pending avatar is cleared after either outcome, so a
                                    // failed upload is not retried automatically. Local receivers
                                    // registered for EventRefreshUserProfile hear only about
                                    // successful updates.
                                    Utility.hideDialog();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when both entries are non-empty and equal, and shows a toast naming the
     * first failed rule. For example, "abc" and "abd" gives the mismatch toast and false.
     */
    private boolean validateInfo(String password, String confirmPW)
    {
        boolean valid = false;
        if (password.isEmpty() || confirmPW.isEmpty()) {
            ToastUtils.showToastLong(getActivity(), "Make sure you fill out all of the information");
        }
        else if (password.equals(confirmPW)==false) {
            ToastUtils.showToastLong(getActivity(), "Confirm password does not match");
        }
        else {
            valid = true;
        }

        return valid;
    }

    /**
     * Closes any progress dialog before showing a two-field password prompt. Validation runs after
     * OK, and by then the standard AlertDialog has already closed, so a failed check means
     * reopening the prompt.
     */
    private void changePassword()
    {
        Utility.hideDialog();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Change password");

        View mLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_change_password, null);
        final EditText mEdittextPassword = (EditText) mLayout.findViewById(R.id.edPassword);
        final EditText mEdittextConfirmPW = (EditText) mLayout.findViewById(R.id.edConfirmPW);
        mEdittextPassword.requestFocus();

        alert.setView(mLayout);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String password = mEdittextPassword.getText().toString();
                String confirmPW = mEdittextConfirmPW.getText().toString();
                if (validateInfo(password, confirmPW)) {
                    PFUser user = (PFUser) PFUser.getCurrentUser();
                    // The new password is set on the local user and then saved. Only a failure
                    // shows a toast, and success is silent apart from the dialog closing.
                    user.setPassword(password);

                    // show progress
                    Utility.showDialog(getActivity(), "Updating...", false);
                    user.saveInBackground(new SaveCallback()
                    {
                        @Override
                        public void done(ParseException arg0)
                        {
                            Utility.hideDialog();

                            if (arg0 != null) {
                                ToastUtils.showToastLong(getActivity(), arg0.getMessage());
                            }
                        }
                    });
                }
            }
        });

        // Cancel adds nothing beyond the dialog's default dismissal.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        alert.show();
    }


    /**
     * Opens the passcode screen with passcode_type 3 when no passcode is stored, including an
     * empty one, and 2 otherwise. passcode_beback is always true.
     */
    private void openPasscodeView()
    {
        Intent intent = new Intent(getActivity(), PassCodeActivity.class);

        int flag;
        String storedPasscode = AppCommon.getString(Constants.keyPasscode);
        if (storedPasscode == null || storedPasscode.equals("")) {
            flag = 3;
        }
        else {
            flag = 2;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("passcode_type", flag);
        bundle.putBoolean("passcode_beback", true);
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
        // The fade transition must follow startActivity to apply to this launch.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Branches by comparing the chosen label text, so each string in items must match the string
     * it is checked against. Both capture paths set keyOnTakingImage to true before handing off to
     * another app.
     */
    private void selectImage()
    {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Image");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Take Photo")) {
                    AppCommon.storeBoolean(true, Constants.keyOnTakingImage);

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 11 marks a camera result in onActivityResult.
                    startActivityForResult(takePictureIntent, 11);
                }
                else if (items[item].equals("Choose from Library")) {
                    AppCommon.storeBoolean(true, Constants.keyOnTakingImage);

                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 12 marks a gallery result in onActivityResult.
                    startActivityForResult(intent, 12);
                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * One listener class serves every button, and it dispatches on view id. An id that is not
     * listed does nothing.
     */
    private class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.img_user_avatar:
                    selectImage();
                    break;

                case R.id.lnChangePW:
                    changePassword();
                    break;

                case R.id.btn_passcode:
                    // The passcode button does nothing while the passcode switch is off.
                    boolean onPasscode = AppCommon.getBoolean(Constants.keyOnOffPasscode);
                    if (onPasscode) {
                        openPasscodeView();
                    }
                    break;

                case R.id.btn_lifetime:
                    openFragment(new FragmentMessageLifeTime(), "FragmentMessageLifeTime");
                    break;

                case R.id.btn_sticker_market:
                    openFragment(new FragmentStickerPackages(false), "FragmentStickerPackages");
                    break;
            }
        }
    } // OnClick

    @Override
    public void leftHeaderButtonClick()
    {
        // The left header button opens or closes the side menu.
        toggleMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Reapplies stored settings each time the fragment returns, for example after the passcode
        // screen closes.
        super.onResume();

        // Update ui
        updateUI(mView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null container means there is no parent to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        // Reuse the already inflated view
        if (mView != null) {
            // The view kept from an earlier call must be detached from its old parent first,
            // because a view with a parent cannot be added to another one.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        else {
            mView = inflater.inflate(R.layout.fragment_profile, container, false);
            // Profile loading and header setup run only on first inflate, while the tab bar and
            // title below are applied on every call.
            displayUserProfile(mView);

            initViewHeader();
        }

        // Show tab bar
        showTabbar();

        // Set title
        setTitle(R.string.Profile);

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(MY_TAG, "onActivityResult");

        // Cancelled or failed picks are ignored, and so is any request code other than 11 or 12.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 11 || requestCode == 12) {
                if (requestCode == 11) {
                    imageFromCamera(resultCode, data);
                }
                else {
                    imageFromGallery(resultCode, data);
                }
            }
        }
    }

    /**
     * Keeps the full bitmap in avatarBitmap for upload, shows a center-cropped copy at twice
     * kUserIconSize on each side, and immediately starts a profile update with the current name
     * and status.
     */
    private void updateImageView(Bitmap newImage)
    {
        avatarBitmap = newImage;
        mImgAvatar.setImageBitmap(AppCommon.scaleCenterCrop(newImage, Constants.kUserIconSize * 2, Constants.kUserIconSize * 2));

        updateUserProfile();
    }

    /**
     * Rotates any bitmap wider than it is tall by 90 degrees clockwise, so a 640x480 image becomes
     * 480x640. Square and portrait images are returned unchanged. Passing true asks createBitmap
     * to filter the rotated pixels.
     */
    public Bitmap fixOrientation(Bitmap bitmap)
    {
        if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private void imageFromCamera(int resultCode, Intent data)
    {
        // Without an output URI, the camera returns only a small thumbnail in the "data" extra,
        // and that thumbnail is what gets uploaded.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        bitmap = fixOrientation(bitmap);
        updateImageView(bitmap);
    }

    private void imageFromGallery(int resultCode, Intent data)
    {
        // Finds the picked image's file path through the MediaStore DATA column and decodes that
        // file.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Resolve the file path of the picked image
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // A pick with no row, no file path or no decodable image is ignored like a failed pick.
        if (cursor == null) {
            return;
        }
        String filePath = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        // The cursor is closed before decoding, and only the path string read from it is needed
        // after this.
        cursor.close();

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            updateImageView(bitmap);
        }
    }
}
