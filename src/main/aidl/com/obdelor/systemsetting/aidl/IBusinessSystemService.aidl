package com.obdelor.systemsetting.aidl;

import android.graphics.Bitmap;

interface IBusinessSystemService {
    void reboot();
    Bitmap getScreenHot();
}
