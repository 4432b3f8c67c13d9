/*
 * Data holder for the free-traffic settings result, with one flag for WAP access and one for NET
 * access. The constructor sets both flags, and the setters can change them later.
 */
package wo.yinyuetai.data;

/**
 * 获取是否免流量设置状态(/setting/getNetSettings)
 */
public class NetStatusEntity {

	/**
	 * 是否开启WAP免费流量
	 */
	private boolean wapFreeTraffic;
	/**
	 * 是否开启NET免费流量
	 */
	private boolean netFreeTraffic;

	/**
	 * There is no no-argument constructor, so both flags must be given when the object is created.
	 */
	public NetStatusEntity(boolean wapFreeTraffic, boolean netFreeTraffic) {
		this.wapFreeTraffic = wapFreeTraffic;
		this.netFreeTraffic = netFreeTraffic;
	}

	/**
	 * @return 是否开启WAP免费流量
	 */
	public boolean isWapFreeTraffic() {
		return wapFreeTraffic;
	}

	/**
	 * @param wapFreeTraffic
	 *            是否开启WAP免费流量
	 */
	public void setWapFreeTraffic(boolean wapFreeTraffic) {
		this.wapFreeTraffic = wapFreeTraffic;
	}

	/**
	 * @return 是否开启NET免费流量
	 */
	public boolean isNetFreeTraffic() {
		return netFreeTraffic;
	}

	/**
	 * @param netFreeTraffic
	 *            是否开启NET免费流量
	 */
	public void setNetFreeTraffic(boolean netFreeTraffic) {
		this.netFreeTraffic = netFreeTraffic;
	}

}
