package wo.yinyuetai.data;

/**
 * 是否成功发送忘记密码邮件(/user/forgetPwd)
 */
public class PasswordEntity {

	/**
	 * user email
	 */
	private String email;
	/**
	 * next action time
	 */
	private long nextActionTime;

	/**
	 * nextActionTime is a long, kept as given with no unit conversion.
	 */
	public PasswordEntity(String email, long nextActionTime) {
		this.email = email;
		this.nextActionTime = nextActionTime;
	}

	/**
	 * @return user email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            user email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return next action time
	 */
	public long getNextActionTime() {
		return nextActionTime;
	}

	/**
	 * @param nextActionTime
	 *            next action time
	 */
	public void setNextActionTime(long nextActionTime) {
		this.nextActionTime = nextActionTime;
	}

}
