/*
 * Read-only error reply from the server, holding a code, a message for the user and a description;
 * ServiceClientActivity.showServerError toasts only the display message.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: ErrorEntity
 * @Description: 服务器返回的错误信息
 */
public class ErrorEntity {
	private String error_code;// 错误码
	private String display_message;// 显示给用户的信息
	private String error;// 错误描述

	public String getError_code() {
		return error_code;
	}

	public String getDisplay_message() {
		return display_message;
	}

	public String getError() {
		return error;
	}

}
