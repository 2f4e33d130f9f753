package com.bridetra.bean;

/**
 * 
 * 首页新品热卖商品实体类
 * 
 */
public class HomeNewGoodsItem extends GoodItem {

}
