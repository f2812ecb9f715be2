package ru.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pinball83.maskededittext.MaskedEditText;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.App;
import ru.R;
import ru.database.DataRepository;
import ru.enums.Extra;
import ru.ixtero.RestRepository;
import ru.ui.home.sign.SignActivity;
import salon.SalonServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeActivityTest {
    private static SalonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SalonServer(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newApp() {
        ReflectionHelpers.setStaticField(DataRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(RestRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void startShowsEntranceWithColouredNavigation() {
        HomeActivity home = start();
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_bg)).getDrawable() != null);
        assertTrue(home.findViewById(R.id.bt_sing_in).isShown() && home.findViewById(R.id.bt_sing_up).isShown());
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertEquals(home.getColor(R.color.navigation_home), ((ColorDrawable) navigation.getBackground()).getColor());
        assertEquals(home.getColorStateList(R.color.state_menu_home), navigation.getItemIconTintList());
    }

    @Test
    public void signUpShowsProfileAndRefusesTakenEmail() {
        HomeActivity home = signedIn("anna@salon.ru");
        assertEquals("anna@salon.ru", text(home, R.id.tv_email));
        SignActivity again = fill(new Intent(home, SignActivity.class), "Анна", "anna@salon.ru", "secret");
        waitFor(() -> text(again, R.id.tv_error).equals("Этот e-mail уже занят"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() {
        SignActivity sign = fill(new Intent(App.getContext(), SignActivity.class), "", "empty@salon.ru", "secret");
        assertEquals(sign.getString(R.string.error_empty_name), ((TextInputLayout) sign.findViewById(R.id.nameTextInputLayout)).getError());
        assertTrue(sign.findViewById(R.id.bt_sign).isEnabled());
        assertNull(server.user("empty@salon.ru"));
    }

    @Test
    public void signInChecksPassword() {
        SignActivity signUp = fill(new Intent(App.getContext(), SignActivity.class), "Ольга", "olga@salon.ru", "secret");
        waitFor(signUp::isFinishing);
        boolean[] wiped = {false};
        DataRepository.getInstance().nukeAll(() -> wiped[0] = true);
        waitFor(() -> wiped[0]);
        HomeActivity home = start();
        home.findViewById(R.id.bt_sing_in).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        SignActivity wrong = fill(intent, "", "olga@salon.ru", "wrong");
        waitFor(() -> text(wrong, R.id.tv_error).equals("Неверный e-mail или пароль"));
        assertFalse(wrong.isFinishing());
        SignActivity right = fill(intent, "", "olga@salon.ru", "secret");
        waitFor(right::isFinishing);
        shadowOf(home).receiveResult(intent, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        waitFor(() -> fragment(home) instanceof UserInfoFragment && text(home, R.id.tv_name).equals("Ольга"));
    }

    @Test
    public void profileShowsStoredUserAndOpensEditScreen() {
        signedIn("ivan@salon.ru");
        HomeActivity home = start(UserInfoFragment.class);
        assertEquals("Анна ivan@salon.ru 9991234567", text(home, R.id.tv_name) + " " + text(home, R.id.tv_email) + " " + text(home, R.id.tv_phone));
        home.findViewById(R.id.bt_edit).performClick();
        waitFor(() -> fragment(home) instanceof EditUserFragment && text(home, R.id.namelTextInputEditText).equals("Анна"));
        assertEquals("+7 (999) 123-45-67", text(home, R.id.etphone));
        assertFalse(home.findViewById(R.id.emailTextInputEditText).isEnabled() || home.findViewById(R.id.etphone).isEnabled());
    }

    @Test
    public void savedNameShowsOnProfileAndServer() {
        HomeActivity home = editScreen("petr@salon.ru");
        ((TextView) home.findViewById(R.id.namelTextInputEditText)).setText("Пётр");
        home.findViewById(R.id.bt_save).performClick();
        waitFor(() -> fragment(home) instanceof UserInfoFragment && text(home, R.id.tv_name).equals("Пётр"));
        assertEquals("Пётр", server.user("petr@salon.ru").get("name").getAsString());
    }

    @Test
    public void validationMarksEachBadField() {
        HomeActivity home = editScreen("lena@salon.ru");
        ((TextView) home.findViewById(R.id.namelTextInputEditText)).setText("");
        ((TextView) home.findViewById(R.id.emailTextInputEditText)).setText("lena@");
        ((MaskedEditText) home.findViewById(R.id.etphone)).setMaskedText("12345");
        home.findViewById(R.id.bt_save).performClick();
        assertEquals(home.getString(R.string.error_empty_name), error(home, R.id.nameTextInputLayout));
        assertEquals(home.getString(R.string.error_invalid_email), error(home, R.id.emailTextInputLayout));
        assertEquals(home.getString(R.string.error_invalid_phone), error(home, R.id.phoneTextInputLayout));
        assertTrue(fragment(home) instanceof EditUserFragment);
        assertEquals("Анна", server.user("lena@salon.ru").get("name").getAsString());
    }

    @Test
    public void galleryImageBecomesUserPhoto() {
        Uri image = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(App.getContext().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg.toByteArray()));
        choosePhoto("gallery@salon.ru", 0, Intent.ACTION_PICK, new Intent().setData(image));
    }

    @Test
    public void cameraBitmapBecomesUserPhoto() {
        HomeActivity home = choosePhoto("camera@salon.ru", 1, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        home.onBackPressed();
        waitFor(() -> fragment(home) instanceof UserInfoFragment && ((ImageView) home.findViewById(R.id.iv_user)).getDrawable() != null);
    }

    @Test
    public void logOutShowsEntranceWithoutWayBack() {
        HomeActivity home = editScreen("out@salon.ru");
        home.findViewById(R.id.bt_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment(home) instanceof EntranceFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        start();
    }

    @Test
    public void servicesShowEveryServiceWithItsPriceLabel() {
        RecyclerView list = services();
        String[] rows = {"Женская стрижка 1500 р. 60 мин.", "Мужская стрижка 700 р. 30 мин.",
                "Окрашивание в один тон 2500 - 4000 р. 120 мин.", "Мелирование от 500 р. 90 мин."};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], text(row, R.id.tv_service_title) + " " + text(row, R.id.tv_service_price) + " " + text(row, R.id.tv_service_time));
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, row.findViewById(R.id.iv_info).getVisibility());
        }
    }

    @Test
    public void tappingRowsKeepsTheirTotal() {
        RecyclerView list = services();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("Итого: 2200 р.", text(list.getRootView(), R.id.tv_total));
        list.getChildAt(0).performClick();
        assertEquals("Итого: 700 р.", text(list.getRootView(), R.id.tv_total));
        assertFalse(((Checkable) list.getChildAt(0)).isChecked());
        assertTrue(((Checkable) list.getChildAt(1)).isChecked());
    }

    @Test
    public void longPressShowsDescriptionOnlyWhenThereIsOne() {
        RecyclerView list = services();
        assertFalse(list.getChildAt(3).performLongClick());
        assertNull(ShadowDialog.getLatestDialog());
        list.getChildAt(0).performLongClick();
        assertEquals("Мытьё, стрижка и укладка", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    private static HomeActivity start() {
        return start(EntranceFragment.class);
    }

    private static HomeActivity start(Class<? extends Fragment> shown) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> shown.isInstance(fragment(home)));
        return home;
    }

    private static HomeActivity signedIn(String email) {
        HomeActivity home = start();
        home.findViewById(R.id.bt_sing_up).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        SignActivity sign = fill(intent, "Анна", email, "secret");
        waitFor(sign::isFinishing);
        assertEquals(200, shadowOf(sign).getResultCode());
        shadowOf(home).receiveResult(intent, 200, shadowOf(sign).getResultIntent());
        waitFor(() -> fragment(home) instanceof UserInfoFragment && text(home, R.id.tv_name).equals("Анна"));
        return home;
    }

    private static HomeActivity editScreen(String email) {
        HomeActivity home = signedIn(email);
        home.findViewById(R.id.bt_edit).performClick();
        waitFor(() -> fragment(home) instanceof EditUserFragment && text(home, R.id.namelTextInputEditText).equals("Анна"));
        return home;
    }

    private static HomeActivity choosePhoto(String email, int item, String action, Intent result) {
        HomeActivity home = editScreen(email);
        home.findViewById(R.id.iv_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> server.user(email).has("photo") && ((ImageView) home.findViewById(R.id.iv_user)).getDrawable() != null);
        assertEquals(server.user(email).get("photo").getAsString(), ((EditUserFragment) fragment(home)).userEntity.getPhoto());
        return home;
    }

    private static RecyclerView services() {
        HomeActivity home = start();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_services);
        waitFor(() -> fragment(home) instanceof ServicesFragment && ((RecyclerView) home.findViewById(R.id.rv_services)).getChildCount() == 4);
        return home.findViewById(R.id.rv_services);
    }

    private static SignActivity fill(Intent intent, String name, String email, String password) {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        ((TextView) sign.findViewById(R.id.namelTextInputEditText)).setText(name);
        ((TextView) sign.findViewById(R.id.emailTextInputEditText)).setText(email);
        ((TextView) sign.findViewById(R.id.etphone)).setText("9991234567");
        ((TextView) sign.findViewById(R.id.passwordTextInputEditText)).setText(password);
        sign.findViewById(R.id.bt_sign).performClick();
        return sign;
    }

    private static Fragment fragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
