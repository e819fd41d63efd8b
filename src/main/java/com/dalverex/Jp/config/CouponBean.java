/*
 * Carries one coupon's values as set by the constructor; only status and the selected flag can
 * change afterwards, and selected starts false on every new object.
 */
package com.dalverex.Jp.config;

public class CouponBean {

    private String couponId;
    private String code;
    private String desc;
    private long useStartTime;
    private long expiredTime;
    private double discount;
    private double threshold;
    private int status;

    /**
     * 抵扣券优惠弹窗是否选中状态
     */
    private boolean selected = false;

    /**
     * useStartTime precedes expiredTime and discount precedes threshold; each pair shares a type,
     * so swapped arguments compile silently and give a wrong coupon.
     */
    public CouponBean(String couponId, String code, String desc,
                      long useStartTime,
                      long expiredTime,
                      double discount,
                      double threshold,
                      int status) {
        this.couponId = couponId;
        this.code = code;
        this.desc = desc;
        this.discount = discount;
        this.threshold = threshold;
        this.useStartTime = useStartTime;
        this.expiredTime = expiredTime;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public double getDiscount() {
        return discount;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Returns the couponId passed to the constructor.
     */
    public String getId() {
        return couponId;
    }

    public int getStatus() {
        return status;
    }

    public double getThreshold() {
        return threshold;
    }

    public long getUseStartTime() {
        return useStartTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Status is the only constructor value that can be replaced; selected is never set by the
     * constructor.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
