/*
 * Start screen offering sign-in and sign-up, both handled by SignActivity. Each button starts it
 * for a result with a flag telling which mode to open. When it returns result code 200 carrying a
 * user parcelable under Extra.USER, the screen moves on to UserInfoFragment for that user. On
 * resume it sets the home colours on HomeActivity's bottom navigation.
 */
package ru.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ru.BaseFragment;
import ru.R;
import ru.enums.Extra;
import ru.ui.home.sign.SignActivity;

public class EntranceFragment extends BaseFragment {

    @BindView(R.id.iv_bg)
    ImageView ivBg;

    public EntranceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_entrance, container, false);
        ButterKnife.bind(this, v);
        Glide.with(this).load(R.drawable.background_main_e_1)
                .apply(new RequestOptions()
                        .centerCrop())
                .into(ivBg);
        return v;
    }

    @Override
    public void onResume() {
        // The cast requires this fragment to be hosted by HomeActivity.
        super.onResume();
        ((HomeActivity) getActivity()).setBottomNavigationViewColor(R.color.navigation_home, R.color.state_menu_home);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with a non-null USER parcelable opens the user screen; any other
        // result leaves this screen in place.
        if (resultCode == 200) {
            if (data.getExtras() != null) {
                if (data.getExtras().getParcelable(Extra.USER.name()) != null) {
                    showFragment(UserInfoFragment.newInstance(data.getExtras().getParcelable(Extra.USER.name())),
                            "", true, false);
                }
            }
        }
    }

    @OnClick(R.id.bt_sing_in)
    public void onSignInClick() {
        Intent signIn = new Intent(getContext(), SignActivity.class);
        Bundle params = new Bundle();
        params.putBoolean(Extra.IS_SIGN_IN.name(), true);
        signIn.putExtras(params);
        // Request code 200 is shared by sign-in and sign-up; only the IS_SIGN_IN flag tells
        // SignActivity which mode to open.
        startActivityForResult(signIn, 200);
    }

    @OnClick(R.id.bt_sing_up)
    public void onSignUpClick() {
        Intent signUp = new Intent(getContext(), SignActivity.class);
        Bundle params = new Bundle();
        params.putBoolean(Extra.IS_SIGN_IN.name(), false);
        signUp.putExtras(params);
        startActivityForResult(signUp, 200);
    }
}
