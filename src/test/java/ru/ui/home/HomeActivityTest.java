/*
 * Robolectric tests that drive the home and sign screens end to end against a local SalonServer
 * and the real Room database. Helpers build activities, fill in and submit the sign form, pass its
 * result back to home, and wait for fragments and views to settle by idling the main looper again
 * and again. Most tests first sign up a fresh e-mail, so that a profile is stored locally before
 * they check profile, edit, photo, log-out or services behaviour.
 */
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
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.App;
import ru.R;
import ru.database.DataRepository;
import ru.ui.home.sign.SignActivity;
import salon.SalonServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static SalonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; tests read stored users back from it to check what the app
        // sent.
        server = new SalonServer(8080);
    }

    @Before
    public void newApp() {
        // Drops the repository singleton so each test builds its database with that test's
        // application context.
        ReflectionHelpers.setStaticField(DataRepository.class, "instance", null);
        // Resets ButterKnife's static debouncing flag so this test's clicks are not dropped
        // because of an earlier click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void startShowsEntranceWithColouredNavigation() {
        // A fresh database holds no user, so home opens on the entrance screen.
        HomeActivity home = start(EntranceFragment.class);
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_bg)).getDrawable() != null);
        assertTrue(home.findViewById(R.id.bt_sing_in).isShown() && home.findViewById(R.id.bt_sing_up).isShown());
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertEquals(home.getColor(R.color.navigation_home), ((ColorDrawable) navigation.getBackground()).getColor());
        assertEquals(home.getColorStateList(R.color.state_menu_home), navigation.getItemIconTintList());
    }

    @Test
    public void signUpRefusesEmptyFieldAndTakenEmail() {
        // A null intent means sign-up mode, and the empty name fails locally with the name error
        // before any request is made.
        SignActivity empty = fill(null, "", "anna@salon.ru", "secret");
        assertEquals(empty.getString(R.string.error_empty_name), error(empty, R.id.nameTextInputLayout));
        // Registers the e-mail so that the next sign-up with it is rejected by the server.
        signedIn("anna@salon.ru");
        SignActivity taken = fill(null, "Анна", "anna@salon.ru", "secret");
        // The server's message appears under the e-mail field and the form stays open.
        waitFor(() -> "Этот e-mail уже занят".equals(error(taken, R.id.emailTextInputLayout)) && !taken.isFinishing());
    }

    @Test
    public void signInChecksPassword() {
        // Signs up first so the server knows the account.
        waitFor(fill(null, "Ольга", "olga@salon.ru", "secret")::isFinishing);
        boolean[] wiped = {false};
        // Wipes the local tables so home shows the entrance screen again instead of the profile.
        DataRepository.getInstance().nukeAll(() -> wiped[0] = true);
        waitFor(() -> wiped[0]);
        HomeActivity home = start(EntranceFragment.class);
        home.findViewById(R.id.bt_sing_in).performClick();
        // Captures the sign-in intent that home sent; it is reused for both attempts and for
        // returning the result.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        SignActivity wrong = fill(intent, "", "olga@salon.ru", "wrong");
        // A wrong password keeps the form open, with the server's message under the password
        // field.
        waitFor(() -> "Неверный e-mail или пароль".equals(error(wrong, R.id.passwordTextInputLayout)) && !wrong.isFinishing());
        finishSign(home, intent, fill(intent, "", "olga@salon.ru", "secret"), "Ольга");
    }

    @Test
    public void profileShowsStoredUserAndOpensEditScreen() {
        signedIn("ivan@salon.ru");
        HomeActivity home = start(UserInfoFragment.class);
        // The profile shows the phone as plain digits, while the edit screen below shows it with
        // the mask.
        assertEquals("Анна ivan@salon.ru 9991234567", text(home, R.id.tv_name) + " " + text(home, R.id.tv_email) + " " + text(home, R.id.tv_phone));
        openEdit(home);
        assertEquals("+7 (999) 123-45-67", text(home, R.id.etphone));
        // The e-mail and phone fields cannot be edited.
        assertFalse(home.findViewById(R.id.emailTextInputEditText).isEnabled() || home.findViewById(R.id.etphone).isEnabled());
    }

    @Test
    public void saveMarksBadFieldsThenShowsNewName() {
        HomeActivity home = openEdit(signedIn("petr@salon.ru"));
        set(home, R.id.namelTextInputEditText, "");
        set(home, R.id.emailTextInputEditText, "petr@");
        set(home, R.id.etphone, "12345");
        // One click validates all three fields and marks each bad one.
        home.findViewById(R.id.bt_save).performClick();
        assertEquals(home.getString(R.string.error_empty_name), error(home, R.id.nameTextInputLayout));
        assertEquals(home.getString(R.string.error_invalid_email), error(home, R.id.emailTextInputLayout));
        assertEquals(home.getString(R.string.error_invalid_phone), error(home, R.id.phoneTextInputLayout));
        set(home, R.id.namelTextInputEditText, "Пётр");
        set(home, R.id.emailTextInputEditText, "petr@salon.ru");
        set(home, R.id.etphone, "9991234567");
        // Runs pending main-thread work, including the debouncer's re-enable, so the next click is
        // not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.bt_save).performClick();
        waitFor(() -> fragment(home) instanceof UserInfoFragment && text(home, R.id.tv_name).equals("Пётр"));
        // The server's copy holds the new name, so the save reached the server and not only Room.
        assertEquals("Пётр", server.user("petr@salon.ru").get("name").getAsString());
    }

    @Test
    public void galleryImageBecomesUserPhotoAndOtherFilesAreSkipped() {
        Uri image = Uri.parse("content://media/external/images/media/1"), text = Uri.parse("content://media/2");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap encoded as JPEG at quality 90, then padded with 100000 zero bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpeg.write(new byte[100000], 0, 100000);
        shadowOf(App.getContext().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg.toByteArray()));
        // A nine-byte stream of zeros under a second URI, which is not an image.
        shadowOf(App.getContext().getContentResolver()).registerInputStream(text, new ByteArrayInputStream(new byte[9]));
        // Picking the non-image through the first chooser item uploads nothing.
        HomeActivity home = choosePhoto(openEdit(signedIn("gallery@salon.ru")), 0, Intent.ACTION_PICK, new Intent().setData(text));
        assertFalse(server.user("gallery@salon.ru").has("photo"));
        choosePhoto(home, 0, Intent.ACTION_PICK, new Intent().setData(image));
        // The real image ends up as the profile photo.
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_user)).getDrawable() != null);
    }

    @Test
    public void cameraBitmapBecomesUserPhoto() {
        // The second chooser item starts the camera, and its result carries the bitmap in the data
        // extra.
        HomeActivity home = choosePhoto(openEdit(signedIn("camera@salon.ru")), 1, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Back returns from edit to the profile, which must now show the photo.
        home.onBackPressed();
        waitFor(() -> fragment(home) instanceof UserInfoFragment && ((ImageView) home.findViewById(R.id.iv_user)).getDrawable() != null);
    }

    @Test
    public void logOutShowsEntranceWithoutWayBack() {
        HomeActivity home = openEdit(signedIn("out@salon.ru"));
        home.findViewById(R.id.bt_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming log-out shows the entrance screen with the back stack emptied.
        waitFor(() -> fragment(home) instanceof EntranceFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        // A new home still opens on the entrance screen, so the local user was cleared.
        start(EntranceFragment.class);
    }

    @Test
    public void servicesShowEveryServiceWithItsPriceLabel() {
        ViewGroup list = services();
        // Expected text for each row is its title, price label and minutes, in response order.
        String[] rows = {"Женская стрижка от 1500 р. 60 мин.", "Мужская стрижка 700 р. 30 мин.", "Окрашивание в один тон 2500 - 4000 р. 120 мин."};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], text(row, R.id.tv_service_title) + " " + text(row, R.id.tv_service_price) + " " + text(row, R.id.tv_service_time));
            // Only the second row hides its info icon.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.iv_info).getVisibility());
        }
    }

    @Test
    public void tappingRowsKeepsTheirTotal() {
        ViewGroup list = services();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Tapping rows priced 1500 and 700 gives 2200; untapping the first leaves 700 and turns
        // its checked state off.
        assertEquals("Итого: 2200 р.", text(list.getRootView(), R.id.tv_total));
        list.getChildAt(0).performClick();
        assertEquals("Итого: 700 р.", text(list.getRootView(), R.id.tv_total));
        assertFalse(((Checkable) list.getChildAt(0)).isChecked());
        assertTrue(((Checkable) list.getChildAt(1)).isChecked());
    }

    @Test
    public void longPressShowsDescriptionOnlyWhenThereIsOne() {
        ViewGroup list = services();
        // A row without a description does not consume the long press and opens no dialog.
        assertFalse(list.getChildAt(1).performLongClick());
        assertNull(ShadowDialog.getLatestDialog());
        list.getChildAt(0).performLongClick();
        assertEquals("Мытьё, стрижка и укладка", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    private static HomeActivity start(Class<? extends Fragment> shown) {
        // setup runs create, start and resume, and the wait lets the asynchronous Room query pick
        // the first fragment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> shown.isInstance(fragment(home)));
        return home;
    }

    /**
     * Signs up the e-mail through the entrance button with a fixed name, phone and password, and
     * returns home once it shows the profile.
     */
    private static HomeActivity signedIn(String email) {
        HomeActivity home = start(EntranceFragment.class);
        home.findViewById(R.id.bt_sing_up).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return finishSign(home, intent, fill(intent, "Анна", email, "secret"), "Анна");
    }

    private static HomeActivity finishSign(HomeActivity home, Intent intent, SignActivity sign, String name) {
        // The sign screen finishes only after SUCCESS, so its result is ready to forward by then.
        waitFor(sign::isFinishing);
        // The sign screen's result code and intent are delivered to home explicitly.
        shadowOf(home).receiveResult(intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        waitFor(() -> fragment(home) instanceof UserInfoFragment && text(home, R.id.tv_name).equals(name));
        return home;
    }

    private static HomeActivity openEdit(HomeActivity home) {
        home.findViewById(R.id.bt_edit).performClick();
        // Waits until the edit form holds the stored name, which shows that it has loaded the
        // user.
        waitFor(() -> fragment(home) instanceof EditUserFragment && text(home, R.id.namelTextInputEditText).equals("Анна"));
        return home;
    }

    private static HomeActivity choosePhoto(HomeActivity home, int item, String action, Intent result) {
        home.findViewById(R.id.iv_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // The chooser item must launch the expected action; a RESULT_OK reply is then fed back to
        // home.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        // The progress bar disappearing marks the end of handling the chosen photo.
        waitFor(() -> home.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return home;
    }

    private static ViewGroup services() {
        // The services tab needs no user, and the wait expects three rows from the server.
        HomeActivity home = start(EntranceFragment.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_services);
        waitFor(() -> fragment(home) instanceof ServicesFragment && ((ViewGroup) home.findViewById(R.id.rv_services)).getChildCount() == 3);
        return home.findViewById(R.id.rv_services);
    }

    private static SignActivity fill(Intent intent, String name, String email, String password) {
        // A null intent leaves IS_SIGN_IN unset, which opens sign-up; all four fields are filled
        // even when some are hidden.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        set(sign, R.id.namelTextInputEditText, name);
        set(sign, R.id.emailTextInputEditText, email);
        set(sign, R.id.etphone, "9991234567");
        set(sign, R.id.passwordTextInputEditText, password);
        sign.findViewById(R.id.bt_sign).performClick();
        return sign;
    }

    private static Fragment fragment(HomeActivity home) {
        // The fragment now in the activity's container, or null if there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Tries up to 500 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms
     * of real time so background threads for Room and the network can finish, about five seconds
     * in all. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }
}
