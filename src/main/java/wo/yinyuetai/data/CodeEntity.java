package wo.yinyuetai.data;

/**
 * The status codes (0 inactive, 1 not trial, 2 trial, 3 expired) are not checked here.
 */
public class CodeEntity {
	/**
	 * 产品自身状态0：没激活1:非试用 2:试用 3:到期
	 */
	private int productStatus;
	/**
	 * 验证码有效时间，以毫秒为单位
	 */
	private int codeValidTime;
	/**
	 * 重发验证码的间隔时间，以毫秒为单位
	 */
	private int actionInterval;

	/**
	 * Both times are in milliseconds and held as int, so values above about 24.8 days would
	 * overflow.
	 */
	public CodeEntity(int productStatus, int codeValidTime, int actionInterval) {
		this.productStatus = productStatus;
		this.codeValidTime = codeValidTime;
		this.actionInterval = actionInterval;
	}

	/**
	 * @return 产品自身状态 0：没激活 1:非试用 2:试用 3:到期
	 */
	public int getProductStatus() {
		return productStatus;
	}

	/**
	 * @param productStatus
	 *            产品自身状态 0：没激活 1:非试用 2:试用 3:到期
	 */
	public void setProductStatus(int productStatus) {
		this.productStatus = productStatus;
	}

	/**
	 * @return 验证码有效时间，以毫秒为单位
	 */
	public int getCodeValidTime() {
		return codeValidTime;
	}

	/**
	 * @param codeValidTime
	 *            验证码有效时间，以毫秒为单位
	 */
	public void setCodeValidTime(int codeValidTime) {
		this.codeValidTime = codeValidTime;
	}

	/**
	 * @return 重发验证码的间隔时间，以毫秒为单位
	 */
	public int getActionInterval() {
		return actionInterval;
	}

	/**
	 * @param actionInterval
	 *            重发验证码的间隔时间，以毫秒为单位
	 */
	public void setActionInterval(int actionInterval) {
		this.actionInterval = actionInterval;
	}

}
