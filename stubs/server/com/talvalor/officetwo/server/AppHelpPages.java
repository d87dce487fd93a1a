/*
 * Stores two fixed UTF-8 HTML pages in store.files, which Backend.serve returns for those paths.
 */
package com.talvalor.officetwo.server;

import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in's web pages under /apphelp, which the app shows in a WebView: the help page (HelpActivity02)
 * and the value-added services page (ValueAddedServicesActivity), each a plain page.
 */
final class AppHelpPages {

	private AppHelpPages() {
	}

	static void register(Backend b) {
		page(b, "apphelp/help-page/page-main.html", "帮助",
				"<h3>管理员指南</h3><p>在侧拉菜单的“组织架构”中设置部门和岗位，在“管理员”中添加或删除团队管理员，"
						+ "在“审批权限”中指定哪些岗位可以审批。</p>"
						+ "<h3>员工指南</h3><p>点击侧拉菜单中的头像可以修改头像和个人资料；在“设置”中选择六个快捷功能。</p>"
						+ "<h3>其他问题</h3><p>有任何意见，请点击右上角的“意见反馈”告诉我们。</p>");
		page(b, "apphelp/269-h5/index.html", "增值服务",
				"<h3>增值服务</h3><p>点币充值、企业认证和专属客服，欢迎致电咨询。</p>");
	}

	private static void page(Backend b, String path, String title, String body) {
		b.store.files.put(path, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
