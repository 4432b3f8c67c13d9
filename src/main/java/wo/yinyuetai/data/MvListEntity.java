package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: MvListEntity
 * @Description: MV列表
 */
public class MvListEntity {
	private List<VideoEntity> videos;// MV列表
	private int totalCount;// 总数

	public List<VideoEntity> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoEntity> videos) {
		this.videos = videos;
	}

	public int getTotalCount() {
		return totalCount;
	}

}
