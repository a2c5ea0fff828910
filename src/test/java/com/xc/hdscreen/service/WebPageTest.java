/*
 * Robolectric tests of the web pages WebviewActivity loads from the side menu's data-statistics
 * entry and from the service screen's terms link. loadedUrl polls the WebView's shadow until a URL
 * has been loaded. The signed-in case checks that the token after PAGE decrypts to the credential
 * the app logged. The signed-out case waits for the progress dialog to close and expects that
 * nothing was loaded.
 */
package com.xc.hdscreen.service;

import static com.xc.hdscreen.service.ServiceSteps.openService;
import static com.xc.hdscreen.service.ServiceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.ui.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A25: the service terms page of the service screen; A26: the data-statistics page from the side menu. */
public class WebPageTest extends AppTestBase {

    /**
     * The prefix every loaded page must have; the token is the rest of the URL.
     */
    private static final String PAGE = "http://highfive.extremevision.com.cn/?token=";

    @Test
    public void dataStatisticsPageOpensWithThePlatformsCredential() throws Exception {
        // Signing in happens before startApp, so the app starts already signed in.
        signIn("service-statistics@example.com", "secret123");
        MainActivity main = startApp();
        click(main, R.id.dataStatis);
        String url = loadedUrl(launch(WebviewActivity.class, waitForStarted(main, WebviewActivity.class)));
        assertTrue(url, url.startsWith(PAGE));
        // The token is the credential the platform gave this phone, AES-encrypted with the app's key.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHOLDER_32_BYTES_000".getBytes(StandardCharsets.UTF_8), "AES"));
        // The URL's tail after PAGE is Base64-decoded, decrypted with the cipher above, and read
        // as UTF-8.
        String credential = new String(aes.doFinal(Base64.getDecoder().decode(url.substring(PAGE.length()))), StandardCharsets.UTF_8);
        // The decrypted text must equal the value the app last logged after "credential:".
        assertEquals(lastLogged("credential:"), credential);
    }

    @Test
    public void dataStatisticsSignedOutLoadsNoPage() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.dataStatis);
        final WebviewActivity web = launch(WebviewActivity.class, waitForStarted(main, WebviewActivity.class));
        // A null dialog means the dialog has not appeared yet, so the wait continues until the
        // latest one has shown and closed.
        until("the progress dialog closes", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && !dialog.isShowing();
            }
        });
        // Once the dialog is closed, no URL should ever have been loaded.
        assertNull(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void serviceTermsOpenTheWebPage() throws Exception {
        ServiceActivity service = openService("service-terms@example.com", "1000100000001");
        click(service, R.id.service_txt);
        String url = loadedUrl(launch(WebviewActivity.class, waitForStarted(service, WebviewActivity.class)));
        // Only the prefix and the presence of a token are checked here.
        assertTrue(url, url.startsWith(PAGE) && url.length() > PAGE.length());
    }

    private static String loadedUrl(final WebviewActivity web) throws Exception {
        final WebView view = (WebView) web.findViewById(R.id.web);
        // The page loads asynchronously, so the shadow's last loaded URL is polled until it is
        // set.
        until("the page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        return shadowOf(view).getLastLoadedUrl();
    }
}
