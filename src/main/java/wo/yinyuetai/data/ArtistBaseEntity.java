/*
 * Holds one artist's basic profile: id, name, avatar address, subscriber count, whether the
 * current user subscribes, and MV count. Only the subscription flag and the subscriber count have
 * setters, so those two are the values meant to change once the object is filled.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: ArtistBaseEntity
 * @Description: 艺人基本信息
 */
public class ArtistBaseEntity {
	private int id;// 艺人ID
	private String name;// 艺人名称
	private String smallAvatar;// 头像地址
	private int subCount;// 订阅人数
	private boolean sub;// 是否已订阅
	private int videoCount;// MV数

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public int getSubCount() {
		return subCount;
	}

	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}

	public boolean isSub() {
		return sub;
	}

	public void setSub(boolean sub) {
		this.sub = sub;
	}

	public int getVideoCount() {
		return videoCount;
	}

}
