/*
 * Holds one related-playlist entry: a playlist ID, a title, the ID passed on when the entry is
 * opened, and an optional position. The four constructors fill different subsets and leave the
 * other fields at 0 or null.
 */
package wo.yinyuetai.data;

/**
 * 相关歌单
 * 
 * 
 */
public class Related {

	/**
	 * 歌单ID
	 */
	private int plId;
	/**
	 * 歌单名称
	 */
	private String title;
	/**
	 * 客户端点击此歌单时，将此ID作为参数传递给歌单详情页
	 */
	private String videoId;
	/**
	 * 序号，在Vlog详情页展示相关歌单时，不显示，备选字段
	 */
	private int position;

	public Related(int plId, String title) {
		super();
		this.plId = plId;
		this.title = title;
	}

	public Related(int plId, String videoId, int position) {
		super();
		this.plId = plId;
		this.videoId = videoId;
		this.position = position;
	}

	public Related(int plId, String title, String videoId, int position) {
		super();
		this.plId = plId;
		this.title = title;
		this.videoId = videoId;
		this.position = position;
	}

	/* 为查看更多为title,videoId附值 */
	public Related(String title, String videoId) {
		super();
		this.title = title;
		this.videoId = videoId;
		// This form leaves plId at 0 and fixes position at 1, so such an entry reports playlist ID
		// 0.
		this.position = 1;
	}

	public int getPlId() {
		return plId;
	}

	public void setPlId(int plId) {
		this.plId = plId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
