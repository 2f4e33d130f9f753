package com.bridetra.bean;

/**
 * 首页广告位5（列表）实体类
 */
public class HomeAds5Bean extends HomeImageAdsBean {

}
