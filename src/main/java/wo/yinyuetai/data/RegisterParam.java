/*
 * Credentials for registering or logging in: a username that may be an email or a phone number, a
 * nickname and a password, all set once in the constructor.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: RegisterParam
 * @Description: 注册、登录参数
 */
public class RegisterParam {
	private String username;// 邮箱或手机号
	private String nickname;// 昵称
	private String password;// 密码

	public RegisterParam(String username, String nickname, String password) {
		super();
		this.username = username;
		this.nickname = nickname;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

}
