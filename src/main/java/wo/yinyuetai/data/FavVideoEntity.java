/*
 * Holds a user's favourite MVs: the user id, the total count and one list of videos, all set in
 * the constructor and each replaceable through setters. The list is stored as passed, not copied,
 * so later changes the caller makes to it show through here.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: FavVideoEntity
 * @Description: 收藏的MV列表
 */
public class FavVideoEntity {
	private int uid;// 用户ID
	private int totalCount;// 总数
	private List<VideoEntity> videos;// MV列表

	public FavVideoEntity(int uid, int totalCount, List<VideoEntity> videos) {
		super();
		this.uid = uid;
		this.totalCount = totalCount;
		this.videos = videos;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<VideoEntity> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoEntity> videos) {
		this.videos = videos;
	}

}
