package com.bridetra.bean;

/**
 * 首页1+4广告位实体类
 */
public class OneAndFourAds extends HomeImageAdsBean {

}
