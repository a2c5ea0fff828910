/*
 * Covers adding cloud devices. The scanner (QRActivity) is reached from the add menu after a
 * sign-in, and a serial arrives by camera scan, by a picked picture or through a typing popup. The
 * tests follow the started intents to the bind screen and then the naming screen, launching each
 * next screen from the intent the previous one started. Where a child screen returns data, its
 * result is fed back by hand. namingScreen waits until the default group name is filled before any
 * tap. bindFrontWithAuthCode clears toasts first so it reads only the answer to its own commit,
 * and effects on the server are checked through Steps.myDevice.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDeviceEditActivity;
import com.xc.hdscreen.ui.activity.InputSomethingTextActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** N1-N4: adding a cloud device by QR code, picture or typed serial; a shared device; SN login scan; name and bind. */
public class QrAddTest extends AppTestBase {

    private static final String FRONT = "1000100000001";
    private static final String GARDEN = "1000100000002";

    private QRActivity openScanner(String account) throws Exception {
        // Signs in with no devices, so the serial is new to the account.
        signIn(account, "secret12");
        return scanner();
    }

    /** The scanner from the add-device dialog of the started app. */
    private static QRActivity scanner() throws Exception {
        return launch(QRActivity.class, Steps.addBy(startApp(), R.id.serial_add, QRActivity.class));
    }

    private SerialBindDeivceActivity bindScreen(Activity from) throws Exception {
        return launch(SerialBindDeivceActivity.class, waitForStarted(from, SerialBindDeivceActivity.class));
    }

    @Test
    public void scannedSerialAsksForTheDeviceLoginAndGoesOnToNaming() throws Exception {
        QRActivity scanner = openScanner("adddevice-qrscan@example.com");
        Steps.scan(scanner, FRONT);
        SerialBindDeivceActivity bind = bindScreen(scanner);
        EditText serial = bind.findViewById(R.id.serial_input);
        assertEquals(FRONT, serial.getText().toString());
        // A scanned serial is filled in and locked, and the auth-code field stays hidden for a
        // device that nobody owns.
        assertFalse(serial.isEnabled());
        assertEquals(View.GONE, bind.findViewById(R.id.device_auth_code_input).getVisibility());

        Steps.type(bind, R.id.device_account_input, "admin");
        Steps.type(bind, R.id.device_password_input, "door123");
        click(bind, R.id.commit);
        // The device login typed on the bind screen is forwarded to the naming screen as extras.
        Intent edit = waitForStarted(bind, AddDeviceEditActivity.class);
        assertEquals(FRONT, edit.getStringExtra("deviceid"));
        assertEquals("admin", edit.getStringExtra("device_username"));
        assertEquals("door123", edit.getStringExtra("device_password"));
    }

    @Test
    public void qrCodeInAPictureIsRead() throws Exception {
        QRActivity scanner = openScanner("adddevice-qrpicture@example.com");
        Steps.pick(scanner, Steps.qrPicture(GARDEN));
        Intent bind = waitForStarted(scanner, SerialBindDeivceActivity.class);
        assertEquals(GARDEN, bind.getStringExtra("defText"));
        // A picked picture also closes the scanner once its code is read.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void typedSerialIsCheckedByTheServer() throws Exception {
        QRActivity scanner = openScanner("adddevice-qrtyped@example.com");
        PopupWindow input = typeSerial(scanner, GARDEN);
        // The popup closes once a 13-character serial is accepted.
        assertFalse(input.isShowing());
        Intent bind = waitForStarted(scanner, SerialBindDeivceActivity.class);
        assertEquals(GARDEN, bind.getStringExtra("defText"));
        // bindScreenRequiresTheDevicePassword passes the same -1 when it builds this intent by
        // hand.
        assertEquals(-1, bind.getIntExtra("hasAuthCode", 0));
    }

    private static PopupWindow typeSerial(QRActivity scanner, String serial) {
        // The title's right text opens the typing popup, and latestPopup then takes the newest
        // popup window.
        click(scanner, R.id.title_right_text);
        PopupWindow input = latestPopup();
        ((EditText) input.getContentView().findViewById(R.id.ed_input)).setText(serial);
        input.getContentView().findViewById(R.id.btn_Compelete).performClick();
        Steps.idle();
        return input;
    }

