/*
 * Wraps device settings and controls for callers holding one instance. The constructors fetch the
 * SystemManager, ManufacturersManager and BusinessSettingManager singletons once, and each method
 * forwards to one of them, or to BusinessManager for system properties. A few methods add argument
 * checks, defaults or result mapping on top. The three-argument constructor also stores the app
 * key and secret.
 */
package com.obdelor.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import letv.utils.businessmanager.BusinessManager;
import letv.utils.businessmanager.BusinessSeting;
import letv.utils.businessmanager.UpdateInfo;
import letv.utils.businessmanager.manager.BusinessSettingManager;
import letv.utils.businessmanager.manager.ManufacturersManager;
import letv.utils.businessmanager.manager.SystemManager;

public class BusinessSystemSetting {
	Context mContext;
	BusinessSettingManager mBusinessSettingManager = null;
	SystemManager mSystemManager;
	ManufacturersManager manufacturersManager;
	String mAppKey;
	String mAppSecret;
	private static final String TAG = "BusinessSystemSetting";
	public BusinessSystemSetting(Context context){
		mContext = context;
		mBusinessSettingManager = BusinessSettingManager.getInstance();
		mSystemManager = SystemManager.getInstance(mContext);
		manufacturersManager = ManufacturersManager.getInstance();
	}

	public BusinessSystemSetting(Context context, String appKey, String appSecret){
		mAppSecret = appSecret;
		mAppKey = appKey;
		mContext = context;
		mBusinessSettingManager = BusinessSettingManager.getInstance();
		mSystemManager = SystemManager.getInstance(mContext);
		manufacturersManager = ManufacturersManager.getInstance();
	}
	public Boolean ResetFactory(String BackupFile){
		return mSystemManager.ResetFactory(BackupFile);
	}
	public int setSystemProp(String key,String value){
		return BusinessManager.getInstance().setSystemProperty(key, value);
	}
	public String getSystemProp(String key,String def){
		return BusinessManager.getInstance().getSystemProperty(key,def);
	}		
	/**
	 * The one-argument form always sets the music stream and passes flags 0.
	 */
	public boolean setStreamVolume(int value){
		return mSystemManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
	}
	public boolean setStreamVolume(int stream, int index, int flags){
		return mSystemManager.setStreamVolume(stream, index, flags);
	}
	public boolean CloseScreen(){
		return mSystemManager.CloseScreen();
	}
	public boolean OpenScreen(){
		return mSystemManager.OpenScreen();
	}
	public static final int POWER_MODE_DIRECT = 0;
	public static final int POWER_MODE_SECONDARY = 1;
	/**
	 * Any mode other than 0 or 1 returns false at once, and the manufacturer manager is never
	 * called.
	 */
	public boolean setPowerMode(int powermode){
		if(powermode == POWER_MODE_DIRECT || powermode == POWER_MODE_SECONDARY){
			return manufacturersManager.setPowerMode(powermode);
		}else{
			return false;
		}
	}
	public int getPowerMode(){
		return manufacturersManager.getPowerMode();
	}
	public boolean Reboot(String mode){
		// A null or empty mode becomes "reboot" before it is passed to SystemManager.
		if(TextUtils.isEmpty(mode)){
			mode = "reboot";
		}
		return mSystemManager.Reboot(mode);		
	}
	public int getOntvSettingValue(int pid){
		return mBusinessSettingManager.getOntvSettingValue(pid);
	}	
	public int setOntvSettingValue(int pid,int value){
		return mBusinessSettingManager.setOntvSettingValue(pid,value);
	}		
	public int getBusinessSettingValue(int pid){
		return mBusinessSettingManager.getBusinessSettingValue(pid);
	}
	public int setBusinessSettingValue(int pid,int value){
		return mBusinessSettingManager.setBusinessSettingValue(pid, value);
	}
	/**
	 * Maps the boolean from InputKey to 1 for success and -1 for failure.
	 */
	public int RemoteKeyInput(int keyCode){

		if(mSystemManager.InputKey(keyCode)){
			return 1;
		}else{
			return -1;
		}		
	}
	/**
	 * Logs the bitmap, or null, at error level on every call.
	 */
	public Bitmap getScreenHot(){
		Bitmap bmp = mSystemManager.getScreenHot();
		Log.e(TAG, "bmp = " + bmp);
		return bmp;
	}

	/**
	 * 获取亮度
	 * 
	 * @return
	 */
	public int getBright(){
		return manufacturersManager.getBright();
	}

	/**
	 * 获取锐度
	 * 
	 * @return
	 */
	public int getSharpness(){
		return manufacturersManager.getSharpness();
	}

	/**
	 * 获取对比度
	 * 
	 * @return
	 */
	public int getConrast(){
		return manufacturersManager.getConrast();
	}

	/**
	 * 获取饱和度
	 * 
	 * @return
	 */
	public int getSaturation(){
		return manufacturersManager.getSaturation();
	}
	/**
	 * 获取色温
	 * 
	 * @return
	 */
	public int getColorTemp(){
		return manufacturersManager.getColorTemp();
	}

