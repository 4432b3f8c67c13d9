package wo.yinyuetai.data;

import java.util.List;

/**
 * wap-根据频道ID获得艺人的列表(/artist/getSub)
 */
public class ArtistSubEntity {

	/**
	 * 艺人的列表
	 */
	private List<ArtistBaseEntity> artist;
	/**
	 * artist list count
	 */
	private int totalCount;

	public ArtistSubEntity() {
	}

	/**
	 * The count is kept apart from the list, so a null list with a nonzero count is possible.
	 */
	public ArtistSubEntity(List<ArtistBaseEntity> artist, int totalCount) {
		this.artist = artist;
		this.totalCount = totalCount;
	}

	/**
	 * @return 艺人的列表
	 */
	public List<ArtistBaseEntity> getArtist() {
		return artist;
	}

	/**
	 * @param artist
	 *            艺人的列表
	 */
	public void setArtist(List<ArtistBaseEntity> artist) {
		this.artist = artist;
	}

	/**
	 * @return artist list count
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * @param totalCount
	 *            artist list count
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
