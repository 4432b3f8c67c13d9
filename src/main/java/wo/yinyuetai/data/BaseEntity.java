/*
 * Holds the id, title and thumbnail address shared by videos, playlists and similar items; all
 * three are set once in the constructor and are only read afterwards.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: BaseEntity
 * @Description: 视频、歌单等实体的基类
 */
public class BaseEntity {
	private String id;
	private String title;// 标题
	private String thumbnailPic;// 缩略图地址

	public BaseEntity(String id, String title, String thumbnailPic) {
		super();
		this.id = id;
		this.title = title;
		this.thumbnailPic = thumbnailPic;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

}
