/*
 * Gates runtime permissions behind a stored privacy consent. checkShowPrivacyDialog reads the
 * PRIVACY_AGREED flag through SPUtils. If the flag is unset, it shows the singleton PrivacyDialog,
 * whose sure button saves the flag and posts a PrivacyAgreedEvent on EventBus. The location,
 * camera and audio checks first require that flag, then report an already held permission through
 * IPermissionCallback.isExist; otherwise they show a PermissionDialog explaining the need and,
 * only on its sure button, request through XXPermissions, ending in onGranted or onDenied
 * (checkStoragePermission requests without that dialog). checkAndAddPermission instead asks the
 * platform directly under request code 999, whose answer the Activity must route back into
 * onRequestPermissionsResult.
 */
package com.renlerix.narrator.basic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.events.PrivacyAgreedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Permissions {

    //动态申请权限
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 999;
    /** True while a foreign result is handed back to the Activity, whose override calls here again. */
    private static boolean handingBack = false;

    /**
     * Reports whether a result with a foreign request code is at this moment being passed to
     * AppCompatActivity.onRequestPermissionsResult from here.
     */
    public static boolean isHandingBack() {
        return handingBack;
    }

    /**
     * 检查授权权限
     * @param activity
     */
    public static void checkAndAddPermission(Activity activity){
        // Collects only the permissions not yet granted, in a fixed order: coarse location, fine
        // location, phone state, storage read, storage write, camera.
        List<String> permissionList = new ArrayList<String>();
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.CAMERA);
        }
        // When everything is already held the list is empty and no request is made, so no result
        // with code 999 ever arrives. Example: with only CAMERA missing, the request holds that
        // single entry.
        if(permissionList.size() > 0){
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()])
                    ,REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * onRequestPermissionsResult  activity 被回调时调用此方法
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @param activity
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context activity) {
        // Code 999 comes from checkAndAddPermission. Any other code is handed back once to the
        // AppCompatActivity's own handler so other requesters still get their results; when that
        // handler delegates here again, the result ends here.
        if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
            // Below Android 6.0 a code 999 result is ignored and no toast is shown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){  // android 6.0 以上需要动态权限申请
                List<String> deniedPermissions = new ArrayList<String>(); //被拒绝的权限列表
                // permissions and grantResults are parallel arrays, so index i of each describes
                // the same permission. An empty grantResults, as after an interrupted request,
                // gives no denied entries and no toast.
                for(int i = 0;i < grantResults.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        deniedPermissions.add(permissions[i]);
                    }
                }
                StringBuilder sb = new StringBuilder();
                if(deniedPermissions.size() > 0){
                    for (int j = 0; j < deniedPermissions.size(); j++) {
                        sb.append( deniedPermissions.get(j) + " ");
                    }
                    // Example: CAMERA granted and READ_PHONE_STATE denied give one long toast
                    // naming only the phone state permission, followed by a space.
                    Toast.makeText(activity, "缺少" + sb.toString() +  "权限可能导致异常，请开放相关权限！", Toast.LENGTH_LONG).show();
                }
            }
        }else if (!handingBack) {
            // A Context that is not an AppCompatActivity gets nothing back, and the result is
            // dropped.
            if(activity instanceof AppCompatActivity) {
                // Set before the call so that when the Activity's override delegates back here
                // with the same code, the else-if fails and the call ends instead of recursing.
                handingBack = true;
                try {
                    ((AppCompatActivity) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } finally {
                    // Cleared in finally so an exception from the Activity's handler cannot leave
                    // the flag set and block every later hand-back.
                    handingBack = false;
                }
            }
        }

    }

    /**
     * 隐私协议是否同意 直接从SP存储中读取
     * @return
     */
    public static boolean isAgreedPrivacy(Context context){
        // A missing key reads as false, so a fresh install counts as not agreed.
        SPUtils spUtils = SPUtils.getInstance(context);
        return spUtils.getBoolean("PRIVACY_AGREED",false);
    }

    /**
     * 检查是否弹出隐私协议弹窗 <br>
     *     如果用户同意 返回TRUE  不同意返回FALSE<br>
     * @return
     */
    public static boolean checkShowPrivacyDialog(Activity activity){
        // The dialog does not block: after showing it this call returns false at once, and
        // agreement is reported only later through PrivacyAgreedEvent, so false here does not mean
        // the user refused.
        if(Permissions.isAgreedPrivacy(activity)){
            //如果已经同意隐私协议 直接返回TRUE
            return true;
        }else{
            //如果没有同意隐私协议则展示隐私协议弹框，同意后存储结果并发送事件
             PrivacyDialog.getInstance().message("")
                     .sure("同意").cancel("拒绝").setOnTipItemClickListener(new PrivacyDialog.OnTipItemClickListener() {
                        // The flag is stored before the event is posted so subscribers calling
                        // isAgreedPrivacy already see true. PrivacyDialog has closed its Dialog
                        // before calling this; the dismiss below only drops the held reference.
                        @Override
                        public void sureClick() {
                            //本地存储用户同意
                            SPUtils.getInstance(activity).saveData("PRIVACY_AGREED",true);
                            //发送事件
                            EventBus.getDefault().post(new PrivacyAgreedEvent());
                            PrivacyDialog.getInstance().dismiss();
                        }

                        // Refusing stores nothing, so the dialog appears again on the next call.
                        @Override
                        public void cancelClick() {
                        }

                         @Override
                         public void termsClick() {

                         }

                         @Override
                         public void userClick() {
                             // Reached from the clickable span numbered 1 in PrivacyDialog; the
                             // agreement page opens in whatever app handles ACTION_VIEW for the
                             // address below.
                             Intent intent = new Intent();
                             intent.setAction(Intent.ACTION_VIEW);
                             intent.setData(Uri.parse("https://www.guide.example/login/agreement.html"));
                             activity.startActivity(intent);
                         }
                    })
                    .create(activity);
        }
        return false;
    }

    /**
     * isExist means the permission was already held, onGranted follows a request granted in whole
     * or in part, onDenied follows a denial. None is called when privacy is not agreed or the
     * explanation dialog is refused.
     */
    public interface IPermissionCallback{
        void onGranted();

        void onDenied();

        void isExist();
    }

    /**
     * 获取定位权限
     */
    public static void checkLBSPermission(Context context,IPermissionCallback callback) {
        // Without stored consent the method returns silently and the callback is never invoked.
        if(!isAgreedPrivacy(context)){
            return;
        }
        // Both location permissions must be held; holding only coarse falls through to the dialog
        // and a new request.
        if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (callback != null) {
                callback.isExist();
            }
            // The location client is marked as agreed both here and after a grant, so it is set on
            // every path where location is usable.
            LocationClient.setAgreePrivacy(true);
            return;
        }
        PermissionDialog.getInstance().message("为辅助查找您附近的博物馆或展览，需要您提供位置权限")
                .sure("同意").cancel("拒绝").setOnTipItemClickListener(new PermissionDialog.OnTipItemClickListener() {
            // Only the sure button starts the system request; cancel and the other clicks do
            // nothing, leaving the callback uncalled.
            @Override
            public void sureClick() {
                requestLBSPermission(context,callback);
            }

            @Override
            public void cancelClick() {

            }

            @Override
            public void termsClick() {

            }

            @Override
            public void userClick() {

            }
        }).create(context);
        }

    private static void requestLBSPermission(Context context, IPermissionCallback callback) {
        XXPermissions.with(context)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only one of the two was granted, for example coarse
                        // but not fine; the location client is still marked and onGranted still
                        // fires.
                        if (all) {
                            Toast.makeText(context, "获取位置权限成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "获取部分权限成功，但部分权限未正常授予", Toast.LENGTH_SHORT).show();
                        }
                        LocationClient.setAgreePrivacy(true);
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true for a permanent denial; the user is then sent to the app's
                        // permission settings page, and onDenied is still called afterwards.
                        if (never) {
                            Toast.makeText(context, "被永久拒绝授权，请手动授予位置权限", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取位置权限失败", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }
    /**
     * 获取相机权限
     */
    public static void checkCameraPermission(Context context,IPermissionCallback callback) {
        if(!isAgreedPrivacy(context)){
            return;
        }
        // Same flow as location with the single CAMERA permission and no LocationClient call.
        if (XXPermissions.isGranted(context, Manifest.permission.CAMERA)) {
            if (callback != null) {
                callback.isExist();
            }
            return;
        }
        PermissionDialog.getInstance().message("为辅助查找您扫码识别当前展品，需要您提供相机权限")
                .sure("同意").cancel("拒绝").setOnTipItemClickListener(new PermissionDialog.OnTipItemClickListener() {
            @Override
            public void sureClick() {
                requestCameraPermission(context,callback);
            }

            @Override
            public void cancelClick() {

            }

            @Override
            public void termsClick() {

            }

            @Override
            public void userClick() {

            }
        }).create(context);
    }

    private static void requestCameraPermission(Context context, IPermissionCallback callback) {
        XXPermissions.with(context)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    // With one permission requested, all is not checked and the success toast is
                    // always shown.
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // 根据权限结果进行后续的操作
                        Toast.makeText(context, "获取相机权限成功", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Toast.makeText(context, "被永久拒绝授权，请手动授予相机权限", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取相机权限失败", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }
    /**
     * 获取存储权限
     */
    public static void checkStoragePermission(Context context,IPermissionCallback callback) {
        if(!isAgreedPrivacy(context)){
            return;
        }
        // Only read access is checked and requested; write access takes no part in this flow.
        if (XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (callback != null) {
                callback.isExist();
            }
            return;
        }
        // No explanation dialog here: the system request starts right after the consent and grant
        // checks.
        XXPermissions.with(context)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Toast.makeText(context, "获取本地存储权限成功", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Toast.makeText(context, "被永久拒绝授权，请手动授予存储权限", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取存储权限失败", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }
    /**
     * 开启极光推送服务
     * @param application
     */
    public static void startJpushServices(Application application) {
        ((MyApplication)application).initJpush();
    }

    public interface IPrivacyAgreeCallback{
        void onAgreed();
    }

    /**
     * 获取录音权限
     * @param context
     * @return
     */
    public static boolean checkAudioPermission(Context context){
        // Only queries the current state; it neither checks privacy consent nor requests anything.
        return XXPermissions.isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Same flow as checkCameraPermission, for RECORD_AUDIO.
     */
    public static void checkGetAudioPermission(Context context,IPermissionCallback callback) {
        if(!isAgreedPrivacy(context)){
            return;
        }
        if (XXPermissions.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
            if (callback != null) {
                callback.isExist();
            }
            return;
        }
        PermissionDialog.getInstance().message("为识别您的语音输入，需要您提供麦克风录音权限")
                .sure("同意").cancel("拒绝").setOnTipItemClickListener(new PermissionDialog.OnTipItemClickListener() {
            @Override
            public void sureClick() {
                requestAudioPermission(context,callback);
            }

            @Override
            public void cancelClick() {
            }

            @Override
            public void termsClick() {

            }

            @Override
            public void userClick() {

            }
        }).create(context);
    }

    private static void requestAudioPermission(Context context, IPermissionCallback callback) {
        XXPermissions.with(context)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                            Toast.makeText(context, "获取麦克风录音权限成功", Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onGranted();
                            }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Toast.makeText(context, "被永久拒绝授权，请手动授予麦克风录音权限", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取麦克风录音权限失败", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }

}
