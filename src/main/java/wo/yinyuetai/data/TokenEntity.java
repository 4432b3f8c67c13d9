/*
 * Login result holding the access token, the user's details, the account status, the free days and
 * the email-binding result. Only the account status can be changed after the object is filled.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: TokenEntity
 * @Description: 登录令牌
 */
public class TokenEntity {
	private String access_token;
	private UserEntity user;// 用户信息
	private int accountStatus;// 产品状态
	private int freeDays;// 免费天数
	private int bindResultStatus;// 绑定邮箱结果

	public String getAccess_token() {
		return access_token;
	}

	public UserEntity getUser() {
		return user;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}

	public int getFreeDays() {
		return freeDays;
	}

	public int getBindResultStatus() {
		return bindResultStatus;
	}

}
