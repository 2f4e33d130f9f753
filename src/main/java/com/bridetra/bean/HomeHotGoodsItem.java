package com.bridetra.bean;

/**
 * 
 * 首页热销商品实体类
 * 
 */
public class HomeHotGoodsItem extends GoodItem {

}
