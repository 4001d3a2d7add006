package cn.calvebex.entity;

import apk.lib.http.HttpPost;

import java.io.Serializable;

/**
 * fileName:OfflineStorePayInfo
 * summary:茶楼支付信息
 */
public class OfflineStorePayInfo implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1616876796064318299L;
    /**订单地址*/
    private String orderUrl;
    /**消费订单号*/
    private String orderid;
    /**类型 茶楼消费0*/
    private int payType;
    /**支付平台*/
    private int platformType;
    /**提交金额*/
    private int commitAmount;
    /**不参与优惠的金额*/
    private int unDiscountAmount;
    /**点击去支付时，需要支付的金额*/
    private int payableAmount;
    /**优惠金额*/
    private int discountAmount;
    /**
     * Passed through unchanged in addPostParamter. Nothing here defines what its values mean.
     */
    private int currency;
    /**本次消费积分*/
    private int score;
    /**茶楼id*/
    private String storeid;
    /**茶楼优惠id*/
    private String discountid;
    /**购买数量*/
    private int chooseCount;
    /**消费方式*/
    private int course;
    /**使用的商家优惠券id*/
    private String couponsid;
    /**描述*/
    private String detail;

    /**
     * Sends only the payment fields listed below. orderUrl, orderid, payType, course and detail
     * are not added to the request. All amounts go out as ints with no conversion.
     */
    public void addPostParamter(HttpPost post){
        post.addRequestParameter("couponsid", couponsid);
        post.addRequestParameter("platformType", platformType);
        post.addRequestParameter("commitAmount", commitAmount);
        post.addRequestParameter("unDiscountAmount", unDiscountAmount);
        post.addRequestParameter("payableAmount", payableAmount);
        post.addRequestParameter("discountAmount", discountAmount);
        post.addRequestParameter("currency", currency);
        post.addRequestParameter("score", score);
        post.addRequestParameter("storeid", storeid);
        post.addRequestParameter("discountid", discountid);
        post.addRequestParameter("chooseCount", chooseCount);
    }

    /**
     * Gets the value of orderid.
     * @return the value of orderid
     */
    public String getOrderid() {
        return orderid;
    }

    /**
     * Sets the orderid.
     * <p>You can use getOrderid() to get the value of orderid</p>
     * @param orderid orderid
     */
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * Gets the value of couponsid.
     * @return the value of couponsid
     */
    public String getCouponsid() {
        return couponsid;
    }

    /**
     * Sets the couponsid.
     * <p>You can use getCouponsid() to get the value of couponsid</p>
     * @param couponsid couponsid
     */
    public void setCouponsid(String couponsid) {
        this.couponsid = couponsid;
    }

    /**
     * Gets the value of platformType.
     * @return the value of platformType
     */
    public int getPlatformType() {
        return platformType;
    }

    /**
     * Sets the platformType.
     * <p>You can use getPlatformType() to get the value of platformType</p>
     * @param platformType platformType
     */
    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    /**
     * Gets the value of commitAmount.
     * @return the value of commitAmount
     */
    public int getCommitAmount() {
        return commitAmount;
    }

    /**
     * Sets the commitAmount.
     * <p>You can use getCommitAmount() to get the value of commitAmount</p>
     * @param commitAmount commitAmount
     */
    public void setCommitAmount(int commitAmount) {
        this.commitAmount = commitAmount;
    }

    /**
     * Gets the value of unDiscountAmount.
     * @return the value of unDiscountAmount
     */
    public int getUnDiscountAmount() {
        return unDiscountAmount;
    }

    /**
     * Sets the unDiscountAmount.
     * <p>You can use getUnDiscountAmount() to get the value of unDiscountAmount</p>
     * @param unDiscountAmount unDiscountAmount
     */
    public void setUnDiscountAmount(int unDiscountAmount) {
        this.unDiscountAmount = unDiscountAmount;
    }

    /**
     * Gets the value of payableAmount.
     * @return the value of payableAmount
     */
    public int getPayableAmount() {
        return payableAmount;
    }

    /**
     * Sets the payableAmount.
     * <p>You can use getPayableAmount() to get the value of payableAmount</p>
     * @param payableAmount payableAmount
     */
    public void setPayableAmount(int payableAmount) {
        this.payableAmount = payableAmount;
    }

    /**
     * Gets the value of discountAmount.
     * @return the value of discountAmount
     */
    public int getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Sets the discountAmount.
     * <p>You can use getDiscountAmount() to get the value of discountAmount</p>
     * @param discountAmount discountAmount
     */
    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Gets the value of currency.
     * @return the value of currency
     */
    public int getCurrency() {
        return currency;
    }

    /**
     * Sets the currency.
     * <p>You can use getCurrency() to get the value of currency</p>
     * @param currency currency
     */
    public void setCurrency(int currency) {
        this.currency = currency;
    }

    /**
     * Gets the value of score.
     * @return the value of score
     */
    public int getScore() {
        return score;
    }

    /**
     * Sets the score.
     * <p>You can use getScore() to get the value of score</p>
     * @param score score
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Gets the value of storeid.
     * @return the value of storeid
     */
    public String getStoreid() {
        return storeid;
    }

    /**
     * Sets the storeid.
     * <p>You can use getStoreid() to get the value of storeid</p>
     * @param storeid storeid
     */
    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    /**
     * Gets the value of discountid.
     * @return the value of discountid
     */
    public String getDiscountid() {
        return discountid;
    }

    /**
     * Sets the discountid.
     * <p>You can use getDiscountid() to get the value of discountid</p>
     * @param discountid discountid
     */
    public void setDiscountid(String discountid) {
        this.discountid = discountid;
    }

    /**
     * Gets the value of chooseCount.
     * @return the value of chooseCount
     */
    public int getChooseCount() {
        return chooseCount;
    }

    /**
     * Sets the chooseCount.
     * <p>You can use getChooseCount() to get the value of chooseCount</p>
     * @param chooseCount chooseCount
     */
    public void setChooseCount(int chooseCount) {
        this.chooseCount = chooseCount;
    }

    /**
     * Constructor of OfflineStorePayInfo.
     */
    public OfflineStorePayInfo(String orderUrl, PayCourse course){
        this.orderUrl = orderUrl;
        // Stores the PayCourse ordinal, and PayCourse.getByOrdinal maps it back, so reordering
        // PayCourse constants changes the meaning of saved values. A null course throws here.
        this.course = course.ordinal();
    }

    /**
     * Constructor of OfflineStorePayInfo.
     * <p>You can create an instance and initialize vars</p>
     */
    public OfflineStorePayInfo(String orderUrl, String couponsid, int commitAmount, int unDiscountAmount, int payableAmount, int discountAmount, int currency, int score, String storeid, String discountid, int chooseCount, String detail, int course) {
        this.orderUrl = orderUrl;
        this.couponsid = couponsid;
        this.commitAmount = commitAmount;
        this.unDiscountAmount = unDiscountAmount;
        this.payableAmount = payableAmount;
        this.discountAmount = discountAmount;
        this.currency = currency;
        this.score = score;
        this.storeid = storeid;
        this.discountid = discountid;
        this.chooseCount = chooseCount;
        this.detail = detail;
        this.course = course;
    }

    /**
     * Gets the value of detail.
     * @return the value of detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Sets the detail.
     * <p>You can use getDetail() to get the value of detail</p>
     * @param detail detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Gets the value of orderUrl.
     * @return the value of orderUrl
     */
    public String getOrderUrl() {
        return orderUrl;
    }

    /**
     * Sets the orderUrl.
     * <p>You can use getOrderUrl() to get the value of orderUrl</p>
     * @param orderUrl orderUrl
     */
    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    /**
     * Gets the value of course.
     * @return the value of course
     */
    public int getCourse() {
        return course;
    }

    /**
     * Sets the course.
     * <p>You can use getCourse() to get the value of course</p>
     * @param course course
     */
    public void setCourse(int course) {
        this.course = course;
    }

    /**虚拟币充值*/
    public static final int VIRTUAL_CURRENCY_RECHARGE = 1;
    /**茶楼消费*/
    public static final int OFFLINE_STORE_PAY = 0;
    /**
     * Gets the value of payType.
     * @return the value of payType
     */
    public int getPayType() {
        // Compare against OFFLINE_STORE_PAY (0) and VIRTUAL_CURRENCY_RECHARGE (1). A new instance
        // reads 0.
        return payType;
    }

    /**
     * Sets the payType.
     * <p>You can use getPayType() to get the value of payType</p>
     * @param payType payType
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }
}
