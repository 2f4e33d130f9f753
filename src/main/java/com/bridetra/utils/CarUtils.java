/*
 * Scans a cart made of CartItem groups, each holding CartChildItem goods, to answer questions
 * about check state and stock, and can set every item's check flag at once.
 */
package com.bridetra.utils;

import com.bridetra.bean.CartChildItem;
import com.bridetra.bean.CartItem;

import java.util.List;

/**
 * 购物车选中状态、库存判断
 */
public class CarUtils {

	/**
	 * 判断购物车是否有选中条目（有选中返回true）
	 */
	public static boolean isNoneCheck(List<CartItem> list) {
		// Returns true at the first checked child; it returns false when nothing is checked or the
		// cart is empty.
		for (CartItem item : list) {
			for (CartChildItem child : item.getGoodsList()) {
				if (child.isIs_check()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断商品数量是否超出库存
	 * @param onlyCheck true时只判断选中的商品
	 */
	public static boolean isCarCheckItemOverSku(List<CartItem> list, boolean onlyCheck) {
		for (CartItem item : list) {
			for (CartChildItem child : item.getGoodsList()) {
				// With onlyCheck false, every child counts; for example, quantity 5 against stock
				// 3 returns true even when that item is unchecked.
				if ((!onlyCheck || child.isIs_check()) && child.getQuantity() > child.getGoodsAgentSku()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否全部选中（空购物车返回false）
	 */
	public static boolean isAllCheck(List<CartItem> list) {
		if (list.isEmpty()) {
			return false;
		}
		// A cart whose groups all have empty goods lists passes this loop and returns true.
		for (CartItem item : list) {
			for (CartChildItem child : item.getGoodsList()) {
				if (!child.isIs_check()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 是否未全选（部分选中或全不选）
	 */
	public static boolean isNoneOrMoreCheck(List<CartItem> list) {
		return !isAllCheck(list);
	}

	/**
	 * 全选按钮是否显示为选中
	 */
	public static boolean showAllCheck(List<CartItem> list) {
		return isAllCheck(list);
	}

	/**
	 * 全选或全不选
	 */
	public static void setAllOrNoneCheck(List<CartItem> list, boolean check) {
		for (CartItem item : list) {
			for (CartChildItem child : item.getGoodsList()) {
				child.setIs_check(check);
			}
		}
	}
}
