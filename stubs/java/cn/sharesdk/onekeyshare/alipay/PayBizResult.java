// Stand-in for the Alipay order content (JSON, read with Gson) of the one-key share module.
package cn.sharesdk.onekeyshare.alipay;

public class PayBizResult {
    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
