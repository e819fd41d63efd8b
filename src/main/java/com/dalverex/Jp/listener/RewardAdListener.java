/*
 * Declares optional reward-ad callbacks as empty methods, so a subclass overrides only the events
 * it handles and the rest do nothing.
 */
package com.dalverex.Jp.listener;

/**
 * Abstract with no abstract methods, so callers must pass a subclass instance.
 */
public abstract class RewardAdListener {

    /**
     *
     * @param errorCode  错误code
     * @param errorMsg 错误信息
     */
    public void onError(int errorCode,String errorMsg){
    }

    /**
     * 广告展示时调用
     */
    public void onAdShow(){
    }

    /**
     * 奖励到达时调用
     */
    public void onRewardArrived() {
    }

    /**
     * 广告被点击时调用
     */
    public void onAdClick(){
    }

    /**
     * 跳过广告时调用
     */
    public void onSkip(){
    }

    /**
     * 广告关闭时调用
     */
    public void onAdClose(){
    }

    /**
     * 奖励验证结果回调
     */
    public void onRewardVerify(boolean rewardVerify, int rewardAmount,String rewardName,int code,String msg){
    }

}
