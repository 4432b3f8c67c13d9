/*
 * A user's profile as read-only values: email, phone, nickname, and bindStatus, which says which
 * of phone and email are bound.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: UserEntity
 * @Description: 用户信息
 */
public class UserEntity {
	private String email;// 邮箱
	private String phone;// 手机号
	private String nickname;// 昵称
	private int bindStatus;// 1 手机，2 邮箱，3 都有

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public int getBindStatus() {
		return bindStatus;
	}

}
