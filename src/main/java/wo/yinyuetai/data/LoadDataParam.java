package wo.yinyuetai.data;

/**
 * 传递参数
 */
public class LoadDataParam {
	private String url;
	private boolean isNeedHeader;
	private String type;

	/**
	 * All three values are stored as given; url and type may be null.
	 */
	public LoadDataParam(String url, boolean isNeedHeader, String type) {
		this.url = url;
		this.isNeedHeader = isNeedHeader;
		this.type = type;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the isNeedHeader
	 */
	public boolean isNeedHeader() {
		return isNeedHeader;
	}

	/**
	 * @param isNeedHeader
	 *            the isNeedHeader to set
	 */
	public void setNeedHeader(boolean isNeedHeader) {
		this.isNeedHeader = isNeedHeader;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
