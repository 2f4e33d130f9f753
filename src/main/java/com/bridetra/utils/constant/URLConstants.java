package com.bridetra.utils.constant;

/**
 * 服务器接口地址
 * Callers append to these as the comments say (a query, a raw id, or "/id").
 */
public class URLConstants {

	/** 当前服务器域名 (SettingActivity 切换测试/正式服务器) */
	public static String DOMAIN = "api.store.example";

	private static final String HOST = "http://api.store.example/api/";

	/** 启动广告 (+ "?user_id=") */
	public static final String ADS_URL = HOST + "ads/start";
	/** 首页 (+ "?user_id=") */
	public static final String HOME_URL = HOST + "home/index";
	/** 版本更新 */
	public static final String VERSION_UPDATE = HOST + "version/check";
	/** 资讯/公告列表 (+ "userId=..&page=..") */
	public static final String NEWS_INFO_LIST = HOST + "news/list?";
	/** 资讯/公告详情 (+ id) */
	public static final String NEWS_INFO_DETAIL = HOST + "news/detail?id=";
	/** 消息列表 (+ "?userId=..&page=..&pageSize=..") */
	public static final String GET_MESSAGE_LIST = HOST + "message/list";
	/** 消息详情 (+ "?userId=..&pushId=..") */
	public static final String GET_MESSAGE_DETAIL = HOST + "message/detail";
	/** 热门搜索 */
	public static final String SEARCH_KEYWORD = HOST + "search/hot";
	/** 查找页：热门分类、热门品牌 (+ "?userId=") */
	public static final String SEARCH_URL = HOST + "search/index";
	/** 公司信息：关于我们、企业介绍、联系我们、注册协议 */
	public static final String COMPANY_INFO = HOST + "company/info";

	/** 商品列表 (+ "?cateId=..&brandIds=..&carSeriesId=..&goodsName=..&vin=..&pageSize=..&currentPageNo=..") */
	public static final String GOOD_LIST_URL = HOST + "goods/list";
	/** 商品详情 (+ goodsId [+ "&user_id="][+ "&sku="]) */
	public static final String GOODS_DETAIL = HOST + "goods/detail?goods_id=";
	/** 适用车型 (+ "?goodsId=") */
	public static final String CAR_APPLY = HOST + "goods/cars";
	/** 收藏/取消收藏 (POST userId, goodsId) */
	public static final String GOOD_COLLECTION = HOST + "goods/collect";
	/** 分类 (+ "/cateId" [+ "?userId="]) */
	public static final String CATEGORY_URL = HOST + "category/children";
	/** 全部分类，两级 (+ "?userId=") */
	public static final String GET_CATEGORY_URL = HOST + "category/all";
	/** 品牌 A-Z (+ "/cateId" 或 "?userId=") */
	public static final String GET_BRAND_URL = HOST + "brand/list";
	/** 车型品牌 A-Z */
	public static final String GET_CAR_MODEL_URL = HOST + "car/brands";
	/** 车系/排量/年款 (+ "brand_id=..&step=1|2|3..") */
	public static final String GET_CAR_MODEL_URL_STEP = HOST + "car/step?";

	/** 购物车 (+ userId) */
	public static final String CART_URL = HOST + "cart/list?userId=";
	/** 购物车数量 (+ userId) */
	public static final String CAR_AMOUNT = HOST + "cart/count?userId=";
	/** 加入购物车 (POST) */
	public static final String ADD_TO_CAR = HOST + "cart/add";
	/** 修改数量 (POST) */
	public static final String CART_COUNT_UPDATE = HOST + "cart/update";
	/** 删除 (POST) */
	public static final String CART_ITEM_DELETE = HOST + "cart/delete";
	/** 选中/全选/全不选 (POST) */
	public static final String SELECT_CAR_ITEM = HOST + "cart/check";

	/** 立即购买 (POST) */
	public static final String BUY_NOW = HOST + "order/buynow";
	/** 确认订单 (POST) */
	public static final String ORDER_SHOW = HOST + "order/show";
	/** 提交订单 (POST) */
	public static final String ORDER_CREATE = HOST + "order/create";
	/** 订单列表 (+ "?userId=..&status=..&page=..&pageSize=..") */
	public static final String ORDER_LIST = HOST + "order/list";
	/** 取消/确认收货 (POST userId, orderNo, opType, remark) */
	public static final String ORDER_UPDATE = HOST + "order/update";
	/** 退货/售后 (+ "?userId=..&page=..&pageSize=..") */
	public static final String ORDER_REFUND = HOST + "order/refunds";
	/** 订单详情 (+ "?userId=..&orderNo=..") */
	public static final String ORDER_DETAIL = HOST + "order/detail";
	/** 支付方式列表 (+ "?userId=..&paySn=..") */
	public static final String PAY_LIST = HOST + "pay/list";
	/** 支付：余额、线下、积分 (POST userId, paySn, payType) */
	public static final String ORDER_PAY = HOST + "pay/pay";

	/** 地区 ([+ "?parentId="]) */
	public static final String ADDRESS = HOST + "area/list";
	/** 收货地址列表 (+ userId) */
	public static final String ADDRESS_LIST = HOST + "address/list?userId=";
	/** 新增地址 (POST) */
	public static final String ADDRESS_ADD = HOST + "address/add";
	/** 修改地址 (POST) */
	public static final String ADDRESS_EDIT = HOST + "address/edit";
	/** 设为默认 (POST) */
	public static final String ADDRESS_DEFAULT = HOST + "address/default";
	/** 删除地址 (POST) */
	public static final String ADDRESS_DELETE = HOST + "address/delete";

	/** 登录 (POST userName, password) */
	public static final String LOGIN_URL = HOST + "user/login";
	/** 注册 (POST phone, password) */
	public static final String REGISTER_URL = HOST + "user/register";
	/** 退出登录 (POST userId) */
	public static final String LOGIN_OUT_URL = HOST + "user/logout";
	/** 个人信息、积分/收藏/优惠券数量、客服电话 (+ "?userId=") */
	public static final String USER_INFO = HOST + "user/info";
	/** 修改个人信息 (POST) */
	public static final String USER_INFO_UPDATE = HOST + "user/update";
	/** 我的收藏 (+ "?userId=..&page=..&pageSize=..") */
	public static final String COLLECTION_LIST = HOST + "user/collections";
	/** 我的优惠券 (+ "?userId=..&page=..&pageSize=..") */
	public static final String COUPON_LIST = HOST + "user/coupons";
	/** 积分明细 (+ "?userId=..&page=..&pageSize=..") */
	public static final String POINT_LIST = HOST + "user/points";
	/** 意见反馈 (POST userId, content) */
	public static final String FEEDBACK = HOST + "feedback/add";

	/** 积分商城列表 (+ "?userId=..&page=..&pageSize=..") */
	public static final String CREDITS_GOODS_LIST = HOST + "credits/list";
	/** 积分商品详情 (+ "?userId=..&agentId=..&goodsCode=..") */
	public static final String CREDITS_GOODS_DETIAL = HOST + "credits/detail";
	/** 积分兑换 (POST) */
	public static final String CREDITS_GOODS_BUY = HOST + "credits/buy";
	/** 积分订单提交 (POST) */
	public static final String CREDITS_GOODS_BUY_SUBMIT = HOST + "credits/submit";
}
