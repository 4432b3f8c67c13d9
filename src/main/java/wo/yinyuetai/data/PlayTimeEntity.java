/*
 * Data holder for a play-time statistics request: a count, an array of float statistics, and a
 * check string the server uses to verify them.
 */
package wo.yinyuetai.data;

/**
 * 播放列表的播放时间(/stats/playTime)
 */
public class PlayTimeEntity {

	private int count;
	private float[] doStatistics;
	/**
	 * 用于后台校验真实性的校验数
	 */
	private String s;

	/**
	 * The array is stored by reference, so later changes the caller makes to it show through
	 * getDoStatistics.
	 */
	public PlayTimeEntity(int count, float[] doStatistics, String s) {
		this.count = count;
		this.doStatistics = doStatistics;
		this.s = s;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float[] getDoStatistics() {
		return doStatistics;
	}

	public void setDoStatistics(float[] doStatistics) {
		this.doStatistics = doStatistics;
	}

	/**
	 * @return 用于后台校验真实性的校验数
	 */
	public String getS() {
		return s;
	}

	/**
	 * @param s
	 *            用于后台校验真实性的校验数
	 */
	public void setS(String s) {
		this.s = s;
	}

}
