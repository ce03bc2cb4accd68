/*
 * Shows one network-state icon centred in the layout, chosen from the connectivity, connection
 * type and Wi-Fi signal level that NetStateUtils reports. The icon is set during construction,
 * again on each EventBus NetChangeEvent delivered on the main thread, and again on every attach to
 * a window. Registration with the default EventBus happens in the constructor and on attach,
 * guarded by isRegistered so it is never doubled. It is removed on detach, so a detached view
 * receives no further events until it is attached again.
 */
package com.welvador.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvador.tools.NetStateUtils;
import com.welvador.tools.receivers.StateChangeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiIndicator extends RelativeLayout {
    private ImageView netIcon;
    private Context mContext;

    public WifiIndicator(Context context) {
        this(context, null);
    }

    public WifiIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The icon is created in code rather than inflated, and CENTER_IN_PARENT keeps it centred
        // at its own size.
        netIcon = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(netIcon, layoutParams);

        // Registering here means the view gets events even before it is first attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //主动刷新状态
        refreshNetState(context);
    }

    private void refreshNetState(Context context) {
        if (NetStateUtils.isConnected(context)) {
            // Ethernet is checked first and always shows the strong icon. A connection that is
            // neither Ethernet nor Wi-Fi leaves the current icon unchanged.
            if (NetStateUtils.isEthernet(context)) {
                netIcon.setBackgroundResource(R.drawable.ic_controls_net_strong);
            } else if (NetStateUtils.isWifi(context)) {
                //根据网络信号强度来设置图标
                int netSignLevel = NetStateUtils.getNetStrongLevel(context);
                // Levels 4 and 3 give strong and medium, 2 and 1 give weak, and 0 or any other
                // value gives the error icon.
                switch (netSignLevel) {
                    case 4:
                        netIcon.setBackgroundResource(R.drawable.ic_controls_net_strong);
                        break;
                    case 3:
                        netIcon.setBackgroundResource(R.drawable.ic_controls_net_medium);
                        break;
                    case 2:
                    case 1:
                        netIcon.setBackgroundResource(R.drawable.ic_controls_net_weak);
                        break;
                    case 0:
                    default:
                        netIcon.setBackgroundResource(R.drawable.ic_controls_net_err);
                        break;
                }
            }
        } else {
            netIcon.setBackgroundResource(R.drawable.ic_controls_net_err);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChangeEvent(StateChangeReceiver.NetChangeEvent netChangeEvent) {
        // mContext is set in init, so the getContext branch runs only if that field is null.
        if (mContext != null)
            refreshNetState(mContext);
        else
            refreshNetState(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, and shows the state that changed meanwhile.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Refreshing on attach catches changes whose events were missed while unregistered.
        refreshNetState(mContext);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the superclass call stops events from reaching a view that is being
        // detached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
