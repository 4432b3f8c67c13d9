/*
 * Request to save an edited playlist: its id, its new title and its videos with their order;
 * MyYueListDetailActivity builds it from the list on screen and sends it with MSG_EDIT_MYPLDETAIL.
 */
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
	private List<Related> videoData;// 悦单里的视频和顺序

	public RelatedEntity(String id, String title, List<Related> videoData) {
		super();
		this.id = id;
		this.title = title;
		this.videoData = videoData;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Related> getVideoData() {
		return videoData;
	}

}
