/*
 * Stand-in for the social-network SDK's friend-list answer (a service not rebuilt here).
 */
package com.meltavex.mobile.rmsdk.friends;

public class GetFriendsResponse {
	private final FriendItem[] friends;

	public GetFriendsResponse(FriendItem[] friends) {
		this.friends = friends;
	}

	public FriendItem[] getFriends() {
		return friends;
	}

	public static class FriendItem {
		private long userId;
		private String userName;
		private String headUrl;

		public FriendItem(long userId, String userName, String headUrl) {
			this.userId = userId;
			this.userName = userName;
			this.headUrl = headUrl;
		}

		public long getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
