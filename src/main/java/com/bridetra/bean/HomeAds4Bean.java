package com.bridetra.bean;

/**
 * 首页广告位4（宫格）实体类
 */
public class HomeAds4Bean extends HomeImageAdsBean {

}
