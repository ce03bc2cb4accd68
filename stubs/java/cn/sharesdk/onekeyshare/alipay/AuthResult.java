// Stand-in for the Alipay sign-in result of the one-key share module (not served by any registry).
package cn.sharesdk.onekeyshare.alipay;

public class AuthResult {
    private String alipayOpenId;
    private String authCode;

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getAuthCode() {
        return authCode;
    }
}
