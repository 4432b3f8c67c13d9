/*
 * Describes one video. The ID, title and thumbnail go to BaseEntity, and this class adds the
 * artist, a description, standard, high and ultra-high URLs with their sizes, a status code and a
 * nested list of related videos. Five constructors fill different subsets for different screens,
 * and fields that are not passed stay null or 0, so the shorter forms report a size of 0.
 */
package wo.yinyuetai.data;

import java.util.List;

public class VideoEntity extends BaseEntity {

	private String artistName;// 歌手名称
	private String description;// 详情说明
	private String url;// 标清地址
	private String hdUrl;// 高清地址
	private String uhdUrl;// 超清地址
	private int videoSize;// 标清大小
	private int hdVideoSize;// 高清大小
	private int uhdVideoSize;// 超清大小
	private int status;
	/**
	 * Each related video is a full VideoEntity, so it can carry its own related list in turn.
	 */
	private List<VideoEntity> relatedVideos;// 相关视频

	/**
	 * Sets every field, including all three sizes.
	 */
	public VideoEntity(String id, String title, String thumbnailPic,
			String artistName, String description, String url, String hdUrl,
			String uhdUrl, int videoSize, int hdVideoSize, int uhdVideoSize,
			int status, List<VideoEntity> relatedVideos) {
		super(id, title, thumbnailPic);
		this.artistName = artistName;
		this.description = description;
		this.url = url;
		this.hdUrl = hdUrl;
		this.uhdUrl = uhdUrl;
		this.videoSize = videoSize;
		this.hdVideoSize = hdVideoSize;
		this.uhdVideoSize = uhdVideoSize;
		this.status = status;
		this.relatedVideos = relatedVideos;
	}

	/**
	 * Argument order differs from the other constructors: status comes right after thumbnailPic,
	 * before artistName, and the HD and UHD URLs and all sizes stay unset.
	 */
	public VideoEntity(String id, String title, String thumbnailPic,
			int status, String artistName, String description, String url,
			List<VideoEntity> relatedVideos) {
		super(id, title, thumbnailPic);
		this.artistName = artistName;
		this.description = description;
		this.url = url;
		this.status = status;
		this.relatedVideos = relatedVideos;
	}

	/**
	 * Takes all three URLs but no sizes, so every size stays 0.
	 */
	public VideoEntity(String id, String title, String thumbnailPic,
			String artistName, String description, String url, String hdUrl,
			String uhdUrl, int status, List<VideoEntity> relatedVideos) {
		super(id, title, thumbnailPic);
		this.artistName = artistName;
		this.description = description;
		this.url = url;
		this.hdUrl = hdUrl;
		this.uhdUrl = uhdUrl;
		this.status = status;
		this.relatedVideos = relatedVideos;
	}

	/*
	 * 离线下载，播放历史列表页
	 */
	public VideoEntity(String id, String title, String thumbnailPic,
			String artistName, String url) {
		// DatabaseManager rebuilds both download and history rows with this form, so the
		// description, sizes, status and related list stay unset.
		super(id, title, thumbnailPic);
		this.artistName = artistName;
		this.url = url;
	}

	/**
	 * Same as the five-argument form, plus the standard-definition size.
	 */
	public VideoEntity(String id, String title, String thumbnailPic,
			String artistName, String url, int videoSize) {
		super(id, title, thumbnailPic);
		this.artistName = artistName;
		this.url = url;
		this.videoSize = videoSize;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<VideoEntity> getRelatedVideos() {
		return relatedVideos;
	}

	public void setRelatedVideos(List<VideoEntity> relatedVideos) {
		this.relatedVideos = relatedVideos;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public void setHdUrl(String hdurl) {
		this.hdUrl = hdurl;
	}

	public String getUhdUrl() {
		return uhdUrl;
	}

	public void setUhdUrl(String uhdurl) {
		this.uhdUrl = uhdurl;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getHdVideoSize() {
		return hdVideoSize;
	}

	public void setHdVideoSize(int hdVideoSize) {
		this.hdVideoSize = hdVideoSize;
	}

	public int getUhdVideoSize() {
		return uhdVideoSize;
	}

	public void setUhdVideoSize(int uhdVideoSize) {
		this.uhdVideoSize = uhdVideoSize;
	}

}
