package com.xc.hdscreen.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.MediaStoreProvider;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/** A13: a new avatar from the gallery or the camera, cropped, uploaded and read back. */
public class AvatarTest extends AppTestBase {

    @Test
    public void galleryPictureBecomesTheAvatar() throws Exception {
        signIn("profile-gallery@example.com", "secret123");
        UserMessageActivity profile = Profile.profile();
        click(profile, R.id.pic);
        Profile.click(ShadowDialog.getLatestDialog(), R.id.choose_picture);
        ShadowActivity.IntentForResult pick = Profile.startedForResult(profile, Intent.ACTION_PICK);
        File picked = Profile.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/holiday.jpg"), Color.GREEN);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = Profile.startedForResult(profile, "com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        uploadAndReadBack(profile, crop);
    }

    @Test
    public void cameraPictureBecomesTheAvatar() throws Exception {
        signIn("profile-camera@example.com", "secret123");
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        UserMessageActivity profile = Profile.profile();
        click(profile, R.id.pic);
        Profile.click(ShadowDialog.getLatestDialog(), R.id.icon_camera);
        // the permission prompt, answered "allow"
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // the camera takes the shot into the address it was given
        ShadowActivity.IntentForResult camera = Profile.startedForResult(profile, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Profile.picture(media.file(shot), Color.RED);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = Profile.startedForResult(profile, "com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(media.file(shot)), crop.intent.getData());
        uploadAndReadBack(profile, crop);
    }

    @Test
    public void refusedCameraIsNotOpened() throws Exception {
        signIn("profile-nocamera@example.com", "secret123");
        UserMessageActivity profile = Profile.profile();
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(profile, R.id.pic);
        Profile.click(ShadowDialog.getLatestDialog(), R.id.icon_camera);
        assertEquals(profile.getString(R.string.authorized_failed), ShadowToast.getTextOfLatestToast());
        Intent last = shadowOf(profile).peekNextStartedActivity();
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, last == null ? null : last.getAction());
    }

    /** Answers the crop screen; the upload runs, the profile reloads, the server hands the picture back. */
    private static void uploadAndReadBack(UserMessageActivity profile, ShadowActivity.IntentForResult crop) throws Exception {
        final String before = ((UserInfo) StringCache.getInstance().getBusinessDate("userInfo")).getUserIconPath();
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, Profile.cropped());
        waitFor("new avatar in the profile", new Callable<Boolean>() {
            public Boolean call() {
                UserInfo user = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
                return !user.getUserIconPath().equals(before);
            }
        });
        File[] uploads = new File(Environment.getExternalStorageDirectory(), "isentinelIcon").listFiles();
        File uploaded = null;
        for (File file : uploads) {
            if (file.getName().endsWith(".jpeg") && (uploaded == null || file.lastModified() >= uploaded.lastModified())) {
                uploaded = file;
            }
        }
        String url = ((UserInfo) StringCache.getInstance().getBusinessDate("userInfo")).getUserIconPath();
        assertTrue(url, url.endsWith(".jpeg"));
        assertArrayEquals(read(new FileInputStream(uploaded)), Profile.download(url));
    }
}
