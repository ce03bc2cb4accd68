/*
 * Keeps one shared BusinessContext that holds four listener lists and fans event messages out to
 * them. The public setters add or remove listeners through doSetListener, which edits a list under
 * a lock on the class. dispatchNativeEvent picks the list from the message's what code, builds one
 * event object and hands that same object to every listener in order. Screen-saver messages are
 * first turned into a WakeUpEvent by msgToWakeUpEvent. getInstance must be called first, because
 * the setters are instance methods and the instance and mContext are static.
 */
package com.obdelor.business;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.obdelor.business.common.event.OnKeyEvent;
import com.obdelor.business.common.event.SystemUpdateEvent;
import com.obdelor.business.common.event.WakeUpEvent;

import java.util.ArrayList;

import letv.utils.businessmanager.manager.BusinessSettingManager;

/*
 * 定义事件：system,ontv, businees	
 */

public class BusinessContext {
	private static BusinessContext mBusinessContext = null;
	private static Context mContext = null;
	/**
	 * dispatchNativeEvent handles only codes 0, 1 and 2; codes 4 and 5 reach its default branch
	 * and nothing is delivered.
	 */
	public static final int	SYSTEM_UPDATE_MSG=0;// 系统升级事件
	public static final int SYSTEM_SCREEN_SAVER_MSG=1;// 屏保事件
	public static final int SYSTEM_ONKEY_MSG=2;// 系统按键事件
	 public static final int BUSINESS_ONTV_SETTING_MSG = 4;//on TV设置消息
	 public static final int BUSINESS_SETTING_MSG = 5;//业务设置消息	
	private String mAppKey=null;
	private String mAppSecret=null;
	private static BusinessSettingManager mBusinessSettingManager = null;
    private static final String TAG = "BusinessContext";

    /**
     * Turns on the verbose logs written when listeners are removed.
     */
    private boolean DEBUG = true;

    /**
     * Each list holds ListenerEntry pairs; dispatch casts every entry to the interface type that
     * matches the list's setter, so entries must only come from that setter.
     */
    ArrayList<ListenerEntry> systemUpdateListeners= new ArrayList<ListenerEntry>();
    ArrayList<ListenerEntry> screenWakeListeners= new ArrayList<ListenerEntry>();
    ArrayList<ListenerEntry> keyListeners= new ArrayList<ListenerEntry>();
    ArrayList<ListenerEntry> businessNotifyListeners= new ArrayList<ListenerEntry>();
	/**
	 * Sets the static mBusinessSettingManager from its singleton.
	 */
	private BusinessContext(Context context,String appKey,String appSecret){
		mBusinessSettingManager = BusinessSettingManager.getInstance();
	}

	/**
	 * The first call builds the instance. Later calls replace the static mContext only when the
	 * new context is non-null, and appKey and appSecret are then ignored.
	 */
	static public BusinessContext getInstance(Context context,String appKey,String appSecret){
		if(mBusinessContext == null){
			mBusinessContext = new BusinessContext(context,appKey,appSecret);
		}else{
			if(context != null)
				mContext = context;

		}
		return mBusinessContext;
	}

