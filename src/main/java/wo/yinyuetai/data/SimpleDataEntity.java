/*
 * One new MV from a subscribed artist, with id, title, description and thumbnail address; it has
 * no setters and no constructor arguments, so its fields are read-only here.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: SimpleDataEntity
 * @Description: 订阅艺人的一条新MV
 */
public class SimpleDataEntity {
	private String id;// 视频ID
	private String title;// 标题
	private String description;// 描述
	private String thumbnailPic;// 缩略图地址

	public String getId() {
		return id;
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

}
