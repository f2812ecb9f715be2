/*
 * Main screen whose bottom navigation swaps the container between the services list and a profile
 * screen. The profile branch reads the stored user once from Room. It shows the entrance screen
 * when no user is saved and the user's info otherwise. Every switch clears the back stack first,
 * so pressing back never returns to the previous tab.
 */
package ru.ui.home;

import android.content.res.ColorStateList;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.R;
import ru.database.DataRepository;
import ru.database.entitys.UserEntity;

public class HomeActivity extends AppCompatActivity {
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_services)
                showFragment(new ServicesFragment());
            else
                showProfile();
            return true;
        });
        // On recreation the fragment manager restores the container on its own, so the profile is
        // shown here only on a fresh start.
        if (savedInstanceState == null)
            showProfile();
    }

    private void showProfile() {
        LiveData<UserEntity> user = DataRepository.getInstance().getUser();
        // Removes itself after the first value so that later database writes do not swap the
        // screen again; Room delivers null when the table is empty.
        user.observe(this, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                user.removeObserver(this);
                showFragment(userEntity == null ? new EntranceFragment() : UserInfoFragment.newInstance(userEntity));
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Pops every entry so that screens pushed from the current tab, such as edit, do not stay
        // beneath the new fragment.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Takes color resource ids and applies one background color and one state list to both the
     * icons and the labels.
     */
    public void setBottomNavigationViewColor(int colorRes, int colorStateListRes) {
        bottomNavigationView.setBackgroundColor(getColor(colorRes));
        ColorStateList itemColors = getColorStateList(colorStateListRes);
        bottomNavigationView.setItemIconTintList(itemColors);
        bottomNavigationView.setItemTextColor(itemColors);
    }
}
