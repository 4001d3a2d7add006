/*
 * Three payment platforms, each with a Chinese display label returned by toString.
 */
package cn.calvebex.entity;

public enum PayPlatform{
    ALIPAY {
        @Override
        public String toString() {
            return "支付宝支付";
        }
    },
    WEIXIN_PAY {
        @Override
        public String toString() {
            return "微信支付";
        }
    },
    SITE_INSIDE {
        @Override
        public String toString() {
            return "站内支付";
        }
    };

    /**
     * Maps 0 to ALIPAY, 1 to WEIXIN_PAY and 2 to SITE_INSIDE. Any other value returns null.
     */
    public static final PayPlatform getByOrdinal(int ordinal){
        PayPlatform[] pays = PayPlatform.values();
        for(PayPlatform pay : pays){
            if(pay.ordinal() == ordinal){
                return pay;
            }
        }
        return null;
    }
}
