/*
 * Stand-in for the social-network SDK's link-share request: the link, its title, picture and
 * description, and the user's comment.
 */
package com.meltavex.mobile.rmsdk.share;

public class PublishLinkShareRequest {
	private final String url, title, thumbUrl, desc, comment;

	public PublishLinkShareRequest(String url, String title, String thumbUrl, String desc, String comment) {
		this.url = url;
		this.title = title;
		this.thumbUrl = thumbUrl;
		this.desc = desc;
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getComment() {
		return comment;
	}
}
