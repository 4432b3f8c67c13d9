/*
 * Stand-in for the social-network SDK's friend-list request (a service not rebuilt here).
 */
package com.meltavex.mobile.rmsdk.friends;

public class GetFriendsRequest {
	private int page;
	private int pageSize;

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public static class Builder {
		private final GetFriendsRequest request = new GetFriendsRequest();

		/**
		 * These three setters ignore their value and return the builder unchanged, so a request
		 * carries only its page and page size.
		 */
		public Builder setHasGender(int hasGender) {
			return this;
		}

		public Builder setHasGroup(int hasGroup) {
			return this;
		}

		public Builder setHasNetwork(int hasNetwork) {
			return this;
		}

		public Builder setPage(int page) {
			request.page = page;
			return this;
		}

		public Builder setPageSize(int pageSize) {
			request.pageSize = pageSize;
			return this;
		}

		public GetFriendsRequest create() {
			return request;
		}
	}
}
