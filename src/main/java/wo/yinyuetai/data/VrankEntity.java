/*
 * Represents one issue of a ranked video chart. The period fields go to PeriodEntity, and this
 * class adds the date codes of the neighbouring issues and the ranked video list.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: VrankEntity
 * @Description: V榜一期的实体类，含前后期号和视频列表
 */
public class VrankEntity extends PeriodEntity {
	/**
	 * Date codes of the adjacent issues, stored exactly as the builder supplied them.
	 */
	private int prevDateCode;
	private int nextDateCode;
	private List<VideoEntity> videos;

	public VrankEntity(int no, int year, int dateCode, String beginDateText,
			String endDateText, int prevDateCode, int nextDateCode,
			List<VideoEntity> videos) {
		super(no, year, dateCode, beginDateText, endDateText);
		this.prevDateCode = prevDateCode;
		this.nextDateCode = nextDateCode;
		this.videos = videos;
	}

	public int getPrevDateCode() {
		return prevDateCode;
	}

	public void setPrevDateCode(int prevDateCode) {
		this.prevDateCode = prevDateCode;
	}

	public int getNextDateCode() {
		return nextDateCode;
	}

	public void setNextDateCode(int nextDateCode) {
		this.nextDateCode = nextDateCode;
	}

	public List<VideoEntity> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoEntity> videos) {
		this.videos = videos;
	}

}
