/*
 * Result of a service action, a success flag plus a message; the pages toast the message either
 * way and pick the toast style by the flag.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: MsgEntity
 * @Description: 操作结果
 */
public class MsgEntity {
	private boolean success;// 是否成功
	private String message;// 提示信息

	public MsgEntity(boolean success, String message) {
		super();
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

}