	static public BusinessContext getInstance(Context context){
		if(mBusinessContext == null){
			mBusinessContext = new BusinessContext(context,null,null);
		}else{
			if(context != null)
				mContext = context;

		}
		return mBusinessContext;
	}
    /**
     * Holds an owner and a listener; doSetListener compares both by reference, not with equals.
     */
    class ListenerEntry{
        private Object mOwner;
        private Object mListener;
        public ListenerEntry(){
            mOwner=null;
            mListener=null;
        }
        public ListenerEntry(Object owner,Object listener){
            mOwner=owner;
            mListener=listener;
        }
    }
    /**
     * Adds the listener when it is non-null, or removes the owner's entries when it is null.
     * Because every public setter passes this as owner, passing null clears the whole list, and a
     * second non-null listener is added beside the first rather than replacing it. A null owner or
     * a null list returns with no change.
     */
    private  void doSetListener(String str,ArrayList<ListenerEntry> listeners,Object owner,Object listener){
        if(owner==null){
            return ;
        }
        if(listeners==null){
            return ;
        }
        // The lock on the class object is shared by all four lists, so only one edit at a time can
        // run.
        synchronized(BusinessContext.class){
            int count = listeners.size();

            if(listener!=null){
                // The same owner and listener pair is added only once; a repeat is logged as a
                // warning and the list is left unchanged.
                for(int i=0;i<count;++i){
                    ListenerEntry entry = listeners.get(i);
                    if(entry.mOwner==owner
                        &&entry.mListener==listener){
                        Log.w(TAG,str+">>>already exit:"+owner+" listner:"+listener);
                        return ;
                    }
                }
                listeners.add(new ListenerEntry(owner,listener));
                Log.d(TAG,str+">>>add client :"+owner+" count="+listeners.size());
                return ;
            }else if(count>0){
                // Walks backwards so that remove(i) shifts only entries already visited; for
                // example, with count 3 and matches at 0 and 2, index 2 is removed first and index
                // 0 is still valid.
                for(int i = count-1;i>=0;--i){
                    ListenerEntry entry = listeners.get(i);
                    if(entry.mOwner==owner){
                        if(DEBUG){
                            Log.d(TAG,str+">>>remove listener for owner:"+owner+" i="+i);
                        }
                        listeners.remove(i);
                    }
                }
                if(DEBUG){
                    Log.d(TAG,str+">>>do remove:"+listeners.size()+" -->"+count);
                }
                return ;
            }else{
                // Reached when a null listener is passed and the list is already empty.
                Log.e(TAG,str+">>>>No client in stack for :"+owner);
                return ;
            }
        }
    }
    public interface OnKeyEventListener {
        /**
         * Called when the key value changed
         * @param event is the value will be listen.
         */
        public void onMsgNotify(OnKeyEvent event);
    }
    public void setOnKeyEventListener(OnKeyEventListener listener){

        doSetListener("setOnSystemNotifyListener",keyListeners,this,listener);
    }

    public interface OnSystemUpdateListener {
        /**
         * Called when the event occur
         * @param event is the value will be listen.
         */
        public void onMsgNotify(SystemUpdateEvent event);
    }
    public void setOnSystemUpdateListener(OnSystemUpdateListener listener){

        doSetListener("setOnSystemUpdateListener",systemUpdateListeners,this,listener);
    }

    public interface OnWakeUpListener {
        /**
         * Called when the WakeUpEvent changed
         * @param event is the value will be listen.
         */
        public void onMsgNotify(WakeUpEvent event);
    }
    public void setOnWakeUpListener(OnWakeUpListener listener){

        doSetListener("setOnSystemUpdateListener",screenWakeListeners,this,listener);
    }



    /**
     * arg1 selects the style: 0 sets the end time from obj and the total from arg2, and 1 sets the
     * start time and zeroes the end and total. For example, arg1=0, obj="1500", arg2=30 gives
     * style 0, end 1500 and total 30. obj must be a numeric String, or the cast or parseLong
     * throws.
     */
    private WakeUpEvent msgToWakeUpEvent(Message message){
        WakeUpEvent event = new WakeUpEvent();
        int action=message.arg1;
        // For any other action the result is null, and dispatch then passes null to the wake
        // listeners.
        if(action!=0&&action!=1){
            return null;
        }
        event.WakeUpStyle = action;
        if(action==0){
            event.ScreenEndTime=Long.parseLong((String)message.obj);
            event.ScreenTotalTime= message.arg2;
        }else{
            event.ScreenStartTime=Long.parseLong((String)message.obj);
            event.ScreenTotalTime=0;
            event.ScreenEndTime =0;
        }
        return event;
    }
    private void dispatchNativeEvent(Message message){
        switch(message.what){
            case SYSTEM_UPDATE_MSG:{
                // The event is built once and shared by every listener, so a change one listener
                // makes is seen by those after it.
                if(systemUpdateListeners.size()>0){
                    SystemUpdateEvent event = new SystemUpdateEvent();
                    for(int i=0;i<systemUpdateListeners.size();++i){
                        OnSystemUpdateListener l = (OnSystemUpdateListener)systemUpdateListeners.get(i
                        ).mListener;
                        l.onMsgNotify(event);
                    }
                }
                break;
            }
            case SYSTEM_SCREEN_SAVER_MSG:{
                if(screenWakeListeners.size()>0){
                    WakeUpEvent event = msgToWakeUpEvent(message);
                    for(int i=0;i<screenWakeListeners.size();++i){
                        OnWakeUpListener l = (OnWakeUpListener)screenWakeListeners.get(i).mListener;
                        l.onMsgNotify(event);
                    }
                }
                break;
            }
            case SYSTEM_ONKEY_MSG:{
                if(keyListeners.size()>0){
                    OnKeyEvent event = new OnKeyEvent();
                    for(int i=0;i<keyListeners.size();++i){
                        OnKeyEventListener l = (OnKeyEventListener)keyListeners.get(i).mListener;
                        l.onMsgNotify(event);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
