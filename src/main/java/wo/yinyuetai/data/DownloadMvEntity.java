package wo.yinyuetai.data;

/**
 * 后台缓存下载MV的信息
 */
public class DownloadMvEntity {

	/**
	 * 当前的百分比
	 */
	private int curPos;
	/**
	 * 文件大小
	 */
	private int videoSize;
	/**
	 * 状态
	 */
	private int loadStatus;
	/**
	 * Retry counter starts at 0 and is only changed through setLoadCount.
	 */
	private int mLoadCount = 0; // 下载重试标志
	private int mSpeed = 0;

	private VideoEntity mVideoEntity;

	/**
	 * 
	 * @param curPos
	 *            当前的百分比
	 * @param videoSize
	 *            文件大小
	 * @param loadStatus
	 *            状态
	 * @param mVideoEntity
	 *            视频内容
	 */
	public DownloadMvEntity(int curPos, int videoSize, int loadStatus,
			VideoEntity mVideoEntity) {
		this.curPos = curPos;
		this.videoSize = videoSize;
		this.loadStatus = loadStatus;
		this.mVideoEntity = mVideoEntity;
	}

	/**
	 * Starts with curPos and videoSize at 0, for a download whose progress and size are not yet
	 * known.
	 */
	public DownloadMvEntity(int loadStatus, VideoEntity mVideoEntity) {
		this.curPos = 0;
		this.videoSize = 0;
		this.loadStatus = loadStatus;
		this.mVideoEntity = mVideoEntity;
	}

	/**
	 * @return 当前的百分比
	 */
	public int getCurPos() {
		return curPos;
	}

	/**
	 * @param curPos
	 *            当前的百分比
	 */
	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	/**
	 * @return 文件大小
	 */
	public int getVideoSize() {
		return videoSize;
	}

	/**
	 * @param videoSize
	 *            文件大小
	 */
	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	/**
	 * @return 状态
	 */
	public int getLoadStatus() {
		return loadStatus;
	}

	/**
	 * @param loadStatus
	 *            状态
	 */
	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}

	/**
	 * @return the mLoadCount
	 */
	public int getLoadCount() {
		return mLoadCount;
	}

	/**
	 * @param mLoadCount
	 *            the mLoadCount to set
	 */
	public void setLoadCount(int mLoadCount) {
		this.mLoadCount = mLoadCount;
	}

	/**
	 * @return the mSpeed
	 */
	public int getSpeed() {
		return mSpeed;
	}

	/**
	 * @param mSpeed
	 *            the mSpeed to set
	 */
	public void setSpeed(int mSpeed) {
		this.mSpeed = mSpeed;
	}

	/**
	 * @return 视频信息
	 */
	public VideoEntity getVideoEntity() {
		return mVideoEntity;
	}

	/**
	 * @param videoEntity
	 *            视频信息
	 */
	public void setVideoEntity(VideoEntity videoEntity) {
		mVideoEntity = videoEntity;
	}

}
