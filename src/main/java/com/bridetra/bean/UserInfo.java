/*
 * Keeps the logged-in user's state in one process-wide object: a login flag, user name, password,
 * user id, app token, real name and email. The constructor is private, so callers reach the object
 * only through getInstance. getInstance builds it on first use under the class lock, so two
 * threads cannot each create one. The setters themselves are not synchronized.
 */
package com.bridetra.bean;

/**
 * 当前登录用户信息（单例），启动时由WelcomeActivity从SharedPreferences "userinfo"读入
 */
public class UserInfo {

	private static UserInfo instance;

	private boolean login;
	private String userName;
	private String password;
	private String userId;
	private String appToken;
	private String real_name;
	private String email;

	private UserInfo() {
	}

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
