/*
 * Drives the four request flows of the Permissions helper (location, camera, microphone and
 * storage) on a TabActivity. Each callback answer is appended as a word to one StringBuilder, so a
 * test compares a single string such as "grantedexist". check starts a flow and accepts any
 * explanation dialog it shows. answerSystem plays the system's part: it grants in the shadow
 * application and calls the activity's onRequestPermissionsResult. The tests cover waiting for
 * privacy consent, the granted, held and denied outcomes, refusing the explanation, a batch
 * request, and a result handed back to an activity that delegates to Permissions.
 */
package com.renlerix.narrator.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.home.TabActivity;
import com.renlerix.narrator.data.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String LOCATION = "location", CAMERA = "camera", AUDIO = "audio", STORAGE = "storage";
    private TabActivity activity;
    private final StringBuilder answers = new StringBuilder();
    /**
     * Answers are appended in call order: a grant followed by a re-check of the now-held
     * permission reads "grantedexist", and an empty string means no callback ran.
     */
    private final Permissions.IPermissionCallback callback = new Permissions.IPermissionCallback() {
        public void onGranted() { answers.append("granted"); }
        public void onDenied() { answers.append("denied"); }
        public void isExist() { answers.append("exist"); }
    };

    @Before
    public void setUp() throws Exception {
        AppTestState.reset();
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // A fresh TabActivity shows the privacy dialog. It is dismissed here because check would
        // otherwise take it for an explanation dialog and click it.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Starts a flow; where an explanation dialog shows, agrees to it. */
    private void check(String flow) {
        // Any other value, STORAGE in practice, falls to the storage flow.
        switch (flow) {
            case LOCATION: Permissions.checkLBSPermission(activity, callback); break;
            case CAMERA: Permissions.checkCameraPermission(activity, callback); break;
            case AUDIO: Permissions.checkGetAudioPermission(activity, callback); break;
            default: Permissions.checkStoragePermission(activity, callback);
        }
        // Idling first lets a dialog that the flow posted actually show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is not showing, such as the one dismissed in setUp, is left alone, so a
        // flow that asks the system at once passes straight through.
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewById(R.id.tv_sava_dialog_confirg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the last system request the way the system does: through the activity. */
    private void answerSystem(boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same result. Granted ones are also recorded in the
        // shadow application, so later self-checks see them as held.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // requestPermissions sets this activity flag, and the framework clears it when it delivers
        // a result. Clearing it by hand lets the next request in the same test go out instead of
        // counting as overlapping.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFlowWaitsForPrivacyConsent() {
        // PRIVACY_AGREED is not stored in this test, so no flow may call back, request anything or
        // leave a dialog showing.
        for (String flow : new String[]{LOCATION, CAMERA, AUDIO, STORAGE}) {
            check(flow);
        }
        assertEquals("", answers.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachFlowGrantedHeldAndDenied() throws Exception {
        // Stores the same preference key that isAgreedPrivacy reads once the user agrees in the
        // privacy dialog.
        SPUtils.getInstance(activity).saveData("PRIVACY_AGREED", true);
        Dialog shown = ShadowDialog.getLatestDialog();
        for (String flow : new String[]{LOCATION, CAMERA, AUDIO, STORAGE}) {
            answers.setLength(0);
            check(flow);
            // Location, camera and microphone explain first; storage asks at once.
            assertEquals(flow, !flow.equals(STORAGE), ShadowDialog.getLatestDialog() != shown);
            // Remembering the latest dialog lets the re-check below prove that a held permission
            // shows no new dialog.
            shown = ShadowDialog.getLatestDialog();
            answerSystem(true);
            // The permission is now held, so this second check answers isExist straight away. The
            // result is "grantedexist": "granted" from the system answer and "exist" from the
            // re-check.
            check(flow);
            assertEquals(flow, "grantedexist", answers.toString());
            assertTrue(ShadowDialog.getLatestDialog() == shown);
        }
        for (String flow : new String[]{LOCATION, CAMERA, AUDIO, STORAGE}) {
            // The grants from the first loop persist in the shadow application, so all five
            // permissions are denied again before each flow.
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
            answers.setLength(0);
            check(flow);
            answerSystem(false);
            assertEquals(flow, "denied", answers.toString());
            // Denied with no rationale left: the app's settings page is opened for a manual grant.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void refusingTheExplanationAsksNothing() {
        SPUtils.getInstance(activity).saveData("PRIVACY_AGREED", true);
        Permissions.checkCameraPermission(activity, callback);
        // Cancelling the explanation must end the flow silently, with no callback and no system
        // request.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_sava_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", answers.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void checkAndAddPermissionListsWhatWasDenied() {
        // Location and phone state are already granted, so only the missing permissions are asked
        // for; the expected list also fixes their order.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Permissions.checkAndAddPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // Read storage is granted and the other two are denied, so the toast names exactly those
        // two, space-separated in request order, inside its fixed text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("缺少android.permission.WRITE_EXTERNAL_STORAGE android.permission.CAMERA 权限可能导致异常，请开放相关权限！",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignCodeHandedBackToAnActivityThatDelegatesHereEnds() {
        // A one-element array lets the anonymous subclass count calls into a local.
        final int[] calls = new int[1];
        AppCompatActivity delegating = new AppCompatActivity() {
            @Override
            public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
                calls[0]++;
                Permissions.onRequestPermissionsResult(code, permissions, results, this);
            }
        };
        // A count of 2 shows that Permissions handed code 7 back to the activity once and that the
        // second pass did not hand it back again, so the mutual delegation ends.
        delegating.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, calls[0]);
    }
}
