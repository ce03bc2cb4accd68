/*
 * Drives a fixed sequence of smart-card commands through SmartCard and reports each outcome to a
 * callback, mostly as JSON built from AuthResult. Each entry point launches a coroutine and sends
 * hex command strings with SmartCard.execute. A status word of "9000" counts as success, and
 * anything else is mapped to an error code; most paths then close the channel. The card random
 * number read by readCardRandomNumber is kept in shared state and must exist before
 * readIdentityInfoInit runs, because that method folds it into the command it builds. initService
 * is the only path that binds the service, and release closes it.
 */
package com.mellebex.unicom.autoauthsdk.service

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mellebex.unicom.autoauthsdk.core.IBindServiceCallback
import com.mellebex.unicom.autoauthsdk.core.SmartCard
import com.mellebex.unicom.autoauthsdk.service.bean.AuthResult
import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback
import com.mellebex.unicom.autoauthsdk.util.StringUtils
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * As an object, this single instance and its cardRandomNumber are shared by every caller in the
 * process, and all of its coroutines run in one viewModelScope.
 */
object UnicomAuthVM : ViewModel() {
    //定义选择应用命令
    private const val SELECT_APP_AID = "00A4040010F0000000000390048F00000100000081"

    //读取身份信息初始化
    private const val READ_IDENTITY_INFO_INIT = "00520000"
    //获取身份状态信息
    private const val IDENTITY_INFO_STATE_QUERY = "00480000"
    //命令确认状态
    private const val READ_IDENTITY_INFO_CONFIRM = "0054000040"
    //应用AID
    private const val APP_AID = "F0000000000390048F00000100000081"


    //读取随机数
    private const val READ_CARD_RANDOM_NUMBER = "0030000000"

    // 卡片随机数，在调用读取随机数命令时更新
    private var cardRandomNumber: String? = null

    /**
     * Serializes every AuthResult reply; input-validation failures bypass it and send plain
     * strings instead.
     */
    private val mGson: Gson = Gson()

    /**
     * 握手，绑定服务
     */
    internal fun initService(callback: IBindServiceCallback) {
        // Runs the whole handshake on Dispatchers.Default, so the callback is invoked on a
        // background worker thread.
        viewModelScope.launch(Dispatchers.Default) {
            val bindResult = init()
            if (!bindResult) {
                callback.bindServiceResult(false)
                return@launch
            }
            // success
            val selectCardAppResult = selectCardApp()
            if (selectCardAppResult != null) Log.e("选择应用结果", selectCardAppResult)
            // A null status word also fails here, since null never equals "9000"; on a failed
            // select the channel is closed before returning.
            if (selectCardAppResult != "9000") {
                callback.bindServiceResult(false)
                SmartCard.closeChannel()
                return@launch
            }
            val queryIdentityStateResult = queryIdentityInfo()
            if (queryIdentityStateResult != null) Log.e("查询身份信息结果：", queryIdentityStateResult)
            // Reports true only when both the select and the identity-state query returned "9000";
            // the channel is closed either way.
            callback.bindServiceResult(queryIdentityStateResult == "9000")
            SmartCard.closeChannel()
        }
    }

    /**
     * 绑定服务
     */
    private suspend fun init(): Boolean {
        // Turns the callback-based bindService into a suspending call that resumes with the
        // reported Boolean; if the callback never fires, initService stays suspended here until
        // its scope is cancelled.
        return suspendCancellableCoroutine { continuation ->
            SmartCard.getInstance().bindService(object : IBindServiceCallback {
                override fun bindServiceResult(result: Boolean) {
                    continuation.resume(result)
                }
            })
        }
    }

    /**
     * This helper and selectCardApp return only the status word and drop any response data; the
     * word may be null, which callers treat as a failure.
     */
    private suspend fun queryIdentityInfo() = withContext(Dispatchers.Default) {
        SmartCard.execute(IDENTITY_INFO_STATE_QUERY).sw
    }

    private suspend fun selectCardApp() = withContext(Dispatchers.Default) {
        SmartCard.execute(SELECT_APP_AID).sw
    }