	/**
	 * 获取音量
	 * @return
	 */
	public int getVolume(){
		// Read straight from AudioManager on the music stream, the same stream that
		// setStreamVolume(int) writes.
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 获取开机视频音量
	 * 
	 * @return
	 */
	public int getBootVideoVolume(){
		// Reads the ontv setting with a fixed pid, as getOntvSettingValue(1) would.
		return mBusinessSettingManager.getOntvSettingValue(1);
	}

	/**
	 * 获取开机视频最大音量
	 * 
	 * @return
	 */
	public int getBootMaxVolume(){
		return mBusinessSettingManager.getOntvSettingValue(2);
	}

	/**
	 * 获取待机画面开关
	 * 
	 * @return
	 */
	public Boolean getScreenSaver(){
		return mSystemManager.getScreenSaver();
	}

	/**
	 * 获取待机时间
	 * 
	 * @return
	 */
	public long getScreenSaverTime(){
		return mSystemManager.getScreenSaverTime();
	}

	/**
	 * 获取待机画面
	 * 
	 * @return
	 */
	public List<String> getScreenPics(){
		return mSystemManager.getScreenPics();
	}

	/**
	 * 获取开机视频开关
	 * 
	 * @return
	 */
	public Boolean getBootVideo(){
		return mSystemManager.getBootVideo();
	}

	/**
	 * 获取开机窗口的播放次数
	 * @return
	 */
	public int getBootVideoTotalTimes() {
		// Reads the TV system's property. It returns -1 when unset, and a non-numeric value
		// throws NumberFormatException.
		return Integer.valueOf(getSystemProp("video.total.time","-1"));
	}

	/**
	 * 获取定时关机
	 * 
	 * @return
	 */
	public Boolean getIsTimedShutDown(){
		return mSystemManager.getIsTimedShutDown();
	}
	/**
	 * 获取关机画面文件路径，调用该接口前请检查文件是否存在
	 * @return
	 */
	public String getShutDownPicsUrl(){
		return mSystemManager.getShutDownPicsUrl();
	}
	/**
	 * 获取当前线上的信号源
	 * @return
	 */
	public String getSignalSource(){
		return mSystemManager.getSignalSource();
	}
	
	/**
	 * 获取当前开机视频是否需要播放广告
	 * @return
	 */
	public boolean isBootVideoAdTag(){
		// True only when ontv setting 17 reads 0; any other value gives false.
		return mBusinessSettingManager.getOntvSettingValue(17) == 0;
	}
	
	public String getBootVideoAdMaterialID(){
		return mSystemManager.getBootVideoAdMaterialID();
	}
	
	public int getStandbyPicsAdMaterialID(){
		return mSystemManager.getStandbyPicsAdMaterialID();
	}
	
	public String getShutDownPicsAdMaterialID(){
		return mSystemManager.getShutDownPicsAdMaterialID();
	}
	/**
	 * 启动OnTV升级功能
	 * @return
	 */
	public boolean setLauncherUpgradeInfo(String update_package,String update_path, String update_md5){
		// 参数均不能为空
		if(TextUtils.isEmpty(update_package) || TextUtils.isEmpty(update_path) || TextUtils.isEmpty(update_md5)) {
			// An empty argument returns false before any setting is touched.
			return false;
		}
		// 是否需要安装包安装的问题
		BusinessSeting  sdkConf = mBusinessSettingManager.getBusinessSdkConf();
		// Installing from the package is switched on only when the flag is 0; any other value is
		// left as it is and the configuration is not written back.
		if(sdkConf.InstallOntvApk == 0) {
			sdkConf.InstallOntvApk = 1;
			mBusinessSettingManager.setBusinessSdkConf(sdkConf);
		}
		
		// The record always has status 1 and type 1. The method returns true once it is handed to
		// setOntvUpdateApk, with no result checked.
		UpdateInfo update = new UpdateInfo();
		update.update_status=1;
		update.update_type=1;
		update.update_md5=update_md5;
		update.update_package=update_package;
		update.update_path=update_path;
		mBusinessSettingManager.setOntvUpdateApk(update);
		return true;
	}
	
	/**
	 * 通知开机完成
	 */
	public void setLauncherBootFinish(){
		mSystemManager.setLauncherBootFinish();
	}	
	/**
	 * 获取当前信道
	 * @return
	 */
	public String getLiveSignalType(){
		// The live type stored in the OnTv configuration is turned into a port name by the
		// manufacturer manager.
		int type = mBusinessSettingManager.getBusinessOnTvConf().onTv_LiveType;
		return manufacturersManager.getSingnalPortName(type);
	}
	
	/**
	 * 获取背光
	 * @return
	 */
	public int getBackLight(){
		// Always returns 50; no device value is read.
		return 50;
	}
	/**
	 * 恢复本地化数据库
	 * @return
	 */
	public boolean restoreDbFromUsb(){
		// Always returns false and does nothing.
		return false;
	}
	/**
	 * 备份本地化数据库
	 * @return
	 */
	public boolean storeDbToUsb(){
		// Always returns false and does nothing.
		return false;
	}
	

}
