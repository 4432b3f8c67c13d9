/*
 * Wraps a user's playlists: the owner's uid, a totalCount kept separately from the list's size,
 * and the playlist list itself.
 */
package wo.yinyuetai.data;

import java.util.List;

/**
 * 
 * @ClassName: YplListEntity
 * @Description: 我的歌单列表
 */
public class YplListEntity {
	private int uid;// /用户ID
	private int totalCount;// 总数
	// 歌单列表
	private List<YplayListEntity> playLists;

	/**
	 * Without a uid argument the uid stays 0.
	 */
	public YplListEntity(int totalCount, List<YplayListEntity> playLists) {
		super();
		this.totalCount = totalCount;
		this.playLists = playLists;
	}

	public YplListEntity(int uid, int totalCount,
			List<YplayListEntity> playLists) {
		super();
		setUid(uid);
		this.totalCount = totalCount;
		this.playLists = playLists;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<YplayListEntity> getPlayLists() {
		return playLists;
	}

	public void setPlayLists(List<YplayListEntity> playLists) {
		this.playLists = playLists;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
