/*
 * Singleton facade that forwards each request unchanged to UnicomAuthVM. Results come back only
 * through the supplied AutoAuthCallback, never as return values. The class holds no state of its
 * own, so any setup or ordering between calls rests with UnicomAuthVM.
 */
package com.mellebex.unicom.autoauthsdk.service

import com.mellebex.unicom.autoauthsdk.core.IBindServiceCallback
import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback

class UnicomAuthService private constructor() {

    companion object {
        /**
         * Built on first access; SYNCHRONIZED mode makes concurrent first callers share one
         * instance.
         */
        val instance: UnicomAuthService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UnicomAuthService()
        }
    }

    fun initService(callback: IBindServiceCallback) {
       UnicomAuthVM.initService(callback)
    }

    fun readCardAppRandomNumber(callback : AutoAuthCallback<in String>){
        UnicomAuthVM.readCardRandomNumber(callback)
    }

    fun readCardAppEncryptInfo(appId: String, appName: String, appPK: String, reqType: Int, timeStamp: Long, callback : AutoAuthCallback<in String>){
        // The forwarded call takes reqType before appPK, the reverse of this method's parameter
        // order.
        UnicomAuthVM.readIdentityInfoInit(appId, appName, reqType, appPK, timeStamp, callback)
    }

    fun readCardPublicKey(callback : AutoAuthCallback<in String>) {
        UnicomAuthVM.readCardPublicKey(callback)
    }

    fun getUserEncryptInfo(cmd: String, reqType: Int, signBySKS: String, callback : AutoAuthCallback<in String>) {
        UnicomAuthVM.readUserEncryptInfo(cmd, reqType, signBySKS ,callback)
    }

    fun release() {
        UnicomAuthVM.release()
    }
}
