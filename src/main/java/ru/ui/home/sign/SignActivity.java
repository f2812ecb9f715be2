/*
 * Sign-in or sign-up form, chosen by a boolean extra; sign-in hides the name and phone fields. On
 * submit each needed field is checked for emptiness, and when all are filled the matching REST
 * call is observed. LOADING disables the button, SUCCESS returns the user to the caller and closes
 * the form, and ERROR shows the server's message under a field.
 */
package ru.ui.home.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.pinball83.maskededittext.MaskedEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.R;
import ru.database.entitys.UserEntity;
import ru.enums.Extra;
import ru.enums.NetworkStatus;
import ru.ixtero.RestRepository;
import ru.ixtero.model.ObjectResponse;

public class SignActivity extends AppCompatActivity {

    @BindView(R.id.nameTextInputLayout)
    TextInputLayout tlName;
    @BindView(R.id.emailTextInputLayout)
    TextInputLayout tlEmail;
    @BindView(R.id.phoneTextInputLayout)
    TextInputLayout tlPhone;
    @BindView(R.id.passwordTextInputLayout)
    TextInputLayout tlPassword;
    @BindView(R.id.bt_sign)
    Button btSign;

    private boolean isSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ButterKnife.bind(this);
        // A missing extra means sign-up.
        isSignIn = getIntent().getBooleanExtra(Extra.IS_SIGN_IN.name(), false);
        btSign.setText(isSignIn ? R.string.sign_in : R.string.sign_up);
        if (isSignIn) {
            tlName.setVisibility(View.GONE);
            tlPhone.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bt_sign)
    public void onSignClick() {
        // Both fields are checked before the branch, so every empty field shows its error in one
        // pass.
        String email = filled(tlEmail, tlEmail.getEditText().getText(), R.string.error_empty_email);
        String password = filled(tlPassword, tlPassword.getEditText().getText(), R.string.error_empty_password);
        if (isSignIn) {
            if (email != null && password != null)
                RestRepository.getInstance().signIn(email, password).observe(this, this::setData);
            return;
        }
        String name = filled(tlName, tlName.getEditText().getText(), R.string.error_empty_name);
        // The phone value is taken without its mask characters.
        String phone = filled(tlPhone, ((MaskedEditText) tlPhone.getEditText()).getUnmaskedText(), R.string.error_empty_phone);
        // All four fields are validated first, so one empty field does not hide the errors on the
        // others.
        if (name != null && email != null && phone != null && password != null)
            RestRepository.getInstance().signUp(name, email, phone, password).observe(this, this::setData);
    }

    /**
     * Sets or clears the layout's error and returns the text, or null when it is empty; clearing
     * removes an error left from an earlier attempt.
     */
    private String filled(TextInputLayout layout, CharSequence text, int error) {
        boolean empty = TextUtils.isEmpty(text);
        layout.setError(empty ? getString(error) : null);
        return empty ? null : text.toString();
    }

    /**
     * An ERROR message is shown under the password field for sign-in and under the e-mail field
     * for sign-up.
     */
    private void setData(ObjectResponse data) {
        // The button is enabled again on both SUCCESS and ERROR, so repeat submits are blocked
        // only while a request is pending.
        btSign.setEnabled(data.getNetworkStatus() != NetworkStatus.LOADING);
        if (data.getNetworkStatus() == NetworkStatus.SUCCESS) {
            // The returned user goes back to the starting activity as a Parcelable extra, with
            // result code 200.
            setResult(200, new Intent().putExtra(Extra.USER.name(), (UserEntity) data.getObject()));
            finish();
        } else if (data.getNetworkStatus() == NetworkStatus.ERROR)
            (isSignIn ? tlPassword : tlEmail).setError(String.valueOf(data.getObject()));
    }
}
