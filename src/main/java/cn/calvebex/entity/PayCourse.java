/*
 * Eight payment course kinds, each with a Chinese label returned by toString. OfflineStorePayInfo
 * stores a course as its ordinal, so reordering the constants changes what stored numbers mean.
 */
package cn.calvebex.entity;

public enum PayCourse {
    /**消费*/
    CONSUME {
        @Override
        public String toString() {
            return "消费";
        }
    },
    /**充值*/
    RECHARGE {
        @Override
        public String toString() {
            return  "充值";
        }
    },
    /**赠予*/
    GRANT {
        @Override
        public String toString() {
            return "赠予";
        }
    },
    /**佣金*/
    COMMISSION{
        @Override
        public String toString() {
            return  "佣金";
        }
    },
    /**签到*/
    CHECK_IN {
        @Override
        public String toString() {
            return "签到";
        }
    },
    /**提现*/
    EXTRACT_CASH {
        @Override
        public String toString() {
            return "提现";
        }
    },
    /**提现办结*/
    EXTRACT_END{
        @Override
        public String toString() {
            return "提现办结";
        }
    },
    /**购买积分*/
    BUY_SCORE {
        @Override
        public String toString() {
            return "购买积分";
        }
    };

    /**
     * Linear scan from an ordinal back to a constant. 2 gives GRANT and 7 gives BUY_SCORE; any
     * value outside 0 to 7 gives null, which callers must check.
     */
    public static final PayCourse getByOrdinal(int ordinal){
        PayCourse[] pays = PayCourse.values();
        for(PayCourse pay : pays){
            if(pay.ordinal() == ordinal){
                return pay;
            }
        }
        return null;
    }

}
