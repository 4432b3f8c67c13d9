package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: RelatedEntity
 * @Description: 编辑悦单参数
 */
public class RelatedEntity {
	private String id;// 悦单ID
	private String title;// 标题
	private List<String> videoData;// 视频ID列表

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getVideoData() {
		return videoData;
	}

}
