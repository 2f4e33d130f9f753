package com.bridetra.bean;

/**
 * 
 * 首页推荐商品实体类（精品推荐、每日一推）
 * 
 */
public class HomeRecommedGoodsItem extends GoodItem {

}
