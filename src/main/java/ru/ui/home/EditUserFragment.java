/*
 * Screen for editing the signed-in user's name and photo and for signing out. The user comes from
 * UserDataViewMode as LiveData and fills the form; saving validates the fields, copies them into
 * the entity and sends it via RestRepository, whose LiveData responses are routed to setData.
 * Photos picked from the camera or gallery are JPEG-compressed, Base64-encoded and uploaded
 * through uploadUserPhotoRest. Sign-out wipes local data through DataRepository, whose onDone
 * callback replaces this screen with EntranceFragment.
 */
package ru.ui.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.pinball83.maskededittext.MaskedEditText;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.BaseFragment;
import ru.R;
import ru.database.DataRepository;
import ru.database.entitys.UserEntity;
import ru.enums.TypeResponse;
import ru.ixtero.RestRepository;
import ru.ixtero.model.ObjectResponse;
import ru.ixtero.model.personalarea.UploadPhoto;
import ru.ui.viewmodel.UserDataViewMode;

public class EditUserFragment extends BaseFragment implements DataRepository.dbCallback {

    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private static final int FROM_CAMERA_REQUEST = 300;
    private static final int FROM_GALLERY_REQUEST = 23;

    @BindView(R.id.emailTextInputEditText)
    TextInputEditText etEmail;
    @BindView(R.id.etphone)
    MaskedEditText etPhone;
    @BindView(R.id.namelTextInputEditText)
    TextInputEditText etName;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_user_icon)
    TextView tvUserIcon;
    @BindView(R.id.phoneTextInputLayout)
    TextInputLayout tlPhone;
    @BindView(R.id.emailTextInputLayout)
    TextInputLayout tlEmail;
    @BindView(R.id.nameTextInputLayout)
    TextInputLayout tlName;
    @BindView(R.id.tb)
    MaterialToolbar toolBar;


    /**
     * Last user received from the view model; null until the first emission, and both save and
     * photo upload do nothing with the server while it is null.
     */
    UserEntity userEntity;
    UserDataViewMode userDataViewMode;

    public EditUserFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_user, container, false);
        ButterKnife.bind(this, v);
        toolBar.setTitle(getString(R.string.edit_user_title));
        userDataViewMode = ViewModelProviders.of(this).get(UserDataViewMode.class);
        userDataViewMode.getUser().observe(this, this::updateUserUi);
        // Email and phone are display-only here, so only the name is user-editable before saving.
        etEmail.setEnabled(false);
        etPhone.setEnabled(false);
        toolBar.setNavigationOnClickListener(v1 -> finish());
        tvUserIcon.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        toolBar.setTitle(getString(R.string.edit_user_title));
    }

    private void updateUserUi(UserEntity userEntity) {
        this.userEntity = userEntity;
        etEmail.setText(userEntity.getEmail());
        etName.setText(userEntity.getName());
        etPhone.setMaskedText(userEntity.getPhone());
        updateUserPhotoUi(userEntity.getPhoto());
    }

    private void updateUserPhotoUi(String photo) {
        if (!TextUtils.isEmpty(photo)) {
            tvUserIcon.setVisibility(View.GONE);
            // Clears Glide's memory cache and skips both caches so the photo is reloaded from its
            // source rather than from a cached copy.
            Glide.get(getActivity()).clearMemory();
            Glide.with(this)
                    .load(photo)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivUser);
        } else
            tvUserIcon.setVisibility(View.GONE);
    }

    private void setData(ObjectResponse data) {
        switch (data.getNetworkStatus()) {
            case LOADING:
                // Photo uploads show the progress bar themselves before encoding, so their loading
                // state is not shown again here.
                if (data.getTypeResponse() != TypeResponse.UPLOAD_USER_PHOTO)
                    showProgressBar();
                break;
            case SUCCESS:
                hideProgressBar();
                switch (data.getTypeResponse()) {
                    case UPLOAD_USER_PHOTO:
                        if (data.getObject() != null) {
                            UploadPhoto uploadPhoto = (UploadPhoto) data.getObject();
                            updateUserPhotoUi(uploadPhoto.getPhoto());
                        }
                        break;
                    case UPDATE_USER_DATA:
                        // A successful profile update closes the screen.
                        finish();
                        break;
                }
                break;
            case ERROR:
                hideProgressBar();
                break;

        }
    }

    private void selectStorage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The index matches the item order in R.array.editPhoto: 0 opens the gallery, 1 the
        // camera.
        builder.setItems(R.array.editPhoto, (dialog, which) -> {
            switch (which) {
                case 0:
                    openGallery();
                    break;
                case 1:
                    openCamera();
                    break;
                default:
                    break;
            }
        });
        builder.create().show();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, FROM_CAMERA_REQUEST);
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, FROM_GALLERY_REQUEST);
    }

    @OnClick(R.id.iv_user)
    public void onUserIconClick() {
        selectStorage();
    }

    @OnClick(R.id.bt_save)
    public void onSaveClick() {
        // Validation runs first; if the user has not been loaded yet nothing is sent even when the
        // form is valid.
        if (validation()) {
            if (userEntity != null) {
                userEntity.setEmail(etEmail.getText().toString());
                userEntity.setName(etName.getText().toString());
                // Stores the phone without mask characters, the same form that validation checks.
                userEntity.setPhone(etPhone.getUnmaskedText());
                RestRepository.getInstance()
                        .updateUserData(userEntity)
                        .observe(this, this::setData);
            }
        }
    }

    @OnClick(R.id.bt_out)
    public void onOutClick() {
        logOut();
    }

    /**
     * Every check runs and later failures overwrite earlier messages on the same layout; for
     * example an empty email fails both the empty check and the email pattern, so the
     * invalid-email text is the one shown.
     */
    private boolean validation() {
        boolean result = true;
        tlName.setErrorEnabled(false);
        tlEmail.setErrorEnabled(false);
        tlPhone.setErrorEnabled(false);
        if (TextUtils.isEmpty(etName.getText().toString())) {
            tlName.setErrorEnabled(true);
            tlName.setError(getString(R.string.error_empty_name));
            result = false;
        }
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            tlEmail.setErrorEnabled(true);
            tlEmail.setError(getString(R.string.error_empty_email));
            result = false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
            tlEmail.setErrorEnabled(true);
            tlEmail.setError(getString(R.string.error_invalid_email));
            result = false;
        }

        if (TextUtils.isEmpty(etPhone.getUnmaskedText())) {
            tlPhone.setErrorEnabled(true);
            tlPhone.setError(getString(R.string.error_empty_phone));
            result = false;
        }
        if (!Patterns.PHONE.matcher(etPhone.getUnmaskedText()).matches()) {
            tlPhone.setErrorEnabled(true);
            tlPhone.setError(getString(R.string.error_invalid_phone));
            result = false;
        }
        if (!TextUtils.isEmpty(etPhone.getUnmaskedText())) {
            // Besides the pattern, an entered phone must be exactly 10 digits without the mask,
            // e.g. "9001234567" passes.
            if (etPhone.getUnmaskedText().length() != 10) {
                tlPhone.setErrorEnabled(true);
                tlPhone.setError(getString(R.string.error_invalid_phone));
                result = false;
            }
        }
        return result;
    }

    private void logOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sing_out_message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Passes this fragment as the callback, so onDone runs once the local data is wiped.
            DataRepository.getInstance().nukeAll(this);
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FROM_CAMERA_REQUEST:
                if (data != null) {
                    Bitmap photo = null;
                    if (data.getExtras() != null) {
                        // The camera returns its image as a Bitmap under the "data" extra; no
                        // upload starts when it is missing.
                        photo = (Bitmap) data.getExtras().get("data");
                    }
                    if (photo != null)
                        uploadPhoto(photo);
                }
                break;
            case FROM_GALLERY_REQUEST:
                Uri selectedImage = null;
                if (data != null) {
                    selectedImage = data.getData();
                }
                if (selectedImage != null) {
                    try {
                        uploadPhoto(selectedImage);

                    } catch (FileNotFoundException e) {
                        // A missing file logs and hides the progress bar shown by uploadPhoto;
                        // other I/O failures propagate unchecked.
                        e.printStackTrace();
                        hideProgressBar();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                }
                break;
        }
    }

    public void uploadPhoto(Uri photo) throws IOException {
        // Progress is shown before any work; it is hidden by uploadGallery on a decode failure, by
        // uploadUserPhotoRest without a user, or by setData on success or error.
        showProgressBar();
        ContentResolver cr = getActivity().getContentResolver();
        InputStream inputStream = cr.openInputStream(photo);
        uploadGallery(inputStream);
        inputStream.close();

    }

    private void uploadGallery(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Decoding consumes the stream; a null bitmap means the content was not a readable image,
        // so the upload is abandoned.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            hideProgressBar();
            return;
        }
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        // reset discards whatever the loop copied, so the upload carries only the JPEG re-encoding
        // of the decoded bitmap at quality 100.
        byteBuffer.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);
        uploadUserPhotoRest(Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT));
    }

    /**
     * Encodes on the calling thread and sends the result straight away.
     */
    public void uploadPhoto(Bitmap photo) {
        showProgressBar();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        uploadUserPhotoRest(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
    }

    class EncodeBase64 extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String encodedImage = "";
            for (Bitmap bitmap : bitmaps) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            hideProgressBar();
            uploadUserPhotoRest(encodedImage);
            return encodedImage;
        }


        @Override
        protected void onPostExecute(String encodedImage) {
            super.onPostExecute(encodedImage);
        }
    }

    public void uploadUserPhotoRest(String encodedString) {
        // Without a loaded user nothing is sent and the progress bar is hidden; otherwise setData
        // handles the response.
        if (userEntity != null) {
            RestRepository.getInstance()
                    .uploadUserPhoto(userEntity, encodedString)
                    .observe(this, this::setData);
        } else
            hideProgressBar();
    }

    @Override
    public void onDone() {
        clearBackStack();
        showFragment(R.id.container, new EntranceFragment(), "", true, false);
    }
}
