/*
 * Carries the result of a version check: the installed version, the newer version and where to
 * fetch it, a strategy string that decides how the update is offered, and a message shown to the
 * user unchanged. The single constructor sets all five fields, and nothing here compares versions
 * or checks the strategy value.
 */
package wo.yinyuetai.data;

/**
 * 
 * @ClassName: UpdateEntity
 * @Description: 版本更新实体类
 */
public class UpdateEntity {
	/**
	 * 当前版本
	 */
	private String currentVersion;

	/**
	 * 新版本号
	 */
	private String newVersion;

	/**
	 * 新版本应用地址
	 */
	private String newAppUrl;

	/**
	 * 更新策略：「ForceUpdate」强制， 「RemindUpdate」，提醒， 「NotUpdate」不更新
	 */
	private String updateStrategy;

	/**
	 * 更新提示信息，将字段原样显示对话框中，提示用户升级
	 */
	private String message;

	public UpdateEntity(String currentVersion, String newVersion,
			String newAppUrl, String updateStrategy, String message) {
		super();
		this.currentVersion = currentVersion;
		this.newVersion = newVersion;
		this.newAppUrl = newAppUrl;
		this.updateStrategy = updateStrategy;
		this.message = message;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getNewAppUrl() {
		return newAppUrl;
	}

	public void setNewAppUrl(String newAppUrl) {
		this.newAppUrl = newAppUrl;
	}

	/**
	 * Returns the raw string, so callers must match it against the three values listed on the
	 * field themselves.
	 */
	public String getUpdateStrategy() {
		return updateStrategy;
	}

	public void setUpdateStrategy(String updateStrategy) {
		this.updateStrategy = updateStrategy;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