    @Test
    public void typedSerialMustBeThirteenCharacters() throws Exception {
        QRActivity scanner = openScanner("adddevice-qrshort@example.com");
        // Eight characters are refused with device_id_error and the popup stays open; an empty
        // serial gets the input_serial toast instead.
        PopupWindow input = typeSerial(scanner, "10001000");
        assertEquals(scanner.getString(R.string.device_id_error), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        typeSerial(scanner, "");
        assertEquals(scanner.getString(R.string.input_serial), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void unknownSerialShowsTheServersAnswer() throws Exception {
        QRActivity scanner = openScanner("adddevice-qrunknown@example.com");
        Steps.scan(scanner, "9999999999999");
        // The toast carries the server's message rather than a string resource, so it is polled
        // until it appears.
        waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "No device with this serial number".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void deviceOfAnotherAccountAsksForItsAuthCode() throws Exception {
        signIn("adddevice-qrowner@example.com", "secret12", FRONT);
        // The second sign-in becomes the current account, so FRONT belongs to someone else when it
        // is scanned.
        signIn("adddevice-qrsecond@example.com", "secret12");
        QRActivity scanner = scanner();
        Steps.scan(scanner, FRONT);
        SerialBindDeivceActivity bind = bindScreen(scanner);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.device_auth_code_input).getVisibility());
        Steps.type(bind, R.id.device_account_input, "admin");
        Steps.type(bind, R.id.device_password_input, "door123");
        click(bind, R.id.commit);
        // Without an auth code, the first commit leaves the bind screen open.
        assertFalse(bind.isFinishing());
        Steps.type(bind, R.id.device_auth_code_input, "4711");
        click(bind, R.id.commit);
        // The typed auth code is passed on to the naming screen as verify.
        assertEquals("4711", waitForStarted(bind, AddDeviceEditActivity.class).getStringExtra("verify"));
    }

    /** Binds FRONT as account with the auth code typed on the bind screen; the answer shown. */
    private String bindFrontWithAuthCode(String account, String authCode) throws Exception {
        signIn(account, "secret12");
        // Skips scanning and launches the naming screen directly with FRONT, its password and the
        // auth code.
        AddDeviceEditActivity edit = namingScreen(FRONT, "door123", authCode);
        nameDevice(edit, "Door");
        // Clearing toasts makes the wait below end only on the answer to this commit, not on a
        // toast from an earlier step.
        ShadowToast.reset();
        click(edit, R.id.commit);
        waitFor("answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deviceOfAnotherAccountIsTakenOverWithTheRightAuthCode() throws Exception {
        signIn("adddevice-authowner@example.com", "secret12", FRONT);
        // A made-up code is refused by the server, and FRONT is still not among the account's
        // devices.
        assertEquals("Wrong auth code", bindFrontWithAuthCode("adddevice-authwrong@example.com", "4711"));
        assertNull(Steps.myDevice(FRONT));
        // The real code is read from the server's record of the camera, which lets the third
        // account take the device over.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.addsucc), bindFrontWithAuthCode("adddevice-authright@example.com", camera(FRONT).getString("authCode")));
        // Bound devices are expected with cate_id 0 and shared ones with 1.
        assertEquals("0", Steps.myDevice(FRONT).getString("cate_id"));
    }

    @Test
    public void bindScreenRequiresTheDevicePassword() throws Exception {
        // Launched without a sign-in; only the missing device password is under test.
        SerialBindDeivceActivity bind = launch(SerialBindDeivceActivity.class, new Intent()
                .putExtra("defText", FRONT).putExtra("startMode", 2).putExtra("hasAuthCode", -1));
        Steps.type(bind, R.id.device_account_input, "admin");
        click(bind, R.id.commit);
        assertEquals(bind.getString(R.string.input_device_password), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    // ------------------------------------------------------------------ N4

    private AddDeviceEditActivity namingScreen(String account, String... cameras) throws Exception {
        // The cameras are bound to the account first; GARDEN is named next, so passing GARDEN here
        // makes it a duplicate.
        signIn(account, "secret12", cameras);
        return namingScreen(GARDEN, "garden123", "");
    }

    /** The naming screen of a device, as the bind screen opens it, once its default group is shown. */
    private static AddDeviceEditActivity namingScreen(String device, String password, String authCode) throws Exception {
        AddDeviceEditActivity edit = launch(AddDeviceEditActivity.class, new Intent()
                .putExtra("deviceid", device).putExtra("device_username", "admin")
                .putExtra("device_password", password).putExtra("verify", authCode));
        // The group name fills in later, so taps wait until it shows.
        final TextView group = edit.findViewById(R.id.group_name);
        waitFor("default group", new Callable<Boolean>() {
            public Boolean call() {
                return group.getText().length() > 0;
            }
        });
        return edit;
    }

    private static void nameDevice(AddDeviceEditActivity edit, String name) throws Exception {
        // The name is typed on a separate text screen, and that screen's result is copied back to
        // the naming screen below.
        click(edit, R.id.device_name_layout);
        Intent ask = waitForStarted(edit, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = launch(InputSomethingTextActivity.class, ask);
        Steps.type(input, R.id.input, name);
        click(input, R.id.commit);
        shadowOf(edit).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Steps.idle();
    }

    @Test
    public void namedDeviceIsBoundIntoTheDefaultGroup() throws Exception {
        final AddDeviceEditActivity edit = namingScreen("adddevice-name@example.com");
        nameDevice(edit, "Back garden");
        // The returned name shows on the naming screen before commit.
        assertEquals("Back garden", ((TextView) edit.findViewById(R.id.dev_name)).getText().toString());
        click(edit, R.id.commit);
        waitFor("bound", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // addsucc is the toast for a bound device, while sharedDeviceIsAddedUnderItsRemark expects
        // add_device_success.
        assertEquals(edit.getString(R.string.addsucc), ShadowToast.getTextOfLatestToast());
        JSONObject device = Steps.myDevice(GARDEN);
        assertEquals("Back garden", device.getString("device_name"));
        assertEquals("0", device.getString("cate_id"));
    }

    @Test
    public void deviceNeedsAName() throws Exception {
        AddDeviceEditActivity edit = namingScreen("adddevice-noname@example.com");
        // No name was entered, so commit is refused with a toast and the screen stays open.
        click(edit, R.id.commit);
        assertEquals(edit.getString(R.string.input_device_name_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deviceAlreadyOnTheListIsRefused() throws Exception {
        // GARDEN is already bound, so naming it again must be refused by the server.
        final AddDeviceEditActivity edit = namingScreen("adddevice-twice@example.com", GARDEN);
        nameDevice(edit, "Garden again");
        click(edit, R.id.commit);
        waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "This device is already on your list".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(edit.isFinishing());
    }

    // ------------------------------------------------------------------ N2

    @Test
    public void sharedDeviceIsAddedUnderItsRemark() throws Exception {
        signIn("adddevice-sharer@example.com", "secret12", FRONT);
        signIn("adddevice-sharee@example.com", "secret12");
        QRActivity scanner = scanner();
        // A scanned serial;user;password string counts as a shared device and goes straight to the
        // naming screen, with no bind screen.
        Steps.scan(scanner, FRONT + ";admin;door123");
        final AddDeviceEditActivity edit = launch(AddDeviceEditActivity.class, waitForStarted(scanner, AddDeviceEditActivity.class));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_device_name).getVisibility());
        // A shared device takes a typed remark instead of a group choice.
        assertEquals(View.GONE, edit.findViewById(R.id.group_layout).getVisibility());
        click(edit, R.id.commit);
        // An empty remark is refused with input_remark.
        assertEquals(edit.getString(R.string.input_remark), ShadowToast.getTextOfLatestToast());

        Steps.type(edit, R.id.edit_device_name, "Neighbour's door");
        click(edit, R.id.commit);
        waitFor("added", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(edit.getString(R.string.add_device_success), ShadowToast.getTextOfLatestToast());
        JSONObject device = Steps.myDevice(FRONT);
        assertEquals("Neighbour's door", device.getString("device_name"));
        assertEquals("1", device.getString("cate_id"));
    }

    @Test
    public void sharedDeviceWithAWrongPasswordIsRefused() throws Exception {
        signIn("adddevice-sharer2@example.com", "secret12", FRONT);
        signIn("adddevice-sharee2@example.com", "secret12");
        QRActivity scanner = scanner();
        // Same share format with a wrong password; the server refuses it and nothing is added.
        Steps.scan(scanner, FRONT + ";admin;wrong");
        final AddDeviceEditActivity edit = launch(AddDeviceEditActivity.class, waitForStarted(scanner, AddDeviceEditActivity.class));
        Steps.type(edit, R.id.edit_device_name, "Door");
        click(edit, R.id.commit);
        waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong device user name or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(Steps.myDevice(FRONT));
    }

    // ------------------------------------------------------------------ N3

    @Test
    public void scannedSerialFillsTheSnLoginField() throws Exception {
        MainActivity main = startApp();
        // The scan is started from the serial-number login, so the scanner hands back its result
        // rather than opening the bind screen.
        click(main, R.id.serial_login);
        click(main, R.id.snScan);
        Intent scan = waitForStarted(main, QRActivity.class);
        QRActivity scanner = launch(QRActivity.class, scan);
        Steps.scan(scanner, GARDEN);
        assertTrue(scanner.isFinishing());
        // The scanner's result is copied back to the main activity under the intent it started.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Steps.idle();
        assertEquals(GARDEN, ((EditText) main.findViewById(R.id.snInput)).getText().toString());
    }

    @Test
    public void pictureWithoutACodeIsReported() throws Exception {
        // Started in SN_LOGIN_MODE, as the serial login starts it, so its result code can be
        // checked.
        QRActivity scanner = launch(QRActivity.class, new Intent().putExtra("startMode", QRActivity.SN_LOGIN_MODE));
        // qrPicture(null) supplies a picture that holds no code.
        Steps.pick(scanner, Steps.qrPicture(null));
        assertEquals(scanner.getString(R.string.noQRC), ShadowToast.getTextOfLatestToast());
        // A failed read finishes the scanner with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
