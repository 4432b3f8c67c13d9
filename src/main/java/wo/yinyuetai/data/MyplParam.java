/*
 * Parameters for playlist operations, built by one of two constructors: a playlist id plus one
 * video id, or a new playlist's title plus its video ids. Fields that the chosen constructor does
 * not set stay null, and nothing in this class assigns category or tags.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: MyplParam
 * @Description: 我的悦单参数
 */
public class MyplParam {
	private String id;// 悦单ID
	private String vid;// 视频ID
	private String category;
	private String title;// 标题
	private String tags;
	private List<String> vids;// 视频ID列表

	public MyplParam(String id, String vid) {
		super();
		this.id = id;
		this.vid = vid;
	}

	/**
	 * 新建悦单：标题和其中的视频
	 */
	public MyplParam(String title, List<String> vids) {
		super();
		this.title = title;
		this.vids = vids;
	}

	public String getId() {
		return id;
	}

	public String getVid() {
		return vid;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getTags() {
		return tags;
	}

	public List<String> getVids() {
		return vids;
	}

}
