/*
 * Describes one home-page recommendation, whose type field separates videos, playlists, ads,
 * activities and announcements, with addresses and sizes for three video quality levels. Almost
 * everything is read-only; only the local poster path and the poster download count have setters,
 * so those are the fields that change after the object is filled.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: RecommendEntity
 * @Description: 首页推荐
 */
public class RecommendEntity {
	private String id;
	private String type;// VIDEO、PLAYLIST、AD、ACTIVITY、ANNOUNCEMENT
	private String title;// 标题
	private String description;// 描述
	private String thumbnailPic;// 缩略图地址
	private String posterPic;// 海报地址
	/**
	 * Null until a setter stores where the poster file was saved on the device; the remote poster
	 * address stays in posterPic.
	 */
	private String posterPicLocal;// 海报本地路径
	private String url;// 标清地址或网页地址
	private String hdUrl;// 高清地址
	private String uhdUrl;// 超清地址
	private int videoSize;// 标清大小
	private int hdVideoSize;// 高清大小
	private int uhdVideoSize;// 超清大小
	private int status;
	/**
	 * Only the setter changes this count, so any increment after a poster download happens in the
	 * caller.
	 */
	private int loadCount;// 海报下载次数

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getPosterPic() {
		return posterPic;
	}

	public String getPosterPicLocal() {
		return posterPicLocal;
	}

	public void setPosterPicLocal(String posterPicLocal) {
		this.posterPicLocal = posterPicLocal;
	}

	public String getUrl() {
		return url;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public String getUhdUrl() {
		return uhdUrl;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public int getHdVideoSize() {
		return hdVideoSize;
	}

	public int getUhdVideoSize() {
		return uhdVideoSize;
	}

	public int getStatus() {
		return status;
	}

	public int getLoadCount() {
		return loadCount;
	}

	public void setLoadCount(int loadCount) {
		this.loadCount = loadCount;
	}

}
