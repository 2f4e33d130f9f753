package com.bridetra.bean;

/**
 * 首页广告位3（轮播）实体类
 */
public class HomeAds3Bean extends HomeImageAdsBean {

}
