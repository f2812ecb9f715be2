/*
 * Profile screen showing the user's name, e-mail, phone and round-cropped photo. It first draws
 * the user passed in its arguments, then redraws whenever the view model reports a stored user, so
 * edits saved to Room appear without reopening the screen. The edit button pushes the edit screen
 * onto the back stack.
 */
package ru.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ru.BaseFragment;
import ru.R;
import ru.database.entitys.UserEntity;
import ru.enums.Extra;
import ru.ui.viewmodel.UserDataViewMode;

public class UserInfoFragment extends BaseFragment {

    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    /**
     * The user is passed as a Parcelable in the arguments, so it is still there when the fragment
     * is recreated.
     */
    public static UserInfoFragment newInstance(UserEntity user) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(Extra.USER.name(), user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_info, container, false);
        ButterKnife.bind(this, v);
        // Draws at once from the arguments, since the view model may deliver only later.
        showUser(getArguments().getParcelable(Extra.USER.name()));
        // Scoped to this fragment, so the model and its database source live as long as the
        // fragment does; nulls are filtered there, so showUser never gets one by this path.
        ViewModelProviders.of(this).get(UserDataViewMode.class).getUser()
                .observe(getViewLifecycleOwner(), this::showUser);
        return v;
    }

    private void showUser(UserEntity user) {
        tvName.setText(user.getName());
        tvEmail.setText(user.getEmail());
        tvPhone.setText(user.getPhone());
        Glide.with(this).load(user.getPhoto()).apply(RequestOptions.circleCropTransform()).into(ivUser);
    }

    @OnClick(R.id.bt_edit)
    public void onEditClick() {
        // Uses replace with the back stack, so back returns to this profile.
        showFragment(new EditUserFragment(), "", true, true);
    }
}
