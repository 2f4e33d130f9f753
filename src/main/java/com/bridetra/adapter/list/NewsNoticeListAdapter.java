/*
 * Shows notices with the same NewsInfoListAdapter rows, adding only a constructor.
 */
package com.bridetra.adapter.list;

import android.content.Context;

import com.bridetra.bean.NewsInfoBean;

import java.util.List;

/**
 * 最新公告列表，和新闻资讯列表一样显示标题和发布时间
 */
public class NewsNoticeListAdapter extends NewsInfoListAdapter {

	public NewsNoticeListAdapter(Context context, List<NewsInfoBean> datas) {
		super(context, datas);
	}
}
