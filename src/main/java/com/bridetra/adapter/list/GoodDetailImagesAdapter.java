package com.bridetra.adapter.list;

/**
 * 商品详情图片 adapter：GoodsDetailSecondView 声明了该字段但从未使用（详情由 WebView 显示）
 */
public class GoodDetailImagesAdapter {

}
