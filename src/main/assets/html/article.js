// 新闻详情页：去掉正文图片写死的宽高，让图片按屏幕宽度显示
$(function () {
	$('.content-txtbox img').removeAttr('width').removeAttr('height');
});
