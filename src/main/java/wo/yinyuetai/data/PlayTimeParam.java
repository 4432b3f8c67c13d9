/*
 * Parameters for reporting playback: the video id, the s value, the HTTP method as a GET or POST
 * string, and the progress as a float, all fixed by the constructor.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: PlayTimeParam
 * @Description: 播放统计参数
 */
public class PlayTimeParam {
	private String id;// 视频ID
	private String s;
	private String httpType;// GET或POST
	private float progress;// 播放进度

	public PlayTimeParam(String id, String s, String httpType, float progress) {
		super();
		this.id = id;
		this.s = s;
		this.httpType = httpType;
		this.progress = progress;
	}

	public String getId() {
		return id;
	}

	public String getS() {
		return s;
	}

	public String getHttpType() {
		return httpType;
	}

	public float getProgress() {
		return progress;
	}

}
