package wo.yinyuetai.data;

/**
 * 查询产品使用状态(/product/getProductStatus)
 */
public class ProStatusEntity {

	/**
	 * 产品编号
	 */
	private int productId;
	/**
	 * 产品名称
	 */
	private String productName;
	/**
	 * 激活状态
	 */
	private int productStatus;
	/**
	 * 激活状态(true已激活，false未激活)
	 */
	private boolean deviceActivated;
	/**
	 * 已订购的手机号
	 */
	private String payPhone;
	/**
	 * 订购时间
	 */
	private long orderTime;
	/**
	 * 失效时间
	 */
	private long unTime;
	/**
	 * 已使用的时间(ms)
	 */
	private long spareTime;

	/**
	 * Eight arguments in a row; productStatus and deviceActivated both describe activation and are
	 * set independently.
	 */
	public ProStatusEntity(int productId, String productName,
			int productStatus, boolean deviceActivated, String payPhone,
			long orderTime, long unTime, long spareTime) {
		this.productId = productId;
		this.productName = productName;
		this.productStatus = productStatus;
		this.deviceActivated = deviceActivated;
		this.payPhone = payPhone;
		this.orderTime = orderTime;
		this.unTime = unTime;
		this.spareTime = spareTime;
	}

	/**
	 * @return 产品编号
	 */
	public int getProductId() {
		return productId;
	}

	/**
	 * @param productId
	 *            产品编号
	 */
	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * @return 产品名称
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @param productName
	 *            产品名称
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @return 激活状态 0:没激活 1:激活 2:试用 3:到期
	 */
	public int getProductStatus() {
		return productStatus;
	}

	/**
	 * @param productStatus
	 *            激活状态 0:没激活 1:激活 2:试用 3:到期
	 */
	public void setProductStatus(int productStatus) {
		this.productStatus = productStatus;
	}

	/**
	 * @return 激活状态(true已激活，false未激活)
	 */
	public boolean isActiveStatus() {
		return deviceActivated;
	}

	/**
	 * @param deviceActivated
	 *            激活状态(true已激活，false未激活)
	 */
	public void setActiveStatus(boolean deviceActivated) {
		this.deviceActivated = deviceActivated;
	}

	/**
	 * @return 已订购的手机号
	 */
	public String getPayPhone() {
		return payPhone;
	}

	/**
	 * @param payPhone
	 *            已订购的手机号
	 */
	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	/**
	 * @return the deviceActivated
	 */
	public boolean isDeviceActivated() {
		return deviceActivated;
	}

	/**
	 * @param deviceActivated
	 *            the deviceActivated to set
	 */
	public void setDeviceActivated(boolean deviceActivated) {
		this.deviceActivated = deviceActivated;
	}

	/**
	 * @return the orderTime
	 */
	public long getOrderTime() {
		return orderTime;
	}

	/**
	 * @param orderTime
	 *            the orderTime to set
	 */
	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * @return the unTime
	 */
	public long getUnTime() {
		return unTime;
	}

	/**
	 * @param unTime
	 *            the unTime to set
	 */
	public void setUnTime(long unTime) {
		this.unTime = unTime;
	}

	/**
	 * @return the spareTime
	 */
	public long getSpareTime() {
		return spareTime;
	}

	/**
	 * @param spareTime
	 *            the spareTime to set
	 */
	public void setSpareTime(long spareTime) {
		this.spareTime = spareTime;
	}

}
