/*
 * One playlist with id, title, thumbnail, an MV count and the MV list; videoCount is a separate
 * field, so nothing here keeps it equal to videos.size().
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: YplayListEntity
 * @Description: 一个悦单
 */
public class YplayListEntity {
	private String id;
	private String title;// 标题
	private String thumbnailPic;// 缩略图地址
	private int videoCount;// MV数
	private List<VideoEntity> videos;// MV列表

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public List<VideoEntity> getVideos() {
		return videos;
	}

}
