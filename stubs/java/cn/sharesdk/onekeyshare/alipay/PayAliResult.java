// Stand-in for the Alipay pay result (JSON, read with Gson) of the one-key share module.
package cn.sharesdk.onekeyshare.alipay;

public class PayAliResult {
    private Response alipay_trade_app_pay_response;

    public Response getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class Response {
        private String out_trade_no;

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