    /**
     * 读取卡片随机数
     */
    internal fun readCardRandomNumber(callback: AutoAuthCallback<in String>) {
        // Select failures are split by status: a null status word becomes code "0011", and any
        // other word that is not "9000" is passed through as the code.
        viewModelScope.launch(Dispatchers.Default) {
            val selectCardResult = selectCardApp()
            if (selectCardResult == null) {
                // 选择应用失败
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            "0011",
                            "选择应用失败",
                            null
                        )
                    )
                )
                SmartCard.closeChannel()
                return@launch
            }
            if (selectCardResult != "9000") {
                //选择应用失败
                callback.onComplete(mGson.toJson(AuthResult(selectCardResult, "选择应用失败", null)))
                SmartCard.closeChannel()
                return@launch
            }

            val readCardRandomNumberResult = readCardRandomNumber()
            if (readCardRandomNumberResult.sw != "9000") {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            readCardRandomNumberResult.sw ?: "-1",
                            "获取卡片随机数失败",
                            null
                        )
                    )
                )
                SmartCard.closeChannel()
                return@launch
            }
            // Stores the response data for later readIdentityInfoInit calls; each successful read
            // replaces it, so init always uses the most recent value.
            cardRandomNumber = readCardRandomNumberResult.rapdu
            callback.onComplete(
                mGson.toJson(
                    AuthResult(
                        "0000",
                        "获取卡片随机数成功",
                        cardRandomNumber
                    )
                )
            )
            SmartCard.closeChannel()
        }
    }

    /**
     *  读取身份信息初始化
     */
    internal fun readIdentityInfoInit(
        appId: String,
        appName: String,
        reqType: Int,
        appPK: String,
        timeStamp: Long,
        callback: AutoAuthCallback<in String>
    ) {
        // Accepts reqType from 1 to 2047 (0x0001 to 0x07FF); these checks answer synchronously
        // with plain, non-JSON strings before any card access.
        if (reqType < 0x0001 || reqType > 0x07FF) {
            callback.onComplete("reqType 输入有误")
            return
        }
        // Requires an earlier successful call to readCardRandomNumber, since the random number is
        // embedded in the command built below.
        cardRandomNumber ?: run {
            callback.onComplete("请先获取卡片随机数")
            return
        }
        if (appId.length != 32) {
            callback.onComplete("appId输入有误")
            return
        }
        if (appName.isEmpty()) {
            callback.onComplete("appName不能为空")
            return
        }

        // Launched without a dispatcher, so it starts on viewModelScope's main dispatcher; the
        // card calls switch to Default inside their helpers, and the callback then runs back on
        // the main thread.
        viewModelScope.launch {
            val selectCardAppResult = selectCardApp()
            if (selectCardAppResult != "9000") {
                callback.onComplete(mGson.toJson(AuthResult(selectCardAppResult ?: "0011", "选择应用失败", null)))
                SmartCard.closeChannel()
                return@launch
            }

            val appNameHex = StringUtils.stringToUnicode(appName)
            // Copies the shared field into a local so the length sum and the command both use one
            // value.
            val cardRandomNumber = cardRandomNumber!!
            val reqTypeHex = StringUtils.getReqType(reqType)
            val timeStampHex = StringUtils.dateToHex(timeStamp)
            // Counts hex characters of the command data: each part of cAPDU except appPK is
            // counted by its own length, with 2 for the one-byte name length, while appPK is
            // counted as a fixed 128, so the total matches the data only when appPK is 128
            // characters long.
            var length = appId.length + appNameHex.length + 2 + cardRandomNumber.length +
                    reqTypeHex.length + timeStampHex.length + 128

            // Halving turns hex characters into a byte count, written as unpadded lowercase hex;
            // for example, 32+8+2+16+4+8+128 = 198 characters gives 99 bytes and "63", while
            // totals above 255 bytes would give three digits.
            var lengthHex = Integer.toHexString(length / 2)
            Log.e("app name hex", appNameHex)
            Log.e("时间戳", timeStamp.toString())
            Log.e("time stamp hex", timeStampHex)
            Log.e("length",  lengthHex)
            Log.e("length",  lengthHex)
            // The byte count of the encoded name, in hex and left-padded to two digits; for
            // example, 10 hex characters gives 5 and then "05".
            var appNameLengthHex = (appNameHex.length / 2).toString(16)
            // 补齐为两位十六进制
            if (appNameLengthHex.length < 2) {
                appNameLengthHex = "0$appNameLengthHex"
            }

            // The layout is header, length, appId, name length, name, card random number, reqType,
            // timestamp and appPK, all concatenated as hex text.
            val cAPDU: String =
                READ_IDENTITY_INFO_INIT + lengthHex + appId + appNameLengthHex +
                        appNameHex + cardRandomNumber + reqTypeHex + timeStampHex + appPK

            val readIdentityInfoInitResult = readIdentityInfoInit(cAPDU)
            // A missing status word maps to code "-1", any other word that is not "9000" is passed
            // through as the code, and on success the response data is returned.
            if (readIdentityInfoInitResult.sw == null) {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            "-1",
                            "获取身份初始化信息失败",
                            null
                        )
                    )
                )
                return@launch
            }

            if (readIdentityInfoInitResult.sw != "9000") {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            readIdentityInfoInitResult.sw,
                            "获取身份初始化信息失败",
                            null
                        )
                    )
                )
                return@launch
            }
            callback.onComplete(
                mGson.toJson(
                    AuthResult(
                        "0000",
                        "获取身份初始化信息成功",
                        readIdentityInfoInitResult.rapdu
                    )
                )
            )
        }

    }

    /**
     * 读取卡公钥
     */
    internal fun readCardPublicKey(callback: AutoAuthCallback<in String>) {
        // Sends its fixed read command without selecting the application first; a "9000" status
        // returns the response data, and anything else returns the status word, or "-1" when it is
        // absent.
        viewModelScope.launch(Dispatchers.Default) {
            val readCardPKResult = readCardPK()
            if (readCardPKResult.sw == "9000") {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            "0000",
                            "获取卡公钥成功",
                            readCardPKResult.rapdu
                        )
                    )
                )
                return@launch
            }
            callback.onComplete(
                mGson.toJson(
                    AuthResult(
                        readCardPKResult.sw ?: "-1",
                        "获取卡公钥失败",
                        null
                    )
                )
            )
        }
    }

    /**
     * 读取用户加密信息
     */
    internal fun readUserEncryptInfo(cmd: String, reqType: Int, signBySKS: String, callback: AutoAuthCallback<in String>) {
        // Uses the same 1 to 2047 range as readIdentityInfoInit and answers with a plain string
        // before any card access.
        if (reqType < 0x0001 || reqType > 0x7FF) {
            callback.onComplete("reqType输入有误")
            return
        }
        viewModelScope.launch {
            // The confirm command is the caller's cmd followed directly by signBySKS; only its
            // status word is kept, and null maps to "-1".
            val readIdentityInfoConfirmResult = readIdentityInfoConfirm( cmd + signBySKS)

            if (readIdentityInfoConfirmResult == null) {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            "-1",
                            "读取身份信息指令确认失败",
                            null
                        )
                    )
                )
                SmartCard.closeChannel()
                return@launch
            }
            if (readIdentityInfoConfirmResult != "9000") {
                callback.onComplete(
                    mGson.toJson(
                        AuthResult(
                            readIdentityInfoConfirmResult,
                            "身份信息确认指令失败",
                            null
                        )
                    )
                )
                SmartCard.closeChannel()
                return@launch
            }

            // getReqAttrType turns reqType into attribute codes, which are read in reverse order;
            // each code adds one record to userInfo, so the final reply is "0000" even when some
            // attributes failed.
            val reqAttrType = StringUtils.getReqAttrType(reqType)
            var userInfo = ""
            for (attrType in reqAttrType.reversed()) {
                val cAPDU = "00CA" + attrType + "00"

                val readIdentityInfoResult = readIdentityInfo(cAPDU)
                Log.e("user info", readIdentityInfoResult.rapdu)
                if (readIdentityInfoResult.sw == "9000") {
                    val cardResponse = readIdentityInfoResult.rapdu
                    // The last 64 hex characters, a 32-byte SM3 digest, are split off from the
                    // attribute data before them; a response shorter than 64 characters would make
                    // substring throw.
                    val sm3CardData =
                        cardResponse.substring(cardResponse.length - 64)
                    val cardData = cardResponse.substring(
                        0,
                        cardResponse.length - 64
                    )
                    val sm3UserInfo = StringUtils.sm3Hash(cardData)
                    Log.e("sm3CardData", sm3CardData)
                    Log.e("sm3UserInfo", sm3UserInfo)
                    // Compares case-sensitively against the card's digest in upper case; a match
                    // appends the code, getHexLength of the data and the data itself, and a
                    // mismatch appends the code with "020000".
                    userInfo = if (sm3UserInfo == sm3CardData.uppercase()) {
                        userInfo + attrType + StringUtils.getHexLength(cardData) + cardData
                    } else {
                        userInfo + attrType + "020000"
                    }
                } else {
                    // A read that does not return "9000" appends the code, "02" and the status
                    // word itself in place of data.
                    userInfo = userInfo + attrType + "02" + readIdentityInfoResult.sw
                }
            }
            callback.onComplete(
                mGson.toJson(
                    AuthResult(
                        "0000",
                        "获取信息成功",
                        userInfo
                    )
                )
            )
            SmartCard.closeChannel()
        }
    }

    /**
     * 读取卡片随机数
     */
    private suspend fun readCardRandomNumber() = withContext(Dispatchers.Default) {
        // Returns the full execute result, as readIdentityInfoInit, readCardPK and
        // readIdentityInfo also do, so callers can read both sw and rapdu.
        SmartCard.execute(READ_CARD_RANDOM_NUMBER)
    }

    /**
     * 读取身份信息初始化
     */
    private suspend fun readIdentityInfoInit(cAPDU: String) = withContext(Dispatchers.Default) {
        SmartCard.execute(cAPDU)
    }

    /**
     * 读取卡公钥
     */
    private suspend fun readCardPK() = withContext(Dispatchers.Default) {
        SmartCard.execute("00DC020100")
    }

    /**
     * 读取身份信息确认
     */
    private suspend fun readIdentityInfoConfirm(cAPDU: String) = withContext(Dispatchers.Default) {
        SmartCard.execute(cAPDU).sw
    }

    /**
     * 读取身份信息
     */
    private suspend fun readIdentityInfo(cAPDU: String) = withContext(Dispatchers.Default) {
        SmartCard.execute(cAPDU)
    }

    /**
     * Only closes the card service; cardRandomNumber is not cleared, so it is still set after a
     * release.
     */
    internal fun release() {
        SmartCard.closeService()
    }
}
