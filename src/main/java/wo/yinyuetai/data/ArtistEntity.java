package wo.yinyuetai.data;

import java.util.List;

/**
 * WAP 根据艺人Id获取艺人的MV(/artist/detail)
 */
public class ArtistEntity {

	/**
	 * 艺人
	 */
	private ArtistBaseEntity artist;
	/**
	 * 艺人的视频列表
	 */
	private List<VideoEntity> videos;
	/**
	 * videos list count
	 */
	private int totalCount;

	public ArtistEntity() {
	}

	/**
	 * totalCount stays 0 with this constructor, whatever the list size.
	 */
	public ArtistEntity(ArtistBaseEntity artist, List<VideoEntity> videos) {
		this.artist = artist;
		this.videos = videos;
	}

	/**
	 * totalCount is stored as given and is not checked against videos.size(), so it can hold the
	 * server total rather than the page size.
	 */
	public ArtistEntity(ArtistBaseEntity artist, List<VideoEntity> videos,
			int totalCount) {
		this.artist = artist;
		this.videos = videos;
		setTotalCount(totalCount);
	}

	/**
	 * @return 艺人
	 */
	public ArtistBaseEntity getArtist() {
		return artist;
	}

	/**
	 * @param artist
	 *            艺人
	 */
	public void setArtist(ArtistBaseEntity artist) {
		this.artist = artist;
	}

	/**
	 * @return 艺人的视频列表
	 */
	public List<VideoEntity> getVideos() {
		return videos;
	}

	/**
	 * @param videos
	 *            艺人的视频列表
	 */
	public void setVideos(List<VideoEntity> videos) {
		this.videos = videos;
	}

	/**
	 * @return videos list count
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * @param totalCount
	 *            videos list count
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
